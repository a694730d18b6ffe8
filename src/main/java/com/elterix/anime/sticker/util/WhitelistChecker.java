/*
 * Runs the two-package whitelist lookup for one pack identifier on an AsyncTask background thread
 * and delivers the boolean to a Listener on the main thread.
 */
package com.elterix.anime.sticker.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs WhitelistCheck.isWhitelisted off the main thread and hands the result to the listener.
 */
public class WhitelistChecker extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String mIdentifier;
    private Listener mListener;

    public WhitelistChecker(Context context, String identifier, Listener listener) {
        // Keeping the application context means the task does not hold on to the calling activity
        // while it runs.
        this.mContext = context.getApplicationContext();
        this.mIdentifier = identifier;
        this.mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return WhitelistCheck.isWhitelisted(mContext, mIdentifier);
    }

    @Override
    protected void onPostExecute(Boolean isWhitelist) {
        super.onPostExecute(isWhitelist);
        // A null listener passed to the constructor fails here, on the main thread, rather than
        // when the task is built.
        mListener.OnWhiteListCheck(isWhitelist);
    }

    public interface Listener {
        void OnWhiteListCheck(boolean isWhitelist);
    }
}
