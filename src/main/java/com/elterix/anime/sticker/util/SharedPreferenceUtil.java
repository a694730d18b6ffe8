/*
 * Process-wide holder of one private preferences file for VIP status, the coin balance, a
 * test-mode flag and arbitrary strings. init must run before any other method, since each of them
 * reads or writes through the preferences that init sets.
 */
package com.elterix.anime.sticker.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    private static final String PREF_NAME = "anime_sticker_pref";
    private static final String KEY_VIP = "is_vip";
    private static final String KEY_COINS = "coins";
    private static final String KEY_TEST_MODE = "test_mode";
    /**
     * Created on the first getInstance call and shared after that.
     */
    private static SharedPreferenceUtil instance;
    private SharedPreferences mPreferences;

    private SharedPreferenceUtil() {
    }

    public static SharedPreferenceUtil getInstance() {
        if (instance == null) instance = new SharedPreferenceUtil();
        return instance;
    }

    public void init(Context context) {
        // Uses the application context, so the stored preferences keep no activity alive.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply updates memory now and writes to disk in the background.
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public boolean isVIP() {
        return mPreferences.getBoolean(KEY_VIP, false);
    }

    public void setVIP(boolean vip) {
        mPreferences.edit().putBoolean(KEY_VIP, vip).apply();
    }

    public int getCoins() {
        return mPreferences.getInt(KEY_COINS, 0);
    }

    public void addCoins(int coins) {
        // Reads and then writes the balance: with 5 coins stored, addCoins(3) stores 8; the
        // balance starts at 0 when nothing was stored.
        mPreferences.edit().putInt(KEY_COINS, getCoins() + coins).apply();
    }

    public void minusCoins(int coins) {
        mPreferences.edit().putInt(KEY_COINS, getCoins() - coins).apply();
    }

    public boolean getTestMode() {
        return mPreferences.getBoolean(KEY_TEST_MODE, false);
    }

    public void setTestMode(boolean testMode) {
        mPreferences.edit().putBoolean(KEY_TEST_MODE, testMode).apply();
    }
}
