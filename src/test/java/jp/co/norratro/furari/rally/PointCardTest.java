/*
 * Covers point-card rallies, whose card shows a point total and numbered frames instead of stamp
 * slots. The first test joins rally 2 through two confirm dialogs and checks the rows, the benefit
 * markers on frames 1 and 3, and the benefit dialog. It then stamps checkpoint 201 by QR and
 * checks both the card and the server store: 10 more points and a stamp row. After an activity
 * recreate it checks that the card comes back with the same data. The second test reads a QR code
 * of rally 1 from rally 2's card, reached from Top's participated tab, and lands on rally 1's
 * detail without stamping. approve() supplies the confirm-dialog step both tests rely on.
 */
package jp.co.norratro.furari.rally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.material.tabs.TabLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.BenefitDialog;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.ScaleDialog;
import jp.co.norratro.furari.fragment.home.PointCardFragment;
import jp.co.norratro.furari.fragment.home.RallyDetailFragment;
import jp.co.norratro.furari.fragment.home.TopFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class PointCardTest extends AppHarness {

    /** The texts of the card's rows, laid out in full. */
    private static List<String> card(MainActivity activity) {
        // Row 0 is the header with the point total and the get-stamp button. Rows 1 onward are the
        // numbered frames.
        return laidOut(activity.findViewById(R.id.point_card_list));
    }

    @Test
    public void joinedPointCardShowsBenefitsQrStampRaisesPointsAndComesBackAfterRecreate() throws Exception {
        returningUser(TARO);
        locatedAt(35.7276, 139.7661);
        // The camera permission is granted up front so the QR reading started from the card's get
        // button can proceed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = launch(launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("furari://rally/2")));
        rallyDetail("谷中ポイントラリー");
        idle(500);
        // Joining (confirm, then the result dialog) opens the rally's card: a point card, as card_type is "1".
        shownFragment(RallyDetailFragment.class).requireView().findViewById(R.id.rally_detail_button_stamp_card).performClick();
        // The first approve accepts the join question. The wait on the server store then makes
        // sure the join was recorded before the second dialog, the result, is approved.
        approve();
        idleUntil("joined", () -> server.store.usersByUuid.get(TARO).joins.containsKey("2"));
        approve();
        idleUntil("point card", () -> shownFragment(PointCardFragment.class) != null && !card(activity).isEmpty());
        // The six frames show their numbers because no stamps are held yet. The total reads 0pt.
        assertEquals(List.of("0pt", "スタンプを獲得する", "1", "2", "3", "4", "5", "6"), card(activity));
        // The benefits stand on the frames of their need_point (1 and 3).
        ViewGroup list = activity.findViewById(R.id.point_card_list);
        List<Integer> benefits = new ArrayList<>();
        // The loop starts at 1 to skip the header row, so each index equals the frame number it
        // holds. That is why need_point values 1 and 3 come out as indices 1 and 3.
        for (int i = 1; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.point_card_button_benefits2).getVisibility() == View.VISIBLE) benefits.add(i);
        }
        assertEquals(List.of(1, 3), benefits);
        list.getChildAt(3).findViewById(R.id.point_card_button_benefits2).performClick();
        idleUntil("benefit", () -> shownDialog(BenefitDialog.class) != null);
        assertTrue(texts(shownDialog(BenefitDialog.class).requireView()).contains("デジタルクーポン"));
        shownDialog(BenefitDialog.class).dismiss();

        // The server's points are read before stamping, so the +10 check below does not depend on
        // the starting balance.
        int points = server.store.usersByUuid.get(TARO).points;
        list.getChildAt(0).findViewById(R.id.stamp_card_get_button).performClick();
        readQr("FURARI-CP-201");
        idleUntil("stamp dialog", () -> shownDialog(ScaleDialog.class) != null);
        ScaleDialog scale = shownDialog(ScaleDialog.class);
        assertTrue(texts(scale.requireView()).contains("谷中銀座商店街"));
        approve();
        scale.requireView().findViewById(R.id.scale_button_close).performClick();
        // The card is reloaded after the stamp dialog closes, and its header then reads 1pt.
        idleUntil("card reloaded", () -> card(activity).contains("1pt"));
        // Formatted with the device's default locale and the current day, matching the row text
        // "M/d name" that replaces frame 3's number.
        String day = new SimpleDateFormat("M/d").format(new Date());
        assertEquals(day + " 谷中銀座商店街", card(activity).get(3));
        assertEquals(points + 10, server.store.usersByUuid.get(TARO).points);
        assertTrue(server.store.usersByUuid.get(TARO).stamps.stream().anyMatch(s -> s.checkpointId.equals("201")));

        // After recreation the card fetches its list again from the saved rally id and endpoint.
        controller.recreate();
        idleUntil("card restored", () -> shownFragment(PointCardFragment.class) != null && card(controller.get()).contains("1pt"));
        assertEquals(day + " 谷中銀座商店街", card(controller.get()).get(3));
    }

    @Test
    public void qrOfAnotherRallyOnTheCardFromTopLeadsToThatRallysDetail() throws Exception {
        returningUser(TARO);
        // The join is written into the store before launch, so rally 2 shows up on Top's
        // participated tab without going through the join flow.
        server.store.usersByUuid.get(TARO).joins.put("2", new Store.Join());
        locatedAt(35.7276, 139.7661);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = launch();
        idleUntil("Top shown", () -> shownFragment(TopFragment.class) != null);
        // A fixed pause after Top appears, before the participated tab is selected.
        idle(1500);
        ((TabLayout) activity.findViewById(R.id.top_tab_layout)).getTabAt(1).select();
        idleUntil("participated list", () -> laidOut(activity.findViewById(R.id.top_list)).contains("谷中ポイントラリー"));
        ViewGroup rows = activity.findViewById(R.id.top_list);
        // The stamp-card button is clicked on each row whose texts include rally 2's name.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("谷中ポイントラリー")) {
                rows.getChildAt(i).findViewById(R.id.participated_button_stamp_card).performClick();
            }
        }
        idleUntil("point card", () -> shownFragment(PointCardFragment.class) != null && card(activity).contains("0pt"));
        ((ViewGroup) activity.findViewById(R.id.point_card_list)).getChildAt(0).findViewById(R.id.stamp_card_get_button).performClick();
        // FURARI-CP-103 belongs to rally 1, not to the rally 2 card that is open. The app answers
        // with a message naming rally 1 instead of stamping.
        readQr("FURARI-CP-103");
        idleUntil("message", () -> shownDialog(ConfirmDialog.class) != null);
        assertTrue(texts(shownDialog(ConfirmDialog.class).requireView()).contains("このQRコードは「浅草さんぽスタンプラリー」のチェックポイントです"));
        approve();
        // The card stands on rally 2's detail, which now shows the rally of the code.
        idleUntil("rally 1", () -> shownFragment(RallyDetailFragment.class) != null
                && texts(shownFragment(RallyDetailFragment.class).requireView()).contains("浅草さんぽスタンプラリー"));
        assertTrue(server.store.usersByUuid.get(TARO).stamps.stream().noneMatch(s -> s.checkpointId.equals("103")));
    }

    /**
     * Waits for a ConfirmDialog and presses its approval button. The 300 ms idles on both sides of
     * the click give the dialog time to settle before the click and to close after it.
     */
    private void approve() {
        idleUntil("message", () -> shownDialog(ConfirmDialog.class) != null);
        idle(300);
        shownDialog(ConfirmDialog.class).requireView().findViewById(R.id.confirm_button_approval).performClick();
        idle(300);
    }
}
