package peltaria;

import android.media.ImageWriter;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import androidx.core.util.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A compat library wrapper for ImageWriter.
 * ImageWriter 的兼容库包装器。
 */
abstract class ImageWriterCompat {
    // Method to create a new ImageWriter instance via reflection on API 26+
    // 通过反射在 API 26+ 上创建新 ImageWriter 实例的方法
    private static Method newInstanceMethod;

    static {
        // Retrieve the `newInstance` method using reflection
        // 通过反射获取 `newInstance` 方法
        try {
            // The lookup runs once, at class load. If it fails, the field stays null and the
            // failure is only logged, not thrown.
            newInstanceMethod = ImageWriter.class.getMethod(
                    "newInstance", new Class[] {Surface.class, int.class, int.class});
        } catch (NoSuchMethodException e) {
            // Log if the method is not found
            // 如果未找到方法，记录日志
            Log.i("ImageWriterCompatApi26", "Unable to initialize via reflection.", e);
        }
    }

    /**
     * Create a {@link ImageWriter}.
     * 创建一个 {@link ImageWriter}。
     *
     * @param surface The destination Surface this writer produces Images for. 该写入器生成图像的目标 Surface。
     * @param maxImages The maximum number of Images the user will want to access simultaneously. 用户希望同时访问的最大图像数量。
     * @param format The format the ImageWriter should use for queued images. 图像写入器应使用的图像格式。
     */
    static ImageWriter newInstance(Surface surface,
            int maxImages,
            int format) {
        // This stays null when SDK_INT is below 26. The RuntimeException below then carries no
        // cause.
        ReflectiveOperationException e = null;
        // Check if the Android version is API 26 or above
        // 检查 Android 版本是否为 API 26 或更高
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // InvocationTargetException wraps whatever newInstance itself threw. It is kept as the
            // cause of the exception thrown below.
            try {
                // Invoke the static newInstance method to create the ImageWriter
                // 调用静态 newInstance 方法创建 ImageWriter
                return (ImageWriter) Preconditions.checkNotNull(newInstanceMethod.invoke(null,
                        surface, maxImages, format));
            } catch (IllegalAccessException | InvocationTargetException exception) {
                // Catch access and invocation exceptions
                // 捕获访问和调用异常
                e = exception;
            }
        }
        // Throw an exception if reflection fails or API version is lower than 26
        // 如果反射失败或 API 版本低于 26，则抛出异常
        throw new RuntimeException("Unable to invoke newInstance(Surface, int, int) via reflection.", e);
    }
}
