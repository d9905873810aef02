/*
 * Drives the show detail screen inside a Robolectric MainActivity against the StubServer that
 * TestEnv starts, signed in as user "demo". Each test opens a ShowDetailFragment by posting it on
 * the bus, waits in open until the title and episodes are filled, then clicks or sets views and
 * polls with TestEnv.idleUntil until both the server's user record and the Realm copy of the show
 * reflect the change. The static helpers read those views and the store for the assertions;
 * showing also forces a layout so episode cards exist to be read.
 */
package com.pelvolor.apps.mediaguide;

import static org.junit.Assert.*;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.pelvolor.apps.mediaguide.api.movies.TmdbConfig;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.model.Person;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.stubserver.TraktUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ShowDetailFragmentTest {
    private TestEnv env;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Started first because it resets the event bus and deletes the Realm, so the token stored
        // next must come after it.
        env = TestEnv.start();
        env.signIn("demo");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        env.stop();
    }

    /** Opens a show as a row tap does and waits until its episodes are listed. */
    static void open(MainActivity main, ShowDetailFragment fragment) {
        BusProvider.getInstance().post(fragment);
        // The list is null until the fragment's view is in place, hence the null check before its
        // adapter is read; the title is checked too, so both are loaded before a test reads them.
        TestEnv.idleUntil(() -> episodes(main) != null && episodes(main).getAdapter().getItemCount() > 0
                && ((TextView) main.findViewById(R.id.drill_down_title)).getText().length() > 0);
    }

    static RecyclerView episodes(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.drill_down_episodes_list);
    }

    static TvShow stored(int traktId) {
        return Realm.getDefaultInstance().where(TvShow.class).equalTo("traktId", traktId).findFirst();
    }

    static boolean watched(TraktUser u, int show, int season, int episodes) {
        // A play key is show*1000 + season*100 + episode, so show 1001, season 1, episode 1 gives
        // 1001000 + 100 + 1 = 1001101; the result is true only when every episode from 1 to the
        // count has a play.
        for (int e = 1; e <= episodes; e++) if (!u.episodePlays.containsKey(show * 1000L + season * 100 + e)) return false;
        return true;
    }

    @Test
    public void showDetailMarksSeasonAndEpisodesRatesAndListsTheShow() {
        // Put in the user's collection first, so the end of the test can show that watch-list
        // changes leave the collection entry alone.
        env.server.user("demo").collection.put("show:1001", Instant.now());
        open(main, ShowDetailFragment.newInstance("show", 1001, -1));
        assertEquals("Harbor Lights", ((TextView) main.findViewById(R.id.drill_down_title)).getText().toString());
        assertEquals("Season 1 of 3", ((Spinner) main.findViewById(R.id.drill_down_episode_spinner)).getSelectedItem());
        RecyclerView cast = (RecyclerView) main.findViewById(R.id.drill_down_cast_member_list);
        RecyclerView related = (RecyclerView) main.findViewById(R.id.drill_down_related_shows_list);
        // Cast and related shows fill in after the episodes, so the test waits for them; the cast
        // must be exactly three people.
        TestEnv.idleUntil(() -> cast.getAdapter().getItemCount() == 3 && related.getAdapter().getItemCount() > 0);
        // the first cast member's photo, asked of TMDB by an id with a name, is stored and shown
        TestEnv.idleUntil(() -> {
            Person ada = Realm.getDefaultInstance().where(Person.class).equalTo("tmdbId", 83001).findFirst();
            // The stored URL must be the W154 image prefix followed by the profile path, and the
            // first cast card must hold a GlideBitmapDrawable, meaning Glide has set the loaded
            // bitmap on it.
            return ada != null && (TmdbConfig.imageUrlFirstHalfW154 + "/person83001-profile.png").equals(ada.getImageUrl())
                    && ((ImageView) cast.getChildAt(0).findViewById(R.id.cast_member_img)).getDrawable() instanceof GlideBitmapDrawable;
        });
        assertEquals("8.6", ((TextView) main.findViewById(R.id.splash_imdb_rating)).getText().toString());
        // Read from the activity's own preferences (mode 0); the test expects the flag set once
        // the detail screen has shown.
        assertTrue(main.getPreferences(0).getBoolean("showcaseWatchList", false));

        CheckBox season = (CheckBox) main.findViewById(R.id.drill_down_season_watched);
        assertEquals(View.VISIBLE, season.getVisibility());
        assertFalse(season.isChecked());
        season.performClick();
        // Ticking the season must record plays for all eight season 1 episodes on the server, tick
        // the season box and tick the first episode card's own box.
        TestEnv.idleUntil(() -> watched(env.server.user("demo"), 1001, 1, 8) && season.isChecked()
                && ((CheckBox) episodes(main).getChildAt(0).findViewById(R.id.episode_watched_checkbox)).isChecked());
        assertTrue(stored(1001).isWatching());

        // unticking an episode goes through Trakt history, then the progress refresh unticks the season
        episodes(main).getChildAt(0).findViewById(R.id.episode_watched_checkbox).performClick();
        // 1001101 is show 1001, season 1, episode 1 in the key scheme of watched; the season box
        // must untick because one of its episodes is no longer watched.
        TestEnv.idleUntil(() -> !env.server.user("demo").episodePlays.containsKey(1001101L) && !season.isChecked());
        // a season unticked after a removal still gets its progress event handled
        season.performClick();
        // Ticking again marks all eight once more; unticking then removes every play, leaving the
        // user's play map empty.
        TestEnv.idleUntil(() -> watched(env.server.user("demo"), 1001, 1, 8) && season.isChecked());
        season.performClick();
        TestEnv.idleUntil(() -> env.server.user("demo").episodePlays.isEmpty() && !season.isChecked());

        ((RatingBar) main.findViewById(R.id.ratingBar)).setRating(8);
        // setRating fires the bar's change listener; the rating 8 must reach both the server under
        // "show:1001" and the stored show.
        TestEnv.idleUntil(() -> Integer.valueOf(8).equals(env.server.user("demo").ratings.get("show:1001")) && stored(1001).getUserRating() == 8);

        CheckBox watchList = (CheckBox) main.findViewById(R.id.drill_down_checkBox_WatchList);
        watchList.performClick();
        TestEnv.idleUntil(() -> env.server.user("demo").watchlist.containsKey("show:1001") && stored(1001).isWatchList());
        watchList.performClick();
        TestEnv.idleUntil(() -> !env.server.user("demo").watchlist.containsKey("show:1001") && !stored(1001).isWatchList());
        assertTrue(env.server.user("demo").collection.containsKey("show:1001"));

        main.findViewById(R.id.imdbRatingContainer).performClick();
        // getNextStartedActivity hands back and removes the latest recorded intent, so each click
        // here is checked against its own intent.
        assertEquals("http://www.imdb.com/title/tt5100001", Shadows.shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.traktRatingContainer).performClick();
        assertTrue(Shadows.shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://trakt.tv/shows/"));
        main.findViewById(R.id.play_trailer).performClick();
        Intent trailer = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trailer.getAction());
    }

    @Test
    public void showOpenedByTmdbIdLoadsAndTakesARating() {
        // The Trakt id is -1 and only the TMDB id is given, so the show must be found by TMDB id;
        // the rating lands on the server under "show:1002", the Trakt id it resolves to.
        open(main, ShowDetailFragment.newInstance("show", -1, 61008));
        assertEquals("The Quiet Orbit", ((TextView) main.findViewById(R.id.drill_down_title)).getText().toString());
        ((RatingBar) main.findViewById(R.id.ratingBar)).setRating(6);
        TestEnv.idleUntil(() -> Integer.valueOf(6).equals(env.server.user("demo").ratings.get("show:1002")));
    }

    /** True once the episode cards show the given season and its refresh is done. */
    static boolean showing(MainActivity main, int season) {
        RecyclerView list = episodes(main);
        // Measuring and laying out makes the list bind its cards; without it there are no children
        // to read. 3000 by 1000 leaves room for several cards.
        list.measure(0, 0);
        list.layout(0, 0, 3000, 1000);
        // A GONE progress bar marks the refresh as done, and a first card titled like "3x..."
        // shows season 3 is the one listed.
        return list.getChildCount() > 0 && main.findViewById(R.id.drill_down_episode_progressbar).getVisibility() == View.GONE
                && ((TextView) list.getChildAt(0).findViewById(R.id.episode_title)).getText().toString().startsWith(season + "x");
    }

    @Test
    public void seasonWatchedBoxOnlyForFullyAiredSeasons() {
        open(main, ShowDetailFragment.newInstance("show", 1003, -1));
        Spinner seasons = (Spinner) main.findViewById(R.id.drill_down_episode_spinner);
        CheckBox season = (CheckBox) main.findViewById(R.id.drill_down_season_watched);
        // Spinner positions are zero-based, so 2 is season 3 and 1 is season 2; the box is hidden
        // for the first and shown for the second.
        seasons.setSelection(2);
        TestEnv.idleUntil(() -> showing(main, 3));
        assertEquals(View.GONE, season.getVisibility());
        seasons.setSelection(1);
        TestEnv.idleUntil(() -> showing(main, 2) && season.getVisibility() == View.VISIBLE);
    }

    @Test
    public void episodeAiredDaysAgoWaitsForSourcesAndAComingOneHasNone() {
        open(main, ShowDetailFragment.newInstance("show", 1007, -1));
        ((Spinner) main.findViewById(R.id.drill_down_episode_spinner)).setSelection(1);
        TestEnv.idleUntil(() -> showing(main, 2));
        RecyclerView list = episodes(main);
        // season 2 began three days ago, one episode a week
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.episode_streaming_sources_spinner).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.episode_streaming_no_sources_txt).getVisibility());
    }

    @Test
    public void showThatCantBeLoadedGoesBack() {
        // No show 999999 is served, so loading fails; the fragment is kept to watch its lifecycle
        // reach DESTROYED.
        ShowDetailFragment screen = ShowDetailFragment.newInstance("show", 999999, -1);
        BusProvider.getInstance().post(screen);
        // opened, then closed by going back
        TestEnv.idleUntil(() -> screen.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED);
    }
}
