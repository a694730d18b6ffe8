/*
 * Makes sure a pack's stickers are on disk, working on a background thread. It checks with
 * StickerDownloader.isPackDownloaded, downloads only when something is missing, checks again, and
 * reports success on the main thread.
 */
package com.elterix.anime.sticker.task;

import android.content.Context;
import android.os.AsyncTask;

import com.elterix.anime.sticker.model.MyPack;
import com.elterix.anime.sticker.model.Sticker;

public class StickersDownloadTask extends AsyncTask<Void, Void, Void> {
    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private Listener mListener;
    private MyPack mPack;
    /**
     * Stays false until doInBackground sets it, and is read only in onPostExecute.
     */
    private boolean isValid = false;

    public StickersDownloadTask(Context context, MyPack myPack, Listener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mPack = myPack;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        isValid = StickerDownloader.isPackDownloaded(mContext, mPack);
        if (!isValid) {
            StickerDownloader.downloadStickers(
                    mContext,
                    mPack
            );
            // downloadStickers returns nothing, so only re-reading the folder shows whether every
            // sticker arrived.
            isValid = StickerDownloader.isPackDownloaded(mContext, mPack);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Success only when every sticker is on disk; else the next resume tries again.
        if (isValid)
            mListener.OnDownloadSuccess();
    }

    public interface Listener {
        void OnDownloadSuccess();

        void OnAStickerDownloaded(Sticker sticker);
    }
}
