/*
 * Loads the installed sticker packs through StickerPackLoader on a background thread and passes
 * the outcome to the listener on the main thread. doInBackground returns a pair whose first value
 * is an error message and whose second is the list. onPostExecute goes to OnLoadListFail whenever
 * the message is non-null and to OnLoadListSuccess otherwise.
 */
package com.elterix.anime.sticker.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.elterix.anime.sticker.model.StickerPack;
import com.elterix.anime.sticker.util.LogDebug;
import com.elterix.anime.sticker.util.StickerPackLoader;

import java.util.ArrayList;

public class LoadListAsyncTask extends AsyncTask<Void, Void, Pair<String, ArrayList<StickerPack>>> {
    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private LoadListAsyncListener mListener;

    public LoadListAsyncTask(Context mContext, LoadListAsyncListener mListener) {
        this.mContext = mContext;
        this.mListener = mListener;
    }

    @Override
    protected Pair<String, ArrayList<StickerPack>> doInBackground(Void... voids) {
        final String EXTERNAL_DIR_FETCH_ERROR_MESSAGE = "could not fetch sticker packs";
        final String ERROR_FETCHING_STICKER_PACKS = "error fetching sticker packs";
        final String ERROR_NO_PACKS_IN_APP = "could not find any packs";
        try {
            // A null context yields an error pair instead of calling the loader.
            if (mContext != null) {
                LogDebug.d(TAG, "load_sticker_pack");
                final ArrayList<StickerPack> stickerPackList = StickerPackLoader.fetchStickerPacks(mContext);
                LogDebug.d(TAG, "load_sticker_pack: " + stickerPackList.size());
                // An empty list is reported as a failure rather than as an empty success.
                if (stickerPackList.size() == 0) {
                    return new Pair<>(ERROR_NO_PACKS_IN_APP, null);
                }
                return new Pair<>(null, stickerPackList);
            } else {
                return new Pair<>(EXTERNAL_DIR_FETCH_ERROR_MESSAGE, null);
            }
        } catch (Exception e) {
            Log.e("EntryActivity", ERROR_FETCHING_STICKER_PACKS, e);
            // Any exception from the loader becomes a failure carrying its message.
            return new Pair<>(e.getMessage(), null);
        }
    }

    @Override
    protected void onPostExecute(Pair<String, ArrayList<StickerPack>> stringListPair) {
        LogDebug.d(TAG, "LoadListAsyncTask onPostExecute");
        // A non-null message wins; the list is then null and is not read.
        if (stringListPair.first != null) {
            String error = stringListPair.first;
            LogDebug.e(TAG, "onPostExecute error: " + error);
            mListener.OnLoadListFail(error);
        } else {
            mListener.OnLoadListSuccess(stringListPair.second);
        }
    }

    public interface LoadListAsyncListener {
        void OnLoadListSuccess(ArrayList<StickerPack> list);

        void OnLoadListFail(String error);
    }
}
