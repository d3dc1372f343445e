/*
 * Covers check-in by GPS location at checkpoint 102. Cancelling the question stamps nothing, even
 * if a fix at the checkpoint arrives afterwards. Approving while the device reports a place far
 * away shows a distance error, and approving at the checkpoint opens the stamp dialog and records
 * the stamp. The helpers tap the button, wait for the question and, in checkInAt, report the
 * location only after approval.
 */
package jp.co.norratro.furari.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.ScaleDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpsStampTest extends StampHarness {

    @Test
    public void gpsStampsAtTheCheckpointAfterTheQuestionAndFarAwayShowsTheLocationError() throws Exception {
        unstamp("102");
        // The card is opened far from 浅草寺, so the first check-in attempts start out of range.
        openStampCard(35.6812, 139.7671);
        // The question: "キャンセル" closes it and nothing is stamped, "OK" goes on.
        View question = question("浅草寺");
        assertEquals("OK", texts(question.findViewById(R.id.confirm_button_approval)).get(0));
        question.findViewById(R.id.confirm_button_refusal).performClick();
        idle(300);
        // A fix at the checkpoint arrives only after the question was cancelled. The following
        // assert shows that it does not stamp.
        locatedAt(35.714765, 139.796655);
        idleUntil("closed", () -> shownDialog(ConfirmDialog.class) == null);
        assertFalse(stamped("102"));
        checkInAt("浅草寺", 35.6812, 139.7671);
        idleUntil("location error", () -> shownDialog(ConfirmDialog.class) != null
                && texts(shownDialog(ConfirmDialog.class).requireView()).stream().anyMatch(t -> t.contains("離れています")));
        assertFalse(stamped("102"));
        shownDialog(ConfirmDialog.class).requireView().findViewById(R.id.confirm_button_approval).performClick();

        checkInAt("浅草寺", 35.714765, 139.796655);
        idleUntil("stamp dialog", () -> shownDialog(ScaleDialog.class) != null);
        assertTrue(stamped("102"));
    }

    /** Taps the check-in and waits for its question. */
    private View question(String name) {
        // Only waits for some ConfirmDialog to be shown, without checking its texts.
        tapStampButton(name);
        idleUntil("check-in question", () -> shownDialog(ConfirmDialog.class) != null);
        return shownDialog(ConfirmDialog.class).requireView();
    }

    /** Taps the check-in, confirms it, and lets the device's location report the place. */
    private void checkInAt(String name, double lat, double lng) {
        // The location is reported after OK and a 300 ms pause, so the fix arrives while the app
        // is waiting for a location.
        question(name).findViewById(R.id.confirm_button_approval).performClick();
        idle(300);
        locatedAt(lat, lng);
    }
}
