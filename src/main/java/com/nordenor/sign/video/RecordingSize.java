/*
 * Immutable width and height pair for a recording size.
 */
package com.nordenor.sign.video;

/** 录像尺寸 */
public class RecordingSize {

    public final int width;
    public final int height;

    public RecordingSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
