package com.pelvolor.apps.mediaguide.trakt;

// Class for Retrofit/Gson serialization
public class SyncAdded {
    /**
     * Reads only the added counts; other response keys such as not_found are skipped. For the
     * example below, getAdded().getMovies() is 2 and getEpisodes() is 1.
     */
    private SyncResult.SyncCounts added;

    public SyncResult.SyncCounts getAdded() {
        return added;
    }

    public void setAdded(SyncResult.SyncCounts added) {
        this.added = added;
    }
}
// EXAMPLE JSON
/*
{
	"added": {
		"movies": 2,
		"episodes": 1
	},
	"not_found": {
		"movies": [{
			"title": "Scream 2",
			"year": 1998,
			"ids": {
				"trakt": 1,
				"slug": "iron-man",
				"imdb": "tt0371746",
				"tmdb": 1726
			}
		}],
		"episodes": [{
			"season": 11,
			"number": 9,
			"ids": {
				"trakt": 73482,
				"tvdb": 4356770
			}
		}]
	}
}
*/
