/*
 * Drives the row menus of MainActivity's lists under Robolectric for a "demo" user signed in on
 * the TestEnv server. setUp signs in, grants INTERNET and builds the activity; tearDown destroys
 * the activity and stops the environment. menuOf waits for a cell with the given button, taps it
 * and returns the menu that was shown. moviesPage selects the second tab and a pager page, then
 * finds that page's list. Each test performs menu actions and then waits for the server's per-user
 * maps and for Realm.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import static org.junit.Assert.*;

import android.Manifest;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.facebook.FacebookActivity;
import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MediaCellViewHolderTest {
    private TestEnv env;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        env.signIn("demo");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        env.stop();
    }

    /** Waits for a cell carrying the given settings button, taps it and returns its menu. */
    private static PopupMenu menuOf(RecyclerView list, int buttonId) {
        // A lambda can only capture effectively final locals, so a one-slot array carries the
        // found button out of it.
        View[] button = new View[1];
        TestEnv.idleUntil(() -> {
            // Layout is repeated on every poll because rows can arrive between polls, and the scan
            // stops at the first child that holds the button.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 3000);
            for (int i = 0; i < list.getChildCount() && button[0] == null; i++) button[0] = list.getChildAt(i).findViewById(buttonId);
            return button[0] != null;
        });
        button[0].performClick();
        // The latest popup is read back, so the click must be what showed it.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private RecyclerView moviesPage(int position) {
        ((TabLayout) main.findViewById(R.id.main_sections)).getTabAt(1).select();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);
        pager.setCurrentItem(position);
        // Idling the main looper lets the pager create the page's fragment. instantiateItem then
        // returns that existing fragment, so its view holds the list.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
        return (RecyclerView) page.getView().findViewById(R.id.popular_movies_list);
    }

    @Test
    public void myShowsRowMenuListsHidesAndShares() {
        // Adding a play of episode 1001101 for demo and posting UPDATE_LIST_ADAPTERS gives the
        // shows list a row for show 1001.
        env.server.user("demo").episodePlays.put(1001101L, new ArrayList<>(Collections.singletonList(Instant.now())));
        BusProvider.getInstance().post(MediaGuideUtils.UPDATE_LIST_ADAPTERS);
        PopupMenu menu = menuOf((RecyclerView) main.findViewById(R.id.shows_list), R.id.item_with_ratings_settings_btn);

        // One menu object is reused for every action, and each server-side action is awaited
        // through its "show:1001" key before the next.
        menu.getMenu().performIdentifierAction(R.id.action_watchlist, 0);
        TestEnv.idleUntil(() -> env.server.user("demo").watchlist.containsKey("show:1001"));
        menu.getMenu().performIdentifierAction(R.id.action_collection, 0);
        TestEnv.idleUntil(() -> env.server.user("demo").collection.containsKey("show:1001"));
        Realm realm = Realm.getDefaultInstance();
        TvShow show = realm.where(TvShow.class).equalTo("traktId", 1001).findFirst();
        assertTrue(show.isWatchList() && show.isInCollection());
        menu.getMenu().performIdentifierAction(R.id.action_hide, 0);
        // Hiding is checked without any wait, so the flag is set before performIdentifierAction
        // returns.
        assertTrue(show.isHiddenOnApp());
        menu.getMenu().performIdentifierAction(R.id.action_share, 0);
        assertEquals(FacebookActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingSoonRemindsAndInTheatersSetsWatched() {
        moviesPage(3);
        menuOf(moviesPage(3), R.id.coming_soon_cell_settings_btn).getMenu().performIdentifierAction(R.id.action_remind_me, 0);
        // "Remind me" starts a calendar insert intent aimed at the events content URI.
        Intent remind = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, remind.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, remind.getData());

        menuOf(moviesPage(2), R.id.item_with_ratings_settings_btn).getMenu().performIdentifierAction(R.id.action_watched, 0);
        TestEnv.idleUntil(() -> env.server.user("demo").moviePlays.size() == 1);
        // The movie's id is read from the server's only play, then used to find the same movie in
        // Realm.
        int traktId = env.server.user("demo").moviePlays.keySet().iterator().next();
        TestEnv.idleUntil(() -> Realm.getDefaultInstance().where(CachedMediaItem.class).equalTo("traktId", traktId).findFirst().isWatching());
    }
}
