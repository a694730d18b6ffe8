/*
 * Downloads a pack's encrypted sticker files, decrypts them with SecuLib and stores them in the
 * pack's folder under internal storage, and checks whether that folder holds every sticker. Both
 * methods derive the same path for a sticker: the last segment of its image URL, inside a folder
 * named by the pack identifier. So a file written by downloadStickers is the one isPackDownloaded
 * looks for.
 */
package com.elterix.anime.sticker.task;

import android.content.Context;
import android.net.Uri;

import com.elterix.anime.sticker.model.MyPack;
import com.elterix.anime.sticker.model.Sticker;
import com.elterix.anime.sticker.model.StickerPack;
import com.elterix.anime.sticker.secu.SecuLib;
import com.elterix.anime.sticker.util.LogDebug;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class StickerDownloader {
    final static String TAG = "StickerDownloader";

    public static void downloadStickers(Context context, MyPack myPack) {
        LogDebug.d(TAG, "downloadStickers");
        StickerPack stickerPack = myPack.getStickerPack();
        File file = new File(context.getFilesDir(), stickerPack.identifier);
        // A pack identifier resolving outside the files directory stops the whole download.
        if (!isInside(context.getFilesDir(), file))
            return;
        if (!file.exists())
            file.mkdir();
        for (Sticker sticker : stickerPack.getStickers()) {
            Uri link = Uri.parse(sticker.imageFileName);
            String fileName = link.getLastPathSegment();
            File outFile = new File(file, fileName);
            if (!isInside(file, outFile))
                continue;
            LogDebug.d(TAG, "downloadStickers: " + outFile.getAbsolutePath());
            // An empty file is left by an earlier failed write; isPackDownloaded counts it missing.
            if (!outFile.exists() || outFile.length() == 0) {
                // The encrypted copy sits in the cache directory under the same name and is
                // deleted only after the decrypted file is written.
                final File encryptFile = new File(context.getCacheDir(), fileName);
                if (!isInside(context.getCacheDir(), encryptFile))
                    continue;
                // A sticker that fails is skipped; the others are still fetched.
                try {
                    FileUtils.copyURLToFile(new URL(sticker.imageFileName), encryptFile);
                    byte[] encrypt = FileUtils.readFileToByteArray(encryptFile);
                    byte[] decrypt = SecuLib.decrypt(encrypt);
                    FileUtils.writeByteArrayToFile(outFile, decrypt);
                    encryptFile.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Canonical paths undo ".." and links, and the trailing separator keeps /d/files from
            // matching /d/files2.
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isPackDownloaded(Context context, MyPack myPack) {
        StickerPack stickerPack = myPack.getStickerPack();
        File file = new File(context.getFilesDir(), stickerPack.identifier);
        if (!isInside(context.getFilesDir(), file))
            return false;
        // Creates the pack folder as a side effect of checking.
        if (!file.exists())
            file.mkdir();
        for (Sticker sticker : stickerPack.getStickers()) {
            Uri link = Uri.parse(sticker.imageFileName);
            String fileName = link.getLastPathSegment();
            File outFile = new File(file, fileName);
            // One missing, empty or out-of-folder sticker makes the pack incomplete, while a pack
            // with no stickers counts as downloaded.
            if (!isInside(file, outFile) || !outFile.exists() || outFile.length() == 0) {
                return false;
            }
        }
        return true;
    }
}
