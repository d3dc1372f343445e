package jp.co.norratro.furari.stamp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.customview.QrScanButton;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.ScaleDialog;
import jp.co.norratro.furari.fragment.home.CheckPointDetailFragment;
import jp.co.norratro.furari.fragment.home.StampCardFragment;
import jp.co.norratro.furari.fragment.home.TopFragment;

/** The way to rally 1's stamp card and its check-points as a user goes, and the camera's read of a QR code. */
abstract class StampHarness extends AppHarness {

    /** Launches as たろう at the given place and opens rally 1's stamp card from Top's participated tab. */
    protected StampCardFragment openStampCard(double lat, double lng) throws Exception {
        // The card is reached the way a user goes: Top, the participated tab, then the card
        // button.
        openParticipated(lat, lng);
        controller.get().findViewById(R.id.participated_button_stamp_card).performClick();
        // The fragment appears before its list is bound, so the wait also needs 雷門's row.
        idleUntil("stamp card shown", () -> shownFragment(StampCardFragment.class) != null
                && findText(shownFragment(StampCardFragment.class).getView(), "雷門") != null);
        return shownFragment(StampCardFragment.class);
    }

    /** Launches as たろう at the given place and shows Top's participated tab (rally 1). */
    protected void openParticipated(double lat, double lng) throws Exception {
        returningUser(TARO);
        locatedAt(lat, lng);
        launch();
        idleUntil("Top shown", () -> shownFragment(TopFragment.class) != null);
        // The wait lets Top finish loading before the tab is switched.
        idle(1500);
        com.google.android.material.tabs.TabLayout tabs = controller.get().findViewById(R.id.top_tab_layout);
        // Tab index 1 is the participated tab.
        tabs.getTabAt(1).select();
        idleUntil("participated list", () -> controller.get().findViewById(R.id.participated_button_stamp_card) != null);
    }

    /** The header's QR button. */
    protected View qrButton() {
        // Returns the first QR button found in the window, or null when none is attached.
        return first(controller.get().getWindow().getDecorView(), QrScanButton.class);
    }

    /** Opens the check-point's detail from the stamp card (unless it is shown) and taps its stamp button. */
    protected CheckPointDetailFragment tapStampButton(String checkpointName) {
        // The detail is opened only from the card. When it is already shown, as when the same
        // check-point is tapped again, the button is tapped there.
        if (shownFragment(CheckPointDetailFragment.class) == null) {
            clickText(shownFragment(StampCardFragment.class).getView(), checkpointName);
        }
        // The method button becomes visible only after the detail has loaded.
        idleUntil("check-point detail", () -> shownFragment(CheckPointDetailFragment.class) != null
                && shownFragment(CheckPointDetailFragment.class).getView().findViewById(R.id.checkpoint_detail_method_button)
                .getVisibility() == View.VISIBLE);
        idle(300);
        CheckPointDetailFragment detail = shownFragment(CheckPointDetailFragment.class);
        detail.getView().findViewById(R.id.checkpoint_detail_method_button).performClick();
        idle(300);
        return detail;
    }


    /**
     * Removes every stamp of the check-point, of any round.
     */
    protected void unstamp(String checkpointId) {
        server.store.usersByUuid.get(TARO).stamps.removeIf(s -> s.checkpointId.equals(checkpointId));
    }

    /**
     * True if any stamp of the check-point is held, of any round.
     */
    protected boolean stamped(String checkpointId) {
        return server.store.usersByUuid.get(TARO).stamps.stream().anyMatch(s -> s.checkpointId.equals(checkpointId));
    }

    /** Whether a dialog of the type is shown with the text among its texts. */
    protected boolean shown(Class<? extends androidx.fragment.app.DialogFragment> type, String text) {
        androidx.fragment.app.DialogFragment d = shownDialog(type);
        // Needs one text equal to the given one, not merely containing it.
        return d != null && d.getView() != null && texts(d.getView()).contains(text);
    }

    /** Confirms the stamp dialog's messages one by one, then taps its close button. */
    protected void closeStampDialog() {
        ScaleDialog scale = shownDialog(ScaleDialog.class);
        // At most five messages are approved. The loop stops at the first poll that finds no
        // confirm dialog.
        for (int i = 0; i < 5; i++) {
            idle(300);
            ConfirmDialog message = shownDialog(ConfirmDialog.class);
            if (message == null) {
                break;
            }
            message.requireView().findViewById(R.id.confirm_button_approval).performClick();
        }
        // The stamp dialog captured before the messages is closed even if some remain.
        scale.requireView().findViewById(R.id.scale_button_close).performClick();
        idle(300);
    }

    /**
     * The camera permission is granted before any QR read.
     */
    protected void grantCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    protected static TextView findText(View root, String text) {
        // Invisible views and everything under them never match.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the exact text or a numbered row. For example, "3. 雷門" matches "雷門".
        if (root instanceof TextView && (text.contentEquals(((TextView) root).getText())
                || ((TextView) root).getText().toString().endsWith(". " + text))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the nearest view holding the text that reacts to a tap. */
    protected static void clickText(View root, String text) {
        View v = findText(root, text);
        androidx.recyclerview.widget.RecyclerView list =
                first(root, androidx.recyclerview.widget.RecyclerView.class);
        // Rows off screen are not bound, so the list is scrolled once to its last item and
        // searched again.
        if (v == null && list != null) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idle(300);
            v = findText(root, text);
        }
        // Climbs to the nearest ancestor with a click listener, because a row's text view often
        // has none itself.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("nothing to tap at " + text);
        }
        v.performClick();
    }
}
