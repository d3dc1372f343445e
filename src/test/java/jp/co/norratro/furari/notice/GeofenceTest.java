/*
 * Checks that the first visit to Top fetches five geofences, saves them and marks G1 active, and
 * that each fence's entry posts exactly one notification. posted counts notifications by their
 * exact body text, and moveTo feeds GPS fixes through Robolectric's LocationManager shadow and
 * then idles so the app can react.
 */
package jp.co.norratro.furari.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.system.Geofence;
import jp.co.norratro.furari.system.GeofenceModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest extends AppHarness {

    /**
     * Counts posted notifications whose body text is exactly the built phrase; for example, the
     * title 浅草エリア matches only "近くで_浅草エリア_が開催中です。".
     */
    private long posted(String title) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> ("近くで_" + title + "_が開催中です。").equals(n.extras.getString(Notification.EXTRA_TEXT)))
                .count();
    }

    private void moveTo(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Each fix has 5 m accuracy and the current time.
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        idle(300);
    }

    @Test
    public void firstTopVisitFetchesSavesAndRegistersAndAnEntryIsToldOnce() throws Exception {
        atTop(TARO);   // by 浅草寺, inside 浅草エリア (G1, 500 m)
        idleUntil("entry told", () -> posted("浅草エリア") == 1);
        GeofenceModel g1 = Geofence.Companion.load(app).getLocationList().stream()
                .filter(g -> g.getId().equals("G1")).findFirst().get();
        // The saved list holds five fences after the first Top visit, and G1 is flagged active.
        assertEquals(5, Geofence.Companion.load(app).getLocationList().size());
        assertTrue(g1.getActiveFlag());

        moveTo(35.7125800, 139.8014200);   // 隅田公園 (G2), still inside G1
        moveTo(35.7275, 139.7662);          // 谷中エリア (G3), out of G1
        moveTo(35.7148, 139.7967);          // back into G1
        // Each fence is announced once. Entering G2 inside G1, leaving for G3 and coming back into
        // G1 leaves G1's count at one, so the return posts nothing new.
        assertEquals(1, posted("隅田公園"));
        assertEquals(1, posted("谷中エリア"));
        assertEquals(1, posted("浅草エリア"));
    }
}
