/*
 * Offers four VIP subscriptions, shows a price for each, starts the purchase when one is tapped,
 * and on success marks the user VIP, mutes ads and closes the hosting activity. onCreateView
 * registers this fragment with the billing manager and takes its product map, and onDestroy
 * removes the callback. Purchase results therefore reach this fragment only while it is
 * registered.
 */
package com.elterix.anime.sticker.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.elterix.anime.sticker.R;
import com.elterix.anime.sticker.purchase.MyBillingCallback;
import com.elterix.anime.sticker.purchase.MyBillingManager;
import com.elterix.anime.sticker.util.LogDebug;
import com.elterix.anime.sticker.util.SharedPreferenceUtil;
import com.otaku.ad.waterfall.AdsManager;

import java.util.HashMap;
import java.util.Map;

public class SubscriptionFragment extends Fragment implements MyBillingCallback {
    private final String TAG = this.getClass().getSimpleName();

    private Context mContext;
    LinearLayout btnVip1;
    LinearLayout btnVip3;
    LinearLayout btnVip6;
    LinearLayout btnVip12;
    TextView tvVip1Price;
    TextView tvVip3Price;
    TextView tvVip6Price;
    TextView tvVip12Price;
    /**
     * Product id to details, keyed "vip_1", "vip_3", "vip_6" and "vip_12"; it is replaced by the
     * manager's map in onCreateView.
     */
    private Map<String, ProductDetails> mPreDefineSkus = new HashMap<>();

    /**
     * Passes the stored details for this id to MyBillingManager, which answers through
     * OnPurchaseSuccess or OnPurchaseFail.
     */
    public void buyVip12() {
        MyBillingManager.getInstance().purchaseProduct(getActivity(), mPreDefineSkus.get("vip_12"));
    }

    public void buyVip6() {
        MyBillingManager.getInstance().purchaseProduct(getActivity(), mPreDefineSkus.get("vip_6"));
    }

    public void buyVip3() {
        MyBillingManager.getInstance().purchaseProduct(getActivity(), mPreDefineSkus.get("vip_3"));
    }

    public void buyVip1() {
        MyBillingManager.getInstance().purchaseProduct(getActivity(), mPreDefineSkus.get("vip_1"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);
        mContext = getContext();

        btnVip1 = view.findViewById(R.id.btn_premium_1);
        btnVip3 = view.findViewById(R.id.btn_premium_3);
        btnVip6 = view.findViewById(R.id.btn_premium_6);
        btnVip12 = view.findViewById(R.id.btn_premium_12);
        tvVip1Price = view.findViewById(R.id.tv_premium_1_cost);
        tvVip3Price = view.findViewById(R.id.tv_premium_3_cost);
        tvVip6Price = view.findViewById(R.id.tv_premium_6_cost);
        tvVip12Price = view.findViewById(R.id.tv_premium_12_cost);

        btnVip1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyVip1();
            }
        });
        btnVip3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyVip3();
            }
        });
        btnVip6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyVip6();
            }
        });
        btnVip12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyVip12();
            }
        });

        MyBillingManager.getInstance().addCallback(this);
        mPreDefineSkus = MyBillingManager.getInstance().getSkuResultMap();
        // Each label shows the formatted price of the first pricing phase of the first
        // subscription offer. The labels are set in the order 12, 6, 3, 1, so an exception on
        // "vip_12" leaves all four unset and is only logged.
        try {
            tvVip12Price.setText(MyBillingManager.getInstance().getSkuResultMap().get("vip_12").getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
            tvVip6Price.setText(MyBillingManager.getInstance().getSkuResultMap().get("vip_6").getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
            tvVip3Price.setText(MyBillingManager.getInstance().getSkuResultMap().get("vip_3").getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
            tvVip1Price.setText(MyBillingManager.getInstance().getSkuResultMap().get("vip_1").getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
        } catch (Exception e) {
            LogDebug.e(TAG, e.getMessage());
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Removing the callback here matches the addCallback in onCreateView.
        MyBillingManager.getInstance().removeCallback(this);
        super.onDestroy();
    }

    /**
     * Detail updates are ignored; prices are read only once, in onCreateView.
     */
    @Override
    public void OnQuerySkuDetail(ProductDetails skuDetails) {
    }

    /**
     * The product ids in the purchase are not inspected: any reported success sets the VIP flag,
     * which StickerViewDialog reads to hide its crown.
     */
    @Override
    public void OnPurchaseSuccess(Purchase purchase) {
        SharedPreferenceUtil.getInstance().setVIP(true);
        AdsManager.getInstance().muteAdsForever();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), getString(R.string.toast_subs_success), Toast.LENGTH_SHORT).show();
                // Closes the hosting activity right after queuing the success toast, on the UI
                // thread.
                getActivity().finish();
            }
        });
    }

    /**
     * Every failure shows the same generic error toast and leaves the VIP flag untouched.
     */
    @Override
    public void OnPurchaseFail() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
