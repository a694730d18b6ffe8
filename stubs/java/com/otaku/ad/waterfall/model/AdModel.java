// Stand-in for the ad waterfall library's AdModel: one ad network's ids, kept as given.
package com.otaku.ad.waterfall.model;

public class AdModel {
    private final String mName;
    private final String mAppId;
    private final String mBannerId;
    private final String mPopupId;
    private final String mRewardId;
    private final String mOpenId;
    private final int mPopupTime;

    public AdModel(String name, String appId, String bannerId, String popupId, String rewardId, String openId, int popupTime) {
        mName = name;
        mAppId = appId;
        mBannerId = bannerId;
        mPopupId = popupId;
        mRewardId = rewardId;
        mOpenId = openId;
        mPopupTime = popupTime;
    }

    public String getName() {
        return mName;
    }

    public int getPopupTime() {
        return mPopupTime;
    }
}
