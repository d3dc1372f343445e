/*
 * Launches as a user already stored on the device and checks that the login reaches the main
 * layout. It also checks that the app_icon launch extra leads to My page's icon screen.
 */
package jp.co.norratro.furari.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.fragment.mypage.IconFragment;
import jp.co.norratro.furari.navigation.NavigationBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReturningUserTest extends StartHarness {

    @Test
    public void returningUserLogsInAndReachesTop() throws Exception {
        MainActivity activity = atTop(TARO);
        idle(1000);
        // A logged-in session for taro on the server shows that the launch logged in and did not
        // register.
        assertTrue(server.store.sessions.values().stream().anyMatch(s -> s.loggedIn && s.uuid.equals(TARO)));
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout).getVisibility());
    }

    @Test
    public void appIconExtraOpensMyPage() throws Exception {
        returningUser(TARO);
        locatedAt(35.7148, 139.7967);
        MainActivity activity = launch(launcherIntent().putExtra("app_icon", true));
        // My page opens and, for this extra, goes on to its icon screen once.
        await("icon screen of My page", () -> shownFragment(IconFragment.class));
        assertEquals(4, ((NavigationBar) activity.findViewById(R.id.navigation_bar)).getNavigationModel().getActivateIconPosition());
        // The default here is true, so reading false means the activity set the extra to false
        // after using it.
        assertFalse(activity.getIntent().getBooleanExtra("app_icon", true));
    }
}
