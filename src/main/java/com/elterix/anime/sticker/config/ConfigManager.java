/*
 * Holds the remote configuration: fetch starts a background PreConfigFetcher, which writes each
 * section as a JSON string into shared preferences through the save methods, and the getters parse
 * those strings again on every call. Nothing is cached in memory, so a getter sees whatever was
 * last saved, including values from an earlier run, until a new fetch finishes. When a section is
 * absent or malformed, the object getters return null and getMoreApp returns an empty or shorter
 * list, so callers must handle both.
 */
package com.elterix.anime.sticker.config;

import static com.elterix.anime.sticker.config.ConfigConstants.PREF_CONFIG_COMMUNITY;
import static com.elterix.anime.sticker.config.ConfigConstants.PREF_CONFIG_MORE_APP;
import static com.elterix.anime.sticker.config.ConfigConstants.PREF_CONFIG_REDIRECT;
import static com.elterix.anime.sticker.config.ConfigConstants.PREF_CONFIG_UPDATE_APP;

import android.content.Context;
import android.os.AsyncTask;

import com.elterix.anime.sticker.config.moreapp.AppNativeAds;
import com.elterix.anime.sticker.config.redirect.RedirectModel;
import com.elterix.anime.sticker.config.update.UpdateModel;
import com.elterix.anime.sticker.secu.SecuLib;
import com.elterix.anime.sticker.util.LogDebug;
import com.elterix.anime.sticker.util.SharedPreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    private static ConfigManager instance;
    private final String TAG = getClass().getSimpleName();

    private ConfigManager() {
    }

    public String getLink() {
        // The host comes from SecuLib at call time, so the URL is rebuilt on every call rather
        // than fixed.
        return "https://" + SecuLib.getHost() + "/minmin-anime-sticker/configs.php";
    }

    /**
     * Creates the single instance lazily on first use; later calls return that same object.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void fetch(Context context) {
        PreConfigFetcher preConfigFetcher = new PreConfigFetcher(context, getLink());
        // Returns at once; the request and the saves run on the shared AsyncTask pool, so new
        // values reach the getters only after the task completes.
        preConfigFetcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Communities
    public void saveCommunity(String json) {
        SharedPreferenceUtil.getInstance().putString(PREF_CONFIG_COMMUNITY, json);
    }

    public boolean hasFacebook() {
        String facebook = getFacebook();
        return facebook != null && facebook.length() > 0 && facebook.contains("http");
    }

    public String getFacebook() {
        try {
            // Before any community config is saved, the default value is not valid JSON, so the
            // catch below turns that into null, just as it does for a missing "facebook" key.
            JSONObject jsonObject = new JSONObject(SharedPreferenceUtil.getInstance().getString(PREF_CONFIG_COMMUNITY, ""));
            return jsonObject.getString("facebook");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean hasYoutube() {
        String youtube = getYoutube();
        return youtube != null && youtube.length() > 0 && youtube.contains("http");
    }

    public String getYoutube() {
        try {
            JSONObject jsonObject = new JSONObject(SharedPreferenceUtil.getInstance().getString(PREF_CONFIG_COMMUNITY, ""));
            return jsonObject.getString("youtube");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean hasTiktok() {
        String tiktok = getTiktok();
        return tiktok != null && tiktok.length() > 0 && tiktok.contains("http");
    }

    public String getTiktok() {
        try {
            JSONObject jsonObject = new JSONObject(SharedPreferenceUtil.getInstance().getString(PREF_CONFIG_COMMUNITY, ""));
            return jsonObject.getString("tiktok");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean hasShop() {
        String shop = getShop();
        return shop != null && shop.length() > 0 && shop.contains("http");
    }

    public String getShop() {
        try {
            JSONObject jsonObject = new JSONObject(SharedPreferenceUtil.getInstance().getString(PREF_CONFIG_COMMUNITY, ""));
            return jsonObject.getString("shop");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    // More apps
    public void saveMoreApp(String json) {
        // The array text is saved unchanged; entries are checked only when getMoreApp parses them.
        SharedPreferenceUtil.getInstance().putString(PREF_CONFIG_MORE_APP, json);
    }

    public boolean isShowMoreApps() {
        // Parses the whole stored array on each call just to count its entries.
        return getMoreApp().size() > 0;
    }

    public ArrayList<AppNativeAds> getMoreApp() {
        ArrayList<AppNativeAds> appNativeAdsList = new ArrayList<>();
        String json = SharedPreferenceUtil.getInstance().getString(PREF_CONFIG_MORE_APP, "");
        try {
            // A JSONException on any entry leaves the loop, so entries parsed before it are still
            // returned; if the third of five lacks "iconUrl", two come back.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String title = jsonObject.getString("title");
                String text = jsonObject.getString("text");
                String iconUrl = jsonObject.getString("iconUrl");
                String mainImageUrl = jsonObject.getString("mainImageUrl");
                String actionUrl = jsonObject.getString("actionUrl");

                // The action URL is stored as the package name, and the rating and user count are
                // fixed at 5.0 and 100000 instead of being read from the config.
                AppNativeAds appNativeAds = new AppNativeAds().setTitle(title)
                        .setText(text)
                        .setIconUrl(iconUrl)
                        .setMainImageUrl(mainImageUrl)
                        .setPackageName(actionUrl)
                        .setStars(5.0)
                        .setNumberOfUser(100000L);
                appNativeAdsList.add(appNativeAds);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appNativeAdsList;
    }

    // Update
    public void saveUpdate(String json) {
        SharedPreferenceUtil.getInstance().putString(PREF_CONFIG_UPDATE_APP, json);
    }

    public UpdateModel getUpdate() {
        try {
            // All five fields are required; one missing or wrongly typed field makes the result
            // null instead of a partly filled model.
            JSONObject jsonObject = new JSONObject(SharedPreferenceUtil.getInstance().getString(PREF_CONFIG_UPDATE_APP, ""));
            boolean enable = jsonObject.getBoolean("enable");
            long versionCode = jsonObject.getLong("versionCode");
            String versionName = jsonObject.getString("versionName");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            LogDebug.d(TAG, "versionCode" + versionCode);
            return new UpdateModel(enable, versionCode, versionName, title, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Redirect
    public void saveRedirect(String json) {
        SharedPreferenceUtil.getInstance().putString(PREF_CONFIG_REDIRECT, json);
    }

    public RedirectModel getRedirect() {
        try {
            // Same all-or-nothing rule as getUpdate: a redirect entry without "url" yields null.
            JSONObject jsonObject = new JSONObject(SharedPreferenceUtil.getInstance().getString(PREF_CONFIG_REDIRECT, ""));
            boolean enable = jsonObject.getBoolean("enable");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            String url = jsonObject.getString("url");
            return new RedirectModel(enable, title, message, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
