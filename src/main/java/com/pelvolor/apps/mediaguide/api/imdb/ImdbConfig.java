package com.pelvolor.apps.mediaguide.api.imdb;

public class ImdbConfig {

    /**
     * Root URL of the IMDb rating service, without a trailing slash.
     */
    public static String myApiBase = "https://imdb-rating.example";

}
