/*
 * Sets up the image loader, the preference and database singletons, SecuLib and OneSignal once per
 * process, before any activity is created.
 */
package com.elterix.anime.sticker;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.elterix.anime.sticker.db.DBProxy;
import com.elterix.anime.sticker.secu.SecuLib;
import com.elterix.anime.sticker.util.SharedPreferenceUtil;
import com.onesignal.OneSignal;

public class StickerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        // Preferences are ready here, ahead of any ConfigManager getter, since those read saved
        // config through SharedPreferenceUtil.
        SharedPreferenceUtil.getInstance().init(this);
        DBProxy.getInstance().init(this);
        SecuLib.init();
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getString(R.string.onesignal_id));
    }
}
