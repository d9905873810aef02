/*
 * Request body listing movies, shows with their seasons and episodes, and single episodes, each
 * located by a set of ids, in the layout of the example JSON above the class. The three top-level
 * arrays are public and can also be reached through accessors; either constructor leaves the
 * caller to supply them. Shows nest seasons, and seasons nest episode numbers, so one show entry
 * can name individual episodes by position. Gson writes each field under its own name, so field
 * names must stay equal to the JSON keys.
 */
package com.pelvolor.apps.mediaguide.trakt;

/*
{
	"movies": [{
		"title": "Guardians of the Galaxy",
		"year": 2014,
		"ids": {
			"imdb": "tt2015381"
		}
	}, {
		"title": "Guardians of the Galaxy",
		"year": 2014,
		"ids": {
			"imdb": "tt2015381"
		}
	}],
	"shows": [{
		"title": "Game of Thrones",
		"year": 2011,
		"ids": {
			"imdb": "tt2178942"
		},
		"seasons": [{
			"number": 1,
			"episodes": [{
				"number": 1
			}, {
				"number": 2
			}]
		}]
	}],
	episodes:[{
		"ids": {
			"imdb": "tt2178942"}
	}]
}
 */

public class SyncPayload {
    /**
     * Under Gson's default settings an array left null is omitted from the written body, so a
     * payload may carry only the kinds it needs.
     */
    public SyncMovie[] movies;
    public SyncShow[] shows;
    public SyncEpisode[] episodes;


    public SyncPayload() {
    }

    /**
     * Stores the given arrays without copying them, so later changes by the caller show up in the
     * payload.
     */
    public SyncPayload(SyncMovie[] movies, SyncShow[] shows, SyncEpisode[] episodes) {
        this.movies = movies;
        this.shows = shows;
        this.episodes = episodes;
    }

    public SyncEpisode[] getEpisodes() {
        return episodes;
    }

    public SyncMovie[] getMovies() {
        return movies;
    }

    public SyncShow[] getShows() {
        return shows;
    }

    public void setEpisodes(SyncEpisode[] episodes) {
        this.episodes = episodes;
    }

    public void setMovies(SyncMovie[] movies) {
        this.movies = movies;
    }

    public void setShows(SyncShow[] shows) {
        this.shows = shows;
    }

    /**
     * Movie entries carry ids, title and year; any of these left null is omitted from the written
     * JSON.
     */
    public static class SyncMovie {
        private SyncIds ids;
        private String title, year;

        public SyncIds getIds() {
            return ids;
        }

        public String getTitle() {
            return title;
        }

        public String getYear() {
            return year;
        }

        public void setIds(SyncIds ids) {
            this.ids = ids;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setYear(String year) {
            this.year = year;
        }
    }

    /**
     * Shared id set. tmdb and trakt are ints, so an unset one is written as 0 rather than omitted,
     * while an unset imdb or slug is left out.
     */
    public static class SyncIds {
        private String imdb, slug;
        private int tmdb, trakt;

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

    /**
     * A show entry may list seasons, and through them episodes. With seasons left null, the entry
     * carries only the show's ids, title and year.
     */
    public static class SyncShow {
        private SyncIds ids;
        private String title, year;
        private SyncSeason[] seasons;

        public SyncIds getIds() {
            return ids;
        }

        public SyncSeason[] getSeasons() {
            return seasons;
        }

        public String getTitle() {
            return title;
        }

        public String getYear() {
            return year;
        }

        public void setIds(SyncIds ids) {
            this.ids = ids;
        }

        public void setSeasons(SyncSeason[] seasons) {
            this.seasons = seasons;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setYear(String year) {
            this.year = year;
        }

        /**
         * Declared as an inner (non-static) class, so an instance is created from a SyncShow, as
         * in show.new SyncSeason(). Its episodes are named by number within this season rather
         * than by their own ids.
         */
        public class SyncSeason {
            private int number;
            private SyncSeasonNumber[] episodes;

            public SyncSeasonNumber[] getEpisodes() {
                return episodes;
            }

            public int getNumber() {
                return number;
            }

            public void setEpisodes(SyncSeasonNumber[] episodes) {
                this.episodes = episodes;
            }

            public void setNumber(int number) {
                this.number = number;
            }
        }

        public class SyncSeasonNumber {
            private int number;

            public int getNumber() {
                return number;
            }

            public void setNumber(int number) {
                this.number = number;
            }
        }
    }

    /**
     * Inner class of SyncPayload, so it is built with payload.new SyncEpisode(). It carries only
     * ids, with no title or numbers.
     */
    public class SyncEpisode {
        private SyncIds ids;

        public SyncIds getIds() {
            return ids;
        }

        public void setIds(SyncIds ids) {
            this.ids = ids;
        }
    }
}
