/*
 * Starts the app's background work in a fixed order and then hands over to the pack list. The
 * server fetch runs on the thread pool, so it neither waits for nor blocks the two serial tasks.
 * The bundled-pack copy runs first, and only its success callback starts the list load. The load's
 * result either opens PackListActivity or shows the error and closes.
 */
package com.elterix.anime.sticker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.elterix.anime.sticker.R;
import com.elterix.anime.sticker.config.ConfigManager;
import com.elterix.anime.sticker.model.StickerPack;
import com.elterix.anime.sticker.purchase.MyBillingManager;
import com.elterix.anime.sticker.task.DataFetcher;
import com.elterix.anime.sticker.task.LoadListAsyncTask;
import com.elterix.anime.sticker.task.PreCopyDataTask;
import com.elterix.anime.sticker.util.LogDebug;

import java.util.ArrayList;

/**
 * Launcher. Starts the remote config, billing and the server packs, copies the bundled packs into
 * the database, loads them through the content provider and then opens the pack list.
 */
public class EntryActivity extends BaseActivity {
    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        // Kept for the callbacks below, where this would refer to the anonymous listener instead.
        mContext = this;

        ConfigManager.getInstance().fetch(getApplicationContext());
        MyBillingManager.getInstance().init(getApplicationContext());
        // Server packs arrive in the background; the open list refreshes through
        // DataFetchObservable.
        DataFetcher dataFetcher = new DataFetcher(getApplicationContext(), new DataFetcher.Listener() {
            @Override
            public void OnFetchDataSuccess() {
                LogDebug.d(TAG, "OnFetchDataSuccess");
            }
        });
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the fetch in parallel; a plain execute
        // would queue it on AsyncTask's serial executor with the copy and load tasks.
        dataFetcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        PreCopyDataTask preCopyDataTask = new PreCopyDataTask(mContext, new PreCopyDataTask.Listener() {
            @Override
            public void OnCopyDataSuccess() {
                LoadListAsyncTask loadListAsyncTask = new LoadListAsyncTask(mContext, new LoadListAsyncTask.LoadListAsyncListener() {
                    @Override
                    public void OnLoadListSuccess(ArrayList<StickerPack> list) {
                        Intent intent = new Intent(mContext, PackListActivity.class);
                        startActivity(intent);
                        // finish removes this screen, so Back from the list does not return to it.
                        finish();
                    }

                    @Override
                    public void OnLoadListFail(String error) {
                        Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                        // After a failed load the toast shows and the screen closes without
                        // opening any list.
                        finish();
                    }
                });
                // Started only once the copy has succeeded, so the load sees the bundled packs in
                // the database.
                loadListAsyncTask.execute();
            }
        });
        preCopyDataTask.execute();
    }
}
