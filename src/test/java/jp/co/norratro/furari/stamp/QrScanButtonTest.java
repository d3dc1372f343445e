/*
 * Tests the QR button in the header on Top's participated tab and on a rally detail page. It scans
 * an unknown code and gets the server's not-a-QR-code message. It then stamps checkpoint 103,
 * which opens the card, and checks that the benefit badge matches the server's unused benefit
 * count. Going back returns to the rally's detail, where the same button stamps checkpoint 105.
 * Stamps are checked through stamped(), not only through the dialogs.
 */
package jp.co.norratro.furari.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.ScaleDialog;
import jp.co.norratro.furari.fragment.home.RallyDetailFragment;
import jp.co.norratro.furari.fragment.home.StampCardFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The header's QR button on Top and on the rally detail. */
@RunWith(RobolectricTestRunner.class)
public class QrScanButtonTest extends StampHarness {

    @Test
    public void headerQrStampsFromTopAndRallyDetailAndUpdatesTheBenefitBadge() throws Exception {
        grantCamera();
        openParticipated(35.7127, 139.8014);
        assertEquals(View.VISIBLE, qrButton().getVisibility());
        qrButton().performClick();
        readQr("FURARI-NOPE");
        // The rejection comes back as a message from the server shown in a ConfirmDialog, which
        // must be approved before the next scan.
        idleUntil("server message", () -> shown(ConfirmDialog.class, "ふらりのQRコードではありません"));
        shownDialog(ConfirmDialog.class).requireView().findViewById(R.id.confirm_button_approval).performClick();

        qrButton().performClick();
        readQr("FURARI-CP-103");
        idleUntil("stamp dialog", () -> shown(ScaleDialog.class, "隅田公園"));
        assertTrue(stamped("103"));
        closeStampDialog();
        idleUntil("card opened", () -> shownFragment(StampCardFragment.class) != null);
        // The third stamp earns a benefit: the 特典 badge shows the server's count.
        String having = String.valueOf(server.store.unusedBenefitCount(server.store.usersByUuid.get(TARO)));
        // The count is checked to be nonzero first, so the badge wait proves a benefit was
        // actually earned.
        assertNotEquals("0", having);
        idleUntil("benefit badge", () -> having.equals(badge(1)));

        // The card from Top stands on the rally's detail: back shows it.
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        idleUntil("rally detail", () -> shownFragment(RallyDetailFragment.class) != null
                && qrButton().getVisibility() == View.VISIBLE);
        // The pause lets the detail page settle before its QR button is pressed again.
        idle(500);
        qrButton().performClick();
        readQr("FURARI-CP-105");
        idleUntil("stamp dialog", () -> shown(ScaleDialog.class, "東京スカイツリー展望"));
        assertTrue(stamped("105"));
    }
}
