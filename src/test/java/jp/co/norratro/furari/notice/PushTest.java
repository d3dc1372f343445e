/*
 * Checks that TARO's push token reaches the server and that an incoming message is handled
 * correctly. The message with newPushDebug "false" is posted on the "furari" channel and raises
 * the tab-2 badge by one, while the message without that key is not posted. Tapping the posted
 * notification starts MainActivity. The messaging service is built with Robolectric and fed
 * RemoteMessages directly, so no Firebase delivery is involved.
 */
package jp.co.norratro.furari.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.google.firebase.messaging.RemoteMessage;
import java.util.List;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.system.PushNotification;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppHarness {

    @Test
    public void tokenReachesTheServerAndAPushIsPostedCountedAndOpensTheApp() throws Exception {
        MainActivity activity = atTop(TARO);
        // The poll waits for a non-null, non-empty token in the stub store.
        idleUntil("token sent", () -> server.store.usersByUuid.get(TARO).pushToken != null
                && !server.store.usersByUuid.get(TARO).pushToken.isEmpty());
        idle(1000);
        // The baseline badge must be numeric, because parseInt throws if badge returns null.
        int before = Integer.parseInt(badge(2));

        PushNotification service = Robolectric.buildService(PushNotification.class).create().get();
        // Only this message carries newPushDebug "false", and only this one is expected to appear.
        service.onMessageReceived(new RemoteMessage.Builder("furari@fcm.googleapis.com")
                .addData("newTitle", "新着").addData("newBody", "浅草で新しいラリーが始まりました")
                .addData("newPushDebug", "false").build());
        service.onMessageReceived(new RemoteMessage.Builder("furari@fcm.googleapis.com")
                .addData("newTitle", "試験").addData("newBody", "出ない").build());
        idle(200);

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        Notification shown = posted.stream()
                .filter(n -> "新着".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertEquals("furari", shown.getChannelId());
        assertFalse(posted.stream().anyMatch(n -> "試験".equals(n.extras.getString(Notification.EXTRA_TITLE))));
        // The badge grows by exactly one, from the single posted message.
        assertEquals(String.valueOf(before + 1), badge(2));

        // Sending the content PendingIntent makes Robolectric record the activity start that it
        // triggers.
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("geofence_transition", true));
    }
}
