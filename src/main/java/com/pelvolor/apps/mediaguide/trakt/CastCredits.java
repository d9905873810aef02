/*
 * Decoded list of cast credits, each pairing a movie or a show with the character played.
 */
package com.pelvolor.apps.mediaguide.trakt;

import java.util.List;

public class CastCredits {

    /**
     * Stays null, not empty, when the response lacks a cast key, so check it before iterating.
     */
    private List<CastMember> cast = null;

    public List<CastMember> getCast() {
        return cast;
    }

    public void setCast(List<CastMember> cast) {
        this.cast = cast;
    }

    public static class CastMember {

        /**
         * Nothing here requires movie or show to be set, so either may be null and callers test
         * both.
         */
        private MovieDetails movie;
        private Show show;
        private String character;

        /**
         * @return The character being played, if any
         */
        public String getCharacter () {
            return character;
        }

        /**
         * @return The movie object
         */
        public MovieDetails getMovie () {
            return movie;
        }

        /**
         * @return The show object
         */
        public Show getShow () {
            return show;
        }

        public void setCharacter (String character) {
            this.character = character;
        }

        public void setMovie (MovieDetails movie) {
            this.movie = movie;
        }

        public void setShow (Show show) {
            this.show = show;
        }
    }
}
