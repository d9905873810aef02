/*
 * Shared, publicly mutable settings for the TMDB calls: the API base address without a trailing
 * slash, the value sent as api_key, and image address prefixes.
 */
package com.pelvolor.apps.mediaguide.api.movies;

public class TmdbConfig {
    public static String tmdbEndpoint = "https://api.themoviedb.org/3";

    public static String apiKey = "YOUR_TMDB_API_KEY";

    /**
     * Each prefix ends with a slash and differs from the others only in its size segment.
     */
    public static String imageUrlFirstHalfW342 = "http://image.tmdb.org/t/p/w342/";
    public static String imageUrlFirstHalfW154 = "http://image.tmdb.org/t/p/w154/";
    public static String imageUrlFirstHalfW92 = "http://image.tmdb.org/t/p/w92/";
    public static String imageUrlFirstHalfW45 = "http://image.tmdb.org/t/p/w45/";
    public static String imageUrlFirstHalfW300 = "http://image.tmdb.org/t/p/w300/";
    public static String imageUrlFirstHalfW500 = "http://image.tmdb.org/t/p/w500/";
}
