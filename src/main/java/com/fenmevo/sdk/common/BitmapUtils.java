/*
 * Bitmap helpers for loading, encoding and mirroring images. getBitmap decodes a file twice: first
 * for its size alone, then at a power-of-two reduction that fits the given bounds. The
 * fileToBase64 overloads and convertIconToString turn bytes, files or bitmaps into Base64 strings.
 * fileMirrorRotation rewrites an image file flipped left to right.
 */
package com.fenmevo.sdk.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/*************************************************

 * 类说明: 位图工具类
 *************************************************/
public class BitmapUtils {


  /**
   * 处理压缩图片大小
   *
   * @param pathName         图片路径
   * @param specifiedMaxSize 指定的最大宽度（超出时缩放比例加倍）
   * @param reqHeight        指定的最大高度（超出时缩放比例加倍）
   * @return 处理后的Bitmap
   */
  public static Bitmap getBitmap(String pathName, int specifiedMaxSize, int reqHeight) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(pathName, options);   //此时返回的Bitmap为null，但是可以获取到图片的宽高

    int imageWidth = options.outWidth;
    int imageHeight = options.outHeight;

    int inSampleSize = 1;     //SampleSize为缩放比例参数

    // Uses integer division, and the sample size doubles until both scaled sides fit. Example: a
    // 4000x3000 image with both limits at 1000 goes from 1 (4000 too wide) to 2 (2000 still too
    // wide) to 4 (1000x750 fits), so 4 is used and the bitmap decodes at about 1000x750.
    while (imageHeight / inSampleSize > reqHeight
            || imageWidth / inSampleSize > specifiedMaxSize) {
      inSampleSize *= 2;
    }

    // Bounds-only mode must be switched off here, or the second decode would again return no
    // bitmap.
    options.inJustDecodeBounds = false;
    options.inSampleSize = inSampleSize;
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

    return BitmapFactory.decodeFile(pathName, options);
  }

  /**
   * 将字节码编码成base64并转成字符串
   */
  public static String fileToBase64(byte[] data) {
    return Base64.encodeToString(data, 0, data.length, Base64.NO_WRAP);
  }

  /**
   * 将文件内容转化为base64字符串
   */
  public static String fileToBase64(File inFile) {
    FileInputStream inputStream = null;
    String encodedData = null;
    try {
      inputStream = new FileInputStream(inFile);

      byte[] bytes = new byte[inputStream.available()];
      // Only the number of bytes actually read is encoded, so a short read yields Base64 of fewer
      // bytes rather than of trailing zeros.
      int length = inputStream.read(bytes);
      encodedData = Base64.encodeToString(bytes, 0, length, Base64.NO_WRAP);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return encodedData;
  }

  /**
   * 图片转成base64字符串
   */
  public static String convertIconToString(Bitmap bitmap) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();  //outputstream
    // PNG is lossless, so the quality value 100 has no effect. The DEFAULT flag below inserts line
    // breaks, unlike the NO_WRAP helpers.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    byte[] appicon = baos.toByteArray();// 转为byte数组
    return Base64.encodeToString(appicon, Base64.DEFAULT);
  }

  /**
   * Overwrites the file with a horizontally mirrored JPEG copy. Returns false when the file does
   * not decode or writing throws.
   */
  public static boolean fileMirrorRotation(File file) {
    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
    if (bitmap == null) {
      return false;
    }
    Paint paint = new Paint();
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    // RGB_565 has no alpha channel, so the white fill shows wherever the source image is
    // transparent.
    Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
    Canvas cas = new Canvas(bmp);
    cas.drawColor(Color.WHITE);
    Matrix matrix = new Matrix();
    matrix.setScale(-1f, 1f);//镜像水平翻转
    // Scaling by -1 maps x to -x, and translating by the width maps that to width - x, which puts
    // the flipped image back inside the canvas. For example, with width 100, x 0 lands at 100 and
    // x 100 lands at 0.
    matrix.postTranslate(bitmap.getWidth(), 0);
    cas.drawBitmap(bitmap, matrix, paint);
    try (FileOutputStream fos = new FileOutputStream(file)) {
      bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
      fos.flush();
      fos.close();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

}
