// Stand-in for the ad waterfall library's popup listener.
package com.otaku.ad.waterfall.listener;

public interface PopupAdsListener {
    void OnShowFail();

    void OnClose();
}
