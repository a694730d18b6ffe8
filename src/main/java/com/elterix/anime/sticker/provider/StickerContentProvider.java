/*
 * Maps four URI shapes to integer codes and answers each from the packs DBProxy holds. The
 * metadata paths yield a cursor of pack rows, the stickers path yields a cursor of file names and
 * emojis, and the stickers_asset path yields an open file. File names leave the cursors through
 * servedName and come back in file requests, where namesFile accepts either form before any file
 * is opened. Apart from the static matcher, no state is kept between calls, and every write
 * operation is refused.
 */
package com.elterix.anime.sticker.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.elterix.anime.sticker.db.DBProxy;
import com.elterix.anime.sticker.model.MyPack;
import com.elterix.anime.sticker.model.Sticker;
import com.elterix.anime.sticker.model.StickerPack;
import com.elterix.anime.sticker.util.AssetPackChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the packs of the DB in the columns of WhatsApp's sticker contract, and their tray and
 * sticker files: bundled packs from assets/<identifier>/, downloaded ones from
 * files/<identifier>/<last path segment>. Providers are created before the application inits
 * DBProxy, so the DB is only read inside query and openAssetFile.
 */
public class StickerContentProvider extends ContentProvider {
    /**
     * Must equal the authority the provider is declared with, or no URI built from it reaches this
     * class.
     */
    public static final String AUTHORITY = "com.elterix.anime.sticker.stickercontentprovider";
    public static final String METADATA = "metadata";
    public static final String STICKERS = "stickers";
    public static final String STICKERS_ASSET = "stickers_asset";
    public static final Uri AUTHORITY_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(METADATA).build();

    /**
     * Column names of the cursors built below; getPackInfo fills its row values in the same order
     * as its header.
     */
    public static final String STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier";
    public static final String STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name";
    public static final String STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher";
    public static final String STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon";
    public static final String ANDROID_APP_DOWNLOAD_LINK_IN_QUERY = "android_play_store_link";
    public static final String IOS_APP_DOWNLOAD_LINK_IN_QUERY = "ios_app_download_link";
    public static final String PUBLISHER_EMAIL = "sticker_pack_publisher_email";
    public static final String PUBLISHER_WEBSITE = "sticker_pack_publisher_website";
    public static final String PRIVACY_POLICY_WEBSITE = "sticker_pack_privacy_policy_website";
    public static final String LICENSE_AGREEMENT_WEBSITE = "sticker_pack_license_agreement_website";
    public static final String IMAGE_DATA_VERSION = "image_data_version";
    public static final String AVOID_CACHE = "whatsapp_will_not_cache_stickers";
    public static final String ANIMATED_STICKER_PACK = "animated_sticker_pack";
    public static final String STICKER_FILE_NAME_IN_QUERY = "sticker_file_name";
    public static final String STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji";

    /**
     * Codes returned by MATCHER.match; they only need to differ from each other and from NO_MATCH,
     * which is -1.
     */
    private static final int METADATA_CODE = 1;
    private static final int METADATA_CODE_FOR_SINGLE_PACK = 2;
    private static final int STICKERS_CODE = 3;
    private static final int STICKERS_ASSET_CODE = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each * matches exactly one path segment, so metadata/a/b matches nothing and
        // stickers_asset needs both a pack segment and a file segment.
        MATCHER.addURI(AUTHORITY, METADATA, METADATA_CODE);
        MATCHER.addURI(AUTHORITY, METADATA + "/*", METADATA_CODE_FOR_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, STICKERS + "/*", STICKERS_CODE);
        MATCHER.addURI(AUTHORITY, STICKERS_ASSET + "/*/*", STICKERS_ASSET_CODE);
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here; returning true reports a successful load.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<StickerPack> packs = new ArrayList<>();
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                // Lists every pack DBProxy returns, in the order it returns them.
                for (MyPack myPack : DBProxy.getInstance().getPackList()) {
                    packs.add(myPack.getStickerPack());
                }
                return getPackInfo(uri, packs);
            case METADATA_CODE_FOR_SINGLE_PACK:
                // An unknown identifier leaves the list empty, which gives a cursor with headers
                // and no rows rather than an error.
                MyPack myPack = DBProxy.getInstance().getMyPack(uri.getLastPathSegment());
                if (myPack != null) {
                    packs.add(myPack.getStickerPack());
                }
                return getPackInfo(uri, packs);
            case STICKERS_CODE:
                return getStickersForAStickerPack(uri);
            // Any unmatched URI throws here, and so do stickers_asset URIs, which are served only
            // as files.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private Cursor getPackInfo(Uri uri, List<StickerPack> packs) {
        // MatrixCursor maps values to columns by position, so this header order must match the
        // value order in addRow below; swapping one side shifts fields into the wrong columns.
        MatrixCursor cursor = new MatrixCursor(new String[]{
                STICKER_PACK_IDENTIFIER_IN_QUERY, STICKER_PACK_NAME_IN_QUERY, STICKER_PACK_PUBLISHER_IN_QUERY,
                STICKER_PACK_ICON_IN_QUERY, ANDROID_APP_DOWNLOAD_LINK_IN_QUERY, IOS_APP_DOWNLOAD_LINK_IN_QUERY,
                PUBLISHER_EMAIL, PUBLISHER_WEBSITE, PRIVACY_POLICY_WEBSITE, LICENSE_AGREEMENT_WEBSITE,
                IMAGE_DATA_VERSION, AVOID_CACHE, ANIMATED_STICKER_PACK});
        for (StickerPack pack : packs) {
            // The icon column goes through servedName, so a downloaded pack's tray URL becomes a
            // file name; the two flags go out as 1 or 0 because a cursor has no boolean type.
            cursor.addRow(new Object[]{
                    pack.identifier, pack.name, pack.publisher, servedName(pack.identifier, pack.trayImageFile),
                    pack.androidPlayStoreLink, pack.iosAppStoreLink, pack.publisherEmail, pack.publisherWebsite,
                    pack.privacyPolicyWebsite, pack.licenseAgreementWebsite, pack.imageDataVersion,
                    pack.avoidCache ? 1 : 0, pack.animatedStickerPack ? 1 : 0});
        }
        // Ties the cursor to the request URI, so a notifyChange on that URI tells its reader to
        // query again.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    private Cursor getStickersForAStickerPack(Uri uri) {
        // For stickers/<identifier> the last segment is the identifier.
        String identifier = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_FILE_NAME_IN_QUERY, STICKER_FILE_EMOJI_IN_QUERY});
        // An unknown identifier yields an empty cursor, as it does for single-pack metadata.
        MyPack myPack = DBProxy.getInstance().getMyPack(identifier);
        if (myPack != null) {
            for (Sticker sticker : myPack.getStickerPack().getStickers()) {
                // Emojis are sent as one comma-joined string: a list holding a and b gives "a,b",
                // and a null list gives an empty string.
                String emojis = sticker.emojis == null ? "" : TextUtils.join(",", sticker.emojis);
                cursor.addRow(new Object[]{servedName(identifier, sticker.imageFileName), emojis});
            }
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    // Downloaded packs name full URLs; WhatsApp gets the plain file name stored under files/.
    private static String servedName(String identifier, String fileName) {
        // Asset pack names pass through unchanged; for other packs only the part after the last
        // slash is kept, so a URL whose path ends in /packs/tray.png is served as tray.png.
        return AssetPackChecker.isAssetPack(identifier) ? fileName : Uri.parse(fileName).getLastPathSegment();
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKERS_ASSET_CODE) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        // The matcher guarantees three segments: 0 is stickers_asset, 1 the identifier and 2 the
        // file name.
        List<String> segments = uri.getPathSegments();
        String identifier = segments.get(1);
        String fileName = segments.get(2);
        MyPack myPack = DBProxy.getInstance().getMyPack(identifier);
        // A file is served only if the pack's tray or one of its stickers names it, so no other
        // name under assets/ or files/ opens anything.
        if (myPack == null || !namesFile(myPack.getStickerPack(), fileName)) {
            throw new FileNotFoundException("No file " + fileName + " in pack " + identifier);
        }
        if (AssetPackChecker.isAssetPack(identifier)) {
            try {
                // AssetManager.openFd needs the asset stored uncompressed in the APK; its
                // IOException is rethrown as FileNotFoundException to fit the method signature.
                return getContext().getAssets().openFd(identifier + "/" + fileName);
            } catch (IOException e) {
                throw new FileNotFoundException("Could not open asset " + identifier + "/" + fileName + ": " + e.getMessage());
            }
        }
        // The last path segment is taken again, so a URL and a plain name both map to
        // files/<identifier>/<name>; ParcelFileDescriptor.open throws FileNotFoundException when
        // that file is not there.
        File file = new File(new File(getContext().getFilesDir(), identifier), Uri.parse(fileName).getLastPathSegment());
        // Offset 0 and UNKNOWN_LENGTH expose the whole file from its start.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    // A request may name a pack file as stored (a URL for downloaded packs) or by its last path segment.
    private static boolean namesFile(StickerPack pack, String fileName) {
        // Collects the tray image and every sticker image under the names as stored.
        List<String> names = new ArrayList<>();
        names.add(pack.trayImageFile);
        for (Sticker sticker : pack.getStickers()) {
            names.add(sticker.imageFileName);
        }
        for (String name : names) {
            // Either the stored name or its last segment matches. For an asset pack both are the
            // same plain name; for a downloaded pack the URL's last segment is the name servedName
            // handed out.
            if (fileName.equals(name) || fileName.equals(Uri.parse(name).getLastPathSegment())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getType(Uri uri) {
        // The dir types mark URIs that return many rows, and the item type marks a single row.
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + METADATA;
            case METADATA_CODE_FOR_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + METADATA;
            case STICKERS_CODE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + STICKERS;
            case STICKERS_ASSET_CODE:
                // The extension check ignores case, so Tray.PNG is image/png; any other name, such
                // as 1.webp, is reported as image/webp.
                return uri.getLastPathSegment().toLowerCase().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only: insert, delete and update all throw.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
