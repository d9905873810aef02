/*
 * Records one user rating: the score, the rated_at timestamp string, and a RatingItem in either
 * the movie slot or the show slot. That RatingItem carries its own separate rating field.
 */
package com.pelvolor.apps.mediaguide.trakt;

import com.pelvolor.apps.mediaguide.trakt.RatingsResponse.RatingItem;

public class UserRating {
    private String rated_at;
    private int rating;
    private RatingItem movie;
    private RatingItem show;
    
    /**
     * A no-argument constructor; all fields start as null or 0 and are filled through the setters.
     */
    public UserRating() {
        
    }
    
    public RatingItem getMovie() {
        return movie;
    }
    public String getRated_at() {
        return rated_at;
    }
    public int getRating() {
        return rating;
    }
    public RatingItem getShow() {
        return show;
    }
    public void setMovie(RatingItem movie) {
        this.movie = movie;
    }
    public void setRated_at(String rated_at) {
        this.rated_at = rated_at;
    }
    public void setRating(int rating) {
        this.rating = rating;
    }
    public void setShow(RatingItem show) {
        this.show = show;
    }

}
