/*
 * Checks what the app takes from the stub server. The remote config is parsed into ConfigManager
 * and AdsManager, and an answer without sections keeps the saved config. A more-app list stops at
 * its first incomplete entry. Server packs get trays and join an already open list, a tray on disk
 * is not fetched again, and opening a server pack downloads its stickers before add and export are
 * enabled. Tasks started here only run when runTasks is called.
 */
package com.elterix.anime.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.elterix.anime.sticker.config.ConfigManager;
import com.elterix.anime.sticker.config.PreConfigFetcher;
import com.elterix.anime.sticker.db.DBProxy;
import com.elterix.anime.sticker.secu.SecuLib;
import com.elterix.anime.sticker.task.DataFetcher;
import com.elterix.anime.sticker.task.PreCopyDataTask;
import com.elterix.anime.sticker.ui.activity.PackDetailActivity;
import com.elterix.anime.sticker.ui.activity.PackListActivity;
import com.otaku.ad.waterfall.AdsManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class ServerTest extends AppTest {
    /**
     * Relative path to the stub server's files, resolved against the test working directory.
     */
    private static final Path SERVER_FILES = Path.of("stubs", "server", "files");

    /**
     * Compares the stub server's copy of a file byte for byte with the one the app stored under
     * its files directory at pack/name.
     */
    private void assertSameFile(String pack, String name) throws Exception {
        assertArrayEquals(Files.readAllBytes(SERVER_FILES.resolve(pack).resolve(name)),
                Files.readAllBytes(new File(context.getFilesDir(), pack + "/" + name).toPath()));
    }

    @Test
    public void startFetchesTheRemoteConfig() {
        startApp();

        ConfigManager config = ConfigManager.getInstance();
        // Every expected value here comes from the stub server's config answer fetched during
        // startApp.
        assertEquals("https://example.com/facebook", config.getFacebook());
        assertTrue(config.hasShop() && config.hasYoutube() && config.hasTiktok());
        assertEquals("Example Wallpapers", config.getMoreApp().get(1).getTitle());
        assertEquals("1.1", config.getUpdate().getVersionName());
        assertEquals("https://example.com/new-app", config.getRedirect().getRedirectUrl());
        assertEquals(Arrays.asList("example_network_a", "example_network_b"), AdsManager.getInstance().getWaterFall());
        assertEquals(40, AdsManager.getInstance().getAdModels().get(1).getPopupTime());
    }

    @Test
    public void anAnswerWithoutTheSectionsKeepsTheSavedConfig() {
        // A config is saved first, so there is a previous value for the failed fetch to keep.
        ConfigManager.getInstance().saveCommunity("{\"facebook\":\"https://example.com/old\"}");
        // The server answers an unknown page as it answers a refused token: a JSON error, no sections.
        new PreConfigFetcher(context, "https://" + SecuLib.getHost() + "/minmin-anime-sticker/none.php").execute();
        runTasks();

        assertEquals("https://example.com/old", ConfigManager.getInstance().getFacebook());
    }

    @Test
    public void aMoreAppEntryWithoutAFieldEndsTheList() {
        String full = "{\"title\":\"A\",\"text\":\"t\",\"iconUrl\":\"i\",\"mainImageUrl\":\"m\",\"actionUrl\":\"a\"}";
        ConfigManager.getInstance().saveMoreApp("[" + full + ",{\"title\":\"B\"}," + full + "]");

        // The third entry is complete, yet the result has one entry, so parsing stops at the
        // incomplete second entry instead of skipping it.
        assertEquals(1, ConfigManager.getInstance().getMoreApp().size());
    }

    @Test
    public void serverPacksGetTheirTraysAndJoinTheOpenList() throws Exception {
        new PreCopyDataTask(context, () -> { }).execute();
        runTasks();
        PackListActivity list = Robolectric.buildActivity(PackListActivity.class).setup().get();
        // Before any server fetch, only the two bundled packs are listed.
        assertEquals(2, rowTexts(list.findViewById(R.id.sticker_pack_list), R.id.tv_pack_title).size());

        // The same list instance is checked afterwards, so the fetch must update the open list
        // without a new screen being built.
        new DataFetcher(context, () -> { }).execute();
        runTasks();

        assertSameFile("server_foxes", "tray.png");
        assertSameFile("server_birds", "tray.png");
        assertEquals(1, DBProxy.getInstance().getMyPack("server_birds").getLook());
        assertTrue(rowTexts(list.findViewById(R.id.sticker_pack_list), R.id.tv_pack_title)
                .containsAll(Arrays.asList("Anime Cats", "Anime Dogs", "Server Foxes", "Server Birds")));
    }

    @Test
    public void aTrayAlreadyOnDiskIsNotFetchedAgain() throws Exception {
        File tray = new File(context.getFilesDir(), "server_foxes/tray.png");
        tray.getParentFile().mkdirs();
        // Three placeholder bytes stand in for a tray; after the fetch they must be unchanged, so
        // the fetcher checks only that the file exists, not what it contains.
        Files.write(tray.toPath(), new byte[]{1, 2, 3});

        new DataFetcher(context, () -> { }).execute();
        runTasks();

        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(tray.toPath()));
        assertSameFile("server_birds", "tray.png");
    }

    @Test
    public void openingAServerPackDownloadsItsStickersBeforeAddAndExport() throws Exception {
        startApp();
        Intent intent = new Intent(context, PackDetailActivity.class)
                .putExtra(PackDetailActivity.EXTRA_STICKER_PACK_IDENTIFY, "server_foxes");
        PackDetailActivity detail = Robolectric.buildActivity(PackDetailActivity.class, intent).setup().get();
        // Right after setup the stickers are not yet on disk, so both actions stay disabled while
        // the progress layout shows.
        assertFalse(detail.findViewById(R.id.btn_add_whatsapp).isEnabled());
        assertFalse(detail.findViewById(R.id.btn_export).isEnabled());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.prg_bar_layout).getVisibility());

        // Running the queued tasks performs the sticker download; afterwards all three files must
        // match the server's and the screen must unlock.
        runTasks();

        for (String name : new String[]{"01.webp", "02.webp", "03.webp"}) {
            assertSameFile("server_foxes", name);
        }
        assertTrue(detail.findViewById(R.id.btn_add_whatsapp).isEnabled());
        assertTrue(detail.findViewById(R.id.btn_export).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.prg_bar_layout).getVisibility());
    }
}
