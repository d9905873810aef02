/*
 * Retrofit lookup of one title by IMDb id, sent as the i query value; the reply arrives as untyped
 * Gson maps.
 */
package com.pelvolor.apps.mediaguide.api.omdb;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public class OmdbService {

    public static interface OmdbApi {

        @GET("/")
        void findByImdbId(@Query("i") String imdbid,
                          Callback<Object> cb);

    }

}
