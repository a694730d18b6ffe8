/*
 * Downloads the remote configuration in the background and spreads it out: doInBackground calls
 * fetchConfig, which POSTs a token and a value from SecuLib to the config URL, parses the reply,
 * applies the ad section to AdsManager and hands the update, redirect, community and more-app
 * sections to ConfigManager for storage. Network and parsing failures are caught and logged, so
 * earlier saved values stay in place for any section not applied. onPostExecute adds nothing, so
 * no caller is told when new values are ready.
 */
package com.elterix.anime.sticker.config;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elterix.anime.sticker.secu.SecuLib;
import com.elterix.anime.sticker.util.LogDebug;
import com.otaku.ad.waterfall.AdsManager;
import com.otaku.ad.waterfall.model.AdModel;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreConfigFetcher extends AsyncTask<Void, Void, Void> {
    private final String TAG = getClass().getSimpleName();
    private String mConfigURL;
    /**
     * Held for the life of the task and used only to compute the "sign" value of the request.
     */
    private Context mContext;

    public PreConfigFetcher(Context context, String configURL) {
        mContext = context;
        mConfigURL = configURL;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Runs on the worker thread, which is what allows the blocking OkHttp call inside.
        fetchConfig();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    private void fetchConfig() {
        // The overload taking a URL does the network round trip; this version only applies its
        // result and does nothing when it is null.
        JSONObject jsonObject = fetchConfig(mConfigURL);
        if (jsonObject != null) {
            try {
                LogDebug.d(TAG, "fetchConfig: " + jsonObject.toString());

                // All five sections are looked up before any is applied, so if any key is missing
                // getJSONObject throws and nothing from this response is saved.
                JSONObject adsObject = jsonObject.getJSONObject("ads_config");
                JSONObject updateObject = jsonObject.getJSONObject("update_config");
                JSONObject redirectObject = jsonObject.getJSONObject("redirect_config");
                JSONObject communityObject = jsonObject.getJSONObject("community_config");
                JSONArray moreAppArray = jsonObject.getJSONArray("moreapp_config");

                // Each handler catches its own errors, so a malformed ad section does not stop the
                // update, redirect, community and more-app sections from being saved.
                fetchAdConfig(adsObject);
                fetchUpdate(updateObject);
                fetchRedirect(redirectObject);
                fetchCommunity(communityObject);
                fetchMoreApp(moreAppArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void fetchCommunity(JSONObject community) {
        if (community != null) {
            try {
                LogDebug.d(TAG, "fetchCommunity: " + community.toString());
                ConfigManager.getInstance().saveCommunity(community.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void fetchMoreApp(JSONArray jsonMoreApp) {
        if (jsonMoreApp != null) {
            try {
                String moreApp = jsonMoreApp.toString();
                ConfigManager.getInstance().saveMoreApp(moreApp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void fetchUpdate(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                String update_json = jsonObject.toString();
                LogDebug.d(TAG, "update_json: " + jsonObject);
                ConfigManager.getInstance().saveUpdate(update_json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void fetchRedirect(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                String redirect_json = jsonObject.toString();
                ConfigManager.getInstance().saveRedirect(redirect_json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void fetchAdConfig(JSONObject adsObject) {
        if (adsObject != null) {
            try {
                // The waterfall order is saved before the other ad fields are read, so if a later
                // field such as "ad_time" is missing, the new order stays applied while the
                // remaining settings keep their old values.
                JSONArray ad_waterfall = adsObject.getJSONArray("ad_waterfall");
                ArrayList<String> priority = new ArrayList<>();
                for (int i = 0; i < ad_waterfall.length(); i++) {
                    priority.add(ad_waterfall.getString(i));
                }
                AdsManager.getInstance().saveWaterFall(priority);

                long ad_time = adsObject.getLong("ad_time");
                AdsManager.getInstance().setLimitTime(ad_time);
                int ad_spacing = adsObject.getInt("ad_spacing");
                AdsManager.getInstance().setPopupLimitShow(ad_spacing);
                boolean show_banner = adsObject.getBoolean("show_banner");
                AdsManager.getInstance().setShowBanner(show_banner);

                JSONArray ad_models = adsObject.getJSONArray("ad_model");
                // Each model needs all seven fields; a missing one ends the loop, keeping models
                // already saved and skipping the rest.
                for (int i = 0; i < ad_models.length(); i++) {
                    JSONObject jsonObject = ad_models.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    String app_id = jsonObject.getString("app_id");
                    String banner_id = jsonObject.getString("banner_id");
                    String popup_id = jsonObject.getString("popup_id");
                    String reward_id = jsonObject.getString("reward_id");
                    String open_id = jsonObject.getString("open_id");
                    int popup_time = jsonObject.getInt("popup_time");
                    AdsManager.getInstance().saveAdModel(new AdModel(name, app_id, banner_id, popup_id, reward_id, open_id, popup_time));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public JSONObject fetchConfig(String url) {
        LogDebug.d(TAG, "loadUrl: " + url);
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("token", SecuLib.generateToken());
            jsonRequest.put("sign", SecuLib.getSignature(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(MEDIA_TYPE, jsonRequest.toString());
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try {
            // The status code is not checked: any reply body goes to JSONObject, and a body that
            // is not JSON ends in the catch below with null.
            Response response = okHttpClient.newCall(request).execute();
            String json = response.body().string();
            LogDebug.d(TAG, "response: " + json);
            return new JSONObject(json);
        } catch (IOException | JSONException e) {
            // Network and parse failures both return null, which the no-argument fetchConfig
            // treats as nothing to apply.
            Log.e(TAG, "" + e.getLocalizedMessage());
            return null;
        }
    }
}
