package jp.co.norratro.furari.mynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.TermsMyNumberCardDialog;
import jp.co.norratro.furari.fragment.benefits.BenefitsDetailFragment;
import jp.co.norratro.furari.fragment.benefits.BenefitsListFragment;
import jp.co.norratro.furari.fragment.benefits.MyNumberCardFragment;
import jp.co.norratro.furari.fragment.home.TopFragment;
import jp.co.pelvaza.en.ap.card.exception.ENinshoCardExceptionType;
import jp.co.pelvaza.es.error.EshishoSdkExceptionType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import stubs.server.Store;

/** The My-Number-card benefit (rally 2, benefit 21) from the benefits tab, with the card on the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyNumberCard.class)
public class MyNumberCardBenefitTest extends AppHarness {

    private Store.UserBenefit benefit;
    private MainActivity activity;

    @Test
    public void cardCheckUsesTheBenefit() throws Exception {
        MyNumberCardFragment card = touchPrompt(MyNumberCard.PIN, true);
        touch(MyNumberCard.tagIntent());
        idleUntil("success screen", () -> texts(card.requireView()).contains(app.getString(R.string.text250)));
        assertTrue(server.store.pgLogs.contains(server.store.usersByUuid.get(TARO).pgSpm));
        assertTrue(!benefit.usedDate.isEmpty());

        card.requireView().findViewById(R.id.my_number_cancle_button).performClick();
        idleUntil("detail shown as used", () -> shownFragment(BenefitsDetailFragment.class) != null
                && shownFragment(BenefitsDetailFragment.class).requireView().findViewById(R.id.benefits_detail_used_stamp).getVisibility() == View.VISIBLE);
    }

    @Test
    public void nfcOffOffersTheNfcSettings() throws Exception {
        touchPrompt(MyNumberCard.PIN, false);
        ConfirmDialog d = dialog(app.getString(R.string.text242));
        d.requireView().findViewById(R.id.confirm_button_approval).performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** After the refusal the prompt stays, and the card touched next is read. */
    @Test
    public void aTagThatIsNotNfcBIsRefusedThenTheCardIsRead() throws Exception {
        MyNumberCardFragment card = touchPrompt(MyNumberCard.PIN, true);
        touch(MyNumberCard.tagIntent(1, 3));
        dialog(app.getString(R.string.text255)).requireView().findViewById(R.id.confirm_button_approval).performClick();
        assertTrue(benefit.usedDate.isEmpty());
        touch(MyNumberCard.tagIntent());
        idleUntil("success screen", () -> texts(card.requireView()).contains(app.getString(R.string.text250)));
        assertTrue(!benefit.usedDate.isEmpty());
    }

    @Test
    public void aWrongPinShowsTheTriesLeft() throws Exception {
        touchPrompt("9999", true);
        touch(MyNumberCard.tagIntent());
        ENinshoCardExceptionType t = ENinshoCardExceptionType.CARD_JPKIUSER_PWINCORRECT2;
        dialog("[" + t.getStatusCode() + "/" + t.getErrorCode() + "]");
        assertTrue(benefit.usedDate.isEmpty());
    }

    /** The es server's 202087 (this user's card is already registered for the measure) comes back as AES10003. */
    @Test
    public void anEsServerErrorCodeIsShown() throws Exception {
        MyNumberCardFragment card = touchPrompt(MyNumberCard.PIN, true);
        touch(MyNumberCard.tagIntent());
        idleUntil("success screen", () -> texts(card.requireView()).contains(app.getString(R.string.text250)));
        benefit.usedDate = "";
        card.requireView().findViewById(R.id.my_number_cancle_button).performClick();
        idleUntil("detail", () -> shownFragment(BenefitsDetailFragment.class) != null);
        idle(500);
        MyNumberCardFragment again = prompt(MyNumberCard.PIN);
        touch(MyNumberCard.tagIntent());
        EshishoSdkExceptionType t = EshishoSdkExceptionType.AES10003;
        dialog("[" + t.getAgentStatus() + "/" + t.getErrorCode() + "]");
        assertTrue(again.isAdded());
    }

    /** TARO gets benefit 21; from the start through the benefits tab, the detail and its button to the touch prompt. */
    private MyNumberCardFragment touchPrompt(String pin, boolean nfcOn) throws Exception {
        MyNumberCard.insert();
        returningUser(TARO);
        locatedAt(35.7275, 139.7662);
        Store.User taro = server.store.usersByUuid.get(TARO);
        taro.joins.put("2", new Store.Join());
        benefit = server.store.grantBenefit(taro, "2", "21", 1);
        String title = server.store.rallyBenefit("21").get("title").getAsString();
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(nfcOn);
        activity = launch();
        idleUntil("Top shown", () -> shownFragment(TopFragment.class) != null);
        idle(1000);
        tab(1).performClick();
        idleUntil("benefit row", () -> shownFragment(BenefitsListFragment.class) != null && row(activity.getWindow().getDecorView(), title) != null);
        row(activity.getWindow().getDecorView(), title).performClick();
        idleUntil("benefit detail", () -> shownFragment(BenefitsDetailFragment.class) != null);
        return prompt(pin);
    }

    /** The benefit list's row that shows the title. */
    private static View row(View v, String title) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            ((RecyclerView) v).scrollToPosition(((RecyclerView) v).getAdapter().getItemCount() - 1);
        }
        if (v.getId() == R.id.benefits_layout && texts(v).contains(title)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = row(((ViewGroup) v).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    private MyNumberCardFragment prompt(String pin) {
        shownFragment(BenefitsDetailFragment.class).requireView().findViewById(R.id.benefits_detail_buttom).performClick();
        idleUntil("application screen", () -> shownFragment(MyNumberCardFragment.class) != null);
        MyNumberCardFragment card = shownFragment(MyNumberCardFragment.class);
        card.requireView().findViewById(R.id.my_number_agree_button).performClick();
        idleUntil("terms", () -> shownDialog(TermsMyNumberCardDialog.class) != null);
        shownDialog(TermsMyNumberCardDialog.class).requireView().findViewById(R.id.terms_my_number_card_ok_buton).performClick();
        idle(300);
        ((EditText) card.requireView().findViewById(R.id.my_number_edit)).setText(pin);
        card.requireView().findViewById(R.id.my_number_agree_button).performClick();
        idleUntil("touch prompt", () -> texts(card.requireView()).contains(app.getString(R.string.text249)));
        idle(1500);
        return card;
    }

    /** NFC's foreground dispatch: the activity pauses, gets the tag intent and resumes. */
    private void touch(Intent tag) {
        controller.pause();
        controller.newIntent(tag);
        controller.resume();
    }

    private ConfirmDialog dialog(String text) {
        idleUntil("dialog " + text, () -> shownDialog(ConfirmDialog.class) != null
                && String.join("\n", texts(shownDialog(ConfirmDialog.class).requireView())).contains(text));
        return shownDialog(ConfirmDialog.class);
    }
}
