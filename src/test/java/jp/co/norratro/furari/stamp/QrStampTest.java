/*
 * Drives the QR stamp path for check-point 101 from start to end. Its stamp is first removed from
 * the fake server and the camera permission is granted. Each scan then goes through the
 * check-point detail's stamp button, and the server's stamp list is checked after each outcome. An
 * unknown code and another rally's code must both leave the stamp unset. Only the check-point's
 * own code opens the stamp dialog and records the stamp.
 */
package jp.co.norratro.furari.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.ScaleDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrStampTest extends StampHarness {

    @Test
    public void checkpointQrStampsAndUnknownCodeShowsServerMessageAndAnotherRallysCodeAsksToGoThere() throws Exception {
        // Clears any stamp the fixture gives for 101, so the last stamped check proves that this
        // run made it.
        unstamp("101");
        grantCamera();
        openStampCard(35.711206, 139.796334);
        tapStampButton("雷門");
        readQr("FURARI-NOPE");
        idleUntil("server message", () -> shown(ConfirmDialog.class, "ふらりのQRコードではありません"));
        shownDialog(ConfirmDialog.class).requireView().findViewById(R.id.confirm_button_approval).performClick();
        // Lets the dialog's dismissal settle before the server store is read.
        idle(500);
        assertTrue(!stamped("101"));

        // Another rally's check-point: going there is asked, "キャンセル" closes and stamps nothing.
        tapStampButton("雷門");
        readQr("FURARI-CP-201");
        idleUntil("rally question", () -> shown(ConfirmDialog.class, "キャンセル"));
        assertEquals("ラリーを見る", texts(shownDialog(ConfirmDialog.class).requireView().findViewById(R.id.confirm_button_approval)).get(0));
        shownDialog(ConfirmDialog.class).requireView().findViewById(R.id.confirm_button_refusal).performClick();
        idleUntil("closed", () -> shownDialog(ConfirmDialog.class) == null);
        assertTrue(!stamped("101"));

        tapStampButton("雷門");
        readQr("FURARI-CP-101");
        idleUntil("stamp dialog", () -> shown(ScaleDialog.class, "雷門"));
        assertTrue(stamped("101"));
    }
}
