package jp.co.norratro.furari.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.fragment.home.TopFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReturningUserTest extends AppHarness {

    @Test
    public void returningUserLogsInAndReachesTop() throws Exception {
        returningUser(TARO);
        locatedAt(35.7148, 139.7967);
        MainActivity activity = launch();
        idleUntil("Top shown", () -> shownFragment(TopFragment.class) != null);
        idle(3000);
        System.out.println(texts(activity.getWindow().getDecorView()));
        assertTrue(server.store.sessions.values().stream().anyMatch(s -> s.loggedIn && s.uuid.equals(TARO)));
    }
}
