package com.pelvolor.apps.mediaguide.api.imdb;

/**
 * Body of the POST look-up: an IMDb id or a title.
 */
public class ImdbQuery {
    private String imdbIdOrName;

    public ImdbQuery(String imdbIdOrName) {
        this.imdbIdOrName = imdbIdOrName;
    }
}
