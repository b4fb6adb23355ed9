package app.seal.cert;

/**
 * 资源 ID 常量
 */
public abstract class ResIdSetOne {
    /**
     * A compile-time constant, so callers inline the value when they are compiled.
     */
    public static final int resId = 2131099824;
    public ResIdSetOne() {}
}
