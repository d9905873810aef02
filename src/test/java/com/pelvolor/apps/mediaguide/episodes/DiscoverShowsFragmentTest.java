/*
 * Drives the Discover page through its floating menu: popular, trending, search and premieres,
 * plus the filter dialog and the card carousel. setUp signs in and stores the user's profile, but
 * the main screen opens only inside each test through openDiscover, so a test can first record
 * history. Shown rows are read from the fragment's private searchResults list and reduced to
 * titles. TvTestSupport.expect polls those titles until they match.
 */
package com.pelvolor.apps.mediaguide.episodes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.pelvolor.apps.mediaguide.EmptyPlaceholder;
import com.pelvolor.apps.mediaguide.FillerFragment;
import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.ShowDetailFragment;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.UpgradeTest;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.model.UserProfile;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class DiscoverShowsFragmentTest {
    /**
     * These are set per test by openDiscover, so tap, rows and the view lookups need it called
     * first.
     */
    private TestEnv env;
    private MainActivity main;
    private DiscoverShowsFragment discover;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        env.signIn("demo");
        Context context = RuntimeEnvironment.getApplication();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The profile is built from a synchronous user-information call and written, replacing any
        // stored copy with the same key, before any screen opens.
        realm.copyToRealmOrUpdate(new UserProfile(MediaServiceFacade.getUserInformationSynch(context), "demo"));
        realm.commitTransaction();
        realm.close();
    }

    @After
    public void tearDown() {
        // The flag is static, so it outlives the test; clearing it keeps an upgrade set during one
        // test from making later tests paid.
        MediaGuideUtils.HAS_PURCHASED_UPGRADE = false;
        TvTestSupport.closeMain();
        env.stop();
    }

    private void openDiscover() {
        main = TvTestSupport.openMain();
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(3);
        // The always-true condition asks for no particular state; the call is there only for the
        // idling that TestEnv.idleUntil does.
        TestEnv.idleUntil(() -> true);
        discover = TvTestSupport.page(main, DiscoverShowsFragment.class);
    }

    private void tap(int fab) {
        discover.getView().findViewById(fab).performClick();
        TestEnv.idleUntil(() -> true);
    }

    private List<?> rows() {
        try {
            java.lang.reflect.Field rows = DiscoverShowsFragment.class.getDeclaredField("searchResults");
            rows.setAccessible(true);
            // The copy keeps the reading loop off the fragment's own list while that list changes,
            // and a reflection failure fails the test as an AssertionError.
            return new ArrayList<>((List<?>) rows.get(discover));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        // Rows of the three show types give one title each, and any other row, such as the
        // EmptyPlaceholder, adds nothing.
        for (Object row : rows()) {
            if (row instanceof TvShow) titles.add(((TvShow) row).getTitle());
            if (row instanceof MediaItemHolder) titles.add(((MediaItemHolder) row).getShow().getTitle());
            if (row instanceof ShowCalendarData) titles.add(((ShowCalendarData) row).getShowsDataModel().getTitle());
        }
        return titles;
    }

    @Test
    public void popularPagesToItsEndAndTrendingFollowsWatchers() {
        openDiscover();
        tap(R.id.discover_floating_menu_item_popular);
        TestEnv.idleUntil(() -> shownTitles().size() == 12);
        assertEquals("Maple Street", shownTitles().get(0));   // most votes times rating
        // After the first 12 titles the last row is a placeholder; once scrolling to it replaces
        // that row, the count is still 12, so no more shows came.
        assertTrue(rows().get(rows().size() - 1) instanceof EmptyPlaceholder);

        RecyclerView list = (RecyclerView) discover.getView().findViewById(R.id.shows_list);
        list.scrollToPosition(rows().size() - 1);
        TestEnv.idleUntil(() -> !(rows().get(rows().size() - 1) instanceof EmptyPlaceholder));
        assertEquals(12, shownTitles().size());

        // Switching to trending replaces the popular rows with a list whose first entry is the
        // show with the most watchers.
        tap(R.id.discover_floating_menu_item_trending);
        TestEnv.idleUntil(() -> !shownTitles().isEmpty());
        assertEquals("The Quiet Orbit", shownTitles().get(0));   // most watchers
    }

    /** Popular shows asked for offline, then the screen closed before the answer: the failure is dropped. */
    @Test
    public void aLoadFailingAfterTheScreenClosedIsDropped() {
        openDiscover();
        // the carousel's loads end while their screen is open
        TestEnv.idleUntil(() -> !TestEnv.backgroundBusy() && shadowOf(Looper.getMainLooper()).isIdle());
        // With the server stopped the popular request fails, and the screen is destroyed right
        // after the click, before the failure arrives.
        env.server.stop();
        discover.getView().findViewById(R.id.discover_floating_menu_item_popular).performClick();
        TvTestSupport.closeMain();
        assertFalse(discover.isAdded());
        // Running the remaining background and main-thread work delivers the failure to the
        // detached fragment, and the test passes if nothing throws.
        TestEnv.idleUntil(() -> !TestEnv.backgroundBusy());
        TestEnv.idleUntil(() -> true);
    }

    @Test
    public void searchFromTheToolbarFindsShowsByTitle() {
        openDiscover();
        tap(R.id.discover_floating_menu_item_search);
        Menu menu = ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu();
        assertTrue(menu.findItem(MediaGuideUtils.SEARCH_BAR).isVisible());
        ((SearchView) menu.findItem(MediaGuideUtils.SEARCH_BAR).getActionView()).setQuery("orbit", true);
        expectTitles(List.of("The Quiet Orbit"));
        ((SearchView) menu.findItem(MediaGuideUtils.SEARCH_BAR).getActionView()).setQuery("harbor", true);
        expectTitles(List.of("Harbor Lights"));
    }

    @Test
    public void unpaidPremieresAreTodaysAndTheFilterOffersTheUpgrade() {
        openDiscover();
        tap(R.id.discover_floating_menu_item_premier);
        TestEnv.idleUntil(() -> !shownTitles().isEmpty());
        assertEquals(List.of("Kitchen Republic"), shownTitles());   // its third season starts today

        assertTrue(((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(MediaGuideUtils.FILTER_LIST).isVisible());
        // When unpaid, the filter item opens a FillerFragment in the overlay frame instead of the
        // dialog that filter() uses.
        shadowOf(main).clickMenuItem(MediaGuideUtils.FILTER_LIST);
        TestEnv.idleUntil(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_overlay_frame) instanceof FillerFragment);
    }

    private void expectTitles(List<String> expected) {
        TvTestSupport.expect(expected, this::shownTitles);
    }

    /**
     * Opens the filter dialog from the toolbar, sets the type and regions, keeps the first day
     * range and confirms, then polls until the expected titles show.
     */
    private void filter(int type, boolean america, boolean europe, List<String> expected) {
        shadowOf(main).clickMenuItem(MediaGuideUtils.FILTER_LIST);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.premier_filter_type)).check(type);
        ((CheckBox) dialog.findViewById(R.id.premier_filter_america)).setChecked(america);
        ((CheckBox) dialog.findViewById(R.id.premier_filter_europe)).setChecked(europe);
        ((Spinner) dialog.findViewById(R.id.premier_filter_days)).setSelection(0);   // 7 days
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        expectTitles(expected);
    }

    /** Paid: premieres from a week back; the filter picks my shows, new shows, and a region by air time zone. */
    @Test
    public void premiereFilterNarrowsByTypeAndRegion() {
        // Two watched episodes make Circuit Breakers one of the user's shows, for the "my" filter
        // below.
        TvTestSupport.watch(RuntimeEnvironment.getApplication(), 1007, 1, 2);
        openDiscover();
        // The upgrade is delivered after the screen opens and before the premiere tap, so the list
        // covers the past week rather than only today.
        UpgradeTest.deliverOwnedUpgrade(main);
        tap(R.id.discover_floating_menu_item_premier);
        expectTitles(List.of("Circuit Breakers", "The Last Lighthouse Keeper", "Kitchen Republic", "Northline"));

        // Each call replaces the previous filter: my shows with America gives one show, new shows
        // with no region gives two, and all shows with Europe alone gives none.
        filter(R.id.premier_filter_my, true, false, List.of("Circuit Breakers"));
        filter(R.id.premier_filter_new, false, false, List.of("The Last Lighthouse Keeper", "Northline"));
        filter(R.id.premier_filter_all, false, true, List.of());
    }

    @Test
    public void aMostWatchedCardOpensTheShow() {
        openDiscover();
        ViewPager carousel = (ViewPager) discover.getView().findViewById(R.id.carousel_viewpager);
        // Waits for the carousel to have an adapter, items and a child view before clicking;
        // tapping the first card opens ShowDetailFragment in the overlay frame.
        TestEnv.idleUntil(() -> carousel.getAdapter() != null && carousel.getAdapter().getCount() > 0 && carousel.getChildCount() > 0);
        carousel.getChildAt(0).performClick();
        TestEnv.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_overlay_frame) instanceof ShowDetailFragment);
    }

    /** After a jump to the next card, that card stands centred: flat and full size. */
    @Test
    public void aCardJumpedToStandsFlatInTheCentre() {
        openDiscover();
        ViewPager carousel = (ViewPager) discover.getView().findViewById(R.id.carousel_viewpager);
        TestEnv.idleUntil(() -> carousel.getAdapter() != null && carousel.getAdapter().getCount() > 1 && carousel.getChildCount() > 1);
        // The jump runs without animation, so the card is judged where it settles and not
        // mid-scroll.
        carousel.setCurrentItem(1, false);
        TestEnv.idleUntil(() -> true);
        boolean centred = false;
        for (int i = 0; i < carousel.getChildCount(); i++) {
            View card = carousel.getChildAt(i);
            // The centred card is the child whose left edge, minus the pager's scroll, meets the
            // left padding; the centred flag makes the test fail if no child matches.
            if (card.getLeft() - carousel.getScrollX() == carousel.getPaddingLeft()) {
                centred = true;
                assertEquals(0f, card.getRotationY(), 0f);
                assertEquals(1f, card.getScaleX(), 0f);
            }
        }
        assertTrue(centred);
    }
}
