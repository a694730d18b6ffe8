/*
 * Checks the pack list screen: row order, sticker count, coin balance and tray images. It also
 * checks the animated and new badges, the lock and add buttons, the add icon of a whitelisted
 * pack, VIP mode and the delayed search filter. State is changed through the DBProxy and
 * SharedPreferenceUtil singletons. DataFetchObservable.notifyChanged followed by a main-looper
 * idle makes the open list pick up the changes.
 */
package com.elterix.anime.sticker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elterix.anime.sticker.db.DBProxy;
import com.elterix.anime.sticker.model.MyPack;
import com.elterix.anime.sticker.observable.DataFetchObservable;
import com.elterix.anime.sticker.ui.activity.PackListActivity;
import com.elterix.anime.sticker.util.SharedPreferenceUtil;

import org.junit.Test;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PackListTest extends PackScreenTest {
    /**
     * The expected titles, in display order, when no filter is set.
     */
    private static final List<String> ALL = Arrays.asList("Anime Cats", "Anime Dogs", "Server Foxes", "Server Birds");

    @Test
    public void listShowsEveryPackWithCountTrayIconsLabelAndCoins() throws Exception {
        SharedPreferenceUtil.getInstance().addCoins(50);
        whitelist("anime_cats");
        PackListActivity list = startApp();
        MyPack cats = DBProxy.getInstance().getMyPack("anime_cats");
        // Cats is made animated and dated today in yyyy-MM-dd form, so its row alone should show
        // the play icon and the new label.
        cats.getStickerPack().animatedStickerPack = true;
        DBProxy.getInstance().updatePack(cats.setCreated(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        // notifyChanged followed by an idle lets the already open list redraw with the edited pack
        // before anything is checked.
        DataFetchObservable.getInstance().notifyChanged();
        shadowOf(getMainLooper()).idle();

        assertEquals(ALL, rowTexts(list.findViewById(R.id.sticker_pack_list), R.id.tv_pack_title));
        assertEquals("3 stickers", ((TextView) row(list, "Server Birds").findViewById(R.id.tv_size)).getText().toString());
        assertEquals("x50", ((TextView) list.findViewById(R.id.tv_coin)).getText().toString());
        // Cats' tray must come from the app's assets and Foxes' tray from the served copy.
        assertArrayEquals(bytes(context.getAssets().open("anime_cats/tray.png")), trayShown(list, "Anime Cats"));
        assertArrayEquals(served("server_foxes/tray.png"), trayShown(list, "Server Foxes"));
        for (String title : ALL) {
            View row = row(list, title);
            // Dogs and Birds stay locked even with 50 coins in the balance.
            boolean locked = title.equals("Anime Dogs") || title.equals("Server Birds");
            assertEquals(title, title.equals("Anime Cats"), row.findViewById(R.id.icplay).isShown());
            assertEquals(title, title.equals("Anime Cats"), row.findViewById(R.id.label_new).isShown());
            assertEquals(title, locked, row.findViewById(R.id.btn_lock).isShown());
            assertEquals(title, !locked, row.findViewById(R.id.btn_add).isShown());
        }
        // Whitelisted Cats must show ic_done on its add button, while Foxes, which has not been
        // added, keeps ic_add.
        assertEquals(R.drawable.ic_done, iconOf(row(list, "Anime Cats")));
        assertEquals(R.drawable.ic_add, iconOf(row(list, "Server Foxes")));
    }

    @Test
    public void vipUserSeesEveryPackUnlockedAndNoCoinBalance() {
        SharedPreferenceUtil.getInstance().setVIP(true);
        PackListActivity list = startApp();

        assertFalse(list.findViewById(R.id.row_coin).isShown());
        for (String title : ALL) {
            assertFalse(title, row(list, title).findViewById(R.id.btn_lock).isShown());
        }
        // getLook must read 0 while VIP is on, and isLock must report the pack locked again as
        // soon as VIP is switched off, with nothing else changed.
        assertEquals(0, DBProxy.getInstance().getMyPack("server_birds").getLook());
        SharedPreferenceUtil.getInstance().setVIP(false);
        assertTrue(DBProxy.getInstance().isLock("server_birds"));
    }

    @Test
    public void searchFiltersByNameOrCategoryAfterThePause() throws Exception {
        PackListActivity list = startApp();
        EditText search = list.findViewById(R.id.edt_search);
        RecyclerView packs = list.findViewById(R.id.sticker_pack_list);

        search.setText("cute");
        // 399 ms after typing the list is still unfiltered; the extra 400 ms in search() then
        // carries it past the pause.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(399));
        assertEquals(ALL, rowTexts(packs, R.id.tv_pack_title));
        // "cute" appears in no title, so Cats must match through its category.
        assertEquals(Arrays.asList("Anime Cats"), search(packs));
        // Matching ignores case, so "BIRDS" finds "Server Birds".
        search.setText("BIRDS");
        assertEquals(Arrays.asList("Server Birds"), search(packs));
        // Clearing the text brings back all four rows.
        search.setText("");
        assertEquals(ALL, search(packs));

        // On a device this half of filter() runs on a background thread (the host runs both halves at once).
        Method performFiltering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        performFiltering.setAccessible(true);
        performFiltering.invoke(((Filterable) packs.getAdapter()).getFilter(), "cats");
        // Running only the filtering half must leave the item count at all four packs; the shown
        // list may change only when results are published.
        assertEquals("the shown list changes only on the main thread", 4, packs.getAdapter().getItemCount());
    }

    // The host's Filter runs at once, inside the delayed search.
    private List<String> search(RecyclerView packs) {
        // 400 ms covers the search pause, and the filter runs within that same idle.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        return rowTexts(packs, R.id.tv_pack_title);
    }

    private byte[] trayShown(PackListActivity list, String title) throws Exception {
        // Opens, through the resolver, the Uri that glideModel returns for the row's icon and
        // reads its bytes.
        return bytes(context.getContentResolver().openInputStream((Uri) glideModel(row(list, title).findViewById(R.id.icon))));
    }

    private static int iconOf(View row) {
        // Returns the resource id that the add button's drawable was created from, read through
        // Robolectric's drawable shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.btn_add)).getDrawable()).getCreatedFromResId();
    }
}
