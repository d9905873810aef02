/*
 * Opens a movie's detail screen inside MainActivity by posting a MovieDrillDownFragment on the
 * event bus, with the user "demo" signed in. Each action (watched toggle, rating, watch list,
 * share) is checked against both the server's record for that user and the movie's row in Realm.
 * The tests also follow a related movie and check that a movie that cannot be loaded closes its
 * screen. setUp starts the server, signs in and builds the activity; tearDown destroys the
 * activity before stopping the server.
 */
package com.pelvolor.apps.mediaguide;

import static org.junit.Assert.*;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MovieDrillDownFragmentTest {
    private TestEnv env;
    /**
     * Kept so tearDown can destroy the activity before the server stops.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        // Called before MainActivity is built; the tests read this user's record on the server.
        env.signIn("demo");
        // granted at install on a device
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        env.stop();
    }

    /** Opens a movie as a row tap does and waits until its related movies are listed. */
    public static void open(MainActivity main, int traktId) {
        // Posting the fragment on the bus is how the activity is asked to show it.
        BusProvider.getInstance().post(MovieDrillDownFragment.newInstance("movie", traktId, -1));
        // Waits until the related and cast lists each have at least one item; the related list and
        // its adapter are checked for null first because they appear only once the screen is in
        // place.
        TestEnv.idleUntil(() -> main.findViewById(R.id.drill_down_related_shows_list) != null
                && ((RecyclerView) main.findViewById(R.id.drill_down_related_shows_list)).getAdapter() != null
                && ((RecyclerView) main.findViewById(R.id.drill_down_related_shows_list)).getAdapter().getItemCount() > 0
                && ((RecyclerView) main.findViewById(R.id.drill_down_cast_member_list)).getAdapter().getItemCount() > 0);
    }

    static CachedMediaItem stored(int traktId) {
        // Each call runs a fresh query, so a wait sees rows the screen has written since the last
        // poll.
        return Realm.getDefaultInstance().where(CachedMediaItem.class).equalTo("traktId", traktId).findFirst();
    }

    @Test
    public void movieDetailTakesWatchedRatingWatchListAndShare() {
        open(main, 2001);
        assertEquals("Glass Harbor", ((TextView) main.findViewById(R.id.drill_down_title)).getText().toString());
        assertEquals("7.7", ((TextView) main.findViewById(R.id.splash_imdb_rating)).getText().toString());

        CheckBox watched = (CheckBox) main.findViewById(R.id.drill_down_checkBox_Watched);
        watched.performClick();
        // A toggle counts as done only when the server's plays and the cached isWatching agree;
        // the second click must undo both.
        TestEnv.idleUntil(() -> env.server.user("demo").moviePlays.containsKey(2001) && stored(2001).isWatching());
        watched.performClick();
        TestEnv.idleUntil(() -> !env.server.user("demo").moviePlays.containsKey(2001) && !stored(2001).isWatching());

        ((RatingBar) main.findViewById(R.id.ratingBar)).setRating(9);
        // setRating fires the bar's change listener with 9, and the server keeps the rating under
        // the key "movie:2001".
        TestEnv.idleUntil(() -> Integer.valueOf(9).equals(env.server.user("demo").ratings.get("movie:2001")) && stored(2001).getUserRating() == 9);

        main.findViewById(R.id.drill_down_checkBox_WatchList).performClick();
        TestEnv.idleUntil(() -> env.server.user("demo").watchlist.containsKey("movie:2001") && stored(2001).isOnWatchList());

        main.findViewById(R.id.facebook_share_btn).performClick();
        // Sharing is expected to start Facebook's activity.
        assertEquals(FacebookActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void relatedMovieOpensWithItsImdbRating() {
        open(main, 2001);
        RecyclerView related = (RecyclerView) main.findViewById(R.id.drill_down_related_shows_list);
        // Measuring the related list and laying it out in a 1000 by 400 box gives it child views,
        // so row 0 can be clicked.
        related.measure(0, 0);
        related.layout(0, 0, 1000, 400);
        related.getChildAt(0).performClick();
        // Done when the title is no longer the first movie's and an IMDb rating is shown.
        TestEnv.idleUntil(() -> !"Glass Harbor".equals(((TextView) main.findViewById(R.id.drill_down_title)).getText().toString())
                && ((TextView) main.findViewById(R.id.splash_imdb_rating)).getText().length() > 0);
        String title = ((TextView) main.findViewById(R.id.drill_down_title)).getText().toString();
        // The shown title finds the related movie's cached row, whose IMDb rating must match the
        // screen and have the form digits, a dot and one digit, such as 7.7.
        CachedMediaItem movie = Realm.getDefaultInstance().where(CachedMediaItem.class).equalTo("title", title).findFirst();
        assertEquals(movie.getImdbRating(), ((TextView) main.findViewById(R.id.splash_imdb_rating)).getText().toString());
        assertTrue(movie.getImdbRating().matches("\\d+\\.\\d"));
    }

    @Test
    public void movieThatCantBeLoadedGoesBack() {
        // A Trakt id with no movie to load, so the screen is expected to go back on its own.
        MovieDrillDownFragment screen = MovieDrillDownFragment.newInstance("movie", 999999, -1);
        BusProvider.getInstance().post(screen);
        // opened, then closed by going back
        TestEnv.idleUntil(() -> screen.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED);
    }
}
