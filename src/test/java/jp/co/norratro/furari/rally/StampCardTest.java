package jp.co.norratro.furari.rally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import java.util.ArrayList;
import java.util.List;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.customview.GroupBar;
import jp.co.norratro.furari.fragment.home.StampCardFragment;
import jp.co.norratro.furari.recyclerview.StampCardRecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StampCardTest extends AppHarness {

    /** The check-point names on the card with "*" after the stamped ones. */
    private static List<String> card(MainActivity activity) {
        StampCardRecyclerView list = activity.findViewById(R.id.stamp_card_list);
        // The list is laid out first so its children exist before they are read.
        laidOut(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row has two slots, each pairing a name view with its stamp view.
            for (int[] ids : new int[][] {{R.id.stamp_card_name, R.id.stamp_card_inprint_stamp},
                    {R.id.stamp_card_name2, R.id.stamp_card_inprint_stamp2}}) {
                View name = list.getChildAt(i).findViewById(ids[0]);
                // A slot counts only if its name view exists, is visible and has text, so an empty
                // half-row adds nothing.
                if (name != null && name.getVisibility() == View.VISIBLE && !texts(name).isEmpty()) {
                    boolean stamped = list.getChildAt(i).findViewById(ids[1]).getVisibility() == View.VISIBLE;
                    // For example, a row with 雷門 stamped and 浅草寺 not stamped adds "…雷門*" and
                    // "…浅草寺".
                    out.add(texts(name).get(0) + (stamped ? "*" : ""));
                }
            }
        }
        return out;
    }

    @Test
    public void stampCardShowsStampsFiltersByGroupAndSearchesNames() throws Exception {
        MainActivity activity = openLink("furari://rally/1");
        rallyDetail("浅草さんぽスタンプラリー").findViewById(R.id.rally_detail_button_stamp_card).performClick();
        // The whole rally lists five check points, and the first two are stamped.
        idleUntil("card", () -> shownFragment(StampCardFragment.class) != null && card(activity).size() == 5);
        assertTrue(card(activity).get(0).endsWith("雷門*"));
        assertTrue(card(activity).get(1).endsWith("浅草寺*"));
        assertFalse(card(activity).get(2).endsWith("*"));

        GroupBar groups = activity.findViewById(R.id.stamp_card_group_bar);
        // The first tab is the whole rally; the second lists only its group.
        assertEquals(0, groups.getSelectedTabPosition());
        assertEquals("すべて", String.valueOf(groups.getTabAt(0).getText()));
        groups.getTabAt(1).select();
        idleUntil("group 11", () -> card(activity).size() == 2);
        assertTrue(card(activity).get(1).endsWith("浅草寺*"));
        // The last tab is chosen by count, so this step does not depend on how many groups exist.
        groups.getTabAt(groups.getTabCount() - 1).select();
        idleUntil("group 12", () -> card(activity).size() == 3);
        assertTrue(card(activity).get(0).endsWith("隅田公園"));

        // A lone "(" would be an invalid regular expression, and the expected result here is an
        // empty card rather than a failure.
        search("(");
        idleUntil("nothing found", () -> card(activity).isEmpty());
        search("スカイツリー");
        idleUntil("found", () -> card(activity).size() == 1);
        assertTrue(card(activity).get(0).endsWith("東京スカイツリー展望"));
        // Clearing the search brings back the three entries of the selected group, so the group
        // filter survives a search.
        search("");
        idleUntil("restored", () -> card(activity).size() == 3);

        // Set up again, the bar keeps one listener: a selection reaches it once.
        int[] calls = {0};
        GroupBar.Listener count = (position, groupId) -> calls[0]++;
        List<GroupBar.GroupModel> list = List.of(new GroupBar.GroupModel("", "すべて"), new GroupBar.GroupModel("11", "本堂"));
        groups.setup(-1, "", list, count);
        groups.setup(-1, "", list, count);
        // The counter is reset after setup, so only the tab selection below is counted.
        calls[0] = 0;
        groups.getTabAt(1).select();
        assertEquals(1, calls[0]);
    }
}
