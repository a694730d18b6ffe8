/*
 * Each menu action builds an intent and starts it through the bound context. Links come from
 * string resources, from the app's package name or from ConfigManager. openLink drops a null link,
 * and start logs a missing handler instead of throwing it. rate alone starts its first intent
 * directly, so it can fall back from the store app to the web page.
 */
package com.elterix.anime.sticker.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elterix.anime.sticker.R;
import com.elterix.anime.sticker.config.ConfigManager;

/**
 * Actions of the settings menu. Each getInstance call binds a new helper to the given context, so
 * no activity is kept after it is gone.
 */
public class MenuUtil {
    private final String TAG = this.getClass().getSimpleName();
    private final Context mContext;

    private MenuUtil(Context context) {
        this.mContext = context;
    }

    public static MenuUtil getInstance(Context context) {
        return new MenuUtil(context);
    }

    public String getVersionName() {
        try {
            // Returns an empty string if the package manager cannot find this app's own package.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogDebug.e(TAG, "getVersionName: " + e.getMessage());
            return "";
        }
    }

    public void email() {
        // A mailto: URI with the address from resources limits the choice to mail apps; the
        // subject goes in as an extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mContext.getString(R.string.gmail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.mail_title));
        start(intent);
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the message, a space, and then the web store link.
        intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.message_share) + " " + getStoreLink());
        start(Intent.createChooser(intent, mContext.getString(R.string.share_app)));
    }

    public void rate() {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
        } catch (ActivityNotFoundException e) {
            openLink(getStoreLink());
        }
    }

    public void privacyPolicy() {
        openLink(mContext.getString(R.string.privacy_link));
    }

    public void shopping() {
        openLink(ConfigManager.getInstance().getShop());
    }

    public void youtube() {
        openLink(ConfigManager.getInstance().getYoutube());
    }

    public void facebook() {
        openLink(ConfigManager.getInstance().getFacebook());
    }

    public void tiktok() {
        openLink(ConfigManager.getInstance().getTiktok());
    }

    private String getStoreLink() {
        // Built from the running package name, so it points at the page of whichever build is
        // installed.
        return "https://play.google.com/store/apps/details?id=" + mContext.getPackageName();
    }

    // ConfigManager's getters return null until a config holding the link has been fetched.
    private void openLink(String link) {
        if (link == null) {
            LogDebug.e(TAG, "openLink: no link");
            return;
        }
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private void start(Intent intent) {
        try {
            // Only ActivityNotFoundException is caught; it is logged, and the action then does
            // nothing.
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogDebug.e(TAG, "no app for " + intent + ": " + e.getMessage());
        }
    }
}
