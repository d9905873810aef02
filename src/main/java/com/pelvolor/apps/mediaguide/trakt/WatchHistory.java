/*
 * Describes watched movies, shows and episodes in a layout parallel to SyncPayload: movies and
 * episodes sit at the top level, while shows nest seasons, which nest episode numbers. Movies,
 * top-level episodes, seasons and season episodes each carry a watched_at string; shows do not.
 * The top-level arrays are public and can also be reached through accessors, and the constructors
 * store arrays as given without copying. Unlike in SyncPayload, every nested class here is static,
 * so each can be built on its own.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class WatchHistory {
    /**
     * Null arrays are omitted from Gson output by default, so a body can hold just one kind, for
     * example only movies.
     */
    public HistoryMovie[] movies;
    public HistoryShow[] shows;
    public HistoryEpisode[] episodes;

    public WatchHistory() {
    }

    public WatchHistory(HistoryMovie[] movies, HistoryShow[] shows, HistoryEpisode[] episodes) {
        this.movies = movies;
        this.shows = shows;
        this.episodes = episodes;
    }

    public HistoryEpisode[] getEpisodes() {
        return episodes;
    }

    public HistoryMovie[] getMovies() {
        return movies;
    }

    public HistoryShow[] getShows() {
        return shows;
    }

    public void setEpisodes(HistoryEpisode[] episodes) {
        this.episodes = episodes;
    }

    public void setMovies(HistoryMovie[] movies) {
        this.movies = movies;
    }

    public void setShows(HistoryShow[] shows) {
        this.shows = shows;
    }

    /**
     * Shared id set. The int ids trakt and tmdb are written as 0 when unset, while a null slug or
     * imdb is left out.
     */
    public static class HistoryIds {
        private int trakt;
        private String slug;
        private String imdb;
        private int tmdb;

        public HistoryIds() {
        }

        /**
         * Takes ids in the order trakt, slug, imdb, tmdb. slug and imdb are both Strings, so
         * swapping them still compiles but sends the wrong values.
         */
        public HistoryIds(int trakt, String slug, String imdb, int tmdb) {
            this.trakt = trakt;
            this.slug = slug;
            this.imdb = imdb;
            this.tmdb = tmdb;
        }

        public String getImdb() {
            return imdb;
        }

        public String getSlug() {
            return slug;
        }

        public int getTmdb() {
            return tmdb;
        }

        public int getTrakt() {
            return trakt;
        }

        public void setImdb(String imdb) {
            this.imdb = imdb;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }

        public void setTmdb(int tmdb) {
            this.tmdb = tmdb;
        }

        public void setTrakt(int trakt) {
            this.trakt = trakt;
        }
    }

    public static class HistoryEpisode {
        /**
         * The field name is camelCase, so under Gson's default naming it binds to the key
         * episodeNumber, unlike the snake_case watched_at beside it.
         */
        private int episodeNumber;
        private HistoryIds ids;
        /**
         * A plain string, written exactly as given; nothing here checks its format.
         */
        private String watched_at;

        public int getEpisodeNumber() {
            return episodeNumber;
        }

        public HistoryIds getIds() {
            return ids;
        }

        public String getWatched_at() {
            return watched_at;
        }

        public void setEpisodeNumber(int episodeNumber) {
            this.episodeNumber = episodeNumber;
        }

        public void setIds(HistoryIds ids) {
            this.ids = ids;
        }

        public void setWatched_at(String watched_at) {
            this.watched_at = watched_at;
        }
    }

    public static class HistoryMovie {
        private HistoryIds ids;
        private String title;
        private String watched_at;
        /**
         * A String, so it is written as a quoted JSON value rather than a number.
         */
        private String year;

        public HistoryIds getIds() {
            return ids;
        }

        public String getTitle() {
            return title;
        }

        public String getWatched_at() {
            return watched_at;
        }

        public String getYear() {
            return year;
        }

        public void setIds(HistoryIds ids) {
            this.ids = ids;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setWatched_at(String watched_at) {
            this.watched_at = watched_at;
        }

        public void setYear(String year) {
            this.year = year;
        }
    }

    /**
     * Has no watched_at of its own; times go on its seasons or on their episodes.
     */
    public static class HistoryShow {
        private String title, year;
        private HistoryIds ids;
        private HistorySeason[] seasons;

        public HistoryShow() {
        }

        /**
         * Stores the seasons array as given; a null seasons array is left out of the written body.
         */
        public HistoryShow(String title, String year, HistoryIds ids, HistorySeason[] seasons) {
            this.title = title;
            this.year = year;
            this.ids = ids;
            this.seasons = seasons;
        }

        public HistoryIds getIds() {
            return ids;
        }

        public HistorySeason[] getSeasons() {
            return seasons;
        }

        public String getTitle() {
            return title;
        }

        public String getYear() {
            return year;
        }

        public void setIds(HistoryIds ids) {
            this.ids = ids;
        }

        public void setSeasons(HistorySeason[] seasons) {
            this.seasons = seasons;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setYear(String year) {
            this.year = year;
        }

        /**
         * Static nested class, so it is created with new HistoryShow.HistorySeason(...) without a
         * show instance.
         */
        public static class HistorySeason {
            private String watched_at;
            private int number;
            private HistorySeasonEpisode[] episodes;

            public HistorySeason() {
            }

            /**
             * With a null episodes array, only watched_at and number are written. For example, new
             * HistorySeason(null, 2, null) yields an object with the single key number set to 2.
             */
            public HistorySeason(String watched_at, int number, HistorySeasonEpisode[] episodes) {
                this.watched_at = watched_at;
                this.number = number;
                this.episodes = episodes;
            }

            public HistorySeasonEpisode[] getEpisodes() {
                return episodes;
            }

            public int getNumber() {
                return number;
            }

            public String getWatched_at() {
                return watched_at;
            }

            public void setEpisodes(HistorySeasonEpisode[] episodes) {
                this.episodes = episodes;
            }

            public void setNumber(int number) {
                this.number = number;
            }

            public void setWatched_at(String watched_at) {
                this.watched_at = watched_at;
            }
        }

        /**
         * Names an episode by its number within the enclosing season rather than by ids.
         * watched_at may be null, in which case only number is written.
         */
        public static class HistorySeasonEpisode {
            private String watched_at;
            private int number;

            public HistorySeasonEpisode() {
            }

            public HistorySeasonEpisode(String watched_at, int number) {
                this.watched_at = watched_at;
                this.number = number;
            }

            public int getNumber() {
                return number;
            }

            public String getWatched_at() {
                return watched_at;
            }

            public void setNumber(int number) {
                this.number = number;
            }

            public void setWatched_at(String watched_at) {
                this.watched_at = watched_at;
            }
        }
    }
}
