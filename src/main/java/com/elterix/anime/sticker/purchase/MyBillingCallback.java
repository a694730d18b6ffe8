/*
 * Listener contract through which MyBillingManager reports a failed purchase, a finished purchase
 * and a single product-details result.
 */
package com.elterix.anime.sticker.purchase;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

public  interface MyBillingCallback {
    void OnPurchaseFail();
    void OnPurchaseSuccess(Purchase purchase);

    void OnQuerySkuDetail(ProductDetails productDetails);
}
