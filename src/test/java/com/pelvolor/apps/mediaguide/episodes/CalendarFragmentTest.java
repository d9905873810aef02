/*
 * Checks the calendar page for a signed-in user with one show in their history. setUp fixes the
 * order of work: store the history, open the main screen, refresh My Shows until a show appears,
 * then switch pages and wait for calendar rows. One test walks the rows for episode order, day
 * headers and scroll position. The other removes the auth token and checks that both
 * pull-to-refresh spinners stop.
 */
package com.pelvolor.apps.mediaguide.episodes;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelvolor.apps.mediaguide.HeaderItem;
import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.model.AuthToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {
    private TestEnv env;
    private MainActivity main;
    private CalendarFragment calendar;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        env.signIn("demo");
        TvTestSupport.watch(RuntimeEnvironment.getApplication(), 1007, 1, 12);   // Circuit Breakers: season 2 began 3 days ago
        main = TvTestSupport.openMain();
        MyShowsFragment myShows = TvTestSupport.page(main, MyShowsFragment.class);
        myShows.onRefresh();
        // The calendar is only looked at after this sync has produced a show, so its rows come
        // from the refreshed data.
        TestEnv.idleUntil(() -> !MyShowsFragmentTest.titles(myShows.adapter.getAdapterData()).isEmpty());
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(2);
        calendar = TvTestSupport.page(main, CalendarFragment.class);
        // Four episodes each under a header make at least eight rows, so more than four only
        // proves the data has begun to arrive.
        TestEnv.idleUntil(() -> calendar.myAdapter.getItemCount() > 4);
    }

    @After
    public void tearDown() {
        TvTestSupport.closeMain();
        env.stop();
    }

    @Test
    public void myEpisodesFromAWeekBackUnderDayHeadersScrolledToToday() {
        List<?> rows = calendar.myAdapter.getAdapterData();
        List<String> episodes = new ArrayList<>();
        int firstUpcoming = -1;
        // above holds the last episode or header row seen, and rows of other types leave it
        // unchanged. Example: for rows [header 0, episode 1, header 2, episode 3], firstUpcoming
        // becomes 2 when the second episode is reached.
        Object above = null;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof EpisodeInfo) {
                episodes.add(((EpisodeInfo) rows.get(i)).getEpisodeName());
                assertTrue(above instanceof HeaderItem);   // each of these airs on its own day
                if (episodes.size() == 2) {
                    firstUpcoming = rows.indexOf(above);
                }
            }
            if (rows.get(i) instanceof EpisodeInfo || rows.get(i) instanceof HeaderItem) {
                above = rows.get(i);
            }
        }
        // S2E1 three days back, then one a week up to the 30 days asked for
        assertEquals(List.of("The Crooked Echo", "The Iron Choir", "The Paper Mirror", "Winter Mirror"), episodes);

        RecyclerView list = (RecyclerView) calendar.getView().findViewById(R.id.shows_calendar);
        // The list must open one row above the second episode's header, so with that header at
        // index 2 the first visible position is 1.
        assertEquals(firstUpcoming - 1, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void pullToRefreshSpinnersStopWhenTheirSyncCannotRun() {
        Realm realm = Realm.getDefaultInstance();
        // Removing every AuthToken leaves both syncs without a token, and the write must sit
        // inside a transaction.
        realm.beginTransaction();
        realm.delete(AuthToken.class);
        realm.commitTransaction();
        realm.close();

        SwipeRefreshLayout calendarPull = (SwipeRefreshLayout) calendar.getView().findViewById(R.id.calendar_pull_to_refresh);
        // The spinner is set on first, so the wait below proves that onRefresh turned it off.
        calendarPull.setRefreshing(true);
        calendar.onRefresh();
        TestEnv.idleUntil(() -> !calendarPull.isRefreshing());

        MyShowsFragment myShows = TvTestSupport.page(main, MyShowsFragment.class);
        SwipeRefreshLayout myShowsPull = (SwipeRefreshLayout) myShows.getView().findViewById(R.id.my_shows_swipe_refresh);
        myShowsPull.setRefreshing(true);
        myShows.onRefresh();
        // This is checked with no idling, so the My Shows refresh must stop its spinner during the
        // onRefresh call itself.
        assertFalse(myShowsPull.isRefreshing());
    }
}
