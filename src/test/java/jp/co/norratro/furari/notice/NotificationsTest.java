/*
 * Exercises the notification list as TARO. It opens the list from the popup, pages forward and to
 * the last page, switches tabs, and opens an item's detail, which marks the item read and lowers
 * the bottom-tab badge. It then follows the detail's button to rally 1, returns to the list and
 * reads everything from the bottom sheet. rowTitle and tap are the polling helpers the steps use.
 */
package jp.co.norratro.furari.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.customview.ReadButton;
import jp.co.norratro.furari.dialog.BottomSheetDialog;
import jp.co.norratro.furari.dialog.NotificationDialog;
import jp.co.norratro.furari.fragment.notification.NotificationDetailFragment;
import jp.co.norratro.furari.fragment.notification.NotificationListFragment;
import jp.co.norratro.furari.fragment.home.RallyDetailFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppHarness {

    private MainActivity activity;

    /**
     * Returns "" when the row is not laid out yet, so wait conditions can call it repeatedly
     * without a NullPointerException.
     */
    private String rowTitle(int i) {
        View row = ((RecyclerView) activity.findViewById(R.id.notification_list)).getChildAt(i);
        return row == null ? "" : ((TextView) row.findViewById(R.id.notification_title)).getText().toString();
    }

    private void tap(int id, String until, java.util.function.BooleanSupplier cond) {
        activity.findViewById(id).performClick();
        idleUntil(until, cond);
    }

    @Test
    public void bothTabsPageOpenTheDetailAndReadAllClearsTheBadge() throws Exception {
        activity = atTop(TARO);
        idleUntil("popup", () -> shownDialog(NotificationDialog.class) != null);
        shownDialog(NotificationDialog.class).requireView().findViewById(R.id.notification_popup_list_button).performClick();
        idleUntil("first page", () -> shownFragment(NotificationListFragment.class) != null
                && texts(activity.findViewById(R.id.container)).contains("週末の天気"));
        TextView count = activity.findViewById(R.id.notification_count);
        String firstPage = count.getText().toString();
        // The first page holds five items.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.notification_list)).getAdapter().getItemCount());
        tap(R.id.notification_right_button02, "second page", () -> rowTitle(0).equals("ふらりポイント交換のお知らせ"));
        tap(R.id.notification_right_button01, "last page", () -> rowTitle(0).equals("浅草さんぽスタンプラリー開催中"));
        // The page counter text must differ between the first and the last page.
        assertTrue(!firstPage.equals(count.getText().toString()));

        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.notification_tab_layout)).getTabAt(1).select();
        idleUntil("second tab", () -> rowTitle(0).equals("アンケート結果"));

        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.notification_tab_layout)).getTabAt(0).select();
        // Going back to the first tab shows its first page again, so the last page has to be
        // reached once more before opening its top row.
        idleUntil("first tab again, first page", () -> rowTitle(0).equals("週末の天気"));
        tap(R.id.notification_right_button01, "last page", () -> rowTitle(0).equals("浅草さんぽスタンプラリー開催中"));
        ((RecyclerView) activity.findViewById(R.id.notification_list)).getChildAt(0).performClick();
        idleUntil("detail", () -> shownFragment(NotificationDetailFragment.class) != null);
        List<String> shown = texts(activity.findViewById(R.id.container));
        assertTrue(shown.toString(), shown.contains("浅草の名所を巡りましょう。") && shown.contains("参加はこちら"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_notification_button_tel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_notification_button_url).getVisibility());
        // Opening the detail records item 1002 as read on the server.
        assertTrue(server.store.usersByUuid.get(TARO).readNotifications.contains("1002"));
        // The badge on tab 2 equals 15 minus the number read; for example, one read item gives
        // "14".
        assertEquals(String.valueOf(15 - server.store.usersByUuid.get(TARO).readNotifications.size()),
                badge(2));
        tap(R.id.detail_notification_button_detail, "rally 1", () -> shownFragment(RallyDetailFragment.class) != null);

        tab(2).performClick();
        idleUntil("list again", () -> shownFragment(NotificationListFragment.class) != null);
        idle(500);
        // The first ReadButton found anywhere in the window opens the read-all sheet.
        View read = first(activity.getWindow().getDecorView(), ReadButton.class);
        read.performClick();
        idleUntil("read-all sheet", () -> shownDialog(BottomSheetDialog.class) != null);
        shownDialog(BottomSheetDialog.class).requireView().findViewById(R.id.confirm_bottom_select_01).performClick();
        // badge returns null once the count is cleared, and by then all 15 items are read on the
        // server.
        idleUntil("badge cleared", () -> badge(2) == null);
        assertEquals(15, server.store.usersByUuid.get(TARO).readNotifications.size());
    }
}
