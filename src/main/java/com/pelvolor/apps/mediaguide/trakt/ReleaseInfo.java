/*
 * Pairs one movie with its release date, kept as the unparsed string from the response.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class ReleaseInfo {
    private MovieDetails movie;
    private String released;

    public MovieDetails getMovie() {
        return movie;
    }

    public String getReleased() {
        return released;
    }

    public void setMovie(MovieDetails movie) {
        this.movie = movie;
    }

    public void setReleased(String released) {
        this.released = released;
    }
}
