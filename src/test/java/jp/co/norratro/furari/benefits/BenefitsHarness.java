package jp.co.norratro.furari.benefits;

import android.view.View;
import android.view.ViewGroup;
import java.util.Arrays;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.fragment.home.TopFragment;
import stubs.server.Store;

/** Launch as たろう (welcome pop-ups already seen) and tap a tab of the bottom navigation. */
public abstract class BenefitsHarness extends AppHarness {

    protected MainActivity activity;

    protected Store.User user(String uuid) throws Exception {
        returningUser(uuid);
        Store.User u = server.store.usersByUuid.get(uuid);
        u.poppedNotifications.addAll(Arrays.asList("1001", "1002"));
        return u;
    }

    protected void startAtTab(int tab) {
        locatedAt(35.7148, 139.7967);
        activity = launch();
        idleUntil("Top shown", () -> shownFragment(TopFragment.class) != null);
        idle(500);
        tab(tab).performClick();
        idle(300);
    }

    /** Taps the first view under root (itself included) that has a click listener. */
    protected static boolean tap(View root) {
        if (root.hasOnClickListeners()) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The child of the list whose texts contain the text. */
    protected static View row(ViewGroup list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    protected ConfirmDialog confirm() {
        idleUntil("confirm dialog", () -> shownDialog(ConfirmDialog.class) != null);
        return shownDialog(ConfirmDialog.class);
    }

    protected static String body(ConfirmDialog d) {
        return String.join("|", texts(d.requireView()));
    }

    protected void approve(ConfirmDialog d) {
        d.requireView().findViewById(R.id.confirm_button_approval).performClick();
        idle(200);
    }
}
