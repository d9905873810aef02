/*
 * Exercises MyListFragment, the per-list screen opened from ListsFragment, reusing
 * ListsFragmentTest's static helpers to navigate and read rows. Each test signs the demo user in
 * on the stub server. Most store the profile first; one leaves it out to check that the lists show
 * only stored data. The tests cover the collection with its single ad and removal through a row's
 * popup menu, the dismissible tip on an empty watch list, and a watch-list reply that arrives
 * after leaving. The ads helper counts NativeAd entries in the adapter data, because rows() leaves
 * ad rows out.
 */
package com.pelvolor.apps.mediaguide.lists;

import static com.pelvolor.apps.mediaguide.lists.ListsFragmentTest.openLists;
import static com.pelvolor.apps.mediaguide.lists.ListsFragmentTest.overlay;
import static com.pelvolor.apps.mediaguide.lists.ListsFragmentTest.row;
import static com.pelvolor.apps.mediaguide.lists.ListsFragmentTest.rows;
import static org.junit.Assert.*;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.PopupMenu;

import com.facebook.ads.NativeAd;
import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.stubserver.TraktUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MyListFragmentTest {
    TestEnv env;
    ActivityController<MainActivity> activity;
    MainActivity main;
    TraktUser demo;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        env.signIn("demo");
        demo = env.server.user("demo");
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        main = activity.get();
    }

    @After
    public void tearDown() {
        // off the shared bus before the next test's activity comes
        activity.pause().stop().destroy();
        env.stop();
    }

    @Test
    public void collectionShowsTheTraktItemsAndRemovesOneThroughItsMenu() {
        ListsFragmentTest.storeProfile(main);
        // One show and two movies in the collection on the server; none of them is stored in the
        // app beforehand.
        demo.collection.put("show:1002", Instant.now());
        demo.collection.put("movie:2002", Instant.now());
        demo.collection.put("movie:2003", Instant.now());
        openLists(main);
        row(main, R.id.lists_recyclerviewf, "Collection").performClick();
        // Five rows are two section headers and the three items.
        TestEnv.idleUntil(() -> overlay(main) instanceof MyListFragment && rows(main, R.id.items_list).size() >= 5);
        List<String> shown = rows(main, R.id.items_list);
        assertEquals("Shows", shown.get(0));
        assertTrue(shown.get(1).startsWith("The Quiet Orbit"));
        assertEquals("Movies", shown.get(2));
        assertTrue(shown.get(3).startsWith("Midnight Cartographer"));
        assertTrue(shown.get(4).startsWith("The Paper Crown"));
        // The ad arrives on its own schedule, so the test waits for it and then checks there is
        // exactly one.
        TestEnv.idleUntil(() -> ads(main) > 0);
        assertEquals(1, ads(main));

        // back in the app: the rows are asked for again, and the ad already held comes once
        activity.pause().resume();
        TestEnv.idleUntil(() -> !TestEnv.backgroundBusy());
        assertEquals(shown, rows(main, R.id.items_list));
        assertEquals(1, ads(main));

        // Each item row has its own settings button that opens a PopupMenu.
        row(main, R.id.items_list, "Midnight Cartographer").findViewById(R.id.item_with_ratings_settings_btn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // A collection item's menu holds a single entry, the remove action.
        assertEquals(1, menu.getMenu().size());
        // The popup's listener is invoked through its shadow, as the menu is never drawn to be
        // clicked.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_remove));
        // Both the server-side removal of movie 2002 and the list shrinking to four rows (two
        // headers and two items) must happen.
        TestEnv.idleUntil(() -> !demo.collection.containsKey("movie:2002") && rows(main, R.id.items_list).size() == 4);

        assertTrue(rows(main, R.id.items_list).get(3).startsWith("The Paper Crown"));
        // The other collected movie stays on the server.
        assertTrue(demo.collection.containsKey("movie:2003"));
        Realm realm = Realm.getDefaultInstance();
        // The stored copy of the removed movie keeps existing, with its collection flag cleared.
        assertFalse(realm.where(CachedMediaItem.class).equalTo("traktId", 2002).findFirst().isInCollection());
        realm.close();
    }

    @Test
    public void emptyWatchListShowsTheTipUntilItIsDismissed() {
        ListsFragmentTest.storeProfile(main);
        openLists(main);
        row(main, R.id.lists_recyclerviewf, "Watch List").performClick();
        // Three rows are the shows header, the movies header and, at index 2, the tip cell with
        // its title, message and OK button.
        TestEnv.idleUntil(() -> overlay(main) instanceof MyListFragment && rows(main, R.id.items_list).size() >= 3);
        assertEquals(main.getString(R.string.hi_im_tip) + "|" + main.getString(R.string.add_watch_list) + "|OK",
                rows(main, R.id.items_list).get(2));

        // Clicking OK takes effect at once; the next line reads the rows without waiting.
        row(main, R.id.items_list, main.getString(R.string.hi_im_tip)).findViewById(R.id.tip_cell_ok_btn).performClick();
        assertEquals(Arrays.asList("Shows", "Movies"), rows(main, R.id.items_list));
        // The watch-list tip preference is now false; the default of true would mean it was never
        // written.
        assertFalse(main.getPreferences(Context.MODE_PRIVATE).getBoolean(main.getString(R.string.my_watchlist_tip_pref), true));
        // The show tip keeps its default, so dismissing one tip leaves the others alone.
        assertTrue(main.getPreferences(Context.MODE_PRIVATE).getBoolean(main.getString(R.string.my_show_tip_pref), true));

        ((Toolbar) overlay(main).getView().findViewById(R.id.myListToolbar)).getChildAt(0).performClick();
        TestEnv.idleUntil(() -> overlay(main) instanceof ListsFragment);
        row(main, R.id.lists_recyclerviewf, "Watch List").performClick();
        // A hidden spinner means the reopened list has finished loading, so a returning tip would
        // already be shown.
        TestEnv.idleUntil(() -> overlay(main) instanceof MyListFragment
                && overlay(main).getView().findViewById(R.id.list_content_spinner).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Shows", "Movies"), rows(main, R.id.items_list));
    }

    @Test
    public void withoutAProfileCollectionAndWatchListShowWhatIsStored() {
        // No profile is stored, so both lists show only their headers and no spinner stays up.
        openLists(main);
        for (String list : new String[]{"Collection", "Watch List"}) {
            row(main, R.id.lists_recyclerviewf, list).performClick();
            TestEnv.idleUntil(() -> overlay(main) instanceof MyListFragment);
            assertEquals(Arrays.asList("Shows", "Movies"), rows(main, R.id.items_list));
            assertEquals(View.GONE, overlay(main).getView().findViewById(R.id.list_content_spinner).getVisibility());
            ((Toolbar) overlay(main).getView().findViewById(R.id.myListToolbar)).getChildAt(0).performClick();
            TestEnv.idleUntil(() -> overlay(main) instanceof ListsFragment);
        }
    }

    /** The watch list's reply comes after the user went back: it is dropped. */
    @Test
    public void aWatchListReplyAfterLeavingIsDropped() {
        ListsFragmentTest.storeProfile(main);
        openLists(main);
        row(main, R.id.lists_recyclerviewf, "Watch List").performClick();
        // Runs the fragment transaction at once, so the back step below happens before the watch
        // list's reply can arrive.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(overlay(main) instanceof MyListFragment);
        main.getSupportFragmentManager().popBackStackImmediate();
        // Lets the background request finish and its reply reach the main thread while
        // MyListFragment is gone.
        TestEnv.idleUntil(() -> !TestEnv.backgroundBusy());
        TestEnv.idleUntil(() -> true);
        // The late reply must leave the overview in place.
        assertTrue(overlay(main) instanceof ListsFragment);
    }

    private static int ads(MainActivity main) {
        int ads = 0;
        // Reads the adapter's data list directly, as ad entries are not views that rows() would
        // report.
        for (Object row : ((MyListFragment) overlay(main)).adapter.getAdapterData()) {
            if (row instanceof NativeAd) ads++;
        }
        return ads;
    }
}
