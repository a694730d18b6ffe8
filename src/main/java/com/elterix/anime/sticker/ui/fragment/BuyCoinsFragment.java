/*
 * Lists four coin packs with prices taken from the billing manager's product map, starts a
 * purchase when a pack is tapped, and credits coins when the billing manager reports success.
 * onCreateView registers this fragment as a billing callback and takes the manager's map.
 * onDestroy removes the callback, so results reach this fragment only between those two calls.
 * Each successful product adds coins to the stored balance and posts a toast on the UI thread.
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

import java.util.HashMap;
import java.util.Map;

public class BuyCoinsFragment extends Fragment implements MyBillingCallback {
    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;

    LinearLayout btnCoins10;
    LinearLayout btnCoins30;
    LinearLayout btnCoins60;
    LinearLayout btnCoins100;
    TextView tvCoins10Cost;
    TextView tvCoins30Cost;
    TextView tvCoins60Cost;
    TextView tvCoins100Cost;
    /**
     * Product id to details, such as "10_coins"; it is replaced in onCreateView by the manager's
     * map, and the buy methods look up their product here.
     */
    private Map<String, ProductDetails> mPreDefineSkus = new HashMap<>();

    /**
     * Hands the map entry for this id to MyBillingManager, which reports the outcome through
     * OnPurchaseSuccess or OnPurchaseFail.
     */
    public void buy10coins() {
        MyBillingManager.getInstance().purchaseProduct(getActivity(), mPreDefineSkus.get("10_coins"));
    }

    public void buy30coins() {
        MyBillingManager.getInstance().purchaseProduct(getActivity(), mPreDefineSkus.get("30_coins"));
    }

    public void buy60coins() {
        MyBillingManager.getInstance().purchaseProduct(getActivity(), mPreDefineSkus.get("60_coins"));
    }

    public void buy100coins() {
        MyBillingManager.getInstance().purchaseProduct(getActivity(), mPreDefineSkus.get("100_coins"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_coins, container, false);
        mContext = getContext();
        btnCoins10 = view.findViewById(R.id.btn_coins_10);
        btnCoins30 = view.findViewById(R.id.btn_coins_30);
        btnCoins60 = view.findViewById(R.id.btn_coins_60);
        btnCoins100 = view.findViewById(R.id.btn_coins_100);
        tvCoins10Cost = view.findViewById(R.id.tv_coins_10_cost);
        tvCoins30Cost = view.findViewById(R.id.tv_coins_30_cost);
        tvCoins60Cost = view.findViewById(R.id.tv_coins_60_cost);
        tvCoins100Cost = view.findViewById(R.id.tv_coins_100_cost);
        btnCoins10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy10coins();
            }
        });
        btnCoins30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy30coins();
            }
        });
        btnCoins60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy60coins();
            }
        });
        btnCoins100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy100coins();
            }
        });

        // Added here and removed in onDestroy, which ties the callback to the fragment's lifetime.
        MyBillingManager.getInstance().addCallback(this);
        mPreDefineSkus = MyBillingManager.getInstance().getSkuResultMap();
        // One try covers all four labels. If a lookup throws, for example because a product is
        // missing or has no one-time offer, the labels after it stay unset and the exception is
        // only logged.
        try {
            tvCoins10Cost.setText(MyBillingManager.getInstance().getSkuResultMap().get("10_coins").getOneTimePurchaseOfferDetails().getFormattedPrice());
            tvCoins30Cost.setText(MyBillingManager.getInstance().getSkuResultMap().get("30_coins").getOneTimePurchaseOfferDetails().getFormattedPrice());
            tvCoins60Cost.setText(MyBillingManager.getInstance().getSkuResultMap().get("60_coins").getOneTimePurchaseOfferDetails().getFormattedPrice());
            tvCoins100Cost.setText(MyBillingManager.getInstance().getSkuResultMap().get("100_coins").getOneTimePurchaseOfferDetails().getFormattedPrice());
        } catch (Exception e) {
            LogDebug.e(TAG, e.getMessage());
        }
        return view;
    }

    @Override
    public void onDestroy() {
        MyBillingManager.getInstance().removeCallback(this);
        super.onDestroy();
    }

    /**
     * Detail updates are ignored; prices are read only once, in onCreateView.
     */
    @Override
    public void OnQuerySkuDetail(ProductDetails skuDetails) {
    }

    @Override
    public void OnPurchaseSuccess(Purchase purchase) {
        // Each product id maps to its coin count: a purchase holding "30_coins" sets coins to 30,
        // adds 30 to the balance and shows a toast with 30.
        int coins = 0;

        for (String id : purchase.getProducts()) {
            switch (id) {
                case "10_coins": {
                    coins = 10;
                }
                break;
                case "30_coins": {
                    coins = 30;
                }
                break;
                case "60_coins": {
                    coins = 60;
                }
                break;
                case "100_coins": {
                    coins = 100;
                }
                break;
            }
            // Credited inside the loop, so a purchase listing several product ids adds coins once
            // per id.
            SharedPreferenceUtil.getInstance().addCoins(coins);
            // Copied into an effectively final local so the Runnable can capture it.
            int finalCoins = coins;
            // Posted through runOnUiThread so the toast is shown on the main thread, whatever
            // thread delivers the callback.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), getString(R.string.toast_consume_success, finalCoins), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Every failure shows the same generic error toast; the balance is left unchanged.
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
