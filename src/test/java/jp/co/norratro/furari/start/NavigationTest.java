/*
 * Checks the bottom tabs for a returning user: each tab index opens the screen found at that index
 * in the screens array. The badges on tabs 1 and 2 follow the server's counts, and they are
 * fetched again when the activity resumes.
 */
package jp.co.norratro.furari.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.Fragment;
import jp.co.norratro.furari.fragment.benefits.BenefitsListFragment;
import jp.co.norratro.furari.fragment.home.TopFragment;
import jp.co.norratro.furari.fragment.mypage.MyPageFragment;
import jp.co.norratro.furari.fragment.notification.NotificationListFragment;
import jp.co.norratro.furari.fragment.point.FurariPointFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends StartHarness {

    @Test
    public void tabsOpenTheirScreensAndBadgesFollowTheCounts() throws Exception {
        atTop(TARO);
        idle(1000);
        Store.User taro = server.store.usersByUuid.get(TARO);
        assertNull(badge(1));
        assertEquals(String.valueOf(15), badge(2));

        Class<?>[] screens = {TopFragment.class, BenefitsListFragment.class, NotificationListFragment.class,
                FurariPointFragment.class, MyPageFragment.class};
        // Top is already showing at the start, so its tab, 0, is visited last, after another
        // screen has replaced it.
        for (int i : new int[] {1, 2, 3, 4, 0}) {
            tab(i).performClick();
            @SuppressWarnings("unchecked") Class<? extends Fragment> screen = (Class<? extends Fragment>) screens[i];
            await("tab " + i, () -> shownFragment(screen));
            loaded();
        }

        // Back from the background the counts are fetched again: one benefit, all notices read.
        controller.pause();
        // Holds the store's monitor while both changes are made, so any code that synchronises on
        // the store sees them together.
        synchronized (server.store) {
            server.store.grantBenefit(taro, "1", "11", 0);
            server.store.notifications.forEach(n -> taro.readNotifications.add(n.get("id").getAsString()));
        }
        controller.resume();
        // With one benefit granted, tab 1's badge must read 1; with every notice read, tab 2's
        // badge must be gone.
        idleUntil("badges refreshed", () -> "1".equals(badge(1)) && badge(2) == null);
    }
}
