/*
 * Asks each of two messaging app packages whether it already reports a given pack of this app as
 * added, through a content provider whose authority is built from that package's name.
 * isWhitelisted asks the consumer package first and asks the business package only if the first
 * answers false. Each query passes this app's sticker authority and the pack identifier as query
 * parameters.
 */
package com.elterix.anime.sticker.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elterix.anime.sticker.provider.StickerContentProvider;

/**
 * Asks WhatsApp's whitelist provider whether it already has a pack of this app. An app that is
 * not installed, or lacks the provider, counts as not having it.
 */
public class WhitelistCheck {
    private static final String CONSUMER_WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    private static final String SMB_WHATSAPP_PACKAGE_NAME = "com.whatsapp.w4b";
    private static final String CONTENT_PROVIDER = ".provider.sticker_whitelist_check";
    private static final String QUERY_PATH = "is_whitelisted";
    private static final String AUTHORITY_QUERY_PARAM = "authority";
    private static final String IDENTIFIER_QUERY_PARAM = "identifier";
    private static final String QUERY_RESULT_COLUMN_NAME = "result";

    public static boolean isWhitelisted(Context context, String identifier) {
        return isStickerPackWhitelistedInWhatsAppConsumer(context, identifier)
                || isStickerPackWhitelistedInWhatsAppSmb(context, identifier);
    }

    public static boolean isStickerPackWhitelistedInWhatsAppConsumer(Context context, String identifier) {
        return isWhitelistedFromProvider(context, identifier, CONSUMER_WHATSAPP_PACKAGE_NAME);
    }

    public static boolean isStickerPackWhitelistedInWhatsAppSmb(Context context, String identifier) {
        return isWhitelistedFromProvider(context, identifier, SMB_WHATSAPP_PACKAGE_NAME);
    }

    private static boolean isWhitelistedFromProvider(Context context, String identifier, String whatsappPackageName) {
        // The authority is the package name followed by the fixed CONTENT_PROVIDER suffix.
        String providerAuthority = whatsappPackageName + CONTENT_PROVIDER;
        // Resolving the provider first means no query goes to an authority that nothing serves, so
        // an app that is absent simply yields false.
        if (context.getPackageManager().resolveContentProvider(providerAuthority, 0) == null) {
            return false;
        }
        Uri queryUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(providerAuthority)
                .appendPath(QUERY_PATH)
                .appendQueryParameter(AUTHORITY_QUERY_PARAM, StickerContentProvider.AUTHORITY)
                .appendQueryParameter(IDENTIFIER_QUERY_PARAM, identifier)
                .build();
        try (Cursor cursor = context.getContentResolver().query(queryUri, null, null, null, null)) {
            // Returns true only when the first row's result column is exactly 1; a null cursor, no
            // rows or any other value give false. Try-with-resources skips close on a null cursor,
            // and a missing result column throws IllegalArgumentException.
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow(QUERY_RESULT_COLUMN_NAME)) == 1;
        }
    }
}
