/*
 * Drives the settings screen and the screens it opens, reading each started intent through the
 * Robolectric shadow. opened and clickedLink take the next started intent off the shadow queue, so
 * each click must be followed by exactly one of them before the next check; PremiumTest reuses
 * both. onlyWebOpens makes intent resolution strict and registers a handler for one web URL only,
 * so store links without a handler must fall back to their web form. The tests also cover entries
 * hidden by config or VIP state, the version-tap test mode, and the more-apps list.
 */
package com.elterix.anime.sticker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elterix.anime.sticker.config.ConfigManager;
import com.elterix.anime.sticker.ui.activity.EntryActivity;
import com.elterix.anime.sticker.ui.activity.MoreAppsActivity;
import com.elterix.anime.sticker.ui.activity.PremiumActivity;
import com.elterix.anime.sticker.ui.activity.SettingAcitivity;
import com.elterix.anime.sticker.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

public class SettingsTest extends AppTest {

    /**
     * Takes the next started intent off the queue, checks that it targets the given screen class,
     * and returns it so the caller can build that screen. If nothing was started, this fails with
     * a NullPointerException.
     */
    static Intent opened(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Returns the data URI of the intent the click started, or null when that intent carries no
     * data.
     */
    static String clickedLink(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private void onlyWebOpens(String url) {
        // With activity checking on, starting an intent that no registered activity resolves
        // fails. Only the exact view intent for url gets a handler, so market links now have
        // nowhere to go.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // The intent passed here must equal the one the app starts, URL included, for it to
        // resolve.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    private SettingAcitivity openSettings() {
        Activity list = startApp();
        list.findViewById(R.id.btn_setting).performClick();
        return Robolectric.buildActivity(SettingAcitivity.class, opened(list, SettingAcitivity.class)).setup().get();
    }

    @Test
    public void settingsShowVersionAndCopyrightAndOpenEveryEntry() {
        SettingAcitivity settings = openSettings();

        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("Copyright © Anime Sticker Team. All rights reserved.", ((TextView) settings.findViewById(R.id.tv_powered)).getText().toString());
        assertEquals("mailto:support@example.com", clickedLink(settings, R.id.btn_request_sticker));
        settings.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser; the real share intent is wrapped in its EXTRA_INTENT.
        Intent shared = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://play.google.com/store/apps/details?id=com.elterix.anime.sticker"));
        assertEquals("market://details?id=com.elterix.anime.sticker", clickedLink(settings, R.id.btn_rate));
        assertEquals("https://example.com/privacy", clickedLink(settings, R.id.btn_policy));
        int[] entries = {R.id.btn_store, R.id.btn_ytb, R.id.btn_facebook, R.id.btn_tiktok};
        String[] links = {"shop", "youtube", "facebook", "tiktok"};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(View.VISIBLE, settings.findViewById(entries[i]).getVisibility());
            assertEquals("https://example.com/" + links[i], clickedLink(settings, entries[i]));
        }
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_more_app).getVisibility());
        settings.findViewById(R.id.btn_more_app).performClick();
        opened(settings, MoreAppsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_premium).getVisibility());
        settings.findViewById(R.id.btn_premium).performClick();
        opened(settings, PremiumActivity.class);

        // Once only the web link resolves, the rate button must fall back from the market link to
        // the https store page.
        onlyWebOpens("https://play.google.com/store/apps/details?id=com.elterix.anime.sticker");
        assertEquals("https://play.google.com/store/apps/details?id=com.elterix.anime.sticker", clickedLink(settings, R.id.btn_rate));
    }

    @Test
    public void linksWithoutHttpAnEmptyAppListAndVipHideTheirEntries() {
        // Only shop has an http link. Facebook has no scheme, youtube is empty and tiktok is
        // absent, so only the store entry should stay visible.
        ConfigManager.getInstance().saveCommunity("{\"shop\":\"https://example.com/shop\",\"facebook\":\"fb.com/page\",\"youtube\":\"\"}");
        ConfigManager.getInstance().saveMoreApp("[]");
        SharedPreferenceUtil.getInstance().setVIP(true);

        // Built without startApp, so the screens see only the config and VIP flag saved above.
        SettingAcitivity settings = Robolectric.buildActivity(SettingAcitivity.class).setup().get();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();

        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_store).getVisibility());
        // The empty app list hides more apps, and VIP hides both the premium entry here and the
        // coin row on the premium screen.
        for (int id : new int[]{R.id.btn_facebook, R.id.btn_ytb, R.id.btn_tiktok, R.id.btn_more_app, R.id.btn_premium}) {
            assertEquals(View.GONE, settings.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, premium.findViewById(R.id.row_coin).getVisibility());
    }

    @Test
    public void thirtyTwoTapsOnTheVersionFlipTestModeAndRestartTheApp() {
        SettingAcitivity settings = Robolectric.buildActivity(SettingAcitivity.class).setup().get();
        View version = settings.findViewById(R.id.tv_version);
        // Thirty-one taps must not trigger anything; the check below the loop proves the screen is
        // still open.
        for (int i = 0; i < 31; i++) {
            version.performClick();
        }
        assertFalse(settings.isFinishing());

        version.performClick();

        assertTrue(SharedPreferenceUtil.getInstance().getTestMode());
        // assertEquals on the whole flag set means the restart intent carries exactly new-task and
        // clear-task, with no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened(settings, EntryActivity.class).getFlags());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void moreAppsShowTheConfigAppsAndInstallOpensTheStoreOrTheWeb() throws InterruptedException {
        SettingAcitivity settings = openSettings();
        settings.findViewById(R.id.btn_more_app).performClick();
        Activity moreApps = Robolectric.buildActivity(MoreAppsActivity.class, opened(settings, MoreAppsActivity.class)).setup().get();
        RecyclerView apps = moreApps.findViewById(R.id.lv_more_app);

        assertEquals(Arrays.asList("Example Stickers", "Example Wallpapers"), rowTexts(apps, R.id.tv_title));
        assertEquals("More sticker packs.", rowTexts(apps, R.id.tv_text).get(0));
        View row = apps.getChildAt(0);
        ImageView icon = row.findViewById(R.id.img_icon);
        ImageView main = row.findViewById(R.id.img_main);
        // The images load asynchronously. Each round sleeps 50 ms of real time and then advances
        // the main looper by 50 ms, giving up after 100 rounds, about five seconds, and the
        // asserts below then fail if either image is still missing.
        for (int i = 0; i < 100 && (icon.getDrawable() == null || main.getDrawable() == null); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(icon.getDrawable());
        assertNotNull(main.getDrawable());
        assertEquals("market://details?id=com.example.stickers", clickedLink(moreApps, R.id.btn_install));
        // With only the http store page resolvable, install must fall back to it from the market
        // link.
        onlyWebOpens("http://play.google.com/store/apps/details?id=com.example.stickers");
        assertEquals("http://play.google.com/store/apps/details?id=com.example.stickers", clickedLink(moreApps, R.id.btn_install));
    }
}
