package com.nordenor.sign.yqtinterface;

/** 主页（MainActivity）提供给标签页的回调 */
public interface ToMain {
    /** true：保持活跃状态，回到前台时不需手势解锁 */
    void toMain(boolean isActive);
}
