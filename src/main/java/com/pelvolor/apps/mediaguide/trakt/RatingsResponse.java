/*
 * Wraps one array of RatingItem values in either the show slot or the movie slot, chosen by a
 * numeric type at construction. getRatingItems then hands back whichever slot holds items.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class RatingsResponse {

    private RatingItem shows[];
    private RatingItem movies[];
    
    // type 1 holds show ratings, type 2 holds movie ratings
    public RatingsResponse(RatingItem[] items, int type) {
        // Any type other than 1 or 2 stores nothing, so both slots stay null and getRatingItems
        // returns null.
        if(1 == type) {
            this.shows = items;
        } else if (2 == type) {
            this.movies = items;
        }
    }
    
    /**
     * Shows are checked first, then movies. An empty array counts as absent, so new
     * RatingsResponse(new RatingItem[0], 1) yields null rather than an empty array.
     */
    public RatingItem[] getRatingItems() {
        if (shows!= null && shows.length > 0) {
            return shows;
        } else if (movies!= null && movies.length > 0) {
            return movies;
        } else {
            return null;
        }
    }

    public static class RatingItem {
        private Ids ids;
        private int rating;
        private String title;
        private String year;
        
        public RatingItem(int rating, String title, String year, Ids ids) {
            this.rating = rating;
            this.title = title;
            this.year = year;
            this.ids = ids;
        }

        public Ids getIds() {
            return ids;
        }
        public int getRating() {
            return rating;
        }
        public String getTitle() {
            return title;
        }
        public String getYear() {
            return year;
        }
        public void setIds(Ids ids) {
            this.ids = ids;
        }
        public void setRating(int rating) {
            this.rating = rating;
        }
        public void setTitle(String title) {
            this.title = title;
        }

        public void setYear(String year) {
            this.year = year;
        }

        
        
    }
}
