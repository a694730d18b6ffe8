/*
 * Seeds the database from the bundled assets/contents.json. doInBackground parses it into MyPack
 * objects and inserts each through DBProxy, then onPostExecute calls the listener on the main
 * thread.
 */
package com.elterix.anime.sticker.task;

import android.content.Context;
import android.os.AsyncTask;

import com.elterix.anime.sticker.db.DBProxy;
import com.elterix.anime.sticker.model.MyPack;
import com.elterix.anime.sticker.util.ContentFileParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PreCopyDataTask extends AsyncTask<Void, Void, Void> {
    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private Listener mListener;

    public PreCopyDataTask(Context context, Listener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String sourceFile = "contents.json";
        // try-with-resources closes the asset stream even when parsing throws.
        try (InputStream contentsInputStream = mContext.getAssets().open(sourceFile)) {
            List<MyPack> stickerPackList = ContentFileParser.parseStickerPacks(contentsInputStream);
            for (MyPack item : stickerPackList) {
                DBProxy.getInstance().insertPack(item);
            }
        } catch (IOException | IllegalStateException e) {
            // A missing or malformed file is rethrown unchecked, so doInBackground fails and
            // onPostExecute, and with it the listener, never runs.
            throw new RuntimeException(sourceFile + " file has some issues: " + e.getMessage(), e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        mListener.OnCopyDataSuccess();
    }

    public interface Listener {
        void OnCopyDataSuccess();
    }
}
