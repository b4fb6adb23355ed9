/*
 * of() divides both terms by their greatest common divisor, so of(800, 600) becomes 4:3 and equals
 * of(4, 3); matches() reduces a CameraSize the same way before comparing.
 */
package sizes;

/**
 * 宽高比，约分后保存（4:3 与 800:600 相等）
 */
public class AspectRatio {

    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        int gcd = gcd(x, y);
        // The gcd is 0 only for 0:0, which is kept unreduced and whose value() is NaN.
        return gcd == 0 ? new AspectRatio(x, y) : new AspectRatio(x / gcd, y / gcd);
    }

    private static int gcd(int a, int b) {
        // gcd(800, 600) steps through the pairs 800,600 then 600,200 then 200,0 and returns 200;
        // the result is made non-negative.
        while (b != 0) {
            int t = b;
            b = a % b;
            a = t;
        }
        return Math.abs(a);
    }

    /** 尺寸是否正好是这个比例 */
    public boolean matches(CameraSize size) {
        int gcd = gcd(size.getWidth(), size.getHeight());
        return gcd != 0 && x == size.getWidth() / gcd && y == size.getHeight() / gcd;
    }

    public float value() {
        return (float) x / y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AspectRatio && ((AspectRatio) o).x == x && ((AspectRatio) o).y == y;
    }

    @Override
    public int hashCode() {
        return y ^ ((x << 16) | (x >>> 16));
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }
}
