/*
 * Exposes a rectangle of a row-major luminance buffer, one byte per pixel, to ZXing as a
 * LuminanceSource. The constructor records the crop origin and size and does not copy the buffer.
 * getMatrix and getRow copy out of the buffer on demand, and toBitmap renders the same rectangle
 * as an opaque gray image. Each of them starts at offset top * dataWidth + left and moves
 * dataWidth bytes per row.
 */
package app.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class CroppedLuminanceSource extends LuminanceSource
{
    private final byte[] data;
    private final int dataWidth;
    private final int dataHeight;
    private final int left;
    private final int top;

    public CroppedLuminanceSource(byte[] data,
                                  int dataWidth,
                                  int dataHeight,
                                  int left,
                                  int top,
                                  int width,
                                  int height)
    {
        super(width, height);
        // Only the right and bottom edges are checked. For example, a 640x480 buffer accepts left
        // 100 with width 540 but rejects width 541.
        if (left + width > dataWidth || top + height > dataHeight)
        {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }

        this.data = data;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
    }

    @Override
    public byte[] getMatrix()
    {
        final int width = getWidth();
        final int height = getHeight();
        final int dataWidth = this.dataWidth;

        // If the caller asks for the entire underlying image, save the copy and give them the
        // original data.
        if (width == dataWidth && height == dataHeight)
        {
            // With non-negative offsets, the constructor check forces left and top to zero here,
            // so the caller gets the buffer itself rather than a copy.
            return this.data;
        }

        final int area = width * height;
        byte[] matrix = new byte[area];

        // For example, dataWidth 640, left 10 and top 20 give 20 * 640 + 10 = 12810.
        int inputOffset = this.top * dataWidth + this.left;
        // If the width matches the full width of the underlying data, perform a
        // single copy.
        if (width == dataWidth)
        {
            // Equal widths imply that left is zero, so the cropped rows lie contiguously in the
            // buffer.
            System.arraycopy(this.data, inputOffset, matrix, 0, area);
            return matrix;
        }

        // Otherwise copy one cropped row at a time.
        byte[] rowData = this.data;

        for (int y = 0; y < height; y++)
        {
            final int outputOffset = y * width;
            System.arraycopy(rowData, inputOffset, matrix, outputOffset, width);
            // Steps by the full buffer width, not the crop width, to reach the start of the next
            // row.
            inputOffset += this.dataWidth;
        }

        return matrix;
    }

    @Override
    public byte[] getRow(int y, byte[] row)
    {
        if (y < 0 || y >= getHeight())
        {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        final int width = getWidth();
        // The caller's array is reused when it is long enough; otherwise a new one is returned, so
        // callers must use the return value.
        if (row == null || row.length < width)
        {
            row = new byte[width];
        }
        final int offset = (y + top) * this.dataWidth + left;
        System.arraycopy(this.data, offset, row, 0, width);
        return row;
    }

    /**
     * Creates a grayscale bitmap from the cropped area.
     *
     */
    public Bitmap toBitmap()
    {
        int width = getWidth();
        int height = getHeight();
        int[] pixels = new int[width * height];
        byte[] rowData = this.data;
        int offset = this.top * this.dataWidth + this.left;

        for (int y = 0; y < height; y++)
        {
            int rowOffset = y * width;
            for (int x = 0; x < width; x++)
            {
                int grayscale = rowData[offset + x] & 0xff;
                // Multiplying by 0x010101 copies the byte into red, green and blue; for example,
                // 0x80 gives 0xFF808080.
                pixels[rowOffset + x] = 0xff000000 | (grayscale * 0x00010101);
            }
            offset += this.dataWidth;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
