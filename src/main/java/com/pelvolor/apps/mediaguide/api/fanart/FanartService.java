package com.pelvolor.apps.mediaguide.api.fanart;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public class FanartService {

    public static interface FanartApi {

        /**
         * type is "movies" or "tv"; id is the TMDB id of a movie or the TVDB id of a show.
         */
        @GET("/{type}/{id}")
        void getFanartImages(@Path("type") String type,
                             @Path("id") String id,
                             @Query("api_key") String apiKey,
                             @Query("lang") String lang,
                             Callback<FanartImages> response);

    }

}
