/*
 * Wraps one entry returned by the list, hidden-item and id-search calls: the time it was listed,
 * its rank, a type string, and a movie slot and a show slot.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class ListItem {
    private String listed_at;
    /**
     * Nothing here ties type to which of movie and show is filled, and an unset slot stays null.
     */
    private MovieDetails movie;
    private int rank;
    private Show show;
    private String type;

    public String getListed_at() {
        return listed_at;
    }

    public MovieDetails getMovie() {
        return movie;
    }

    public int getRank() {
        return rank;
    }

    public Show getShow() {
        return show;
    }

    public String getType() {
        return type;
    }

    public void setListed_at(String listed_at) {
        this.listed_at = listed_at;
    }

    public void setMovie(MovieDetails movie) {
        this.movie = movie;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setShow(Show show) {
        this.show = show;
    }

    public void setType(String type) {
        this.type = type;
    }
}
