/*
 * Robolectric test that earns stamps on three kinds of keyword screens: typed text, a radio
 * choice, and a spinner choice. openKeyword taps a check point's stamp button and waits for the
 * keyword screen. send taps the send button and then reports the device at the fixed point.
 * stampWith sends, waits for the ScaleDialog, checks the store, closes the dialog and waits for
 * the card again. A wrong typed answer must show the server's message and leave check point "103"
 * unstamped.
 */
package jp.co.norratro.furari.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.BottomSheetDialog;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.ScaleDialog;
import jp.co.norratro.furari.fragment.home.KeyWordFragment;
import jp.co.norratro.furari.fragment.home.StampCardFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeywordStampTest extends StampHarness {

    /**
     * The card is opened at this point, and the same point is reported after each send.
     */
    private static final double LAT = 35.7126, LNG = 139.8014;

    @Test
    public void textSelectAndRadioAnswersStampAndAWrongOneShowsTheServerMessage() throws Exception {
        openStampCard(LAT, LNG);
        KeyWordFragment text = openKeyword("隅田公園");
        ((EditText) text.requireView().findViewById(R.id.key_word_answer)).setText("ばら");
        send(text);
        idleUntil("wrong answer", () -> shown(ConfirmDialog.class, "キーワードが違います"));
        assertFalse(stamped("103"));
        // The dialog is dismissed before the answer is corrected and sent again.
        shownDialog(ConfirmDialog.class).requireView().findViewById(R.id.confirm_button_approval).performClick();
        ((EditText) text.requireView().findViewById(R.id.key_word_answer)).setText("さくら");
        stampWith(text, "103");

        KeyWordFragment radio = openKeyword("東京スカイツリー展望");
        RadioGroup group = radio.requireView().findViewById(R.id.key_word_radio);
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        stampWith(radio, "105");

        tapStampButton("吾妻橋");
        idleUntil("method choice", () -> shownDialog(BottomSheetDialog.class) != null);
        // 吾妻橋 offers a choice of stamping method first, and select_01 leads to the keyword screen.
        shownDialog(BottomSheetDialog.class).requireView().findViewById(R.id.confirm_bottom_select_01).performClick();
        idleUntil("keyword screen", () -> shownFragment(KeyWordFragment.class) != null);
        KeyWordFragment select = shownFragment(KeyWordFragment.class);
        idle(300);
        // Its view is built again, as when the screen comes back from the back stack: still one prompt.
        controller.get().getSupportFragmentManager().beginTransaction().detach(select).commitNow();
        controller.get().getSupportFragmentManager().beginTransaction().attach(select).commitNow();
        Spinner spinner = select.requireView().findViewById(R.id.key_word_spinner);
        spinner.setSelection(1);
        // If rebuilding had added the prompt a second time, position 1 would not be 赤.
        assertEquals("赤", spinner.getSelectedItem());
        idle(300);
        stampWith(select, "104");
    }

    private KeyWordFragment openKeyword(String name) {
        tapStampButton(name);
        idleUntil("keyword screen", () -> shownFragment(KeyWordFragment.class) != null);
        idle(300);
        return shownFragment(KeyWordFragment.class);
    }

    /** Taps the send button and lets the device's location report the place. */
    private void send(KeyWordFragment keyword) {
        keyword.requireView().findViewById(R.id.key_word_button).performClick();
        // The wait lets the screen handle the send before the location arrives.
        idle(300);
        locatedAt(LAT, LNG);
    }

    private void stampWith(KeyWordFragment keyword, String checkpointId) {
        send(keyword);
        // The ScaleDialog is looked up in the keyword fragment's child fragments rather than
        // through shownDialog.
        idleUntil("stamp dialog", () -> keyword.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ScaleDialog));
        assertTrue(stamped(checkpointId));
        closeStampDialog();
        // After the dialog closes, the stamp card must be shown again before the next check point
        // is opened.
        idleUntil("back on the card", () -> shownFragment(StampCardFragment.class) != null);
    }
}
