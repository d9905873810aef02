package com.pelvolor.apps.mediaguide.api.imdb;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The IMDb rating service: GET looks an entry up by IMDb id or title, POST asks for one by query.
 */
public class ImdbService {

    public static interface EntryGetApi {
        @GET("/imdb/{id}")
        ImdbResponse getScrapedImdbInfo(@Path("id") String imdbIdOrName);
    }

    public static interface EntryGetAsyncApi {
        @GET("/imdb/{id}")
        void getScrapedImdbInfo(@Path("id") String imdbIdOrName, Callback<ImdbResponse> response);
    }

    public static interface EntryPostApi {
        @POST("/imdb")
        ImdbResponse getScrapedImdbInfo(@Body ImdbQuery query);
    }

    public static interface EntryPostAsyncApi {
        @POST("/imdb")
        void getScrapedImdbInfo(@Body ImdbQuery query, Callback<ImdbResponse> response);
    }

}
