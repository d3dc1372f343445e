/*
 * Plays the last missing stamp of rally 1 for TARO and checks what follows. The stamp message
 * mentions a benefit, then the all-stamps message appears, then the enquete opens. The enquete
 * refuses a short answer and accepts a longer one, recording it on the server. After the stamp
 * dialog closes, the card shows 0 / 5 for its next round and badge 1 shows the user's benefit
 * count from the store. Each step waits for the previous dialog, so the order of messages is part
 * of what is checked.
 */
package jp.co.norratro.furari.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.FurariPointEnqueteDialog;
import jp.co.norratro.furari.dialog.ScaleDialog;
import jp.co.norratro.furari.fragment.home.StampCardFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Store;

/** The last stamp of rally 1: messages, the enquete, then the card and the benefit badge. */
@RunWith(RobolectricTestRunner.class)
public class AfterStampTest extends StampHarness {

    @Test
    public void lastStampShowsMessagesInOrderThenEnqueteThenNewCardAndBadge() throws Exception {
        // 101 is made the missing checkpoint, and stamps for 103, 104 and 105 are added in round
        // (loop) 1. Scanning 101 then completes the card.
        unstamp("101");
        for (String id : new String[] {"103", "104", "105"}) {
            Store.Stamp s = new Store.Stamp();
            s.rallyId = "1";
            s.checkpointId = id;
            s.loop = 1;
            server.store.usersByUuid.get(TARO).stamps.add(s);
        }
        grantCamera();
        openStampCard(35.711206, 139.796334);
        tapStampButton("雷門");
        readQr("FURARI-CP-101");
        // The stamp dialog for 雷門 stays open while the messages and the enquete appear over it.
        // Its reference is kept to close it at the end.
        idleUntil("stamp dialog", () -> shown(ScaleDialog.class, "雷門"));
        ScaleDialog scale = shownDialog(ScaleDialog.class);

        idleUntil("popup message", () -> shownMessage().contains("「雷門」のスタンプを獲得しました"));
        // The stamp message also names a benefit, 特典「…」, earned by this stamp.
        assertTrue(shownMessage().contains("特典「"));
        approve();
        idleUntil("reset message", () -> shownMessage().contains("全てのスタンプが揃いました"));
        approve();

        idleUntil("enquete", () -> shownDialog(FurariPointEnqueteDialog.class) != null);
        FurariPointEnqueteDialog enquete = shownDialog(FurariPointEnqueteDialog.class);
        EditText answer = enquete.requireView().findViewById(R.id.enquete_edit);
        answer.setText("とても楽しかった");
        enquete.requireView().findViewById(R.id.enquete_send_button).performClick();
        // After the short answer, the dialog stays added and the server records nothing, so the
        // answer was refused.
        idle(500);
        assertTrue(enquete.isAdded());
        assertFalse(server.store.usersByUuid.get(TARO).answeredEnquetes.contains("1"));
        answer.setText("とても楽しかったです。また浅草を歩きたいと思います。");
        enquete.requireView().findViewById(R.id.enquete_send_button).performClick();
        idleUntil("enquete sent", () -> server.store.usersByUuid.get(TARO).answeredEnquetes.contains("1"));

        // The pause lets the enquete finish closing before the stamp dialog underneath is closed.
        idle(1000);
        scale.requireView().findViewById(R.id.scale_button_close).performClick();
        idleUntil("card shown again", () -> shownFragment(StampCardFragment.class) != null);
        // A two-second pause lets the card reload its reset state and the badge before they are
        // read.
        idle(2000);
        StampCardFragment card = shownFragment(StampCardFragment.class);
        // The full card was reset for its second round.
        assertTrue(texts(card.requireView()).contains("0 / 5"));
        // badge(1) must equal the number of benefits the server store holds for TARO after this
        // stamp.
        long having = server.store.usersByUuid.get(TARO).benefits.size();
        assertEquals(String.valueOf(having), badge(1));
    }

    private String shownMessage() {
        ConfirmDialog d = shownDialog(ConfirmDialog.class);
        // No dialog or no view yields an empty string, so wait conditions keep polling instead of
        // throwing. Texts are joined with "|", so contains can match text in any one view.
        return d == null || d.getView() == null ? "" : String.join("|", texts(d.requireView()));
    }

    private void approve() {
        // Unlike the approve helpers in the other tests, this one does not wait. The caller must
        // already have seen the dialog.
        shownDialog(ConfirmDialog.class).requireView().findViewById(R.id.confirm_button_approval).performClick();
    }
}
