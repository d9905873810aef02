/*
 * Drives the Lists section of MainActivity under Robolectric against TestEnv's stub server, signed
 * in as the demo user. Each test builds a fresh activity in setUp and destroys it in tearDown
 * before the environment stops. The static helpers openLists, overlay, rows and row are also
 * imported by MyListFragmentTest. They select the Lists tab, find the fragment in the overlay
 * frame, lay out its RecyclerView at a fixed size and read each row's visible texts. The test
 * seeds the demo user's data on the server, runs a sync, then checks list counts and contents
 * through those helpers.
 */
package com.pelvolor.apps.mediaguide.lists;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.TraktSyncTask;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.model.UserProfile;
import com.pelvolor.apps.mediaguide.stubserver.TraktUser;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;
import com.pelvolor.apps.mediaguide.viewholders.AdViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ListsFragmentTest {
    /**
     * Started fresh for every test; its server holds the users whose data the app fetches.
     */
    TestEnv env;
    ActivityController<MainActivity> activity;
    MainActivity main;
    /**
     * The server-side record of the demo user; tests fill its maps before a sync or list load
     * reads them.
     */
    TraktUser demo;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        env.signIn("demo");
        demo = env.server.user("demo");
        // setup() takes the activity through create, start and resume, so its views exist before a
        // tab is selected.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        main = activity.get();
    }

    @After
    public void tearDown() {
        // off the shared bus before the next test's activity comes
        activity.pause().stop().destroy();
        env.stop();
    }

    /** Stores the UserProfile from the user's Trakt settings, as the sign-in's user-info task does. */
    static void storeProfile(MainActivity main) {
        // getDefaultInstance hands out a reference-counted instance, so it is closed after the
        // commit.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Fetches the user's settings on the calling thread, so the profile is stored before this
        // method returns.
        realm.copyToRealmOrUpdate(new UserProfile(MediaServiceFacade.getUserInformationSynch(main), "demo"));
        realm.commitTransaction();
        realm.close();
    }

    static Fragment openLists(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.main_sections)).getTabAt(2).select();
        TestEnv.idleUntil(() -> overlay(main) instanceof ListsFragment);
        return overlay(main);
    }

    static Fragment overlay(MainActivity main) {
        // Whatever fragment fills the overlay frame at the moment, or null; callers check its
        // type.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_overlay_frame);
    }

    /** The texts of the list's rows on screen, top to bottom, each row's texts joined by "|"; ad rows (tested on their own) left out. */
    static List<String> rows(MainActivity main, int listId) {
        // The condition is already true, so only idleUntil's own idling matters, letting pending
        // adapter updates land before the list is read.
        TestEnv.idleUntil(() -> true);
        RecyclerView list = (RecyclerView) overlay(main).getView().findViewById(listId);
        // An explicit measure and layout at 480 by 4000 pixels attaches every row that fits in
        // that height; rows below 4000 pixels would not be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Ad rows are recognised by their view holder type, not by their text.
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof AdViewHolder) continue;
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    private static void texts(View v, List<String> out) {
        // Depth-first in child order, a TextView adds its text only when it is visible and not
        // empty.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    static View row(MainActivity main, int listId, String text) {
        RecyclerView list = (RecyclerView) overlay(main).getView().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            // Only the row's first text is compared, and the topmost match wins.
            if (!texts.isEmpty() && texts.get(0).equals(text)) return list.getChildAt(i);
        }
        // The failure lists the rows actually shown, so a wrong title is easy to spot.
        throw new AssertionError(text + " not in " + rows(main, listId));
    }

    @Test
    public void overviewCountsTheStoredListsAndOpensThem() {
        storeProfile(main);
        // one show watched, then hidden from progress on Trakt; one show and one movie on the watch list
        demo.episodePlays.put(1003101L, new ArrayList<>(Collections.singletonList(Instant.now())));
        demo.hidden.computeIfAbsent("progress_watched", k -> new LinkedHashMap<>()).put("show:1003", Instant.now());
        demo.watchlist.put("show:1001", Instant.now());
        demo.watchlist.put("movie:2001", Instant.now());
        Bundle sync = new Bundle();
        sync.putInt("runWhat", 0);
        MediaGuideUtils.startApiTask(new TraktSyncTask(main), sync);
        Realm realm = Realm.getDefaultInstance();
        // The sync runs in the background; a stored, hidden show 1003 shows that its hidden-items
        // step has been written.
        TestEnv.idleUntil(() -> {
            TvShow show = realm.where(TvShow.class).equalTo("traktId", 1003).findFirst();
            return show != null && show.isHiddenOnTrakt();
        });
        realm.close();

        openLists(main);
        // The watch list still counts 0 although the server holds two items, because this sync has
        // not stored the watch list.
        assertEquals(Arrays.asList("My Lists", "Watch List|Items: 0|Likes: 0", "Collection|Items: 0|Likes: 0",
                "Hidden Items|Items: 1|Likes: 0"), rows(main, R.id.lists_recyclerviewf));

        // the hidden list shows what its count counts
        row(main, R.id.lists_recyclerviewf, "Hidden Items").performClick();
        TestEnv.idleUntil(() -> overlay(main) instanceof MyListFragment);
        assertEquals("Shows", rows(main, R.id.items_list).get(0));
        assertTrue(rows(main, R.id.items_list).get(1).startsWith("Kitchen Republic"));

        // back, then the watch list: first what is stored, then the user's list on Trakt is stored too
        ((Toolbar) overlay(main).getView().findViewById(R.id.myListToolbar)).getChildAt(0).performClick();
        TestEnv.idleUntil(() -> overlay(main) instanceof ListsFragment);
        row(main, R.id.lists_recyclerviewf, "Watch List").performClick();
        // Four rows means a shows header, one show, a movies header and one movie, i.e. the
        // server's watch list has arrived.
        TestEnv.idleUntil(() -> overlay(main) instanceof MyListFragment && rows(main, R.id.items_list).size() >= 4);
        List<String> watchList = rows(main, R.id.items_list);
        assertEquals("Shows", watchList.get(0));
        assertTrue(watchList.get(1).startsWith("Harbor Lights"));
        assertEquals("Movies", watchList.get(2));
        assertTrue(watchList.get(3).startsWith("Glass Harbor"));

        ((Toolbar) overlay(main).getView().findViewById(R.id.myListToolbar)).getChildAt(0).performClick();
        TestEnv.idleUntil(() -> overlay(main) instanceof ListsFragment);
        // Back on the overview, the watch list now counts the two items stored when it was opened.
        assertEquals("Watch List|Items: 2|Likes: 0", rows(main, R.id.lists_recyclerviewf).get(1));
    }
}
