/*
 * Product ids for four subscriptions and four coin packs. They are grouped into arrays that
 * MyBillingManager queries, and its handlePurchase uses IN_APP_CONSUME_SKU to choose between
 * consuming and acknowledging.
 */
package com.elterix.anime.sticker.purchase;

public final class PurchaseConstants {

    public final static String SKU_1_MONTH = "vip_1";

    public final static String SKU_3_MONTH = "vip_3";

    public final static String SKU_6_MONTH = "vip_6";

    public final static String SKU_12_MONTH = "vip_12";

    public final static String CONSUME_10 = "10_coins";

    public final static String CONSUME_30 = "30_coins";

    public final static String CONSUME_60 = "60_coins";

    public final static String CONSUME_100 = "100_coins";

    public static  final String[] SUBSCRIPTIONS_SKU = new String[]{SKU_1_MONTH, SKU_3_MONTH, SKU_6_MONTH, SKU_12_MONTH};

    /**
     * This array is empty, so only the consumable ids fill the in-app query.
     */
    public static  final String[] IN_APP_SKU = new String[]{};

    public static  final String[] IN_APP_CONSUME_SKU = new String[]{CONSUME_10, CONSUME_30, CONSUME_60, CONSUME_100};


}
