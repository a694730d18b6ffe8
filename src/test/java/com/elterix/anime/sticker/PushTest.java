package com.elterix.anime.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.elterix.anime.sticker.ui.activity.PackListActivity;
import com.onesignal.OneSignal;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PushTest extends AppTest {

    @Test
    public void oneSignalGetsTheAppIdAndTheListAsksForPermissionWhileItsServiceIsUnreachable() throws Exception {
        // OneSignal has no getter for its app id; it holds it here until its service answers.
        Field waiting = OneSignal.class.getDeclaredField("delayedInitParams");
        waiting.setAccessible(true);
        Object init = waiting.get(null);
        Method appId = init.getClass().getDeclaredMethod("getAppId");
        appId.setAccessible(true);
        assertEquals(context.getString(R.string.onesignal_id), appId.invoke(init));

        // A prompt left open while notifications are off is answered by the next prompt once they are on.
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        boolean[] answered = {false};
        shadowOf(notifications).setNotificationsEnabled(false);
        OneSignal.promptForPushNotifications(false, accepted -> answered[0] = accepted);
        shadowOf(notifications).setNotificationsEnabled(true);

        PackListActivity list = startApp();

        assertTrue(answered[0]);
        assertTrue(rowTexts(list.findViewById(R.id.sticker_pack_list), R.id.tv_pack_title).contains("Anime Cats"));
    }
}
