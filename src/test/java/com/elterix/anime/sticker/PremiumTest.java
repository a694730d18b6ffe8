/*
 * Covers the premium screen: how it is reached from the two detail-screen dialogs, its tabs and
 * coin row, and what a purchase does. Successful purchases are handed straight to the tab
 * fragments' OnPurchaseSuccess, bypassing the billing flow, and coin and VIP state is then checked
 * in SharedPreferenceUtil. Purchases fed to the billing manager as store updates cannot be
 * confirmed here, so they must end in the generic error toast and leave coins and VIP untouched.
 */
package com.elterix.anime.sticker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.elterix.anime.sticker.purchase.MyBillingManager;
import com.elterix.anime.sticker.ui.activity.PackDetailActivity;
import com.elterix.anime.sticker.ui.activity.PackListActivity;
import com.elterix.anime.sticker.ui.activity.PremiumActivity;
import com.elterix.anime.sticker.ui.adapter.PremiumPagerAdapter;
import com.elterix.anime.sticker.ui.fragment.BuyCoinsFragment;
import com.elterix.anime.sticker.ui.fragment.SubscriptionFragment;
import com.elterix.anime.sticker.util.SharedPreferenceUtil;
import com.google.android.material.tabs.TabLayout;
import com.otaku.ad.waterfall.AdsManager;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class PremiumTest extends AppTest {

    /**
     * Builds a Purchase from JSON for the given product id with purchase state 0, unacknowledged,
     * a fixed token and signature. The constructor parses the JSON, hence the JSONException.
     */
    private static Purchase purchase(String product) throws JSONException {
        return new Purchase("{\"orderId\":\"1\",\"packageName\":\"com.elterix.anime.sticker\",\"productId\":\"" + product
                + "\",\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":false}", "sig");
    }

    private static void clickInDialog(PackDetailActivity detail, int button, String tag) {
        // Runs the main looper so the dialog opened by the previous click is committed before its
        // fragment is looked up. requireView throws if the dialog has no view.
        shadowOf(getMainLooper()).idle();
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(tag)).requireView().findViewById(button).performClick();
    }

    @Test
    public void premiumOpensFromTheDetailDialogsWithTitledTabsAndCoinsAndBuyingWithoutStoreFails() {
        PackListActivity list = startApp();
        // The coins are added before any premium screen opens, so the coin row later reads x20.
        SharedPreferenceUtil.getInstance().addCoins(20);
        RecyclerView packs = list.findViewById(R.id.sticker_pack_list);
        packs.getChildAt(rowTexts(packs, R.id.tv_pack_title).indexOf("Server Birds")).findViewById(R.id.item_root).performClick();
        PackDetailActivity detail = Robolectric.buildActivity(PackDetailActivity.class,
                SettingsTest.opened(list, PackDetailActivity.class)).setup().get();
        runTasks();

        detail.findViewById(R.id.btn_export).performClick();
        clickInDialog(detail, R.id.btn_go_premium, "export_sticker");
        // This consumes the intent from the export dialog, so the next opened call checks the one
        // fired from the unlock dialog.
        SettingsTest.opened(detail, PremiumActivity.class);
        detail.findViewById(R.id.btn_unlock).performClick();
        clickInDialog(detail, R.id.btn_subscription, "unlock_pack");
        ActivityController<PremiumActivity> controller = Robolectric.buildActivity(PremiumActivity.class,
                SettingsTest.opened(detail, PremiumActivity.class)).setup();
        PremiumActivity premium = controller.get();

        TabLayout tabs = premium.findViewById(R.id.tab_bar);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Subscription", tabs.getTabAt(0).getText().toString());
        assertEquals("Buy coins", tabs.getTabAt(1).getText().toString());
        assertEquals("x20", ((TextView) premium.findViewById(R.id.tv_coin)).getText().toString());
        // No product details reach the screen in this environment, so the price text stays empty
        // and the purchase click below ends in the error toast.
        assertEquals("", ((TextView) premium.findViewById(R.id.tv_coins_10_cost)).getText().toString());
        premium.findViewById(R.id.btn_coins_10).performClick();
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    @Test
    public void handedInPurchasesAddCoinsOrMakeTheUserVip() throws JSONException {
        startApp();
        // The startup purchase check logs a subscription count of 0, which shows it ran and found
        // no subscriptions.
        assertTrue(ShadowLog.getLogsForTag("MyBillingManager").stream().anyMatch(log -> log.msg.equals("checkPurchase() subs: 0")));
        // Ads start enabled so that isMuted afterwards proves the VIP purchase muted them.
        AdsManager.getInstance().enableAd();
        ActivityController<PremiumActivity> controller = Robolectric.buildActivity(PremiumActivity.class).setup();
        PremiumPagerAdapter tabs = (PremiumPagerAdapter) ((ViewPager) controller.get().findViewById(R.id.pager)).getAdapter();

        int coins = 0;
        // Each pass hands in the product "N_coins" and checks the running total: 10, 40, 100, then
        // 200 coins.
        for (int bought : new int[]{10, 30, 60, 100}) {
            ((BuyCoinsFragment) tabs.getItem(1)).OnPurchaseSuccess(purchase(bought + "_coins"));
            coins += bought;
            assertEquals(coins, SharedPreferenceUtil.getInstance().getCoins());
            assertEquals(bought + " coins added", ShadowToast.getTextOfLatestToast());
        }
        // Coin purchases leave the screen open; only the VIP purchase below is expected to finish
        // it.
        assertFalse(controller.get().isFinishing());
        ((SubscriptionFragment) tabs.getItem(0)).OnPurchaseSuccess(purchase("vip_1"));

        assertTrue(SharedPreferenceUtil.getInstance().isVIP());
        assertTrue(AdsManager.getInstance().isMuted());
        assertTrue(controller.get().isFinishing());
        // The shared AdsManager instance is re-enabled so the muted state set by the VIP purchase
        // does not carry into other tests.
        AdsManager.getInstance().enableAd();
        controller.destroy();
    }

    @Test
    public void storePurchasesThatCannotBeConfirmedWithoutStoreEndInTheUnknownError() throws JSONException {
        startApp();
        ActivityController<PremiumActivity> controller = Robolectric.buildActivity(PremiumActivity.class).setup();
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        for (String product : new String[]{"30_coins", "vip_1"}) {
            // Clearing the toasts for each product means each assertion sees only that product's
            // toast; the product id is the assertion message, so a failure names the product.
            ShadowToast.reset();
            MyBillingManager.getInstance().onPurchasesUpdated(ok, Collections.singletonList(purchase(product)));
            assertEquals(product, "Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, SharedPreferenceUtil.getInstance().getCoins());
        assertFalse(SharedPreferenceUtil.getInstance().isVIP());
        controller.destroy();
    }
}
