/*
 * Copies a video file byte for byte to a destination path, creating parent folders, and reports
 * success; the single shared instance holds no state.
 */
package com.nordenor.sign.video.compressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 上传前处理录像：把录像写到上传路径（不重新编码），成功返回 true
 */
public class MediaController {

    private static final MediaController instance = new MediaController();

    public static MediaController getInstance() {
        return instance;
    }

    public boolean convertVideo(String sourcePath, String destinationPath) {
        File out = new File(destinationPath);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(sourcePath); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB blocks; any IOException while opening or copying yields false instead
            // of an exception.
            for (int n; (n = in.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
