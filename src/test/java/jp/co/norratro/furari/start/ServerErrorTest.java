/*
 * Forces error codes onto the benefit list request and checks how the app answers each one. An
 * expired session leads to a new login, after which the request goes through. Each listed code
 * shows its own text, 312 leads to My page, and 1 leads to the store and ends the activity.
 */
package jp.co.norratro.furari.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.fragment.benefits.BenefitsListFragment;
import jp.co.norratro.furari.fragment.mypage.MyPageFragment;
import jp.co.norratro.furari.fragment.others.OthersFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerErrorTest extends StartHarness {

    /**
     * This path is the key in forcedErrors, so the forced code applies to the benefit list
     * request.
     */
    private static final String LIST = "api/benefit/get_users_benefit_list2";

    private MainActivity start() throws Exception {
        MainActivity activity = atTop(TARO);
        idle(1000);
        return activity;
    }

    @Test
    public void expiredSessionLogsInAgainAndRepeatsTheRequest() throws Exception {
        start();
        // Remembers the current session key so that the session created by the new login can be
        // told apart from it.
        String old = server.store.sessions.keySet().iterator().next();
        server.expireSessions();
        tab(1).performClick();
        await("benefits after the new login", () -> shownFragment(BenefitsListFragment.class));
        assertTrue(server.store.sessions.entrySet().stream()
                .anyMatch(e -> !e.getKey().equals(old) && e.getValue().loggedIn && e.getValue().uuid.equals(TARO)));
    }

    @Test
    public void otherCodesShowTheirDialogs() throws Exception {
        MainActivity activity = start();
        // Each pair is a code and the body text expected for it. Codes 618, 614 and 999 show a
        // generic text with the code in it, and the others show a string resource.
        String[][] cases = {{"101", activity.getString(R.string.text106)}, {"102", activity.getString(R.string.text104)},
                {"103", activity.getString(R.string.text105)}, {"618", "エラー618"}, {"614", "エラー614"},
                {"636", activity.getString(R.string.text132)}, {"999", "エラー999"}};
        for (String[] c : cases) {
            server.forcedErrors.put(LIST, c[0]);
            tab(1).performClick();
            ConfirmDialog dialog = confirm();
            // The code is passed as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], text(dialog, R.id.confirm_text_body));
            approve(dialog);
        }

        // 312: the dialog's button opens My page with the mail flag set.
        server.forcedErrors.put(LIST, "312");
        tab(1).performClick();
        ConfirmDialog dialog = confirm();
        assertEquals(activity.getString(R.string.popup_02), text(dialog, R.id.confirm_text_body));
        approve(dialog);
        await("My page", () -> shownFragment(MyPageFragment.class));
        // The flag reads false once My page has opened, which shows that My page took the flag the
        // 312 button set.
        assertFalse("My page takes the mail flag", OthersFragment.Companion.getMailRegistrationFlag());

        // 1: the update prompt sends to the store and ends the activity.
        server.forcedErrors.put(LIST, "1");
        tab(1).performClick();
        dialog = confirm();
        assertEquals(activity.getString(R.string.text106), text(dialog, R.id.confirm_text_body));
        approve(dialog);
        // Approving the update prompt starts a Play Store intent for the app's package and
        // finishes the activity.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=jp.co.norratro.furari"));
        assertTrue(activity.isFinishing());
    }
}
