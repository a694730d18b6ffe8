/*
 * Small file helpers: copying a file into the shared Pictures folder, trimming a file extension
 * and checking the SDK level.
 */
package com.elterix.anime.sticker.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Copies source to <public Pictures>/<folder>/<name>.<ext>; returns the written file, or null
     * when it could not be written.
     */
    public static File saveFile(Context context, File source, String folder, String name, String ext) {
        // The target folder sits under the public Pictures directory; commons-io copyFile creates
        // missing parent folders and overwrites an existing file of the same name.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        File out = new File(dir, name + "." + ext);
        try {
            org.apache.commons.io.FileUtils.copyFile(source, out);
            return out;
        } catch (IOException e) {
            LogDebug.e(TAG, "saveFile " + out.getAbsolutePath() + ": " + e.getMessage());
            return null;
        }
    }

    public static String getFileNameWithoutExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Cuts at the last dot, so sticker.pack.webp gives sticker.pack; a name that starts with a
        // dot, such as .nomedia, or has no dot is returned whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean isAboveAPI29() {
        // True from API 30 on, since Q is 29.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }
}
