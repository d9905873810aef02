/*
 * Checks the Progress page: for each show, episodes watched out of aired, the progress bar and the
 * next episode, plus a refresh with nothing to fetch. History is recorded first and My Shows is
 * refreshed until both shows appear. Then the Progress page is refreshed and its rows are found by
 * title.
 */
package com.pelvolor.apps.mediaguide.episodes;

import static org.junit.Assert.*;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ProgressShowsFragmentTest {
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

    private static View row(RecyclerView list, String title) {
        // Measuring and laying out at 6000 px high binds rows as children; only bound children are
        // searched, and if none matches the helper fails with an AssertionError.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.calTvRatingRowTitle);
            if (name != null && name.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String watched(RecyclerView list, String title) {
        try {
            return ((TextView) row(list, title).findViewById(R.id.progress_shows_watched)).getText().toString();
        } catch (AssertionError notYet) {
            return null;
        }
    }

    /** Next episode, completed of aired and the bar per show; a fully watched show has nothing next. */
    @Test
    public void pullToRefreshShowsEachShowsProgress() {
        Context context = RuntimeEnvironment.getApplication();
        TvTestSupport.watch(context, 1005, 1, 4);     // 4 of 10 aired
        // Six episodes in each of two seasons make 12 watched of 12 aired.
        TvTestSupport.watch(context, 1006, 1, 6);     // 12 aired over two seasons
        TvTestSupport.watch(context, 1006, 2, 6);
        MainActivity main = TvTestSupport.openMain();
        MyShowsFragment myShows = TvTestSupport.page(main, MyShowsFragment.class);
        myShows.onRefresh();
        // Progress is refreshed only after My Shows holds both shows.
        TestEnv.idleUntil(() -> MyShowsFragmentTest.titles(myShows.adapter.getAdapterData()).size() == 2);

        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        ProgressShowsFragment progress = TvTestSupport.page(main, ProgressShowsFragment.class);
        progress.onRefresh();
        RecyclerView list = (RecyclerView) progress.getView().findViewById(R.id.progress_list);
        // Both counts are joined into one string, so a null for a row not yet present just keeps
        // the wait going.
        TvTestSupport.expect("4 / 10 12 / 12", () -> watched(list, "Paper Detectives") + " " + watched(list, "Wild Frontier Diaries"));

        View partly = row(list, "Paper Detectives");
        // Episodes 1 to 4 are watched, so the next one is S1 E5.
        assertEquals(main.getString(R.string.watch_next) + ": S1 E5 'Winter Letters'",
                ((TextView) partly.findViewById(R.id.tvProgressNextForYou)).getText().toString());
        // 4 of 10 watched gives 40 on the bar.
        assertEquals(40, ((ProgressBar) partly.findViewById(R.id.progressBar)).getProgress());

        View done = row(list, "Wild Frontier Diaries");
        assertEquals(main.getString(R.string.no_watch_next), ((TextView) done.findViewById(R.id.tvProgressNextForYou)).getText().toString());
    }

    /** With no watched show stored there is nothing to ask for, and the pull to refresh stops. */
    @Test
    public void pullToRefreshWithNoWatchedShowsStops() {
        MainActivity main = TvTestSupport.openMain();
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        ProgressShowsFragment progress = TvTestSupport.page(main, ProgressShowsFragment.class);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) progress.getView().findViewById(R.id.progress_pull_to_refresh);
        // The spinner is set on first so the wait proves onRefresh turned it off, even with no
        // shows to request.
        pull.setRefreshing(true);
        progress.onRefresh();
        TestEnv.idleUntil(() -> !pull.isRefreshing());
    }
}
