/*
 * Decodes one entry of a watched-shows reply: total plays and last watch time for a show,
 * per-season lists of episodes with their own play counts and times, and the show itself. Gson
 * fills the fields by name. The example reply is a JSON array, and each of its elements maps to
 * this class.
 */
package com.pelvolor.apps.mediaguide.trakt;

// Class for Retrofit/Gson JSON to Java Object serialization
public class WatchedShow {
    /* EXAMPLE JSON
[
 {
     "plays": 16,
     "last_watched_at": "2014-03-31T20:57:57.000Z",
     "seasons": [
         {
             "number": 1,
             "episodes": [
                 {
                     "number": 1,
                     "plays": 1,
                     "last_watched_at": "2014-02-26T00:17:36.000Z"
                 }
             ]
         },
         {
             "number": 2,
             "episodes": [
                 {
                     "number": 2,
                     "plays": 1,
                     "last_watched_at": "2014-02-26T00:18:02.000Z"
                 },
                 {
                     "number": 3,
                     "plays": 1,
                     "last_watched_at": "2014-02-26T00:18:28.000Z"
                 }
             ]
         },
     ],
     "show": {
         "title": "Longmire",
         "year": 2012,
         "ids": {
             "trakt": 1595,
             "slug": "longmire",
             "tvdb": 252357,
             "imdb": "tt1837492",
             "tmdb": 60300
         }
     }
 }
]
*/

private String last_watched_at;

/**
 * Primitive int, so a missing plays key reads as 0.
 */
private int plays;
/**
 * Null, not empty, when the seasons key is absent, so check it before looping.
 */
private WatchedSeason[] seasons;
private Show show;

    public String getLast_watched_at () {
        return last_watched_at;
    }

    public int getPlays () {
        return plays;
    }

    public WatchedSeason[] getSeasons () {
        return seasons;
    }

    public Show getShow () {
        return show;
    }

    public void setLast_watched_at (String last_watched_at) {
        this.last_watched_at = last_watched_at;
    }

    public void setPlays (int plays) {
        this.plays = plays;
    }

    public void setSeasons (WatchedSeason[] seasons) {
        this.seasons = seasons;
    }

    public void setShow (Show show) {
        this.show = show;
    }

    /**
     * Static nested, so seasons and episodes can be built without a WatchedShow. In the example,
     * season 2 holds episodes 2 and 3, each with plays 1.
     */
    public static class WatchedSeason {
        private int number;
        private WatchedEpisode[] episodes;

        public WatchedEpisode[] getEpisodes () {
            return episodes;
        }

        public int getNumber () {
            return number;
        }

        public void setEpisodes (WatchedEpisode[] episodes) {
            this.episodes = episodes;
        }

        public void setNumber (int number) {
            this.number = number;
        }

        /**
         * Nothing here sums episode plays into the top-level plays. Each value is just what the
         * reply sent, so the example's 16 stands apart from the three listed episode plays.
         */
        public static class WatchedEpisode {

            private int number;

            private int plays;

            /**
             * Kept as the timestamp string from the reply; parse it where a time value is needed.
             */
            private String last_watched_at;

            public int getNumber () {
                return number;
            }

            public int getPlays () {
                return plays;
            }

            public String getLast_watched_at () {
                return last_watched_at;
            }

            public void setNumber (int number) {
                this.number = number;
            }

            public void setPlays (int plays) {
                this.plays = plays;
            }

            public void setLast_watched_at (String last_watched_at) {
                this.last_watched_at = last_watched_at;
            }
        }
    }
}
