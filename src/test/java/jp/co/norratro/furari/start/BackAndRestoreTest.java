/*
 * Checks two lifecycle paths of the main activity for a returning user. Back on the only
 * back-stack entry moves the task to the background and does not finish the activity. Recreating
 * the activity restores the benefits screen with its layout, badge and session state, and it does
 * so without a new login.
 */
package jp.co.norratro.furari.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.fragment.benefits.BenefitsListFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackAndRestoreTest extends StartHarness {

    @Test
    public void backWithOneScreenSendsTheTaskBack() throws Exception {
        MainActivity activity = atTop(TARO);
        idle(1000);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void processRestoreRebuildsTheScreenFromTheBundle() throws Exception {
        atTop(TARO);
        tab(1).performClick();
        await("Benefits", () -> shownFragment(BenefitsListFragment.class));
        idle(1000);
        // This is the session count before recreation; an equal count afterwards shows that the
        // restore made no new login.
        int logins = server.store.sessions.size();

        controller.recreate();
        MainActivity restored = controller.get();
        await("Benefits restored", () -> shownFragment(BenefitsListFragment.class));
        idle(1000);
        assertEquals(View.VISIBLE, restored.findViewById(R.id.layout).getVisibility());
        assertEquals(View.GONE, restored.findViewById(R.id.splash).getVisibility());
        assertEquals("15", badge(2));
        assertEquals(logins, server.store.sessions.size());
    }
}
