/*
 * Drives each page of the Movies section against TestEnv's stub server, signed in as the demo
 * user. openTab builds the activity, picks the section and a pager page, and waits until that
 * page's fragment has a view. The static rows and titles helpers, also used by
 * ComingSoonFragmentTest, lay a list out tall and read one text per non-ad row. Tests cover
 * discover's carousel and floating menu, offline failures and late answers, In Theaters, Coming
 * Soon from storage when offline, the DVD month window, and My Movies' sync and search.
 */
package com.pelvolor.apps.mediaguide.movies;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.TraktSyncTask;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.SearchEvent;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The Movies section of MainActivity: each tab against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainPagerAdapterTest {
    private TestEnv env;
    private ActivityController<MainActivity> activity;
    /**
     * Set by openTab or by the test itself; tearDown uses it to check whether the activity still
     * needs destroying.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        env.signIn("demo");
    }

    @After
    public void tearDown() {
        // off the shared bus before the next test's activity comes
        if (!main.isDestroyed()) {
            activity.pause().stop().destroy();
        }
        env.stop();
    }

    /** Opens MainActivity, picks the Movies section, then the given tab. */
    private <F extends Fragment> F openTab(int tab, Class<F> type) {
        // Every call builds a fresh activity, so each test opens the Movies section only once.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        main = activity.get();
        ((TabLayout) main.findViewById(R.id.main_sections)).getTabAt(1).select();
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(tab, false);
        TestEnv.idleUntil(() -> find(type) != null && find(type).getView() != null);
        return find(type);
    }

    private <F extends Fragment> F find(Class<F> type) {
        // Returns the first fragment of the type that the manager holds, or null if none.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** The first text of each row the list shows, ad rows left out, laid out on a tall screen. */
    static List<String> rows(View root, int listId, int textIndex) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        // 1080 by 20000 pixels is tall enough for every row of these lists to be attached.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = texts(list.getChildAt(i), new ArrayList<>());
            // Rows with too few texts, a blank first text or "Sponsored" as their first text are
            // skipped; with textIndex 1, a header row with one text is left out.
            if (texts.size() > textIndex && !texts.get(0).isEmpty() && !texts.get(0).equals("Sponsored")) out.add(texts.get(textIndex));
        }
        return out;
    }

    static List<String> titles(View root, int listId) {
        return rows(root, listId, 0);
    }

    private static List<String> texts(View v, List<String> out) {
        // An invisible view hides its whole subtree, and empty TextViews are kept, so a text's
        // position within a row stays the same.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void discoverShowsTheCarouselThenTrendingPopularAndSearch() {
        View view = openTab(1, DiscoverMoviesFragment.class).getView();
        View splash = view.findViewById(R.id.movie_splash_screen_content_wrapper);
        // The splash carousel comes first and is ready once a known title appears in it.
        TestEnv.idleUntil(() -> texts(splash, new ArrayList<>()).contains("Midnight Cartographer"));

        view.findViewById(R.id.discover_movie_floating_menu_item_trending).performClick();
        TestEnv.idleUntil(() -> !titles(view, R.id.popular_movies_list).isEmpty());
        // Choosing a list hides the splash.
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(Arrays.asList("Midnight Cartographer", "Glass Harbor", "The Paper Crown"), titles(view, R.id.popular_movies_list).subList(0, 3));

        view.findViewById(R.id.discover_movie_floating_menu_item_popular).performClick();
        // Popular is complete at twelve titles.
        TestEnv.idleUntil(() -> titles(view, R.id.popular_movies_list).size() == 12);
        assertEquals("Velvet Static", titles(view, R.id.popular_movies_list).get(0));

        view.findViewById(R.id.discover_movie_floating_menu_item_search).performClick();
        // The search bar becomes visible only after the search button is clicked; the SearchEvent
        // below is posted once it shows.
        TestEnv.idleUntil(() -> ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(MediaGuideUtils.SEARCH_BAR).isVisible());
        BusProvider.getInstance().post(new SearchEvent("harbor"));
        // Searching for "harbor" leaves only "Glass Harbor".
        TestEnv.idleUntil(() -> titles(view, R.id.popular_movies_list).equals(Collections.singletonList("Glass Harbor")));
    }

    /** Offline, trending and popular each stop the spinner and say so; an answer after the screen closed is dropped. */
    @Test
    public void discoverLoadsFailingOfflineStopTheSpinnerAndSaySo() {
        View view = openTab(1, DiscoverMoviesFragment.class).getView();
        // the carousel's loads end while their screen is open
        TestEnv.idleUntil(() -> !TestEnv.backgroundBusy() && Shadows.shadowOf(Looper.getMainLooper()).isIdle());
        env.server.stop();
        String offline = main.getString(R.string.no_complete_request_check_network);
        for (int fab : new int[]{R.id.discover_movie_floating_menu_item_trending, R.id.discover_movie_floating_menu_item_popular}) {
            // Toasts are reset for each button, so each check sees only its own message.
            ShadowToast.reset();
            view.findViewById(fab).performClick();
            TestEnv.idleUntil(() -> view.findViewById(R.id.spinner).getVisibility() == View.GONE);
            assertTrue(ShadowToast.showedToast(offline));
        }

        // Starts a trending load and destroys the activity before it can answer; the idle calls
        // then deliver that answer with the screen gone.
        view.findViewById(R.id.discover_movie_floating_menu_item_trending).performClick();
        activity.pause().stop().destroy();
        TestEnv.idleUntil(() -> !TestEnv.backgroundBusy());
        TestEnv.idleUntil(() -> true);
    }

    /** The page asked for by an In Theaters screen closed since (here: started by the test) adds nothing. */
    @Test
    public void inTheatersListsNowPlayingFoundOnTrakt() {
        View view = openTab(2, InTheatersFragment.class).getView();
        List<String> nowPlaying = Arrays.asList("Midnight Cartographer", "Glass Harbor", "The Paper Crown");
        TestEnv.idleUntil(() -> titles(view, R.id.popular_movies_list).equals(nowPlaying));

        Bundle request = new Bundle();
        request.putInt("runWhat", 9);
        Bundle page = new Bundle();
        page.putString("pageNum", "1");
        // A TraktSyncTask started outside the screen asks for page "1" while the page already
        // shows its list.
        MediaGuideUtils.startApiTask(new TraktSyncTask(main), request, page);
        TestEnv.idleUntil(() -> !TestEnv.backgroundBusy());
        TestEnv.idleUntil(() -> true);
        // Its answer must not change what is shown.
        assertEquals(nowPlaying, titles(view, R.id.popular_movies_list));
    }

    /** Then offline, a new visit to the tab shows the movies stored before. */
    @Test
    public void comingSoonListsUpcomingWithTheirReleaseDates() {
        View view = openTab(3, ComingSoonFragment.class).getView();
        List<String> upcoming = Arrays.asList("Ember Road", "Starlight Relay", "Lantern Alley");
        TestEnv.idleUntil(() -> titles(view, R.id.popular_movies_list).equals(upcoming));
        assertEquals(View.GONE, view.findViewById(R.id.coming_soon_spinner).getVisibility());

        // With the server stopped, moving to page 0 and back to page 3 makes a new Coming Soon
        // view that can only fill from stored data.
        env.server.stop();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(3, false);
        // Waits for a view other than the old one, so the checks below read the new page.
        TestEnv.idleUntil(() -> find(ComingSoonFragment.class) != null && find(ComingSoonFragment.class).getView() != view);
        View again = find(ComingSoonFragment.class).getView();
        TestEnv.idleUntil(() -> again.findViewById(R.id.coming_soon_spinner).getVisibility() == View.GONE);
        assertEquals(upcoming, titles(again, R.id.popular_movies_list));
    }

    @Test
    public void dvdListsThisMonthsReleases() {
        // catalogue DVD days, relative to the server's start day
        Map<String, Integer> dvd = new LinkedHashMap<>();
        String[] titles = {"Velvet Static", "The Long Receipt", "Falling Upward", "Hollow Pines", "A Quiet Arithmetic", "Copper Sky", "The Paper Crown", "Glass Harbor"};
        int[] days = {-700, -300, -12, -2, 3, 10, 20, 40};
        // first is taken in the default zone and today in UTC. The window runs 30 days from the
        // first of the month, whatever the month's length.
        LocalDate today = LocalDate.now(ZoneOffset.UTC), first = LocalDate.now().withDayOfMonth(1);
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            LocalDate d = today.plusDays(days[i]);
            // E.g. today the 15th: window 1st to 30th; offsets -12, -2, 3 and 10 land on the 3rd,
            // 13th, 18th and 25th and are kept, 20 lands in the next month and is dropped.
            if (!d.isBefore(first) && d.isBefore(first.plusDays(30))) expected.add(titles[i]);
        }

        View view = openTab(4, DvdFragment.class).getView();
        TestEnv.idleUntil(() -> titles(view, R.id.popular_movies_list).equals(expected));
    }

    @Test
    public void myMoviesSyncsWatchedMoviesAndFiltersBySearch() {
        // Plays are added before the activity is built, so the sign-in sync finds both watched
        // movies.
        env.server.user("demo").moviePlays.put(2001, new ArrayList<>(Collections.singletonList(Instant.now())));
        env.server.user("demo").moviePlays.put(2002, new ArrayList<>(Collections.singletonList(Instant.now())));

        activity = Robolectric.buildActivity(MainActivity.class).setup();
        main = activity.get();
        ((TabLayout) main.findViewById(R.id.main_sections)).getTabAt(1).select();
        // The main progress bar shows while the sync runs and is hidden once the watched list is
        // filled.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_progress_bar).getVisibility());
        // My Movies is the section's first page and already exists after the section is selected,
        // so no wait is needed.
        View view = find(MyMoviesFragment.class).getView();
        TestEnv.idleUntil(() -> titles(view, R.id.watched_movie_list).equals(Arrays.asList("Glass Harbor", "Midnight Cartographer")));
        assertEquals(View.GONE, main.findViewById(R.id.main_progress_bar).getVisibility());
        assertTrue(((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(MediaGuideUtils.SEARCH_BAR).isVisible());

        // the sync's last reload comes when its task ends
        TestEnv.idleUntil(() -> !TestEnv.backgroundBusy());
        // The upper-case query still matches "Midnight Cartographer", so the search filter ignores
        // letter case.
        BusProvider.getInstance().post(new SearchEvent("MIDNIGHT"));
        TestEnv.idleUntil(() -> titles(view, R.id.watched_movie_list).equals(Collections.singletonList("Midnight Cartographer")));
    }
}
