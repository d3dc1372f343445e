package jp.co.norratro.furari.benefits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonParser;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.CameraDialog;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.RaffleGifDialog;
import jp.co.norratro.furari.dialog.SelectCheckPointDialog;
import jp.co.norratro.furari.fragment.benefits.BenefitsDetailFragment;
import jp.co.norratro.furari.fragment.benefits.BenefitsListFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class BenefitDetailTest extends BenefitsHarness {

    private Store.UserBenefit benefit;

    /** たろう holds the benefit (of rally 1); the list tab is tapped, then its row. */
    private View detail(String rallyBenefitId, String title) throws Exception {
        Store.User taro = user(TARO);
        benefit = server.store.grantBenefit(taro, "1", rallyBenefitId, 1);
        startAtTab(1);
        idleUntil("benefit list", () -> shownFragment(BenefitsListFragment.class) != null);
        RecyclerView list = shownFragment(BenefitsListFragment.class).requireView().findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(title) && list.getChildAdapterPosition(row) > 0) {
                row.performClick();
                break;
            }
        }
        idleUntil("detail", () -> shownFragment(BenefitsDetailFragment.class) != null);
        idle(300);
        return shownFragment(BenefitsDetailFragment.class).requireView();
    }

    /** A catalog entry added to rally 1 for this test only. */
    private void addBenefit(String json) {
        server.store.rally("1").getAsJsonArray("benefits").add(JsonParser.parseString(json));
    }

    private void tapButton() {
        shownFragment(BenefitsDetailFragment.class).requireView().findViewById(R.id.benefits_detail_buttom).performClick();
        idle(300);
    }

    @Test
    public void useAtAChosenCheckPointMarksItUsedAndUpdatesTheBadge() throws Exception {
        detail("11", "オリジナル缶バッジ");
        assertEquals("1", badge(1));
        tapButton();
        idleUntil("check-points", () -> shownDialog(SelectCheckPointDialog.class) != null);
        RecyclerView cps = shownDialog(SelectCheckPointDialog.class).requireView().findViewById(R.id.select_checkpoint_list);
        tap(row(cps, "2. 浅草寺"));
        ConfirmDialog confirm = confirm();
        assertTrue(body(confirm).contains("浅草寺"));
        approve(confirm);
        idleUntil("used", () -> !benefit.usedDate.isEmpty());
        assertEquals("浅草寺", benefit.usedCheckpoint);
        ConfirmDialog popup = confirm();
        assertTrue(body(popup).contains("を利用しました"));
        approve(popup);
        idle(1000);
        View view = shownFragment(BenefitsDetailFragment.class).requireView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.benefits_detail_used_stamp).getVisibility());
        assertNull(badge(1));
        // The used benefit's button is disabled (button type "2").
        tapButton();
        assertNull(shownDialog(ConfirmDialog.class));
    }

    @Test
    public void useIsGuardedWhileDeveloperOptionsAreOn() throws Exception {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        addBenefit("{\"rally_benefit_id\": \"91\", \"title\": \"直接利用の特典\", \"button_type\": \"1\", \"button_message\": \"使用する\","
                + " \"checkpoint_use_flag\": \"0\", \"using_qr_flag\": \"0\"}");
        detail("91", "直接利用の特典");
        tapButton();
        assertTrue(body(confirm()).contains(app.getString(R.string.text272)));
        approve(confirm());
        idle(500);
        assertTrue(benefit.usedDate.isEmpty());
        // With the options off, the same tap asks for confirmation and uses it directly.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        tapButton();
        approve(confirm());
        idleUntil("used", () -> !benefit.usedDate.isEmpty());
        assertEquals("", benefit.usedCheckpoint);
    }

    @Test
    public void useByQrReadsTheCodeAndTheServerChecksIt() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        detail("13", "完走記念品");
        // A code of another rally's check-point: the server's message, nothing used.
        scan("FURARI-CP-201");
        ConfirmDialog error = confirm();
        assertTrue(body(error).contains("この特典には使えないQRコードです"));
        approve(error);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(benefit.usedDate.isEmpty());
        scan("FURARI-CP-102");
        ConfirmDialog confirm = confirm();
        assertTrue(body(confirm).contains("浅草寺"));
        approve(confirm);
        idleUntil("used", () -> !benefit.usedDate.isEmpty());
        assertEquals("浅草寺", benefit.usedCheckpoint);
    }

    /** Taps the button and lets the reader decode the code (Robolectric has no camera frames). */
    private void scan(String code) throws Exception {
        tapButton();
        readQr(code);
    }

    @Test
    public void raffleWinsAndLosesThroughTheAnimation() throws Exception {
        addBenefit("{\"rally_benefit_id\": \"92\", \"title\": \"はずれ抽選\", \"button_type\": \"9\", \"button_message\": \"抽選する\","
                + " \"raffle\": {\"winning_rate\": \"0\", \"winning_format\": \"1\", \"prize_hidden_flag\": \"1\", \"prizes\": []}}");
        detail("92", "はずれ抽選");
        tapButton();
        approve(confirm());
        idleUntil("animation", () -> shownDialog(RaffleGifDialog.class) != null);
        idle(500);
        android.widget.ImageView gif = shownDialog(RaffleGifDialog.class).requireView().findViewById(R.id.raffle_gif);
        // Robolectric never shows the dialog's window, so the GIF is told it is visible and plays.
        gif.getDrawable().setVisible(true, true);
        ((android.graphics.drawable.Animatable) gif.getDrawable()).start();
        idleUntil("result", () -> shownDialog(RaffleGifDialog.class).getChildFragmentManager().getFragments().size() > 0);
        assertEquals("3", benefit.raffleFlag);
        ConfirmDialog result = (ConfirmDialog) shownDialog(RaffleGifDialog.class).getChildFragmentManager().getFragments().get(0);
        assertTrue(body(result).contains("はずれ"));
        approve(result);
        idle(1000);
        View view = shownFragment(BenefitsDetailFragment.class).requireView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.benefits_detail_raffle_name_layout).getVisibility());
    }

    @Test
    public void raffleWithAChoiceDrawsForTheChosenPrize() throws Exception {
        server.store.rallyBenefit("12").getAsJsonObject("raffle").addProperty("winning_format", "0");
        View view = detail("12", "浅草グルメ抽選会");
        Spinner spinner = view.findViewById(R.id.benefits_detail_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Untouched, the spinner's first prize is the choice.
        tapButton();
        ConfirmDialog confirm = confirm();
        assertTrue(body(confirm).contains("人形焼セット"));
        confirm.dismiss();
        idle(200);
        spinner.setSelection(1);
        tapButton();
        confirm = confirm();
        assertTrue(body(confirm).contains("雷おこし"));
        approve(confirm);
        idleUntil("won", () -> "1".equals(benefit.raffleFlag));
        assertEquals("雷おこし", benefit.prizeName);
    }

    @Test
    public void photoFrameOpensTheCamera() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        addBenefit("{\"rally_benefit_id\": \"93\", \"title\": \"記念フォトフレーム\", \"button_type\": \"8\", \"button_message\": \"撮影する\","
                + " \"photoframe_image\": \"img/frame/93\"}");
        detail("93", "記念フォトフレーム");
        tapButton();
        idleUntil("camera", () -> shownDialog(CameraDialog.class) != null);
    }

    @Test
    public void webFormOpensTheFormAndTheDetailIsFetchedAgainOnReturn() throws Exception {
        String form = app.getString(R.string.url_lead) + "web/present_form.html";
        addBenefit("{\"rally_benefit_id\": \"94\", \"title\": \"応募フォーム特典\", \"button_type\": \"6\", \"button_message\": \"応募する\","
                + " \"form_url\": \"" + form + "\"}");
        detail("94", "応募フォーム特典");
        tapButton();
        idle(1500);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(form, browser.getDataString());
        // The form is sent in the browser; back in the app the detail shows the benefit used.
        benefit.usedDate = Store.date(new java.util.Date());
        controller.pause().resume();
        idle(1000);
        View view = shownFragment(BenefitsDetailFragment.class).requireView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.benefits_detail_used_stamp).getVisibility());
    }
}
