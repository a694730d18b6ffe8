/*
 * Turns pack JSON into MyPack objects with Android's streaming JsonReader. parseStickerPacks walks
 * a whole contents document and calls readStickerPack for each element of sticker_packs.
 * readStickerPack reads a single pack object from wherever the reader stands and uses readStickers
 * for its sticker array. A malformed value or a missing required field aborts the whole read with
 * an exception.
 */
package com.elterix.anime.sticker.util;

import android.text.TextUtils;
import android.util.JsonReader;

import com.elterix.anime.sticker.model.MyPack;
import com.elterix.anime.sticker.model.Sticker;
import com.elterix.anime.sticker.model.StickerPack;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the pack JSON of assets/contents.json and of the server's packs. Unknown keys are skipped.
 */
public class ContentFileParser {

    public static List<MyPack> parseStickerPacks(InputStream contentsInputStream) throws IOException, IllegalStateException {
        // Closing the JsonReader at the end also closes the wrapped stream, so the caller's stream
        // is consumed and closed whether parsing succeeds or throws.
        try (JsonReader reader = new JsonReader(new InputStreamReader(contentsInputStream, StandardCharsets.UTF_8))) {
            List<MyPack> packs = new ArrayList<>();
            // These stay null when the document has no such key, and every pack then gets null
            // links.
            String androidPlayStoreLink = null;
            String iosAppStoreLink = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key.equals("android_play_store_link")) {
                    androidPlayStoreLink = reader.nextString();
                } else if (key.equals("ios_app_store_link")) {
                    iosAppStoreLink = reader.nextString();
                } else if (key.equals("sticker_packs")) {
                    // Each element becomes one MyPack, in file order; one bad pack throws out of
                    // the loop and no list is returned.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        packs.add(readStickerPack(reader));
                    }
                    reader.endArray();
                } else {
                    // Unknown keys are skipped whole, whether their values are objects, arrays or
                    // single values.
                    reader.skipValue();
                }
            }
            reader.endObject();
            // The store links may come after the packs in the file, so they are set once all is read.
            for (MyPack pack : packs) {
                pack.getStickerPack().androidPlayStoreLink = androidPlayStoreLink;
                pack.getStickerPack().iosAppStoreLink = iosAppStoreLink;
            }
            return packs;
        }
    }

    /**
     * Gives a reader over a JSON string, for example one pack object to pass to readStickerPack.
     */
    public static JsonReader convertJsonStringToJsonReader(String json) {
        return new JsonReader(new StringReader(json));
    }

    /**
     * The reader must stand just before a pack object and is left just after it. categories,
     * created and lock are kept apart from StickerPack and go into MyPack; lock stays 0 when
     * absent. A JSON null for a string field throws, and avoid_cache and animated_sticker_pack
     * must be real booleans.
     */
    public static MyPack readStickerPack(JsonReader reader) throws IOException, IllegalStateException {
        StickerPack pack = new StickerPack();
        String categories = null;
        String created = null;
        int lock = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "identifier":
                    pack.identifier = reader.nextString();
                    break;
                case "name":
                    pack.name = reader.nextString();
                    break;
                case "publisher":
                    pack.publisher = reader.nextString();
                    break;
                case "tray_image_file":
                    pack.trayImageFile = reader.nextString();
                    break;
                case "image_data_version":
                    pack.imageDataVersion = reader.nextString();
                    break;
                case "avoid_cache":
                    pack.avoidCache = reader.nextBoolean();
                    break;
                case "publisher_email":
                    pack.publisherEmail = reader.nextString();
                    break;
                case "publisher_website":
                    pack.publisherWebsite = reader.nextString();
                    break;
                case "privacy_policy_website":
                    pack.privacyPolicyWebsite = reader.nextString();
                    break;
                case "license_agreement_website":
                    pack.licenseAgreementWebsite = reader.nextString();
                    break;
                case "animated_sticker_pack":
                    pack.animatedStickerPack = reader.nextBoolean();
                    break;
                case "categories":
                    categories = reader.nextString();
                    break;
                case "created":
                    created = reader.nextString();
                    break;
                case "lock":
                    lock = reader.nextInt();
                    break;
                case "stickers":
                    pack.setStickers(readStickers(reader));
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        // A missing or empty identifier rejects the pack, since packs are looked up by it.
        if (TextUtils.isEmpty(pack.identifier)) {
            throw new IllegalStateException("sticker pack identifier is missing");
        }
        // Only a missing stickers key throws; an empty array passes and yields a pack with no
        // stickers.
        if (pack.getStickers() == null) {
            throw new IllegalStateException("sticker pack " + pack.identifier + " has no stickers");
        }
        // The pack identifier is also the MyPack key.
        return new MyPack(pack.identifier, categories, pack, lock, created);
    }

    /**
     * Reads the array under stickers, one Sticker per object:
     * {"image_file":"1.webp","emojis":["a","b"]} gives file 1.webp with emojis a and b.
     */
    private static List<Sticker> readStickers(JsonReader reader) throws IOException {
        List<Sticker> stickers = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            Sticker sticker = new Sticker();
            // Starts as an empty list, so a sticker with no emojis key gets an empty list, never
            // null.
            sticker.emojis = new ArrayList<>();
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key.equals("image_file")) {
                    // If image_file is absent, the name stays null.
                    sticker.imageFileName = reader.nextString();
                } else if (key.equals("emojis")) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        sticker.emojis.add(reader.nextString());
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            stickers.add(sticker);
        }
        reader.endArray();
        return stickers;
    }
}
