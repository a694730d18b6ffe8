/*
 * Copies a pack's stickers from internal storage to a shared "Anime-Stickers/<identifier>" folder
 * as webp files on a background thread. Then, on the main thread, it asks the media scanner to
 * index them when FileUtils.isAboveAPI29 is false, and always calls the listener. Only copies that
 * exist and are non-empty are returned and scanned.
 */
package com.elterix.anime.sticker.task;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import com.elterix.anime.sticker.model.MyPack;
import com.elterix.anime.sticker.model.Sticker;
import com.elterix.anime.sticker.model.StickerPack;
import com.elterix.anime.sticker.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ExportAsynctask extends AsyncTask<Void, Void, ArrayList<File>> {
    private MyPack mPack;
    private Context mContext;
    private Listener mListener;

    public ExportAsynctask(Context context, MyPack myPack, Listener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mPack = myPack;
    }

    @Override
    protected ArrayList<File> doInBackground(Void... voids) {
        ArrayList<File> files = new ArrayList<>();
        StickerPack stickerPack = mPack.getStickerPack();
        String identify = mPack.getPackIdentify();
        // The source folder is named by getPackIdentify, and each sticker file inside it by the
        // last path segment of its image name.
        File folder = new File(mContext.getFilesDir(), identify);
        if (!isInside(mContext.getFilesDir(), folder))
            return files;
        for (Sticker sticker : stickerPack.getStickers()) {
            Uri link = Uri.parse(sticker.imageFileName);
            String fileName = link.getLastPathSegment();
            File file = new File(folder, fileName);
            if (!isInside(folder, file))
                continue;
            File out = FileUtils.saveFile(mContext, file, "Anime-Stickers/" + identify, FileUtils.getFileNameWithoutExtension(file), "webp");
            if (out != null && out.exists() && out.length() > 0)
                files.add(out);
        }
        return files;
    }

    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Canonical paths resolve ".." and links, and the added separator keeps /d/files from
            // matching /d/files2.
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<File> file) {
        super.onPostExecute(file);
        if (!FileUtils.isAboveAPI29()) {
            for (File f : file) {
                // Each file is scanned separately; both callbacks are empty, so nothing waits on
                // the result.
                MediaScannerConnection.scanFile(mContext, new String[]{f.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                    public void onMediaScannerConnected() {
                    }

                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            }
        }
        // Runs even when no file was exported.
        mListener.OnExportSuccess();
    }

    public interface Listener {
        void OnExportSuccess();
    }
}
