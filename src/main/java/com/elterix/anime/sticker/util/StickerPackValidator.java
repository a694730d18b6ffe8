/*
 * Validates a StickerPack in one pass and throws IllegalStateException at the first rule it
 * breaks. It checks the identifier, the name and publisher, the optional urls and email, then the
 * tray png, then the sticker count and each sticker's emoji count, byte size, webp header and
 * pixel size. Image bytes are read through StickerPackLoader's asset uri, so the pack's files must
 * be reachable through this app's content provider while the check runs. Pixel sizes come from
 * readImageSize, which parses PNG and WebP headers directly with uint and ascii.
 */
package com.elterix.anime.sticker.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.elterix.anime.sticker.model.Sticker;
import com.elterix.anime.sticker.model.StickerPack;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Checks a pack against WhatsApp's sticker pack rules; the message of the thrown
 * IllegalStateException is shown to the user.
 */
public class StickerPackValidator {
    /**
     * Character limit shared by the identifier, the name and the publisher.
     */
    private static final int CHAR_COUNT_MAX = 128;
    private static final int STICKER_COUNT_MIN = 3;
    private static final int STICKER_COUNT_MAX = 30;
    private static final int EMOJI_MAX = 3;
    /**
     * Size limits are in KB of 1024 bytes, and a file exactly at the limit passes: a tray may be
     * 50 × 1024 = 51200 bytes but not 51201.
     */
    private static final long TRAY_FILE_SIZE_MAX_KB = 50;
    private static final long STATIC_STICKER_FILE_SIZE_MAX_KB = 100;
    private static final long ANIMATED_STICKER_FILE_SIZE_MAX_KB = 500;
    private static final int TRAY_IMAGE_DIMENSION = 96;
    private static final int STICKER_IMAGE_DIMENSION = 512;

    public static void verifyStickerPackValidity(Context context, StickerPack stickerPack) throws IllegalStateException {
        String identifier = stickerPack.identifier;
        if (TextUtils.isEmpty(identifier)) {
            throw new IllegalStateException("sticker pack identifier is empty");
        }
        if (identifier.length() > CHAR_COUNT_MAX) {
            throw new IllegalStateException("sticker pack identifier cannot exceed " + CHAR_COUNT_MAX + " characters");
        }
        // Requires one or more letters, digits, underscores, spaces, dots or hyphens: "anime_cats"
        // passes and "anime/cats" fails.
        if (!identifier.matches("[a-zA-Z0-9_ .-]+")) {
            throw new IllegalStateException("sticker pack identifier " + identifier
                    + " contains invalid characters, allowed characters are: a-z, A-Z, 0-9, _, -, . and space");
        }
        checkText("sticker pack name", stickerPack.name);
        checkText("sticker pack publisher", stickerPack.publisher);
        checkUrl("publisher website", stickerPack.publisherWebsite);
        checkUrl("privacy policy website", stickerPack.privacyPolicyWebsite);
        checkUrl("license agreement website", stickerPack.licenseAgreementWebsite);
        // The email and the three urls are optional: an empty or null value skips the check, and
        // only a present value must match the android.util.Patterns expression.
        if (!TextUtils.isEmpty(stickerPack.publisherEmail) && !Patterns.EMAIL_ADDRESS.matcher(stickerPack.publisherEmail).matches()) {
            throw new IllegalStateException("publisher email is not valid: " + stickerPack.publisherEmail);
        }

        String tray = stickerPack.trayImageFile;
        // Only the file name is checked here, ignoring case, so "TRAY.PNG" passes; the bytes
        // themselves are checked by readImageSize below.
        if (TextUtils.isEmpty(tray) || !tray.toLowerCase().endsWith(".png")) {
            throw new IllegalStateException("tray image of " + identifier + " must be a png file: " + tray);
        }
        byte[] trayBytes = fetchBytes(context, identifier, tray);
        if (trayBytes.length > TRAY_FILE_SIZE_MAX_KB * 1024) {
            throw new IllegalStateException("tray image should be less than " + TRAY_FILE_SIZE_MAX_KB + " KB, tray image file: " + tray);
        }
        int[] traySize = readImageSize(trayBytes);
        if (traySize == null || traySize[0] != TRAY_IMAGE_DIMENSION || traySize[1] != TRAY_IMAGE_DIMENSION) {
            throw new IllegalStateException("tray image should be " + TRAY_IMAGE_DIMENSION + "x" + TRAY_IMAGE_DIMENSION
                    + " pixels, tray image file: " + tray);
        }

        List<Sticker> stickers = stickerPack.getStickers();
        // A null sticker list counts as 0, so it fails the 3..30 range before the loop below can
        // touch it.
        int count = stickers == null ? 0 : stickers.size();
        if (count < STICKER_COUNT_MIN || count > STICKER_COUNT_MAX) {
            throw new IllegalStateException("sticker pack should have between " + STICKER_COUNT_MIN + " and " + STICKER_COUNT_MAX
                    + " stickers, sticker pack " + identifier + " has " + count);
        }
        // Animated packs allow 500 KB per sticker and static packs 100 KB; the tray limit is the
        // same either way.
        long stickerSizeMaxKb = stickerPack.animatedStickerPack ? ANIMATED_STICKER_FILE_SIZE_MAX_KB : STATIC_STICKER_FILE_SIZE_MAX_KB;
        for (Sticker sticker : stickers) {
            String file = sticker.imageFileName;
            // Null emojis are allowed; only more than three entries fail.
            if (sticker.emojis != null && sticker.emojis.size() > EMOJI_MAX) {
                throw new IllegalStateException("emoji count exceeds limit of " + EMOJI_MAX + ", sticker: " + file);
            }
            byte[] bytes = fetchBytes(context, identifier, file);
            if (bytes.length > stickerSizeMaxKb * 1024) {
                throw new IllegalStateException("sticker should be less than " + stickerSizeMaxKb + " KB, sticker: " + file);
            }
            // Checks for the RIFF container tag at byte 0 and the WEBP form tag at byte 8. ascii
            // returns "" for a file shorter than 12 bytes, so a tiny file fails here instead of
            // throwing.
            if (!ascii(bytes, 0).equals("RIFF") || !ascii(bytes, 8).equals("WEBP")) {
                throw new IllegalStateException("sticker should be a webp image, sticker: " + file);
            }
            int[] size = readImageSize(bytes);
            if (size == null || size[0] != STICKER_IMAGE_DIMENSION || size[1] != STICKER_IMAGE_DIMENSION) {
                throw new IllegalStateException("sticker should be " + STICKER_IMAGE_DIMENSION + "x" + STICKER_IMAGE_DIMENSION
                        + " pixels, sticker: " + file);
            }
        }
    }

    private static void checkText(String what, String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalStateException(what + " is empty");
        }
        if (value.length() > CHAR_COUNT_MAX) {
            throw new IllegalStateException(what + " cannot exceed " + CHAR_COUNT_MAX + " characters");
        }
    }

    private static void checkUrl(String what, String url) {
        if (!TextUtils.isEmpty(url) && !Patterns.WEB_URL.matcher(url).matches()) {
            throw new IllegalStateException(what + " is not a valid url: " + url);
        }
    }

    /**
     * Reads the whole asset into memory through the resolver, and try-with-resources closes the
     * stream. A null stream and any IOException both become an IllegalStateException naming the
     * file and the pack.
     */
    private static byte[] fetchBytes(Context context, String identifier, String fileName) {
        try (InputStream in = context.getContentResolver().openInputStream(StickerPackLoader.getStickerAssetUri(identifier, fileName))) {
            if (in == null) {
                throw new IOException("no stream");
            }
            return IOUtils.toByteArray(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot open file " + fileName + " of sticker pack " + identifier + ": " + e.getMessage(), e);
        }
    }

    /**
     * Width and height from a PNG or WebP header, or null for anything else. BitmapFactory is not
     * used: under Robolectric it reports made-up sizes for WebP.
     */
    private static int[] readImageSize(byte[] data) {
        // A PNG starts with byte 0x89 followed by "PNG"; width and height are the big-endian
        // 4-byte IHDR fields at bytes 16 and 20, so 24 bytes are needed.
        if (data.length >= 24 && (data[0] & 0xff) == 0x89 && ascii(data, 1).startsWith("PNG")) {
            return new int[]{(int) uint(data, 16, 4, false), (int) uint(data, 20, 4, false)};
        }
        // Only WebP is left; 30 bytes cover the furthest fixed offset read below, since the VP8
        // and VP8X fields end at byte 30.
        if (data.length < 30 || !ascii(data, 0).equals("RIFF") || !ascii(data, 8).equals("WEBP")) {
            return null;
        }
        // The chunk tag at byte 12 selects the WebP variant: lossy, lossless or extended.
        switch (ascii(data, 12)) {
            case "VP8 ":
                // Lossy format: width and height are little-endian 16-bit values at bytes 26 and
                // 28, masked to 14 bits. For example, bytes 0x00 0x02 at 26..27 read as 0x0200 =
                // 512.
                return new int[]{(int) uint(data, 26, 2, true) & 0x3fff, (int) uint(data, 28, 2, true) & 0x3fff};
            case "VP8L":
                // A lossless stream begins with the signature byte 0x2f at byte 20; any other
                // value is treated as an unreadable header.
                if ((data[20] & 0xff) != 0x2f) {
                    return null;
                }
                long bits = uint(data, 21, 4, true);
                // The next 32 bits hold width−1 in bits 0..13 and height−1 in bits 14..27. For a
                // 512x512 image the value is 511 | 511<<14, which gives 512 and 512.
                return new int[]{(int) (bits & 0x3fff) + 1, (int) ((bits >> 14) & 0x3fff) + 1};
            case "VP8X":
                // Extended format: the canvas width−1 and height−1 are 24-bit little-endian values
                // at bytes 24 and 27, so a stored 511 reads as 512.
                return new int[]{(int) uint(data, 24, 3, true) + 1, (int) uint(data, 27, 3, true) + 1};
            default:
                return null;
        }
    }

    /**
     * Builds an unsigned integer from length bytes, most significant byte first; when littleEndian
     * is set, the loop walks from the last byte back. Big-endian bytes 00 00 02 00 at offset 16
     * give 512. Callers read at most 4 bytes, so the long cannot overflow.
     */
    private static long uint(byte[] data, int offset, int length, boolean littleEndian) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            int b = data[littleEndian ? offset + length - 1 - i : offset + i] & 0xff;
            value = (value << 8) | b;
        }
        return value;
    }

    private static String ascii(byte[] data, int offset) {
        // Reads four bytes at offset as US-ASCII, or returns "" when fewer than four remain, so
        // header comparisons fail instead of throwing.
        return data.length < offset + 4 ? "" : new String(data, offset, 4, StandardCharsets.US_ASCII);
    }
}
