package jp.co.norratro.furari.benefits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.fragment.benefits.BenefitsDetailFragment;
import jp.co.norratro.furari.fragment.benefits.BenefitsListFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class BenefitsTest extends BenefitsHarness {

    private void start() {
        startAtTab(1);
        idleUntil("benefit list", () -> shownFragment(BenefitsListFragment.class) != null);
        idle(300);
    }

    private Store.UserBenefit grant(String rallyBenefitId) {
        Store.User taro = server.store.usersByUuid.get(TARO);
        return server.store.grantBenefit(taro, "1", rallyBenefitId, 1);
    }

    @Test
    public void listShowsBenefitsAndARowOpensItsDetail() throws Exception {
        user(TARO);
        grant("11");
        start();
        View root = shownFragment(BenefitsListFragment.class).requireView();
        assertTrue(texts(root).contains("オリジナル缶バッジ"));
        assertEquals(View.GONE, root.findViewById(R.id.emptiness_benefits_layout).getVisibility());
        RecyclerView list = root.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(1).performClick();
        idleUntil("detail", () -> shownFragment(BenefitsDetailFragment.class) != null);
        assertTrue(texts(shownFragment(BenefitsDetailFragment.class).requireView()).contains("スタンプ2個で缶バッジをプレゼント"));
    }

    @Test
    public void listOfAUserWithoutBenefitsShowsTheEmptyView() throws Exception {
        user("00000000000000000000000000000099");
        start();
        View root = shownFragment(BenefitsListFragment.class).requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.emptiness_benefits_layout).getVisibility());
    }
}
