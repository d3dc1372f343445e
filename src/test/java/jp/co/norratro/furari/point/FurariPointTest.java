/*
 * Tests the points tab (tab 3) through BenefitsHarness. The tests cover a benefit won through the
 * slot dialog, the history and gift lists with their web links, the LINE prompt for a user without
 * it, points from an enquete answer, copying and sharing the friend code, and the balance shown
 * with no open benefits. Each test sets stub-store data before calling points, so the screen is
 * built from that data.
 */
package jp.co.norratro.furari.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.benefits.BenefitsHarness;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.FurariPointBenefitDialog;
import jp.co.norratro.furari.dialog.FurariPointEnqueteDialog;
import jp.co.norratro.furari.dialog.FurariPointFriendDialog;
import jp.co.norratro.furari.dialog.RankingDialog;
import jp.co.norratro.furari.dialog.ScaleDialog;
import jp.co.norratro.furari.dialog.SlotDialog;
import jp.co.norratro.furari.fragment.point.FurariPointFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.FurariServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class FurariPointTest extends BenefitsHarness {

    /**
     * A live store record: point totals are read from it after the screens act.
     */
    private Store.User taro;

    /**
     * Starts at tab 3, waits for the points fragment, idles 300 ms and returns its view.
     */
    private View points() {
        startAtTab(3);
        idleUntil("points", () -> shownFragment(FurariPointFragment.class) != null);
        idle(300);
        return shownFragment(FurariPointFragment.class).requireView();
    }

    /**
     * Uses a fixed 1500 ms idle instead of polling, so the next step finds the dialog or data
     * already in place.
     */
    private void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(1500);
    }

    @Test
    public void pointBenefitIsDrawnThroughTheSlotAndListedAsWon() throws Exception {
        taro = user(TARO);
        View view = points();
        // TARO starts with 150 points.
        assertTrue(texts(view).toString(), String.valueOf(((TextView) view.findViewById(R.id.furari_point)).getText()).contains("150"));
        click(view, R.id.furari_point_benefit_button);
        FurariPointBenefitDialog benefit = shownDialog(FurariPointBenefitDialog.class);
        assertTrue(texts(benefit.requireView()).contains("ふらり特製手ぬぐい"));
        click(benefit.requireView(), R.id.furari_point_benefit_use);
        idleUntil("slot", () -> shownDialog(SlotDialog.class) != null);
        // Using the benefit leaves 50 points, so 150 − 50 = 100 points are taken before the slot
        // runs.
        assertEquals(50, taro.points);
        ImageView slot = shownDialog(SlotDialog.class).requireView().findViewById(R.id.slot);
        // The drawable becomes Animatable only once the GIF is loaded, so it can be started.
        idleUntil("slot image", () -> slot.getDrawable() instanceof Animatable);
        // Robolectric never shows the dialog's window, so the GIF is told it is visible and plays.
        slot.getDrawable().setVisible(true, true);
        ((Animatable) slot.getDrawable()).start();
        idleUntil("result", () -> shownDialog(ConfirmDialog.class) != null);
        approve(shownDialog(ConfirmDialog.class));
        // After a fixed wait, the fragment's view is looked up again instead of reusing the
        // earlier reference.
        idle(3000);
        view = shownFragment(FurariPointFragment.class).requireView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.furari_point_benefit_get_layout).getVisibility());
        assertTrue(texts(view.findViewById(R.id.furari_point_benefit_get)).toString(),
                texts(view.findViewById(R.id.furari_point_benefit_get)).contains("ふらり特製手ぬぐい"));
        assertTrue(((TextView) view.findViewById(R.id.furari_point)).getText().toString().contains("50"));
    }

    @Test
    public void historyAndGiftListsOpenTheirDialogs() throws Exception {
        taro = user(TARO);
        // Four rounds each add 10 points and a gift with ids 900 to 903, and one more gift, 904,
        // follows, so the gift list holds five entries.
        for (int i = 0; i < 4; i++) {
            server.store.addPoints(taro, 10, "チェックイン " + i);
            taro.pointGifts.add(FurariServer.obj("users_benefit_id", "90" + i, "title", "当選品 " + i,
                    "form_url", app.getString(R.string.url_lead) + "web/present_form.html", "validity_period", ""));
        }
        taro.pointGifts.add(FurariServer.obj("users_benefit_id", "904", "title", "当選品 4",
                "form_url", app.getString(R.string.url_lead) + "web/present_form.html", "validity_period", ""));
        View view = points();
        click(view, R.id.furari_point_history_button);
        RankingDialog history = shownDialog(RankingDialog.class);
        RecyclerView list = history.requireView().findViewById(R.id.ranking_list);
        // The history list must contain the initial-points entry.
        row(list, "初期ポイント");
        history.dismiss();
        idle(300);
        click(view, R.id.furari_point_gift_button);
        RecyclerView gifts = shownDialog(RankingDialog.class).requireView().findViewById(R.id.ranking_list);
        // Tapping the last gift opens its form_url, which appears as the data of the next started
        // activity.
        tap(row(gifts, "当選品 4"));
        idle(1500);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getString(R.string.url_lead) + "web/present_form.html", browser.getDataString());
        click(view, R.id.furari_point_explanation_button);
        assertEquals(app.getString(R.string.url_lead) + "web/point_howto.html", shadowOf(activity).getNextStartedActivity().getDataString());
        click(view, R.id.furari_point_terms_button);
        assertEquals(app.getString(R.string.url_lead) + "web/point_terms.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pointBenefitWithoutLineAsksForLineFirst() throws Exception {
        // A second user, looked up by UUID, who has no LINE link.
        Store.User hanako = user("FEDCBA9876543210FEDCBA9876543210");
        server.store.addPoints(hanako, 200, "テスト");
        View view = points();
        click(view, R.id.furari_point_benefit_button);
        click(shownDialog(FurariPointBenefitDialog.class).requireView(), R.id.furari_point_benefit_use);
        assertTrue(body(confirm()).contains("LINE連携するとポイント特典に応募できます"));
        // 240 is the expected balance after the attempt, including the 200 added here, and the
        // slot dialog is never reached.
        assertEquals(240, hanako.points);
    }

    @Test
    public void enqueteAnswerGivesPoints() throws Exception {
        // The enquete type of rally 1 is changed in the store before the user is loaded and the
        // screen opened.
        server.store.rally("1").getAsJsonObject("enquete").addProperty("enquete_type", "0");
        taro = user(TARO);
        View view = points();
        // tap reports whether the enquete item handled the click.
        assertTrue(tap(view.findViewById(R.id.furari_point_enquete)));
        idle(500);
        FurariPointEnqueteDialog enquete = shownDialog(FurariPointEnqueteDialog.class);
        ((EditText) enquete.requireView().findViewById(R.id.enquete_edit)).setText("とても楽しいスタンプラリーでした。また参加したいです。");
        click(enquete.requireView(), R.id.enquete_send_button);
        idleUntil("point popup", () -> shownDialog(ScaleDialog.class) != null);
        // Sending the answer raises TARO from 150 to 200 points.
        assertEquals(200, taro.points);
        click(shownDialog(ScaleDialog.class).requireView(), R.id.scale_button_close_furari_point);
        view = shownFragment(FurariPointFragment.class).requireView();
        // After the answer, the enquete block is hidden and the balance shows 200.
        assertEquals(View.GONE, view.findViewById(R.id.furari_point_enquete_layout).getVisibility());
        assertTrue(((TextView) view.findViewById(R.id.furari_point)).getText().toString().contains("200"));
    }

    @Test
    public void friendCodeIsCopiedAndShared() throws Exception {
        taro = user(TARO);
        View view = points();
        click(view, R.id.furari_point_friend_button);
        View friend = shownDialog(FurariPointFriendDialog.class).requireView();
        assertTrue(texts(friend).contains("FRIEND01"));
        friend.findViewById(R.id.friend_copy_button).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The copied text must start with the code; more text may follow.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("FRIEND01"));
        friend.findViewById(R.id.friend_share_button).performClick();
        idle(300);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent sits inside the chooser under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("FRIEND01"));
    }

    @Test
    public void pointsWithoutOpenBenefitsStillShowTheBalance() throws Exception {
        // Clearing the point benefits before the screen loads hides the open-benefit block, but
        // the 150 balance is still shown.
        server.store.pointBenefits.clear();
        taro = user(TARO);
        View view = points();
        assertEquals(View.GONE, view.findViewById(R.id.furari_point_benefit_open).getVisibility());
        assertTrue(((TextView) view.findViewById(R.id.furari_point)).getText().toString().contains("150"));
    }
}
