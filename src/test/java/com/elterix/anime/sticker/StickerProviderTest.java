/*
 * Queries the app's sticker content provider through the real ContentResolver and checks its
 * answers. These cover pack metadata, single-pack and sticker rows, asset streams for bundled and
 * downloaded files, and loading packs back through StickerPackLoader. It also checks that
 * StickerPackValidator accepts a bundled pack and rejects broken copies, each with a message
 * prefix.
 */
package com.elterix.anime.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.elterix.anime.sticker.db.DBProxy;
import com.elterix.anime.sticker.model.StickerPack;
import com.elterix.anime.sticker.provider.StickerContentProvider;
import com.elterix.anime.sticker.util.StickerPackLoader;
import com.elterix.anime.sticker.util.StickerPackValidator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class StickerProviderTest extends PackScreenTest {
    /**
     * The authority URI without a path lists the metadata of every pack; appending an identifier
     * narrows it to one pack.
     */
    private static final Uri METADATA = StickerContentProvider.AUTHORITY_URI;

    @Test
    public void providerAnswersWhatsAppsStickerContract() throws Exception {
        startApp();
        ContentResolver resolver = context.getContentResolver();

        // The order shows that bundled packs come before the server packs.
        assertEquals(Arrays.asList("anime_cats", "anime_dogs", "server_foxes", "server_birds"), column(METADATA, "sticker_pack_identifier"));
        assertEquals(Arrays.asList("tray.png"), column(METADATA.buildUpon().appendPath("server_foxes").build(), "sticker_pack_icon"));
        Uri stickers = Uri.parse("content://" + StickerContentProvider.AUTHORITY + "/stickers/server_foxes");
        assertEquals(Arrays.asList("01.webp", "02.webp", "03.webp"), column(stickers, "sticker_file_name"));
        assertEquals(Arrays.asList("🦊", "😀", "🍂"), column(stickers, "sticker_emoji"));

        // A bundled sticker read through the provider must match the asset byte for byte.
        assertArrayEquals(bytes(context.getAssets().open("anime_cats/02.webp")),
                bytes(resolver.openInputStream(StickerPackLoader.getStickerAssetUri("anime_cats", "02.webp"))));
        String tray = DBProxy.getInstance().getMyPack("server_foxes").getStickerPack().trayImageFile;
        // A downloaded tray is read through an asset file descriptor and must equal the stub
        // server's file.
        assertArrayEquals(served("server_foxes/tray.png"), bytes(resolver.openAssetFileDescriptor(
                StickerPackLoader.getStickerAssetUri("server_foxes", tray), "r").createInputStream()));

        StickerPack foxes = StickerPackLoader.fetchSinglePackFromContentProvider(context, "server_foxes");
        assertEquals("Server Foxes", foxes.name);
        assertEquals("03.webp", foxes.getStickers().get(2).imageFileName);
        assertEquals(4, StickerPackLoader.fetchStickerPacks(context).size());
    }

    @Test
    public void validatorRejectsBrokenPacksWithAReadableMessage() {
        startApp();
        // The unbroken pack passes first, so each rejection below comes from its own change.
        StickerPackValidator.verifyStickerPackValidity(context, cats());

        assertRejected("sticker pack name is empty", p -> p.name = "");
        assertRejected("tray image of anime_cats must be a png file", p -> p.trayImageFile = "01.webp");
        // Removing one of anime_cats' three stickers leaves 2, below the minimum of 3, which the
        // message reports.
        assertRejected("sticker pack should have between 3 and 30 stickers, sticker pack anime_cats has 2", p -> p.getStickers().remove(0));
        assertRejected("emoji count exceeds limit of 3", p -> p.getStickers().get(0).emojis = Arrays.asList("a", "b", "c", "d"));
        assertRejected("sticker should be a webp image, sticker: tray.png", p -> p.getStickers().get(1).imageFileName = "tray.png");
        assertRejected("cannot open file 09.webp", p -> p.getStickers().get(1).imageFileName = "09.webp");
    }

    private StickerPack cats() {
        return DBProxy.getInstance().getMyPack("anime_cats").getStickerPack();
    }

    private void assertRejected(String message, Consumer<StickerPack> breakIt) {
        // Each case gets the pack again through cats() before breaking it.
        StickerPack pack = cats();
        breakIt.accept(pack);
        String thrown = assertThrows(IllegalStateException.class,
                () -> StickerPackValidator.verifyStickerPackValidity(context, pack)).getMessage();
        // Only the start of the message is checked; the full message is the assertion text, so a
        // mismatch shows what was thrown.
        assertTrue(thrown, thrown.startsWith(message));
    }

    /**
     * Reads one named column as strings from every row, with no projection or selection. A missing
     * column throws from getColumnIndexOrThrow, and try-with-resources closes the cursor.
     */
    private List<String> column(Uri uri, String name) {
        List<String> values = new ArrayList<>();
        try (Cursor rows = context.getContentResolver().query(uri, null, null, null, null)) {
            while (rows.moveToNext()) {
                values.add(rows.getString(rows.getColumnIndexOrThrow(name)));
            }
        }
        return values;
    }
}
