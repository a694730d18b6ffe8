package com.elterix.anime.sticker;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elterix.anime.sticker.provider.StickerContentProvider;
import com.elterix.anime.sticker.ui.activity.PackDetailActivity;
import com.elterix.anime.sticker.ui.activity.PackListActivity;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public abstract class PackScreenTest extends AppTest {

    /**
     * The position of the title in the rowTexts list is used as a child index, so this relies on
     * rowTexts giving one title per attached child in child order. A title that is not showing
     * gives indexOf -1, and getChildAt then returns null.
     */
    protected View row(PackListActivity list, String title) {
        RecyclerView packs = list.findViewById(R.id.sticker_pack_list);
        return packs.getChildAt(rowTexts(packs, R.id.tv_pack_title).indexOf(title));
    }

    /**
     * The click fires an intent that the shadow records. getNextStartedActivity takes that intent
     * off the queue, so it opens the screen the click asked for and a later call will not see it
     * again.
     */
    protected PackDetailActivity openDetail(PackListActivity list, String title) {
        row(list, title).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        PackDetailActivity detail = Robolectric.buildActivity(PackDetailActivity.class, intent).setup().get();
        runTasks();
        return detail;
    }

    protected static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    protected static View dialogView(FragmentActivity activity, String tag, int id) {
        // DialogFragment.show commits its transaction asynchronously, so the main looper must run
        // first or findFragmentByTag would not yet find the dialog.
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().findViewById(id);
    }

    protected static void layOut(View view) {
        // Exact 1080 by 1920 pixel specs give the view a definite size, so children such as list
        // rows are laid out and can be found afterwards.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** What Glide was asked to show in this view. */
    protected static Object glideModel(View view) throws ReflectiveOperationException {
        // Glide stores its request under this tag id. The private field model is read reflectively
        // because the request offers no getter for it, and a view Glide never touched has no tag
        // here.
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    protected static byte[] bytes(InputStream in) throws IOException {
        // The stream is closed here by try-with-resources, so callers hand over ownership of what
        // they pass in.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    /** The file the stub server serves, before encryption. */
    protected static byte[] served(String path) throws IOException {
        // The path is relative, so it resolves against the working directory the tests run in.
        return Files.readAllBytes(Paths.get("stubs/server/files", path));
    }

    /** Installs WhatsApp with its whitelist provider, which has these packs of this app. */
    protected void whitelist(String... identifiers) {
        // Registering the ProviderInfo with the shadow package manager lets lookups by this
        // authority resolve to the stub class.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.whatsapp.provider.sticker_whitelist_check";
        info.packageName = "com.whatsapp";
        info.name = WhatsApp.class.getName();
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        // packs is set only after create, so a query made before this assignment would hit a null
        // list.
        Robolectric.buildContentProvider(WhatsApp.class).create(info).get().packs = Arrays.asList(identifiers);
    }

    public static class WhatsApp extends ContentProvider {
        List<String> packs;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            // The result is 1 only when both query parameters match. For example, after
            // whitelist("anime_cats"), a query with authority=AUTHORITY and identifier=anime_cats
            // gets 1, while identifier=server_foxes or another authority gets 0.
            boolean added = StickerContentProvider.AUTHORITY.equals(uri.getQueryParameter("authority"))
                    && packs.contains(uri.getQueryParameter("identifier"));
            cursor.addRow(new Object[]{added ? 1 : 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
