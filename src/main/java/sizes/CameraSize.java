/*
 * Immutable width and height pair. Ordering is by area, but equality needs both sides to match, so
 * 1920x1080 and 1080x1920 compare as 0 yet are not equal.
 */
package sizes;

/**
 * 相机预览或拍照尺寸（宽 x 高），按面积排序
 */
public class CameraSize implements Comparable<CameraSize> {

    private final int width;
    private final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int compareTo(CameraSize other) {
        // The areas are multiplied as long so that large sizes cannot overflow int.
        return Long.compare((long) width * height, (long) other.width * other.height);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CameraSize && ((CameraSize) o).width == width && ((CameraSize) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
