/*
 * Pairs a movie with its play count and last-watched time string; the watched-movies sync call and
 * the trending-movies call both read their list elements into this class.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class WatchedMovie {
    private String last_watched_at;
    private MovieDetails movie;
    private int plays;

    public String getLast_watched_at() {
        return last_watched_at;
    }

    public MovieDetails getMovie() {
        return movie;
    }

    public int getPlays() {
        return plays;
    }

    public void setLast_watched_at(String last_watched_at) {
        this.last_watched_at = last_watched_at;
    }

    public void setMovie(MovieDetails movie) {
        this.movie = movie;
    }

    public void setPlays(int plays) {
        this.plays = plays;
    }
}
