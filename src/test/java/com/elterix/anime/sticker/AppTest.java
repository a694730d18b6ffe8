package com.elterix.anime.sticker;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elterix.anime.sticker.observable.DataFetchObservable;
import com.elterix.anime.sticker.ui.activity.EntryActivity;
import com.elterix.anime.sticker.ui.activity.PackListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's tests: AsyncTasks wait in a queue until runTasks(), so nothing runs on after a
 * test, and the app is started as a device starts it, from EntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final PausedExecutorService tasks = new PausedExecutorService();
    protected Context context;

    /** The build starts the stub server beside the tests; it takes a few seconds to listen. */
    @BeforeClass
    public static void waitForStubServer() throws InterruptedException {
        String[] host = System.getenv("SECU_HOST").split(":");
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket(host[0], Integer.parseInt(host[1]))) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @Before
    public void setUpApp() {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDownApp() {
        DataFetchObservable.getInstance().deleteObservers();
    }

    /** Runs the queued AsyncTasks and the main looper until neither has work left. */
    protected void runTasks() {
        do {
            tasks.runAll();
            shadowOf(getMainLooper()).idle();
        } while (tasks.hasQueuedTasks());
    }

    /** Starts the app from its launcher and follows it to the pack list. */
    protected PackListActivity startApp() {
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        runTasks();
        Intent next = shadowOf(entry).getNextStartedActivity();
        return Robolectric.buildActivity(PackListActivity.class, next).setup().get();
    }

    /** Lays the list out and returns the text of the view with this id in each of its rows. */
    protected static List<String> rowTexts(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
