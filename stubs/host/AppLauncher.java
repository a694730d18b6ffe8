import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elterix.anime.sticker.AppTest;
import com.elterix.anime.sticker.R;
import com.elterix.anime.sticker.ui.activity.EntryActivity;
import com.elterix.anime.sticker.ui.activity.PackListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Stand-in for the Android device: Robolectric hosts the app. It only does the host's part: launches
 * EntryActivity, follows it to the pack list, prints the pack titles the list shows and writes a
 * PNG of that screen to target/pack-list.png. Started by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        AppTest.waitForStubServer();
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
            next = shadowOf(entry).getNextStartedActivity();
        }
        PackListActivity list = Robolectric.buildActivity(PackListActivity.class, next).setup().get();
        RecyclerView packs = list.findViewById(R.id.sticker_pack_list);
        // Server packs arrive in the background; give them a few seconds to join the list.
        for (int i = 0; i < 200 && packs.getAdapter().getItemCount() < 4; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
            packs = list.findViewById(R.id.sticker_pack_list);
        }
        View decor = list.getWindow().getDecorView();
        // Laid out, the rows load their trays; a second lets the images arrive.
        for (int i = 0; i < 40; i++) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        for (int i = 0; i < packs.getChildCount(); i++) {
            TextView title = packs.getChildAt(i).findViewById(R.id.tv_pack_title);
            System.out.println("pack: " + title.getText());
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/pack-list.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/pack-list.png");
    }
}
