// Stand-in for the ad waterfall library's AdsManager (an ad service that is not rebuilt here).
// It keeps the settings it is given in memory and never shows an ad.
package com.otaku.ad.waterfall;

import android.app.Activity;
import android.view.View;

import com.otaku.ad.waterfall.listener.PopupAdsListener;
import com.otaku.ad.waterfall.model.AdModel;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {
    private static final AdsManager sInstance = new AdsManager();

    private ArrayList<String> mWaterFall = new ArrayList<>();
    private long mLimitTime;
    private int mPopupLimitShow;
    private boolean mShowBanner;
    private final List<AdModel> mAdModels = new ArrayList<>();
    private boolean mMuted;

    private AdsManager() {
    }

    public static AdsManager getInstance() {
        return sInstance;
    }

    public void saveWaterFall(ArrayList<String> waterFall) {
        mWaterFall = new ArrayList<>(waterFall);
    }

    public ArrayList<String> getWaterFall() {
        return mWaterFall;
    }

    public void setLimitTime(long limitTime) {
        mLimitTime = limitTime;
    }

    public void setPopupLimitShow(int popupLimitShow) {
        mPopupLimitShow = popupLimitShow;
    }

    public void setShowBanner(boolean showBanner) {
        mShowBanner = showBanner;
    }

    public synchronized void saveAdModel(AdModel adModel) {
        for (int i = 0; i < mAdModels.size(); i++) {
            if (mAdModels.get(i).getName().equals(adModel.getName())) {
                mAdModels.set(i, adModel);
                return;
            }
        }
        mAdModels.add(adModel);
    }

    public synchronized List<AdModel> getAdModels() {
        return new ArrayList<>(mAdModels);
    }

    public void muteAdsForever() {
        mMuted = true;
    }

    public void enableAd() {
        mMuted = false;
    }

    public boolean isMuted() {
        return mMuted;
    }

    // No ad network fills the banner, so its view is hidden.
    public void showBanner(Activity activity, View bannerView) {
        bannerView.setVisibility(View.GONE);
    }

    // No ad network can show a popup, so the listener always hears of the failure.
    public void showPopup(Activity activity, PopupAdsListener listener) {
        listener.OnShowFail();
    }
}
