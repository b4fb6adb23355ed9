/*
 * Plugs Luban image compression into the picture selector's compress hook. Each source file is
 * compressed asynchronously, and files at or under Luban's ignoreBy threshold of 100 KB are left
 * uncompressed. Outputs get a timestamped CMP_ name that keeps the original extension. Each file's
 * result goes to the callback as a source-to-output pair, with null as the output when compression
 * fails.
 */
package com.fenmevo.wisdomseal.utils;

import android.content.Context;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;

import top.zibin.luban.Luban;
import top.zibin.luban.OnRenameListener;
import top.zibin.luban.OnNewCompressListener;

public class LubanCompressEngine implements CompressFileEngine {
    @Override
    public void onStartCompress(Context context, ArrayList source, OnKeyValueResultCallbackListener call) {
        Luban.with(context)
                .load(source)
                .ignoreBy(100)
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // The dot is searched in the whole path, so "/x/img.png" keeps ".png",
                        // while a path with no dot falls back to ".jpg".
                        int indexOf = filePath.lastIndexOf(".");
                        String postfix = indexOf != -1 ? filePath.substring(indexOf) : ".jpg";
                        return DateUtils.getCreateFileName("CMP_") + postfix;
                    }
                })
                .setCompressListener(new OnNewCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String srcPath, File compressFile) {
                        if (call != null) {
                            call.onCallback(srcPath, compressFile.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onError(String source, Throwable e) {
                        if (call != null) {
                            // A null output marks this source as failed, and the callback still
                            // fires so the caller hears back about every file.
                            call.onCallback(source, null);
                        }
                    }
                }).launch();
    }
}
