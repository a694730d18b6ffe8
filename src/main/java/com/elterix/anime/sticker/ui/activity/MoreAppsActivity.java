/*
 * Shows a back button, a banner ad and a list of the apps taken from the remote config.
 */
package com.elterix.anime.sticker.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elterix.anime.sticker.R;
import com.elterix.anime.sticker.config.ConfigManager;
import com.elterix.anime.sticker.ui.adapter.MoreAppsAdapter;
import com.otaku.ad.waterfall.AdsManager;

/**
 * The apps that the remote config promotes.
 */
public class MoreAppsActivity extends BaseActivity {
    RecyclerView lvMoreApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);
        lvMoreApp = findViewById(R.id.lv_more_app);
        // The banner goes into the view with id banner in this layout.
        AdsManager.getInstance().showBanner(this, findViewById(R.id.banner));

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The app list is read from ConfigManager once, when this screen is created.
        lvMoreApp.setAdapter(new MoreAppsAdapter(this, ConfigManager.getInstance().getMoreApp()));
    }
}
