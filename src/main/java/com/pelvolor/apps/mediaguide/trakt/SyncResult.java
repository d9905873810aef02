/*
 * Decodes the reply to a sync request: counts of items added, deleted and already existing, plus
 * the items that could not be matched, each listed with its ids. Gson fills the fields by name.
 * The deleted field goes through CountsOrEmptyArray, so an array in place of a counts object
 * decodes instead of failing. SyncCounts, SyncResultItems and ExternalIds are plain holders read
 * through getters.
 */
package com.pelvolor.apps.mediaguide.trakt;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

// Class for Retrofit/Gson JSON to Java Object serialization
public class SyncResult {

/* EXAMPLE JSON
{
	"added": {
		"movies": 2,
		"episodes": 1
	},
	"deleted": [],
	"not_found": {
		"movies": [{
			"ids": {
				"trakt": 1,
				"slug": "iron-man",
				"imdb": "tt0371746",
				"tmdb": 1726,
				"tvdb": 1
			}
		}],
		"shows": [],
		"episodes": [],
		"people": []
	}
}
*/

private SyncCounts added;
/**
 * A key missing from the response leaves its field null, so check added, deleted, not_found and
 * existing before use. An empty array here, as in the example, reads as counts of zero.
 */
@JsonAdapter(CountsOrEmptyArray.class)
private SyncCounts deleted;
/**
 * Entries that found no match, grouped by kind, each carrying only an ids object.
 */
private SyncResultItems not_found;
private ExistingCounts existing;

    public SyncCounts getAdded () {
        return added;
    }

    public SyncCounts getDeleted () {
        return deleted;
    }

    public SyncResultItems getNot_found () {
        return not_found;
    }

    public ExistingCounts getExisting() { return existing; }

    public void setAdded (SyncCounts added) {
        this.added = added;
    }

    public void setDeleted (SyncCounts d) {
        this.deleted = d;
    }

    public void setNot_found (SyncResultItems nf) {
        this.not_found = nf;
    }

    public void setExisting (ExistingCounts e) { this.existing = e; }


    public static class ExistingCounts {
        private int movies, episodes, shows, seasons;
    }

    /**
     * All four counts are ints, so a kind missing from the reply reads as 0. The example carries
     * only movies 2 and episodes 1, which leaves shows and seasons at 0.
     */
    public static class SyncCounts {
        private int movies, episodes, shows, seasons;

        public int getEpisodes () {
            return episodes;
        }

        public int getMovies () {
            return movies;
        }

        public int getSeasons () {
            return seasons;
        }

        public int getShows () {
            return shows;
        }

        public void setEpisodes (int episodes) {
            this.episodes = episodes;
        }

        public void setMovies (int movies) {
            this.movies = movies;
        }

        public void setSeasons (int seasons) {
            this.seasons = seasons;
        }

        public void setShows (int shows) {
            this.shows = shows;
        }
    }

    /**
     * Reads a counts object as usual, and an empty array as counts of zero.
     */
    static class CountsOrEmptyArray extends TypeAdapter<SyncCounts> {
        /**
         * Plain reflective adapter taken from a fresh default Gson, so an object is read exactly
         * as it would be without the annotation; the settings of the Gson that uses this adapter
         * do not reach it.
         */
        private final TypeAdapter<SyncCounts> counts = new Gson().getAdapter(SyncCounts.class);

        @Override
        public void write(JsonWriter out, SyncCounts value) throws IOException {
            // Writes through the plain adapter, so the output is always an object or null, never
            // the array form.
            counts.write(out, value);
        }

        @Override
        public SyncCounts read(JsonReader in) throws IOException {
            // peek only inspects the next token and consumes nothing. For "deleted": [] the whole
            // array is skipped and a SyncCounts with all four counts at 0 is returned; a non-empty
            // array is skipped the same way. Any other token, including null, goes to the plain
            // adapter.
            if (in.peek() == JsonToken.BEGIN_ARRAY) {
                in.skipValue();
                return new SyncCounts();
            }
            return counts.read(in);
        }
    }

    /**
     * Each array is null when its key is missing and empty when the reply sends [].
     */
    public static class SyncResultItems {
        private ResultMovie[] movies;
        private ResultShow[] shows;
        private ResultEpisode[] episodes;
        private ResultSeason[] seasons;

        public ResultEpisode[] getEpisodes () {
            return episodes;
        }

        public ResultMovie[] getMovies () {
            return movies;
        }

        public ResultSeason[] getSeasons () {
            return seasons;
        }

        public ResultShow[] getShows () {
            return shows;
        }

        public static class ResultEpisode {

            private ExternalIds ids;

            public ExternalIds getIds () {
                return ids;
            }

        }

        public static class ResultMovie {

            private ExternalIds ids;

            public ExternalIds getIds () {
                return ids;
            }

        }

        public static class ResultSeason {

            private ExternalIds ids;

            public ExternalIds getIds () {
                return ids;
            }

        }

        public static class ResultShow {

            private ExternalIds ids;

            public ExternalIds getIds () {
                return ids;
            }

        }

    }

    /**
     * Inner class whose ids Gson fills by field name; int ids missing from the reply read as 0,
     * and keys with no matching field, such as tvdb in the example, are ignored.
     */
    class ExternalIds {
        private int trakt, tmdb;
        private String slug, imdb;

        public String getImdb () {
            return imdb;
        }

        public String getSlug () {
            return slug;
        }

        public int getTmdb () {
            return tmdb;
        }

        public int getTrakt () {
            return trakt;
        }
    }

}
