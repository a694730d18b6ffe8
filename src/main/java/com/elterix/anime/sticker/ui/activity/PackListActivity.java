/*
 * Lists every sticker pack from DBProxy in a RecyclerView. A search box filters the list, tapping
 * a pack opens PackDetailActivity, and the add button uses the inherited addStickerPackToWhatsApp.
 * The adapter is built in onCreate and rebuilt on each DataFetchObservable notification, which
 * then reapplies the current search. Search is debounced so that the filter runs 400 ms after the
 * last edit. onResume refreshes the banner and the coin label.
 */
package com.elterix.anime.sticker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cielyang.android.clearableedittext.ClearableEditText;
import com.elterix.anime.sticker.R;
import com.elterix.anime.sticker.db.DBProxy;
import com.elterix.anime.sticker.model.MyPack;
import com.elterix.anime.sticker.observable.DataFetchObservable;
import com.elterix.anime.sticker.ui.adapter.PackListAdapter;
import com.elterix.anime.sticker.util.LogDebug;
import com.elterix.anime.sticker.util.SharedPreferenceUtil;
import com.onesignal.OneSignal;
import com.otaku.ad.waterfall.AdsManager;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class PackListActivity extends AddStickerPackActivity implements Observer {
    private final String TAG = this.getClass().getSimpleName();
    ClearableEditText edtSearch;
    TextView tvCoin;
    RecyclerView packRecyclerView;

    Toolbar mToolbar;

    private Context mContext;
    private PackListAdapter mStickerPackAdapter;
    // Shared so that each keystroke cancels the previously scheduled filter run
    private final Handler searchHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_list);
        mContext = this;
        mToolbar = findViewById(R.id.toolbar);
        packRecyclerView = findViewById(R.id.sticker_pack_list);
        edtSearch = findViewById(R.id.edt_search);
        tvCoin = findViewById(R.id.tv_coin);

        // Asks for push notification permission on each creation of this activity.
        OneSignal.promptForPushNotifications();

        findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SettingAcitivity.class);
                startActivity(intent);
            }
        });

        // Observation lasts until onDestroy, so update can rebuild the list while the activity
        // exists.
        DataFetchObservable.getInstance().addObserver(this);
        showStickerPackList();

        edtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.requestFocus();
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // A null token removes every pending run. Typing "abc" quickly therefore filters
                // once, with "abc", 400 ms after the last key.
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // editable is read when the delayed run fires, so the filter uses the text
                        // present at that moment.
                        mStickerPackAdapter.getFilter().filter(editable.toString());
                    }
                }, 400);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsManager.getInstance().showBanner(this, findViewById(R.id.banner));

        // The coin label is "x" plus the count; VIP users have the whole coin row hidden.
        tvCoin.setText("x" + SharedPreferenceUtil.getInstance().getCoins());
        if (SharedPreferenceUtil.getInstance().isVIP()) {
            findViewById(R.id.row_coin).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataFetchObservable.getInstance().deleteObserver(this);
    }

    /**
     * Each call makes a new adapter from a fresh DB read, dropping any filter on the old one, and
     * sets a new LinearLayoutManager.
     */
    private void showStickerPackList() {
        ArrayList<MyPack> stickerPackList = DBProxy.getInstance().getPackList();
        mStickerPackAdapter = new PackListAdapter(stickerPackList, new PackListAdapter.OnClickedListener() {
            @Override
            public void onAddButtonClicked(MyPack pack) {
                // The WhatsApp add flow gets the pack identifier and the display name of its
                // StickerPack.
                addStickerPackToWhatsApp(pack.getPackIdentify(), pack.getStickerPack().name);
            }

            @Override
            public void onItemClick(MyPack pack, int position) {
                Intent intent = new Intent(mContext, PackDetailActivity.class);
                // Only the identifier is passed; PackDetailActivity loads the pack from DBProxy
                // itself.
                intent.putExtra(PackDetailActivity.EXTRA_STICKER_PACK_IDENTIFY, pack.getPackIdentify());
                startActivity(intent);
            }
        });
        packRecyclerView.setAdapter(mStickerPackAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        packRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Notifications may arrive off the main thread, so the rebuild is posted to the UI thread.
        LogDebug.d(TAG, "update");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showStickerPackList();
                // The new adapter shows every pack; keep the search that is still in the box.
                mStickerPackAdapter.getFilter().filter(edtSearch.getText());
            }
        });
    }
}
