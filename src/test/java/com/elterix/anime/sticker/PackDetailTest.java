/*
 * Drives PackDetailActivity on top of the app that startApp launches, using four fixture packs.
 * "Anime Cats" and "Anime Dogs" are two of them; the files of "Server Foxes" and "Server Birds"
 * are compared with served(...). Dogs and Birds start locked, and Cats and Foxes start open. Each
 * test changes shared state through the DBProxy and SharedPreferenceUtil singletons, then clicks
 * buttons and checks dialogs found by tag, toasts, started intents and written files. Queued
 * AsyncTasks run only inside runTasks(), so tests call it before checking anything a task writes.
 */
package com.elterix.anime.sticker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elterix.anime.sticker.db.DBProxy;
import com.elterix.anime.sticker.model.MyPack;
import com.elterix.anime.sticker.model.Sticker;
import com.elterix.anime.sticker.ui.activity.PackDetailActivity;
import com.elterix.anime.sticker.ui.activity.PackListActivity;
import com.elterix.anime.sticker.ui.activity.PremiumActivity;
import com.elterix.anime.sticker.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

public class PackDetailTest extends PackScreenTest {

    @Test
    public void detailFromTheListShowsThePackWithAddOrUnlock() throws Exception {
        PackListActivity list = startApp();
        PackDetailActivity foxes = openDetail(list, "Server Foxes");

        assertEquals("Server Foxes", text(foxes, R.id.tv_pack_title));
        assertEquals("Stub Server", text(foxes, R.id.tv_pack_author));
        // The model behind the tray view must be a File holding the same bytes as the served tray.
        assertArrayEquals(served("server_foxes/tray.png"), bytes(new FileInputStream((File) glideModel(foxes.findViewById(R.id.img_tray)))));
        RecyclerView grid = foxes.findViewById(R.id.rv_items_preview);
        layOut(grid);
        // There are three grid cells, one for each sticker of Foxes.
        assertEquals(3, grid.getChildCount());
        assertTrue(shown(foxes, R.id.img_crown));
        assertTrue(shown(foxes, R.id.btn_add_whatsapp));
        assertTrue(foxes.findViewById(R.id.btn_add_whatsapp).isEnabled());
        assertFalse(shown(foxes, R.id.btn_unlock));
        // A second detail screen opened from the same list; the locked pack shows unlock in place
        // of the add button.
        PackDetailActivity dogs = openDetail(list, "Anime Dogs");
        assertEquals("Anime Dogs", text(dogs, R.id.tv_pack_title));
        assertTrue(shown(dogs, R.id.btn_unlock));
        assertFalse(shown(dogs, R.id.btn_add_whatsapp));
    }

    @Test
    public void stickersThatFailToDownloadKeepAddAndExportOff() throws Exception {
        PackListActivity list = startApp();
        File folder = new File(context.getFilesDir(), "server_foxes");
        // createNewFile returns true only when the file did not exist, so Foxes' stickers must not
        // be on disk before the detail screen opens.
        assertTrue("left empty by an earlier failed write", new File(folder, "01.webp").createNewFile());
        MyPack foxes = DBProxy.getInstance().getMyPack("server_foxes");
        Sticker gone = foxes.getStickerPack().getStickers().get(1);
        // Points the second sticker at gone.webp and saves the change, so one download fails while
        // the other two succeed.
        gone.imageFileName = gone.imageFileName.replace("02.webp", "gone.webp");
        DBProxy.getInstance().updatePack(foxes);

        PackDetailActivity detail = openDetail(list, "Server Foxes");
        // The empty 01.webp must be overwritten with the served bytes, so an existing file is not
        // taken as downloaded when it has no content.
        assertArrayEquals(served("server_foxes/01.webp"), bytes(new FileInputStream(new File(folder, "01.webp"))));
        assertArrayEquals(served("server_foxes/03.webp"), bytes(new FileInputStream(new File(folder, "03.webp"))));
        // With one sticker missing, both add and export stay disabled even though the other two
        // files are on disk.
        assertFalse(detail.findViewById(R.id.btn_add_whatsapp).isEnabled());
        assertFalse(detail.findViewById(R.id.btn_export).isEnabled());
    }

    @Test
    public void shownDialogsCloseWhenTheScreenIsRecreated() {
        startApp();
        // Opens Birds directly with its identifier extra rather than from the list; it is locked,
        // so btn_unlock is there to click.
        Intent intent = new Intent(context, PackDetailActivity.class).putExtra(PackDetailActivity.EXTRA_STICKER_PACK_IDENTIFY, "server_birds");
        ActivityController<PackDetailActivity> birds = Robolectric.buildActivity(PackDetailActivity.class, intent).setup();
        runTasks();
        // Opens the unlock dialog, the export dialog and the first sticker's view dialog, each
        // under one of the tags checked below.
        birds.get().findViewById(R.id.btn_unlock).performClick();
        birds.get().findViewById(R.id.btn_export).performClick();
        RecyclerView grid = birds.get().findViewById(R.id.rv_items_preview);
        layOut(grid);
        grid.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();

        // recreate rebuilds the activity as a configuration change would; afterwards none of the
        // three tags may resolve to a fragment, so the dialogs are not restored.
        birds.recreate();
        shadowOf(getMainLooper()).idle();
        for (String tag : new String[]{"unlock_pack", "export_sticker", "view_sticker"}) {
            assertNull(tag, birds.get().getSupportFragmentManager().findFragmentByTag(tag));
        }
    }

    @Test
    public void unlockTakesThirtyCoinsOrSaysThereAreTooFew() {
        PackDetailActivity birds = openDetail(startApp(), "Server Birds");

        birds.findViewById(R.id.btn_unlock).performClick();
        // The balance before any addCoins call is too low to buy, so buying only shows a toast and
        // Birds stays locked.
        dialogView(birds, "unlock_pack", R.id.btn_buy_pack).performClick();
        assertEquals(birds.getString(R.string.not_enough_coins), ShadowToast.getTextOfLatestToast());
        assertTrue(DBProxy.getInstance().isLock("server_birds"));
        assertTrue(shown(birds, R.id.btn_unlock));

        birds.findViewById(R.id.btn_unlock).performClick();
        // The subscription button leads to PremiumActivity instead.
        dialogView(birds, "unlock_pack", R.id.btn_subscription).performClick();
        assertEquals(PremiumActivity.class.getName(), nextScreen(birds));

        // With 35 coins, buying must take exactly 30 and leave 5.
        SharedPreferenceUtil.getInstance().addCoins(35);
        birds.findViewById(R.id.btn_unlock).performClick();
        dialogView(birds, "unlock_pack", R.id.btn_buy_pack).performClick();
        assertEquals(birds.getString(R.string.pack_unlock), ShadowToast.getTextOfLatestToast());
        assertEquals(5, SharedPreferenceUtil.getInstance().getCoins());
        // A fresh activity built from the same intent must read the unlock back, showing add and
        // no unlock.
        PackDetailActivity reopened = Robolectric.buildActivity(PackDetailActivity.class, birds.getIntent()).setup().get();
        assertFalse(shown(reopened, R.id.btn_unlock));
        assertTrue(shown(reopened, R.id.btn_add_whatsapp));
    }

    @Test
    public void addToWhatsAppFromListAndDetailOrShowWhyNot() {
        // Marks server_birds as whitelisted before startApp, so the state is in place when the
        // screens ask.
        whitelist("server_birds");
        PackListActivity list = startApp();

        // The add button in a list row and the add button on the detail screen must both start the
        // same enable request, which assertEnablePack checks.
        row(list, "Anime Cats").findViewById(R.id.btn_add).performClick();
        assertEnablePack(list, "anime_cats", "Anime Cats");
        PackDetailActivity foxes = openDetail(list, "Server Foxes");
        foxes.findViewById(R.id.btn_add_whatsapp).performClick();
        assertEnablePack(foxes, "server_foxes", "Server Foxes");

        PackDetailActivity birds = openDetail(list, "Server Birds");
        // Being whitelisted wins over being locked: Birds shows the added button and no unlock
        // button.
        assertTrue(shown(birds, R.id.btn_added));
        assertFalse(shown(birds, R.id.btn_unlock));

        MyPack broken = DBProxy.getInstance().getMyPack("server_foxes");
        // A blank publisher makes add fail validation, and the dialog shows the text
        // StickerPackValidator.checkText throws for the publisher field.
        broken.getStickerPack().publisher = "";
        DBProxy.getInstance().updatePack(broken);
        openDetail(list, "Server Foxes").findViewById(R.id.btn_add_whatsapp).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("sticker pack publisher is empty", message.getText().toString());
    }

    @Test
    public void stickerDialogSharesAndDownloadsOrAsksForPremium() throws Exception {
        PackDetailActivity foxes = openDetail(startApp(), "Server Foxes");

        viewFirstSticker(foxes, R.id.btn_share);
        // Advances the main looper clock by one full second so that posts delayed up to that long
        // run before the started activity is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The started intent carries the ACTION_SEND intent inside its EXTRA_INTENT extra.
        Intent send = shadowOf(foxes).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must come through the app's FileProvider authority, and reading it
        // back must yield the served sticker bytes.
        assertEquals("com.elterix.anime.sticker.fileprovider", uri.getAuthority());
        assertArrayEquals(served("server_foxes/01.webp"), bytes(context.getContentResolver().openInputStream(uri)));

        viewFirstSticker(foxes, R.id.btn_download);
        // Without VIP, download opens the export_sticker dialog, whose premium button starts
        // PremiumActivity.
        dialogView(foxes, "export_sticker", R.id.btn_go_premium).performClick();
        assertEquals(PremiumActivity.class.getName(), nextScreen(foxes));
        SharedPreferenceUtil.getInstance().setVIP(true);
        viewFirstSticker(foxes, R.id.btn_download);
        // With VIP the save runs as a queued task, so runTasks must run before the toast and the
        // file exist.
        runTasks();
        // The toast appends the folder name Anime-Stickers to the success text.
        assertEquals(foxes.getString(R.string.sticker_export_success) + "/Anime-Stickers", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(served("server_foxes/01.webp"), bytes(new FileInputStream(saved("01.webp"))));
    }

    @Test
    public void exportSavesEveryStickerForVipAndOffersPremiumToOthers() throws Exception {
        PackDetailActivity foxes = openDetail(startApp(), "Server Foxes");

        // Export of the whole pack goes through the same VIP gate as a single-sticker download.
        foxes.findViewById(R.id.btn_export).performClick();
        dialogView(foxes, "export_sticker", R.id.btn_go_premium).performClick();
        assertEquals(PremiumActivity.class.getName(), nextScreen(foxes));

        SharedPreferenceUtil.getInstance().setVIP(true);
        foxes.findViewById(R.id.btn_export).performClick();
        runTasks();
        assertEquals(foxes.getString(R.string.pack_export_success) + "/Anime-Stickers", ShadowToast.getTextOfLatestToast());
        // Every sticker must land in Pictures/Anime-Stickers/server_foxes under its own file name.
        for (String name : new String[]{"01.webp", "02.webp", "03.webp"}) {
            assertArrayEquals(served("server_foxes/" + name), bytes(new FileInputStream(saved(name))));
        }
    }

    private static boolean shown(Activity activity, int id) {
        // isShown is true only when the view and all its ancestors are visible, so a button inside
        // a hidden container counts as not shown.
        return activity.findViewById(id).isShown();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static File saved(String name) {
        // The path is the public Pictures directory, then Anime-Stickers, then the pack id and the
        // file name; only Foxes' files are checked.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Anime-Stickers/server_foxes/" + name);
    }

    private static void viewFirstSticker(PackDetailActivity detail, int button) {
        RecyclerView grid = detail.findViewById(R.id.rv_items_preview);
        layOut(grid);
        // The grid must be laid out first, or it has no child views to click.
        grid.getChildAt(0).performClick();
        dialogView(detail, "view_sticker", button).performClick();
    }

    private static void assertEnablePack(Activity activity, String identifier, String name) {
        // The enable request is the EXTRA_INTENT of the started intent; its action, pack id, this
        // app's provider authority and pack name are all checked.
        Intent intent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
        assertEquals(identifier, intent.getStringExtra(PackDetailActivity.EXTRA_STICKER_PACK_ID));
        assertEquals("com.elterix.anime.sticker.stickercontentprovider", intent.getStringExtra(PackDetailActivity.EXTRA_STICKER_PACK_AUTHORITY));
        assertEquals(name, intent.getStringExtra(PackDetailActivity.EXTRA_STICKER_PACK_NAME));
    }
}
