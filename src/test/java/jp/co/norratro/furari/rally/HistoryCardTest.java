/*
 * Tests a rally opened from Top's history tab. Its stamp-card button, and the card button of its
 * map after an activity recreate, both open the history card. The card must show the same four
 * texts each time. history lays out the card's list before reading texts, and check fixes the
 * expected order: title, a stamp row, a round header, and a stamp row.
 */
package jp.co.norratro.furari.rally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import java.util.List;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.fragment.home.HistoryCardFragment;
import jp.co.norratro.furari.fragment.home.RallyDetailFragment;
import jp.co.norratro.furari.map.MapFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryCardTest extends AppHarness {

    /**
     * The list is laid out first so that its rows exist when texts reads the view.
     */
    private List<String> history() {
        View view = shownFragment(HistoryCardFragment.class).requireView();
        laidOut(view.findViewById(R.id.list));
        return texts(view);
    }

    /** Launches as たろう and opens rally 1 from Top's history tab. */
    private View historyRally() throws Exception {
        MainActivity activity = atTop(TARO);
        idle(1500);
        ((TabLayout) activity.findViewById(R.id.top_tab_layout)).getTabAt(2).select();
        idleUntil("history tab", () -> texts(activity.findViewById(R.id.top_list)).contains("浅草さんぽスタンプラリー"));
        ((RecyclerView) activity.findViewById(R.id.top_list)).getChildAt(0).performClick();
        idleUntil("rally 1", () -> shownFragment(RallyDetailFragment.class) != null
                && texts(shownFragment(RallyDetailFragment.class).requireView()).contains("浅草さんぽスタンプラリー"));
        idle(500);
        return shownFragment(RallyDetailFragment.class).requireView();
    }

    @Test
    public void historyTabRallyShowsItsPastStampsAndComesBackAfterRecreate() throws Exception {
        // A rally opened from the history tab offers its past card on the stamp-card button.
        historyRally().findViewById(R.id.rally_detail_button_stamp_card).performClick();
        // The wait needs more than one text because the card's title can appear before its rows.
        idleUntil("history card", () -> shownFragment(HistoryCardFragment.class) != null && history().size() > 1);
        check(history());

        // After recreation the card fetches the rally and its history again from the saved rally id.
        controller.recreate();
        idleUntil("history card restored", () -> shownFragment(HistoryCardFragment.class) != null && history().size() > 1);
        check(history());
    }

    @Test
    public void mapOfAHistoryRallyComesBackWithoutASelectionAndItsCardButtonOpensTheHistory() throws Exception {
        historyRally().findViewById(R.id.rally_detail_button_checkpoint).performClick();
        idleUntil("map", () -> shownFragment(MapFragment.class) != null);
        idle(500);
        // The map fragment is recreated with the activity, and its bottom sheet must come back
        // hidden.
        controller.recreate();
        idleUntil("map restored", () -> shownFragment(MapFragment.class) != null);
        idle(500);
        MainActivity activity = controller.get();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(activity.findViewById(R.id.map_bottom_sheet)).getState());
        // The restored map keeps no join flag, so its card button goes back to the rally detail, which
        // (still a history view) opens the history card.
        activity.findViewById(R.id.map_card_button).performClick();
        idleUntil("history card", () -> shownFragment(HistoryCardFragment.class) != null && history().size() > 1);
        check(history());
    }

    /**
     * Expects exactly four texts: the rally title, a row ending in 雷門, the round header "1周目", and
     * a row ending in 浅草寺, in that order.
     */
    private static void check(List<String> shown) {
        assertEquals(4, shown.size());
        assertEquals("浅草さんぽスタンプラリー", shown.get(0));
        assertTrue(shown.get(1).endsWith("\n雷門"));
        assertEquals("1周目", shown.get(2));
        assertTrue(shown.get(3).endsWith("\n浅草寺"));
    }
}
