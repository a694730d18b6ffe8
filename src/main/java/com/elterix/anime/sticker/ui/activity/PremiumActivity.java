/*
 * Shows the premium screen: a two-tab pager with a subscription page and a coin-purchase page, the
 * user's coin count in the header, and a banner plus a popup ad on entry. onCreate finds the
 * views, wires the back button, starts both ads and builds the pager. onResume then refreshes the
 * coin text from stored preferences each time the screen returns to the foreground, relying on
 * onCreate having already found tvCoins.
 */
package com.elterix.anime.sticker.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elterix.anime.sticker.R;
import com.elterix.anime.sticker.ui.adapter.PremiumPagerAdapter;
import com.elterix.anime.sticker.ui.fragment.BuyCoinsFragment;
import com.elterix.anime.sticker.ui.fragment.SubscriptionFragment;
import com.elterix.anime.sticker.util.SharedPreferenceUtil;
import com.otaku.ad.waterfall.AdsManager;
import com.otaku.ad.waterfall.listener.PopupAdsListener;

import java.util.ArrayList;

public class PremiumActivity extends BaseActivity {


    TabLayout tabBar;
    ViewPager viewPager;

    TextView tvCoins;

    /**
     * Lets code that holds a reference to this activity close it.
     */
    public void finishActivity() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        tabBar = findViewById(R.id.tab_bar);
        viewPager = findViewById(R.id.pager);
        tvCoins = findViewById(R.id.tv_coin);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AdsManager.getInstance().showBanner(this, findViewById(R.id.banner));
        // Both callbacks are empty, so the screen carries on the same way whether the popup closes
        // or fails to show.
        AdsManager.getInstance().showPopup(this, new PopupAdsListener() {
            @Override
            public void OnClose() {

            }

            @Override
            public void OnShowFail() {

            }
        });
        // List order sets tab order: subscription is tab 0 and coins is tab 1.
        ArrayList<Fragment> listFragment = new ArrayList<>();
        listFragment.add(new SubscriptionFragment());
        listFragment.add(new BuyCoinsFragment());
        PremiumPagerAdapter premiumPagerAdapter = new PremiumPagerAdapter(this, getSupportFragmentManager(), listFragment);
        viewPager.setAdapter(premiumPagerAdapter);
        // Tab titles come from the adapter's page titles, and tapping a tab moves the pager.
        tabBar.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is read again on every resume, so a balance changed while this screen was
        // hidden shows on return; a balance of 25 shows as "x25".
        tvCoins.setText("x" + SharedPreferenceUtil.getInstance().getCoins());
        if (SharedPreferenceUtil.getInstance().isVIP()) {
            // Nothing here makes the row visible again, so once it is hidden for a VIP user it
            // stays hidden for this activity instance.
            findViewById(R.id.row_coin).setVisibility(View.GONE);
        }

    }
}
