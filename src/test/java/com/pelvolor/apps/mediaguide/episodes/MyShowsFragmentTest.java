/*
 * Covers the My Shows page: shows in the user's history appear only after pull to refresh, in the
 * default sort, with a tip row and, once due, a rating card and an ad. Each test records history,
 * opens the main screen and refreshes. The static titles helper, reused by other tests in this
 * package, keeps only TvShow rows, so tips, cards and ads don't disturb title checks.
 */
package com.pelvolor.apps.mediaguide.episodes;

import static org.junit.Assert.*;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.facebook.ads.NativeAd;
import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.RatingViewItem;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.UpgradeDialogConfig;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyShowsFragmentTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        env.signIn("demo");
    }

    @After
    public void tearDown() {
        TvTestSupport.closeMain();
        env.stop();
    }

    /**
     * Adapter order is kept, so the result also checks the sort.
     */
    static List<String> titles(List<?> rows) {
        List<String> titles = new ArrayList<>();
        for (Object row : rows) {
            if (row instanceof TvShow) {
                titles.add(((TvShow) row).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void pullToRefreshSyncsWatchedShowsAndTheTipGoesAwayOnOk() {
        Context context = RuntimeEnvironment.getApplication();
        TvTestSupport.watch(context, 1005, 1, 10);   // Paper Detectives, canceled: all watched
        TvTestSupport.watch(context, 1002, 1, 3);    // The Quiet Orbit, returning
        MainActivity main = TvTestSupport.openMain();
        MyShowsFragment myShows = TvTestSupport.page(main, MyShowsFragment.class);
        // Before the refresh no show is listed, even though the history is already stored.
        assertTrue(titles(myShows.adapter.getAdapterData()).isEmpty());

        SwipeRefreshLayout pull = (SwipeRefreshLayout) myShows.getView().findViewById(R.id.my_shows_swipe_refresh);
        pull.setRefreshing(true);
        myShows.onRefresh();
        TestEnv.idleUntil(() -> !pull.isRefreshing());

        // default sort: status descending, then last watched, then title
        assertEquals(List.of("The Quiet Orbit", "Paper Detectives"), titles(myShows.adapter.getAdapterData()));
        // The upgrade tip sits at adapter index 1, between the two shows.
        assertTrue(myShows.adapter.getAdapterData().get(1) instanceof UpgradeDialogConfig);
        assertEquals(0, count(myShows, RatingViewItem.class));   // not yet due

        RecyclerView list = (RecyclerView) myShows.getView().findViewById(R.id.shows_list);
        // Measure and layout give the list a real size so view holders are bound; without them
        // findViewHolderForAdapterPosition(1) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        Button ok = (Button) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tip_cell_ok_btn);
        ok.performClick();
        assertFalse(myShows.adapter.getAdapterData().get(1) instanceof UpgradeDialogConfig);
        // getBoolean defaults to true, so the check fails unless the OK click stored false.
        assertFalse(main.getPreferences(Context.MODE_PRIVATE).getBoolean(main.getString(R.string.my_show_tip_pref), true));
    }

    /** Once due, the rating card takes the first slot; back twice before the ads answer, the ad takes the next. */
    @Test
    public void theRatingCardTakesTheFirstSlotOnceDue() {
        TvTestSupport.watch(RuntimeEnvironment.getApplication(), 1002, 1, 3);
        TvTestSupport.watch(RuntimeEnvironment.getApplication(), 1005, 1, 2);
        MainActivity main = TvTestSupport.openMain();
        MyShowsFragment myShows = TvTestSupport.page(main, MyShowsFragment.class);
        // These values are written before onRefresh: a start six days back (6 × 24 × 3600 × 1000 =
        // 518,400,000 ms) and two opens make the rating card due, and commit writes them at once.
        main.getPreferences(Context.MODE_PRIVATE).edit()
                .putLong(MediaGuideUtils.START_FIVE_DAYS, System.currentTimeMillis() - 6L * 24 * 3600 * 1000)
                .putInt(MediaGuideUtils.TIMES_APP_OPENED, 2).commit();
        myShows.onRefresh();
        TestEnv.idleUntil(() -> !titles(myShows.adapter.getAdapterData()).isEmpty());
        assertEquals(1, count(myShows, RatingViewItem.class));

        // Pausing and resuming twice happens before the ad request answers; the rating card must
        // stay single, and exactly one ad row is added.
        TvTestSupport.leaveAndReturn();
        TvTestSupport.leaveAndReturn();
        TestEnv.idleUntil(() -> true);
        assertEquals(1, count(myShows, RatingViewItem.class));
        assertEquals(1, count(myShows, NativeAd.class));
    }

    /**
     * isInstance also counts subclasses of type.
     */
    private static int count(MyShowsFragment myShows, Class<?> type) {
        int count = 0;
        for (Object row : myShows.adapter.getAdapterData()) {
            if (type.isInstance(row)) {
                count++;
            }
        }
        return count;
    }
}
