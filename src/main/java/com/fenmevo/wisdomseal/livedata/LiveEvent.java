/*
 * Immutable event that carries an int type and an optional payload. The one-argument constructor
 * leaves the payload null, so readers must check it before casting.
 */
package com.fenmevo.wisdomseal.livedata;

/**
 * 界面事件：类型（Common.TYPE_* 等）和附带的数据
 */
public class LiveEvent {

    private final int type;
    private final Object object;

    public LiveEvent(int type) {
        this(type, null);
    }

    public LiveEvent(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
