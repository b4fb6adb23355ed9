/*
 * Three int constants set at declaration, so Java inlines them into every class that reads them.
 */
package app.seal.cert;

/**
 * 资源 ID 常量
 */
public abstract class ResIdSetThree {

    public static final int resIdFirst = 2131558406;
    public static final int resIdSecond = 2131558409;
    public static final int resIdThird = 2131558439;

    public ResIdSetThree() {
        super();
    }
}
