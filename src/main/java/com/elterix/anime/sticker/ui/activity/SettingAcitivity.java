/*
 * Builds the settings screen: a version label, a credits line, and buttons that hand off to
 * MenuUtil helpers or open other activities. Which optional buttons appear is decided once in
 * onCreate from ConfigManager flags and the VIP state, after all listeners are set. The version
 * label also counts taps. The thirty-second tap flips a stored test-mode flag and restarts the app
 * from EntryActivity, so the new value takes effect from a fresh start.
 */
package com.elterix.anime.sticker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elterix.anime.sticker.R;
import com.elterix.anime.sticker.config.ConfigManager;
import com.elterix.anime.sticker.util.MenuUtil;
import com.elterix.anime.sticker.util.SharedPreferenceUtil;
import com.otaku.ad.waterfall.AdsManager;

public class SettingAcitivity extends BaseActivity {

    /**
     * Holds the activity itself, so the anonymous listeners can pass a Context without writing
     * SettingAcitivity.this.
     */
    private Context mContext;
    TextView tvVersion, tvPowered;

    /**
     * Counts taps on the version label since this instance was created; the new instance started
     * after the restart begins again at zero.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_acitivity);
        mContext = this;
        AdsManager.getInstance().showBanner(this, findViewById(R.id.banner));
        tvVersion = findViewById(R.id.tv_version);

        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                // With >= the toggle fires on the 32nd tap, and because the activity then
                // finishes, it runs at most once per instance.
                if (count >= 32){
                    boolean testMode = SharedPreferenceUtil.getInstance().getTestMode();
                    SharedPreferenceUtil.getInstance().setTestMode(!testMode);
                    Intent intent = new Intent(SettingAcitivity.this, EntryActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity in the current
                    // task, so nothing opened before the toggle survives with the old mode.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
        tvPowered = findViewById(R.id.tv_powered);

        // VIP users do not see the premium entry point; its listener below is still attached, but
        // a GONE button cannot be tapped.
        if (SharedPreferenceUtil.getInstance().isVIP()) {
            findViewById(R.id.btn_premium).setVisibility(View.GONE);
        }

        tvVersion.setText(MenuUtil.getInstance(this).getVersionName());
        tvPowered.setText(getString(R.string.copy_right, getString(R.string.dev_name)));

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_request_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button and the share, rate, policy, store and social buttons below delegate
                // to MenuUtil, built from this activity's context, which decides what to launch.
                MenuUtil.getInstance(mContext).email();
            }
        });

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuUtil.getInstance(mContext).share();
            }
        });

        findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuUtil.getInstance(mContext).rate();
            }
        });

        findViewById(R.id.btn_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuUtil.getInstance(mContext).privacyPolicy();
            }
        });

        findViewById(R.id.btn_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuUtil.getInstance(mContext).shopping();
            }
        });

        findViewById(R.id.btn_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PremiumActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_more_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MoreAppsActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_ytb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuUtil.getInstance(mContext).youtube();
            }
        });
        findViewById(R.id.btn_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuUtil.getInstance(mContext).facebook();
            }
        });

        findViewById(R.id.btn_tiktok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuUtil.getInstance(mContext).tiktok();
            }
        });

        // Each optional button is set explicitly to VISIBLE or GONE, so its default visibility in
        // the layout does not matter.
        if (ConfigManager.getInstance().hasShop()) {
            findViewById(R.id.btn_store).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_store).setVisibility(View.GONE);
        }

        if (ConfigManager.getInstance().hasFacebook()) {
            findViewById(R.id.btn_facebook).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_facebook).setVisibility(View.GONE);
        }
        if (ConfigManager.getInstance().hasYoutube()) {
            findViewById(R.id.btn_ytb).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_ytb).setVisibility(View.GONE);
        }
        if (ConfigManager.getInstance().hasTiktok()) {
            findViewById(R.id.btn_tiktok).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_tiktok).setVisibility(View.GONE);
        }

        // The more-apps button appears only when the configured list has at least one entry; an
        // empty list hides it.
        if (ConfigManager.getInstance().getMoreApp().size() > 0) {
            findViewById(R.id.btn_more_app).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_more_app).setVisibility(View.GONE);

        }
    }

}
