/*
 * Exercises the rally detail page. The first test adds banner fields to rally 1 in the server
 * store and checks the description texts and exactly one banner. It then opens a benefit and joins
 * through the privacy-policy dialog, ending with the stamp-card icon on the join button. The
 * second test marks rally 1 as needing SMS authentication and checks that consent alone does not
 * join; the next press opens the SMS page. The third test follows a master rally's button to a Top
 * list of its child rallies and joins child rally 4 with a single confirm. consentToThePolicy is
 * the shared step that presses join, ticks the checkbox and agrees.
 */
package jp.co.norratro.furari.rally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import java.util.List;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.customview.MasterRallyButton;
import jp.co.norratro.furari.dialog.BenefitDialog;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.PrivacyPolicyDialog;
import jp.co.norratro.furari.fragment.home.TopFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RallyDetailTest extends AppHarness {

    @Test
    public void detailBenefitsBannerAndJoiningThroughThePrivacyPolicy() throws Exception {
        MainActivity activity = openLink("furari://rally/1");
        // Removing the join makes the join button start the privacy-policy flow instead of opening
        // the stamp card.
        server.store.usersByUuid.get(TARO).joins.remove("1");
        // The store's JSON for rally 1 is edited in place after the link is opened. The page
        // awaited by rallyDetail shows these banner fields.
        JsonObject rally = server.store.rally("1");
        rally.addProperty("banner_image", "img/banner/1");
        rally.addProperty("banner_url", "http://127.0.0.1/web/banner.html");
        rally.addProperty("banner_position", "description_bottom");
        View view = rallyDetail("浅草さんぽスタンプラリー");

        List<String> shown = texts(view);
        assertTrue(shown.contains("浅草の名所を巡るスタンプラリーです。"));
        assertTrue(shown.contains("スタンプを5個集めると完走です"));
        assertTrue(shown.contains("雨天決行"));
        LinearLayout page = view.findViewById(R.id.rally_detail_layout);
        int banners = 0;
        // Banners are counted as direct ConstraintLayout children of the detail layout. Exactly
        // one means the banner was placed once, at the requested description_bottom spot.
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof ConstraintLayout) banners++;
        }
        assertEquals(1, banners);

        RecyclerView benefits = view.findViewById(R.id.rally_detail_list_benefits);
        // The 300 ms idle lets the benefits list lay out its rows before child 0 is clicked.
        // Without it getChildAt(0) could return null.
        idle(300);
        benefits.getChildAt(0).performClick();
        idleUntil("benefit dialog", () -> shownDialog(BenefitDialog.class) != null);
        assertTrue(texts(shownDialog(BenefitDialog.class).requireView()).contains("オリジナル缶バッジ"));
        shownDialog(BenefitDialog.class).dismiss();

        consentToThePolicy(view);
        idleUntil("joined", () -> shownDialog(ConfirmDialog.class) != null);
        // Both the consent and the join are checked on the server store, not only on the screen.
        assertTrue(server.store.usersByUuid.get(TARO).privacy.contains("1"));
        assertTrue(server.store.usersByUuid.get(TARO).joins.containsKey("1"));
        ImageView button = view.findViewById(R.id.rally_detail_button_stamp_card_image);
        // The Robolectric shadow reports which drawable resource the image was built from. The
        // stamp-card icon there shows the button switched to its joined state.
        assertEquals(R.drawable.ic_button_stampcard, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    /** The join button asks for the privacy policy; the user ticks it and agrees. */
    private void consentToThePolicy(View view) {
        view.findViewById(R.id.rally_detail_button_stamp_card).performClick();
        idleUntil("privacy policy", () -> shownDialog(PrivacyPolicyDialog.class) != null);
        View policy = shownDialog(PrivacyPolicyDialog.class).requireView();
        ((CheckBox) policy.findViewById(R.id.privacy_policy_check_box)).setChecked(true);
        policy.findViewById(R.id.privacy_policy_ok_button).performClick();
    }

    /** A rally that needs the SMS check as well: consenting to the policy doesn't join; the button then opens the SMS page. */
    @Test
    public void consentingToThePolicyOfAnSmsRallyLeavesTheSmsCheckBeforeJoining() throws Exception {
        MainActivity activity = openLink("furari://rally/1");
        server.store.usersByUuid.get(TARO).joins.remove("1");
        // The flag is a string "1" in the rally JSON, set before the detail page is shown.
        server.store.rally("1").addProperty("need_sms_auth", "1");
        View view = rallyDetail("浅草さんぽスタンプラリー");
        consentToThePolicy(view);
        idleUntil("consent posted", () -> server.store.usersByUuid.get(TARO).privacy.contains("1"));
        // The extra second gives a join request time to arrive, so the assertFalse that follows is
        // meaningful and not just early.
        idle(1000);
        assertFalse(server.store.usersByUuid.get(TARO).joins.containsKey("1"));

        view.findViewById(R.id.rally_detail_button_stamp_card).performClick();
        // peek waits without consuming the started intent. getNextStartedActivity on the next line
        // then takes it and checks that its data points at the SMS page.
        idleUntil("SMS page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("web/sms.html"));
    }

    @Test
    public void masterRallyListThenJoiningAChildWithConfirm() throws Exception {
        MainActivity activity = openLink("furari://rally/3");
        rallyDetail("東京まちめぐりマスターラリー");
        // first(...) searches the whole decor view for the first MasterRallyButton. The button
        // only becomes visible once the detail has loaded, hence the wait.
        MasterRallyButton master = first(activity.getWindow().getDecorView(), MasterRallyButton.class);
        idleUntil("master button", () -> master.getVisibility() == View.VISIBLE);
        master.performClick();
        idleUntil("master list", () -> shownFragment(TopFragment.class) != null
                && texts(activity.findViewById(R.id.top_list)).contains("上野ミニラリー"));
        // 谷中ポイントラリー is absent, which shows the list holds only the master's child rallies, not all
        // released rallies.
        assertFalse(texts(activity.findViewById(R.id.top_list)).contains("谷中ポイントラリー"));

        ((RecyclerView) activity.findViewById(R.id.top_list)).getChildAt(0).performClick();
        View view = rallyDetail("上野ミニラリー");
        view.findViewById(R.id.rally_detail_button_stamp_card).performClick();
        idleUntil("confirm", () -> shownDialog(ConfirmDialog.class) != null);
        shownDialog(ConfirmDialog.class).requireView().findViewById(R.id.confirm_button_approval).performClick();
        // The child's rally id is "4", so the join is checked under that key.
        idleUntil("joined", () -> server.store.usersByUuid.get(TARO).joins.containsKey("4"));
        idleUntil("stamp-card button", () -> shadowOf(((ImageView) view.findViewById(R.id.rally_detail_button_stamp_card_image))
                .getDrawable()).getCreatedFromResId() == R.drawable.ic_button_stampcard);
    }
}
