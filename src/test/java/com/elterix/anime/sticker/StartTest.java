/*
 * Starts the app and checks that the bundled packs, read back from the database, are listed by
 * title on the pack list screen. Titles are checked for containment rather than exact order or
 * count.
 */
package com.elterix.anime.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.elterix.anime.sticker.db.DBProxy;
import com.elterix.anime.sticker.ui.activity.PackListActivity;

import org.junit.Test;

import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void entryOpensThePackListWithTheBundledPacksFromTheDatabase() {
        PackListActivity list = startApp();

        // The database must already hold the bundled pack with its name once startApp returns.
        assertEquals("Anime Cats", DBProxy.getInstance().getMyPack("anime_cats").getStickerPack().name);
        List<String> titles = rowTexts(list.findViewById(R.id.sticker_pack_list), R.id.tv_pack_title);
        assertTrue(titles.toString(), titles.contains("Anime Cats"));
        assertTrue(titles.toString(), titles.contains("Anime Dogs"));
    }
}
