/*
 * One search result, with a type string alongside movie and show slots that share the
 * RatingsResponse.RatingItem shape; a slot absent from the JSON stays null.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class SearchEntry {
    private String type;
    private RatingsResponse.RatingItem movie;
    private RatingsResponse.RatingItem show;

    public RatingsResponse.RatingItem getMovie() {
        return movie;
    }

    public RatingsResponse.RatingItem getShow() {
        return show;
    }

    public String getType() {
        return type;
    }

    public void setMovie(RatingsResponse.RatingItem movie) {
        this.movie = movie;
    }

    public void setShow(RatingsResponse.RatingItem show) {
        this.show = show;
    }

    public void setType(String type) {
        this.type = type;
    }
}
