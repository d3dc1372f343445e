/*
 * Tests the Top screen. The first test walks the unread popup through two notices and closes it.
 * It then checks that the three tabs show released, participated and interested rallies, and that
 * a search narrows and an empty search restores the released list. The second test checks that a
 * rally link opens that rally's detail straight from Top. list() gives the texts of whatever the
 * shared top_list shows for the current tab or search.
 */
package jp.co.norratro.furari.rally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import java.util.List;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.NotificationDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopTest extends AppHarness {

    private List<String> list(MainActivity activity) {
        return texts(activity.findViewById(R.id.top_list));
    }

    @Test
    public void tabsSearchAndUnreadPopup() throws Exception {
        MainActivity activity = atTop(TARO);
        // The unread popup shows the first popup notice and pages to the next one.
        idleUntil("popup", () -> shownDialog(NotificationDialog.class) != null);
        View popup = shownDialog(NotificationDialog.class).requireView();
        assertEquals("ふらりへようこそ", ((TextView) popup.findViewById(R.id.notification_popup_title)).getText().toString());
        // The popup pages in place: the same view's title changes to the second notice and no new
        // dialog is opened.
        popup.findViewById(R.id.notification_popup_next_button).performClick();
        idleUntil("next notice", () -> ((TextView) popup.findViewById(R.id.notification_popup_title)).getText().toString()
                .equals("浅草さんぽスタンプラリー開催中"));
        popup.findViewById(R.id.notification_popup_close_button).performClick();
        idleUntil("popup closed", () -> shownDialog(NotificationDialog.class) == null);

        idleUntil("released list", () -> list(activity).contains("谷中ポイントラリー"));
        assertTrue(list(activity).contains("浅草さんぽスタンプラリー"));

        TabLayout tabs = activity.findViewById(R.id.top_tab_layout);
        tabs.getTabAt(1).select();
        // The participated tab is told apart from the released one by rally 2 being missing, since
        // TARO has joined rally 1 only among these two.
        idleUntil("participated list", () -> !list(activity).contains("谷中ポイントラリー"));
        assertTrue(list(activity).contains("浅草さんぽスタンプラリー"));

        tabs.getTabAt(2).select();
        idleUntil("interested list", () -> list(activity).contains("浅草さんぽスタンプラリー"));
        assertFalse(list(activity).contains("谷中ポイントラリー"));

        tabs.getTabAt(0).select();
        // The search below runs on the released tab, so it is selected again and waited on first.
        idleUntil("released list again", () -> list(activity).contains("谷中ポイントラリー"));
        // The search runs on name + area + period: only rally 2's period starts in June.
        search("2026/06");
        idleUntil("narrowed", () -> !list(activity).contains("浅草さんぽスタンプラリー"));
        assertTrue(list(activity).contains("谷中ポイントラリー"));
        // An empty query clears the filter.
        search("");
        idleUntil("restored", () -> list(activity).contains("浅草さんぽスタンプラリー"));
    }

    @Test
    public void furariLinkOpensThatRally() throws Exception {
        // Top opens the linked rally as soon as its list is set up.
        openLink("furari://rally/2");
        rallyDetail("谷中ポイントラリー");
    }
}
