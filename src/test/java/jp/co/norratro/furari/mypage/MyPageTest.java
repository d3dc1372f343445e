/*
 * Robolectric tests that drive MainActivity from My page as TARO, using the AppHarness helpers to
 * wait for dialogs and fragments and to read the stub server's store. The first test checks the
 * page's texts, its ranking rows and its account status. It then opens and closes the ranking
 * dialog and enters a wrong and then a valid secret code, the valid one leading to rally 5's
 * detail. The second test picks the BRONZE icon and checks three things: that the server recorded
 * it, that the Bronze and Regular activity-alias components are switched, and that the app
 * restarts through the Bronze alias into the icon screen. Each test assigns the activity field
 * before secretCode runs, because the helper reads its views through that field.
 */
package jp.co.norratro.furari.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import java.util.List;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.customview.IconItem;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.RankingDialog;
import jp.co.norratro.furari.fragment.home.RallyDetailFragment;
import jp.co.norratro.furari.fragment.mypage.IconFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest extends AppHarness {

    private MainActivity activity;


    /**
     * Opens the code dialog, types the code and approves it, then returns once the answer dialog
     * is showing. The input and the answer are both ConfirmDialogs, so the helper waits for a
     * ConfirmDialog that is not the input instance; waiting for any ConfirmDialog would end at
     * once on the input dialog itself.
     */
    private void secretCode(String code) {
        activity.findViewById(R.id.my_page_code).performClick();
        idleUntil("code input", () -> shownDialog(ConfirmDialog.class) != null);
        ConfirmDialog input = shownDialog(ConfirmDialog.class);
        ((EditText) input.requireView().findViewById(R.id.confirm_text_edit)).setText(code);
        input.requireView().findViewById(R.id.confirm_button_approval).performClick();
        idleUntil("answer", () -> shownDialog(ConfirmDialog.class) != null && shownDialog(ConfirmDialog.class) != input);
    }

    @Test
    public void myPageShowsTheUserRankingAndAccountAndTheSecretCodeOpensItsRally() throws Exception {
        activity = atMyPage(TARO);
        List<String> shown = texts(activity.findViewById(R.id.container));
        assertTrue(shown.toString(), shown.contains("たろう"));
        // The ranking container must hold at least one row view.
        assertTrue(((LinearLayout) activity.findViewById(R.id.my_page_ranking)).getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_page_line).getVisibility());
        // The status line's text must equal the string resource text457 for this user.
        assertEquals(activity.getString(R.string.text457), ((android.widget.TextView) activity.findViewById(R.id.my_page_line_statu)).getText().toString());

        activity.findViewById(R.id.my_page_ranking_button).performClick();
        idleUntil("top 100", () -> shownDialog(RankingDialog.class) != null);
        // The dialog is dismissed and the test idles before the next dialog opens, so the code
        // dialog is found by itself.
        shownDialog(RankingDialog.class).dismiss();
        idle(200);

        secretCode("NOPE");
        // A wrong code gives an answer dialog with the error message, and approving that dialog
        // closes it before the valid code is tried.
        assertTrue(texts(shownDialog(ConfirmDialog.class).requireView()).contains("シークレットコードが正しくありません"));
        shownDialog(ConfirmDialog.class).requireView().findViewById(R.id.confirm_button_approval).performClick();
        idle(200);

        secretCode("HIMITSU2026");
        // The progress bar is already hidden when the valid code's answer dialog shows, so the
        // lookup has finished by then.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        shownDialog(ConfirmDialog.class).requireView().findViewById(R.id.confirm_button_approval).performClick();
        idleUntil("rally 5", () -> shownFragment(RallyDetailFragment.class) != null);
        // The handle's rally id is "5", so in the stub data the valid code maps to rally 5.
        assertEquals("5", RallyDetailFragment.Companion.getRallyDetailHandle().getRallyId());
    }

    @Test
    public void choosingTheEnabledTierTellsTheServerSwitchesTheAliasAndRestartsIntoMyPage() throws Exception {
        activity = atMyPage(TARO);
        activity.findViewById(R.id.my_page_icon).performClick();
        idleUntil("icon screen", () -> shownFragment(IconFragment.class) != null);
        LinearLayout box = activity.findViewById(R.id.icon_box);
        IconItem bronze = null;
        // Every child of the icon box is scanned and the last IconItem titled BRONZE is kept; if
        // there is none, bronze stays null and the click below fails with a NullPointerException.
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof IconItem && "BRONZE".equals(((IconItem) box.getChildAt(i)).getTitle().toString())) {
                bronze = (IconItem) box.getChildAt(i);
            }
        }
        bronze.performClick();
        activity.findViewById(R.id.icon_button).performClick();
        idleUntil("confirm", () -> shownDialog(ConfirmDialog.class) != null);
        // By the time the confirm dialog appears, the store already holds icon value "4" for TARO,
        // so the server is told before the user approves.
        assertEquals("4", server.store.usersByUuid.get(TARO).appIcon);
        shownDialog(ConfirmDialog.class).requireView().findViewById(R.id.confirm_button_approval).performClick();
        // A one-element array lets the polling lambda keep the started intent, since a lambda may
        // only capture effectively final locals.
        Intent[] restart = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the loop keeps the first
        // non-null one.
        idleUntil("restart", () -> (restart[0] = shadowOf(app).getNextStartedActivity()) != null);

        // Choosing the icon enables the Bronze alias and disables the Regular one, and the restart
        // intent targets the Bronze alias.
        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, "jp.co.norratro.furari.Icon.Bronze")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, "jp.co.norratro.furari.Icon.Regular")));
        assertEquals("jp.co.norratro.furari.Icon.Bronze", restart[0].getComponent().getClassName());

        // The old activity is paused, stopped and destroyed through the controller before the
        // restart intent is launched, as a real restart would do.
        controller.pause().stop().destroy();
        activity = launch(restart[0]);
        // The relaunched app must bring the icon screen back over My page.
        idleUntil("icon screen over My page", () -> shownFragment(IconFragment.class) != null);
    }
}
