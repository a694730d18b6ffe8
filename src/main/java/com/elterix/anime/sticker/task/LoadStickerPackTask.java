/*
 * Fetches each sticker image of a pack from an image host, saves it as WEBP into the pack's folder
 * in internal storage, then reloads the pack from the content provider and hands it to the
 * listener. doInBackground blocks on each Glide load in turn, one sticker after another. isLoaded
 * starts true and carries the outcome of those loads to onPostExecute.
 */
package com.elterix.anime.sticker.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.elterix.anime.sticker.model.MyPack;
import com.elterix.anime.sticker.model.Sticker;
import com.elterix.anime.sticker.model.StickerPack;
import com.elterix.anime.sticker.util.LogDebug;
import com.elterix.anime.sticker.util.StickerPackLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class LoadStickerPackTask extends AsyncTask<Void, Void, Void> {
    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private LoadStickerPackAsyncListener mListener;
    private StickerPack mStickerpack;
    private MyPack mPack;
    private boolean isLoaded = true;

    public LoadStickerPackTask(Context context, MyPack myPack, LoadStickerPackAsyncListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mPack = myPack;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        StickerPack stickerPack = mPack.getStickerPack();
        File folder = new File(mContext.getFilesDir(), stickerPack.identifier);
        // Checked once; when false, no folder is made and every sticker is skipped.
        boolean inFilesDir = isInside(mContext.getFilesDir(), folder);
        if (inFilesDir && !folder.exists())
            folder.mkdir();
        for (Sticker sticker : stickerPack.getStickers()) {
            // Unlike the other tasks, the whole image file name is used as the local name, not a
            // URL's last segment.
            File outFile = new File(folder, sticker.imageFileName);
            if (!inFilesDir || !isInside(folder, outFile))
                continue;
            LogDebug.d(TAG, "fetch_sticker: " + sticker.imageFileName);
            // The remote name comes from the local one, so "image_abc.webp" becomes "abc.png".
            String code = sticker.imageFileName.replace("webp", "png");
            code = code.replace("image_", "");
            // A sticker that fails is skipped and the pack is not reported loaded.
            try {
                // submit().get() waits on this background thread until Glide has decoded the
                // bitmap or failed.
                Bitmap bitmap = Glide.with(mContext).asBitmap().load("https://i.imgur.com/" + code).submit().get();
                try (FileOutputStream fileOutputStream = new FileOutputStream(outFile)) {
                    // Re-encodes whatever format was downloaded as WEBP at quality 80.
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 80, fileOutputStream);
                }
            } catch (InterruptedException | ExecutionException | IOException e) {
                isLoaded = false;
                e.printStackTrace();
            }
        }
        // Runs after the loop whether or not stickers failed, and looks the pack up by
        // getPackIdentify.
        mStickerpack = StickerPackLoader.fetchSinglePackFromContentProvider(
                mContext,
                mPack.getPackIdentify()
        );
        return null;
    }

    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (isLoaded)
            mListener.OnLoadPackSuccess(mStickerpack);
    }

    public interface LoadStickerPackAsyncListener {
        void OnLoadPackSuccess(StickerPack pack);
    }
}
