/*
 * Wraps the Play Billing client in one shared object that loads product details, starts purchases,
 * finishes them and reports results to registered MyBillingCallback listeners. init must run
 * first: it builds the client with this object as the purchase listener and connects. When setup
 * finishes, owned subscriptions set the VIP flag and the ad state, and on success the details of
 * all predefined products are cached in mSkuResultMap. A purchase started by purchaseProduct comes
 * back through onPurchasesUpdated, which sends coin products to consumeAsync and everything else
 * to acknowledgement. The listeners of those calls then tell every callback whether it succeeded
 * or failed.
 */
package com.elterix.anime.sticker.purchase;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.elterix.anime.sticker.util.LogDebug;
import com.elterix.anime.sticker.util.SharedPreferenceUtil;
import com.otaku.ad.waterfall.AdsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyBillingManager implements PurchasesUpdatedListener {
    private final String TAG = getClass().getSimpleName();
    private BillingClient mBillingClient;
    private static MyBillingManager instance;
    /**
     * Holds product details keyed by product id and is filled asynchronously by
     * queryPreDefineSkuDetails. It stays empty until setup succeeds and those queries return, so
     * an early getSkuResultMap call can see an empty map.
     */
    private Map<String, ProductDetails> mSkuResultMap = new HashMap<>();
    /**
     * Listeners for purchase and query results. Adding the same callback twice stores it twice,
     * and removeCallback removes only its first occurrence.
     */
    private final List<MyBillingCallback> mBillingCallbacks = new ArrayList<>();

    /**
     * Creates the shared instance lazily, but it has no billing client until init runs.
     */
    public static MyBillingManager getInstance() {
        if (instance == null)
            instance = new MyBillingManager();
        return instance;
    }

    /**
     * Call this before purchaseProduct, because querySkuDetails is the only method here that
     * checks mBillingClient for null.
     */
    public void init(Context context) {
        // With pending purchases enabled, a purchase can arrive in a state other than PURCHASED,
        // so handlePurchase and the acknowledge path check the state before finishing it.
        mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        connectGooglePlayBillingService();
    }

    private void connectGooglePlayBillingService() {
        // The subscription check runs whatever setup code comes back, while product details are
        // loaded only on OK.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogDebug.i(TAG,"Setup finished");
                checkPurchased();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogDebug.i(TAG,"Setup finished OK");
                    queryPreDefineSkuDetails();
                }
            }

            // No reconnect happens here; purchaseProduct reconnects when it finds the client not
            // ready.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * The client calls this with the result of a billing flow. OK with a list hands each purchase
     * to handlePurchase. Any other result tells every callback the purchase failed, except a user
     * cancel, which only gets logged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            LogDebug.d(TAG, "onPurchasesUpdated_error: " + billingResult);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
                for (MyBillingCallback myBillingCallback : mBillingCallbacks)
                    myBillingCallback.OnPurchaseFail();
            }
        }
    }

    /**
     * Returns the live map rather than a copy, so callers see entries added later.
     */
    public Map<String, ProductDetails> getSkuResultMap() {
        LogDebug.d(TAG,"getSkuResultMap: "+mSkuResultMap.size());
        return mSkuResultMap;
    }

    public void addCallback(MyBillingCallback myBillingCallback) {
        mBillingCallbacks.add(myBillingCallback);
    }
    public  void removeCallback(MyBillingCallback myBillingCallback) {
        mBillingCallbacks.remove(myBillingCallback);
    }

    /**
     * Queries one product of the given type and passes only the first returned ProductDetails to
     * every callback through OnQuerySkuDetail. Errors and empty results are only logged, so
     * callbacks get no event then, and the result is not stored in mSkuResultMap.
     */
    public void querySkuDetails(String productId, String productType) {
        LogDebug.i(TAG,"querySkuDetails "+productId);
        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();

        skuList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build());


        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(skuList)
                        .build();

        // Before init there is no client, so the call returns without querying or notifying
        // anyone.
        if (mBillingClient != null)
            mBillingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            // check billingResult
                            // process returned productDetailsList
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                                LogDebug.i(TAG,"Unsuccessful query for " + "inapp" +"." + ". Error code: " +  billingResult.getResponseCode());

                            } else if (productDetailsList != null && productDetailsList.size() > 0) {

                                LogDebug.i(TAG,"querySkuDetails result"+productDetailsList.get(0));
                                for (final MyBillingCallback myBillingCallback: mBillingCallbacks) {

                                    myBillingCallback.OnQuerySkuDetail(productDetailsList.get(0));

                                }

                            }

                        }
                    }
            );
    }

    /**
     * Opens the Play purchase screen for the given product. The outcome is not returned here; it
     * arrives later in onPurchasesUpdated.
     */
    public void purchaseProduct(Activity activity, ProductDetails productDetails) {
        try {

            if (mBillingClient.isReady()) {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                LogDebug.d(TAG,"purchaseProduct_type: "+productDetails.getProductType());
                // Subscriptions need an offer token, and the first entry of
                // getSubscriptionOfferDetails is used, so whichever offer the list puts first is
                // bought. If that list is empty, get(0) throws and control goes to the catch
                // block.
                if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    // For One-time products, "setOfferToken" method shouldn't be called.
                                    // For subscriptions, to get an offer token, call ProductDetails.subscriptionOfferDetails()
                                    // for a list of offers that are available to the user
                                    .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                    .build()
                    );

                } else {
                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );

                }
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // Launch the billing flow
                BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
                billingResult.getResponseCode();

            } else {
                // When the client is not ready, every callback hears of a failure and a new
                // connection starts. The user has to start the purchase again once it connects.
                LogDebug.d(TAG,"purchaseProduct_error: service is not ready");
                for (MyBillingCallback myBillingCallback : mBillingCallbacks)
                    myBillingCallback.OnPurchaseFail();
                connectGooglePlayBillingService();
            }

        } catch (Exception e) {
            // Only the first registered callback is told about the failure
            Iterator<MyBillingCallback> iterator = mBillingCallbacks.iterator();
            if (iterator.hasNext())
                iterator.next().OnPurchaseFail();
        }


    }

    /**
     * Queries owned subscriptions and sets the VIP flag and the ad state from them. Each purchase
     * overwrites the result of the one before it, so the last in the list decides: a PURCHASED
     * plan followed by a PENDING one ends NOT_VIP. With no purchases nothing is written, and the
     * stored VIP flag keeps its old value.
     */
    private void checkPurchased() {
        LogDebug.d(TAG,"checkPurchase()");
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        mBillingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                          LogDebug.d(TAG,"checkPurchase() subs: "+purchases.size());
                        for (Purchase purchase : purchases) {
                           List<String> productIds =  purchase.getProducts();

                           for (String id: productIds) {
                               LogDebug.d(TAG,"checkPurchase_subs: "+id);
                           }
                           // VIP needs at least one product id and the PURCHASED state. Pending or
                           // unspecified purchases fall into the else branch and turn ads back on.
                           if (productIds.size() > 0
                                   && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                               LogDebug.d(TAG,"checkPurchase_subs: VIP");
                               // The ad state is reapplied on every check, so each finished
                               // connection setup sets it again.
                               AdsManager.getInstance().muteAdsForever();
                               SharedPreferenceUtil.getInstance().setVIP(true);
                           } else {
                               LogDebug.d(TAG,"checkPurchase_subs: NOT_VIP");
                               AdsManager.getInstance().enableAd();
                               SharedPreferenceUtil.getInstance().setVIP(false);
                           }
                        }
                    }
                }
        );



    }

    /**
     * Loads details for all predefined products with two async queries: one for in-app ids, where
     * plain and consumable ids share a list, and one for subscriptions. With the current constants
     * that is 0 + 4 in-app ids and 4 subscription ids.
     */
    private void queryPreDefineSkuDetails() {
        LogDebug.i(TAG,"queryPreDefineSkuDetails");

        List<QueryProductDetailsParams.Product> queryList = new ArrayList<>();

        for (String skuId : PurchaseConstants.IN_APP_SKU)
            queryList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());

        for (String skuId : PurchaseConstants.IN_APP_CONSUME_SKU)
            queryList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());

        LogDebug.i(TAG,"queryPreDefineSkuDetails: "+queryList.size());



        // The in-app query is sent only when at least one id was collected from the two arrays.
        if (queryList.size()>0) {
            // Query the product details async
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(queryList)
                            .build();
            mBillingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            // check billingResult
                            // process returned productDetailsList
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                                LogDebug.i(TAG,"Unsuccessful query for " + "inapp" +"." + ". Error code: " +  billingResult.getResponseCode());

                            } else if (productDetailsList != null && productDetailsList.size() > 0) {

                                for (ProductDetails skuDetail: productDetailsList) {
                                    LogDebug.i(TAG,"querySkuDetailsAsync: "+skuDetail);
                                    // Entries are keyed by product id, so a repeated id replaces
                                    // its earlier details. Both queries write into the same
                                    // HashMap from their own callbacks.
                                    mSkuResultMap.put(skuDetail.getProductId(), skuDetail);
                                }

                            }
                        }
                    }
            );
        }


        List<QueryProductDetailsParams.Product> subsQueryList = new ArrayList<>();

        // Subscription ids go in a separate query because each product in it carries the SUBS
        // type.
        for (String skuId : PurchaseConstants.SUBSCRIPTIONS_SKU)
            subsQueryList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());

        if (subsQueryList.size() > 0) {
            // Query the product details async
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(subsQueryList)
                            .build();
            mBillingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            // check billingResult
                            // process returned productDetailsList
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                                LogDebug.i(TAG,"Unsuccessful query for " + "subs" + ". Error code: " + billingResult.getResponseCode());

                            } else if (productDetailsList != null && productDetailsList.size() > 0) {

                                for (ProductDetails productDetails: productDetailsList) {
                                    LogDebug.i(TAG,"querySkuDetailsAsync: "+productDetails);
                                    mSkuResultMap.put(productDetails.getProductId(), productDetails);
                                }

                            }
                        }
                    }
            );
        }
    }

    /**
     * Picks how to finish a purchase from its first product id alone. Ids in IN_APP_CONSUME_SKU
     * are consumed, but only once PURCHASED. Everything else, subscriptions included, goes to
     * acknowledgement, which checks the state itself. For example, "30_coins" is consumed and
     * "vip_1" is acknowledged.
     */
    private void handlePurchase(Purchase purchase) {

        List<String> products = purchase.getProducts();
        if (Arrays.asList(PurchaseConstants.IN_APP_CONSUME_SKU).contains(products.get(0))) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                handleConsumablePurchasesAsync(purchase);
            }
        } else {
            acknowledgeNonConsumablePurchasesAsync(purchase);
        }
    }

    /**
     * Consuming lets the same coin product be bought again. Success goes to every callback only
     * after Play confirms the consume; a failed consume reports failure instead.
     */
    private void handleConsumablePurchasesAsync(final Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (MyBillingCallback myBillingCallback: mBillingCallbacks) {
                        myBillingCallback.OnPurchaseSuccess(purchase);
                    }
                } else {
                    LogDebug.d(TAG,"handleConsumablePurchasesAsync_error");
                    for (MyBillingCallback myBillingCallback: mBillingCallbacks) {
                        myBillingCallback.OnPurchaseFail();
                    }
                }
            }
        };

        // The purchase token identifies which purchase to consume; the result comes back on the
        // listener above.
        mBillingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Handle a non-consumable purchase&acknowledgement.
     */
    private void acknowledgeNonConsumablePurchasesAsync(final Purchase purchase) {
        // Create acknowledge purchase listener

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            // This listener runs only when an acknowledge call is made below, so only those
            // purchases produce a success or failure event.
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                LogDebug.i(TAG,"onAcknowledgePurchaseResponse: "+billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (MyBillingCallback myBillingCallback: mBillingCallbacks) {
                        myBillingCallback.OnPurchaseSuccess(purchase);
                    }
                } else {
                    LogDebug.d(TAG,"acknowledgeNonConsumablePurchasesAsync_error");
                    for (MyBillingCallback myBillingCallback: mBillingCallbacks) {
                        myBillingCallback.OnPurchaseFail();
                    }
                }
            }
        };


        // A pending purchase, or one that is already acknowledged, gets no acknowledge call. Such
        // a purchase produces neither success nor failure for any callback.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            LogDebug.i(TAG,"onAcknowledgePurchaseResponse: PURCHASED");
            if (!purchase.isAcknowledged()) {
                LogDebug.i(TAG,"onAcknowledgePurchaseResponse: isAcknowledged not");
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }
}
