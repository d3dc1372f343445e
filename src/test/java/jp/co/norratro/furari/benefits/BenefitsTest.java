package jp.co.norratro.furari.benefits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.fragment.benefits.BenefitsDetailFragment;
import jp.co.norratro.furari.fragment.benefits.BenefitsListFragment;
import jp.co.norratro.furari.fragment.home.TopFragment;
import jp.co.norratro.furari.navigation.NavigationBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class BenefitsTest extends AppHarness {

    private MainActivity start(String uuid) throws Exception {
        returningUser(uuid);
        // The welcome pop-ups are already seen, so no dialog covers the bottom navigation.
        server.store.usersByUuid.get(uuid).poppedNotifications.addAll(java.util.Arrays.asList("1001", "1002"));
        locatedAt(35.7148, 139.7967);
        MainActivity activity = launch();
        idleUntil("Top shown", () -> shownFragment(TopFragment.class) != null);
        idle(500);
        NavigationBar bar = activity.findViewById(R.id.navigation_bar);
        bar.getChildAt(1).performClick();
        idleUntil("benefit list", () -> shownFragment(BenefitsListFragment.class) != null);
        idle(300);
        return activity;
    }

    private Store.UserBenefit grant(String rallyBenefitId) {
        Store.User taro = server.store.usersByUuid.get(TARO);
        return server.store.grantBenefit(taro, "1", rallyBenefitId, 1);
    }

    @Test
    public void listShowsBenefitsAndARowOpensItsDetail() throws Exception {
        grant("11");
        MainActivity activity = start(TARO);
        View root = shownFragment(BenefitsListFragment.class).requireView();
        System.out.println(texts(root));
        assertTrue(texts(root).contains("オリジナル缶バッジ"));
        assertEquals(View.GONE, root.findViewById(R.id.emptiness_benefits_layout).getVisibility());
        RecyclerView list = root.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(1).performClick();
        idleUntil("detail", () -> shownFragment(BenefitsDetailFragment.class) != null);
        System.out.println(texts(shownFragment(BenefitsDetailFragment.class).requireView()));
    }

    @Test
    public void listOfAUserWithoutBenefitsShowsTheEmptyView() throws Exception {
        start("00000000000000000000000000000099");
        View root = shownFragment(BenefitsListFragment.class).requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.emptiness_benefits_layout).getVisibility());
    }
}
