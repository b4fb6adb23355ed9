package app.seal.cert;

/**
 * 资源 ID 常量
 */
public abstract class ResIdSetTwo {

    /**
     * A compile-time constant, so callers inline the value when they are compiled.
     */
    public static final int resId = 2131755037;

    public ResIdSetTwo() {
    }
}
