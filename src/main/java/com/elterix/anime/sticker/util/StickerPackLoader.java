/*
 * Reads sticker packs and their stickers back through the ContentResolver from this app's own
 * sticker content provider, making the same queries an outside client would make.
 * fetchStickerPacks and fetchSinglePackFromContentProvider each query pack rows and turn every row
 * into a StickerPack in readPacks. They then run one more query per pack in fetchStickers for that
 * pack's stickers. Every cursor is closed in a finally block once read, and a null cursor from the
 * resolver becomes an IllegalStateException. getStickerAssetUri builds the uri that the validator
 * opens to read each image's bytes.
 */
package com.elterix.anime.sticker.util;

import static com.elterix.anime.sticker.provider.StickerContentProvider.*;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.elterix.anime.sticker.model.Sticker;
import com.elterix.anime.sticker.model.StickerPack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads packs the way WhatsApp does, through the app's sticker content provider.
 */
public class StickerPackLoader {

    /**
     * Makes 1 + N provider queries for N packs; if any sticker query fails, the exception escapes
     * and no list is returned.
     */
    public static ArrayList<StickerPack> fetchStickerPacks(Context context) throws IllegalStateException {
        ArrayList<StickerPack> packs = readPacks(query(context, AUTHORITY_URI));
        for (StickerPack pack : packs) {
            pack.setStickers(fetchStickers(context, pack.identifier));
        }
        return packs;
    }

    /**
     * Returns null when the provider knows no pack with this identifier.
     */
    public static StickerPack fetchSinglePackFromContentProvider(Context context, String identifier) throws IllegalStateException {
        // The identifier is appended as one encoded path segment under the base authority uri, for
        // example base/anime_cats.
        Uri uri = AUTHORITY_URI.buildUpon().appendPath(identifier).build();
        ArrayList<StickerPack> packs = readPacks(query(context, uri));
        if (packs.isEmpty()) {
            return null;
        }
        // If more than one row comes back, only the first is kept, and its stickers are fetched
        // with the caller's identifier rather than the one read from the row.
        StickerPack pack = packs.get(0);
        pack.setStickers(fetchStickers(context, identifier));
        return pack;
    }

    /**
     * A full URL as fileName becomes one encoded path segment, which the provider decodes back.
     */
    public static Uri getStickerAssetUri(String identifier, String fileName) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
                .appendPath(STICKERS_ASSET).appendPath(identifier).appendPath(fileName).build();
    }

    private static Cursor query(Context context, Uri uri) {
        // A null projection, selection and sort order ask for every column; columns are then
        // looked up by name, so their order does not matter.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            throw new IllegalStateException("could not fetch from content provider: " + uri);
        }
        return cursor;
    }

    /**
     * Consumes and closes the cursor, so the caller must not use it afterwards.
     * getColumnIndexOrThrow throws IllegalArgumentException if any of these columns is absent,
     * which aborts the whole read.
     */
    private static ArrayList<StickerPack> readPacks(Cursor cursor) {
        ArrayList<StickerPack> packs = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                StickerPack pack = new StickerPack();
                pack.identifier = cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_IDENTIFIER_IN_QUERY));
                pack.name = cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_NAME_IN_QUERY));
                pack.publisher = cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_PUBLISHER_IN_QUERY));
                pack.trayImageFile = cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_ICON_IN_QUERY));
                pack.androidPlayStoreLink = cursor.getString(cursor.getColumnIndexOrThrow(ANDROID_APP_DOWNLOAD_LINK_IN_QUERY));
                pack.iosAppStoreLink = cursor.getString(cursor.getColumnIndexOrThrow(IOS_APP_DOWNLOAD_LINK_IN_QUERY));
                pack.publisherEmail = cursor.getString(cursor.getColumnIndexOrThrow(PUBLISHER_EMAIL));
                pack.publisherWebsite = cursor.getString(cursor.getColumnIndexOrThrow(PUBLISHER_WEBSITE));
                pack.privacyPolicyWebsite = cursor.getString(cursor.getColumnIndexOrThrow(PRIVACY_POLICY_WEBSITE));
                pack.licenseAgreementWebsite = cursor.getString(cursor.getColumnIndexOrThrow(LICENSE_AGREEMENT_WEBSITE));
                pack.imageDataVersion = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_DATA_VERSION));
                // Integer flags: any value above 0 counts as true, and 0 or a negative value as
                // false.
                pack.avoidCache = cursor.getInt(cursor.getColumnIndexOrThrow(AVOID_CACHE)) > 0;
                pack.animatedStickerPack = cursor.getInt(cursor.getColumnIndexOrThrow(ANIMATED_STICKER_PACK)) > 0;
                packs.add(pack);
            }
        } finally {
            cursor.close();
        }
        return packs;
    }

    private static List<Sticker> fetchStickers(Context context, String identifier) {
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
                .appendPath(STICKERS).appendPath(identifier).build();
        Cursor cursor = query(context, uri);
        List<Sticker> stickers = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Sticker sticker = new Sticker();
                sticker.imageFileName = cursor.getString(cursor.getColumnIndexOrThrow(STICKER_FILE_NAME_IN_QUERY));
                String emojis = cursor.getString(cursor.getColumnIndexOrThrow(STICKER_FILE_EMOJI_IN_QUERY));
                // The emoji column is one comma-separated string: "a,b" gives two entries, and
                // null or "" gives an empty list. String.split drops trailing empty entries, so
                // "a,," yields just "a". The result is copied into a new ArrayList because
                // Arrays.asList alone is fixed-size.
                sticker.emojis = TextUtils.isEmpty(emojis) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(emojis.split(",")));
                stickers.add(sticker);
            }
        } finally {
            cursor.close();
        }
        return stickers;
    }
}
