/*
 * Feeds hand-written JSON through a plain Gson into SyncResult and WatchedMovie, and turns one
 * WatchedMovie into a CachedMediaItem to check the fields the cache keeps.
 */
package com.pelvolor.apps.mediaguide.trakt;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;

import org.junit.Test;

/** Trakt's sync answers as Retrofit's Gson reads them, and what the sync keeps of them. */
public class TraktSyncAnswersTest {

    @Test
    public void aSyncAnswerWithAnEmptyDeletedListIsRead() {
        // Here "deleted" is an empty array where an object is otherwise given. The assertions show
        // it is read without error and yields zero counts.
        SyncResult result = new Gson().fromJson("{\"added\": {\"movies\": 2, \"episodes\": 1}, \"deleted\": [],"
                + " \"not_found\": {\"movies\": [{\"ids\": {\"trakt\": 1, \"slug\": \"a-movie\"}}], \"shows\": [], \"episodes\": []}}",
                SyncResult.class);
        assertEquals(2, result.getAdded().getMovies());
        assertEquals(0, result.getDeleted().getEpisodes());
        assertEquals("a-movie", result.getNot_found().getMovies()[0].getIds().getSlug());
        // When "deleted" is an object it is read normally, giving 3 episodes.
        assertEquals(3, new Gson().fromJson("{\"deleted\": {\"episodes\": 3}}", SyncResult.class).getDeleted().getEpisodes());
    }

    @Test
    public void aWatchedMovieWithoutGenresIsCachedWithNone() {
        // The movie has no genres field, and the cached item is expected to hold an empty list
        // rather than null.
        WatchedMovie watched = new Gson().fromJson("{\"plays\": 1, \"movie\": {\"title\": \"Glass Harbor\", \"ids\": {\"trakt\": 2002}}}",
                WatchedMovie.class);
        CachedMediaItem movie = new CachedMediaItem(watched);
        assertEquals(2002, movie.getTraktId());
        assertEquals(0, movie.getGenres().size());
    }
}
