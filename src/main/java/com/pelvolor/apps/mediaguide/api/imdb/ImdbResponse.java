/*
 * Maps the rating service reply. message and success describe the outcome, and imdbEntry holds the
 * rating and vote count. The empty constructor lets the JSON converter create the object, and the
 * other one builds a reply in code.
 */
package com.pelvolor.apps.mediaguide.api.imdb;

/**
 * Reply of the IMDb rating service. imdbEntry is null when the look-up failed.
 */
public class ImdbResponse {
    private String message;
    private boolean success;
    private ImdbEntry imdbEntry;

    public ImdbResponse() {
    }

    public ImdbResponse(String message, boolean success, ImdbEntry imdbEntry) {
        this.message = message;
        this.success = success;
        this.imdbEntry = imdbEntry;
    }

    public ImdbEntry getImdbEntry() {
        return imdbEntry;
    }

    public static class ImdbEntry {
        private double rating;
        private int totalRatings;

        public double getRating() {
            return rating;
        }

        public int getTotalRatings() {
            return totalRatings;
        }
    }
}
