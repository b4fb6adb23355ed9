/*
 * Four int constants assigned in a static initializer, so they are not compile-time constants and
 * are read at run time rather than inlined.
 */
package app.seal.cert;

/**
 * 资源 ID 常量
 */
public abstract class ResIdSetFour {
    public static final int resIdFirst;
    public static final int resIdSecond;
    public static final int resIdThird;
    public static final int resIdFourth;

    public ResIdSetFour() {
    }

    static {
        resIdFirst = 2131820544;
        resIdSecond = 2131820758;
        resIdThird = 2131821092;
        resIdFourth = 2131821094;
    }
}
