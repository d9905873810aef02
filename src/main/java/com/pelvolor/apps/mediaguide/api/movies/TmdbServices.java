/*
 * Declares Retrofit interfaces for TMDB: search, images, now-playing and upcoming movie lists, and
 * TV season details. Retrofit turns each annotated method into a GET request, filling {name}
 * placeholders from @Path arguments and adding @Query arguments as query parameters. Methods that
 * take a Callback run asynchronously and hand the decoded body or the error to it. Methods that
 * return a type block the calling thread and return the decoded body.
 */
package com.pelvolor.apps.mediaguide.api.movies;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public class TmdbServices {
    public static interface SearchApi {

        /**
         * The response type is Object, so Gson yields untyped maps and lists with numbers as
         * Double, and callers must pick values out by key.
         */
        @GET("/search/{search_kind}")
        void searchForItem(
                @Path("search_kind") String search_kind,
                @Query("query") String query,
                @Query("include_adult") boolean include_adult,
                @Query("api_key") String api_key,
                Callback<Object> response);

    }

    public static interface ImagesApi {

        /**
         * Here api_key comes first, whereas SeasonApi takes the ids first. Since every argument is
         * a String, a swapped order still compiles but sends the wrong values.
         */
        @GET("/{mediaType}/{id}/images")
        void GetImages(
                @Query("api_key") String api_key,
                @Path("mediaType") String mediaType,
                @Path("id") String id,
                @Query("language") String language,
                Callback<Images> response);

        /**
         * Blocks until the response is decoded, so call it from a thread that is free to wait.
         */
        @GET("/{mediaType}/{id}/images")
        Images GetImagesSynch(
                @Query("api_key") String api_key,
                @Path("mediaType") String mediaType,
                @Path("id") String id,
                @Query("language") String language);
    }

    public static interface NowPlayingApi {

        @GET("/movie/now_playing")
        void moviesNowPlaying(
                @Query("api_key") String api_key,
                @Query("page") String page,
                @Query("language") String language,
                Callback<MovieList> response);

        @GET("/movie/now_playing")
        MovieList moviesNowPlayingSynch(
                @Query("api_key") String api_key,
                @Query("page") String page,
                @Query("language") String language);
    }

    public static interface UpcomingApi {

        @GET("/movie/upcoming")
        void upcomingMovies(
                @Query("api_key") String api_key,
                @Query("page") String page,
                @Query("language") String language,
                Callback<MovieList> response);
    }

    public static interface SeasonApi {
        @GET("/tv/{tmdbId}/season/{seasonNum}")
        SeasonDetails getSeason(
                @Path("tmdbId") String tmdbId,
                @Path("seasonNum") String seasonNum,
                @Query("api_key") String api_key,
                @Query("language") String language);

        @GET("/tv/{tmdbId}/season/{seasonNum}")
        void getSeason(
                @Path("tmdbId") String tmdbId,
                @Path("seasonNum") String seasonNum,
                @Query("api_key") String api_key,
                @Query("language") String language,
                Callback<SeasonDetails> response);
    }
}
