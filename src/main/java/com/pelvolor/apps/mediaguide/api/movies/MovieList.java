/*
 * Parses one page of a TMDB movie list. page and total_pages tell a caller whether more pages
 * remain, and results holds the movies under TMDB's field names.
 */
package com.pelvolor.apps.mediaguide.api.movies;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a TMDB movie list (now playing, upcoming). Pages count from 1.
 */
public class MovieList {
    private int page;
    /**
     * Initialized so that a reply without a results key still gives an empty list rather than
     * null. An explicit "results": null in the reply still overwrites it.
     */
    private List<MovieResponse> results = new ArrayList<MovieResponse>();
    /**
     * Another page exists only while page < total_pages. On page 3 of 3, for example, there is
     * nothing more to load.
     */
    private int total_pages;

    public int getPage() {
        return page;
    }

    public List<MovieResponse> getResults() {
        return results;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    /**
     * One movie of the page, with TMDB's field names. Image paths are file paths to append to an
     * image base URL.
     */
    public static class MovieResponse {
        private int id;
        private boolean adult;
        /**
         * The path can be null when TMDB has no image, so check it before appending it to a base
         * URL.
         */
        private String backdrop_path;
        private String original_title;
        private String overview;
        /**
         * Kept as the raw string from the reply and never parsed here.
         */
        private String release_date;
        private String poster_path;
        private double popularity;
        private String title;
        private boolean video;
        /**
         * vote_average is a mean, and vote_count says how many votes went into it, so an average
         * built on few votes carries little weight.
         */
        private float vote_average;
        private int vote_count;

        public int getId() {
            return id;
        }

        public boolean isAdult() {
            return adult;
        }

        public String getBackdrop_path() {
            return backdrop_path;
        }

        public String getOriginal_title() {
            return original_title;
        }

        public String getOverview() {
            return overview;
        }

        public String getRelease_date() {
            return release_date;
        }

        public String getPoster_path() {
            return poster_path;
        }

        public double getPopularity() {
            return popularity;
        }

        public String getTitle() {
            return title;
        }

        public boolean isVideo() {
            return video;
        }

        public float getVote_average() {
            return vote_average;
        }

        public int getVote_count() {
            return vote_count;
        }
    }
}
