/*
 * Declares the Trakt REST endpoints as Retrofit interfaces nested in a holder class that has no
 * members of its own. Retrofit builds each client from the annotations: @Path values fill the URL
 * template, @Query values are appended as query parameters and @Body objects are serialized into
 * the request. A method whose last parameter is a Callback returns void and delivers its result
 * through that callback. A method that returns a type instead blocks the calling thread and throws
 * RetrofitError on failure. Several endpoints are declared in both styles, sometimes in separate
 * interfaces.
 */
package com.pelvolor.apps.mediaguide.trakt;

import java.util.List;

import com.pelvolor.apps.mediaguide.api.AccessTokenResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class TraktApi {

    /**
     * Both methods post a TokenRequest body to the same token path and read the reply as an
     * AccessTokenResponse; they differ only in whether the result arrives through the callback or
     * as the return value.
     */
    public interface OAuthApi {
        @POST("/oauth/token")
        void getAccessToken(@Body TokenRequest tokenRequest, Callback<AccessTokenResponse> response);

        @POST("/oauth/token")
        AccessTokenResponse getAccessTokenSynch(@Body TokenRequest tokenRequest);
    }

    /**
     * limit and page are primitive ints, so they are always sent; a caller cannot leave them out
     * the way a null String query is omitted.
     */
    public interface PopularShowsApi {
        @GET("/shows/popular")
        void popularShows(@Query("extended") String extended, @Query("limit") int limit,
                          @Query("page") int page, Callback<List<Show>> popularShows);
    }

    public interface SpecificShowApi {
        @GET("/shows/{id}")
        void findSpecificShow(@Path("id") String id, @Query("extended") String extended, Callback<Show> specificShow);
    }

    /**
     * Blocking twin of SpecificShowApi, with the same path and queries, returning the Show
     * directly.
     */
    public interface SpecificShowSyncApi {
        @GET("/shows/{id}")
        Show findSpecificShow(@Path("id") String id, @Query("extended") String extended);
    }

    /**
     * limit is a String here, so passing null drops it from the query; the async and blocking
     * methods share the path and parameters.
     */
    public interface RelatedShowsApi {
        @GET("/shows/{id}/related")
        void findRelatedShows(@Path("id") String id, @Query("limit") String limit, @Query("extended") String extended, Callback<List<Show>> relatedShows);

        @GET("/shows/{id}/related")
        List<Show> findRelatedShowsSync(@Path("id") String id, @Query("limit") String limit, @Query("extended") String extended);
    }

    /**
     * WatchedMoviesApi declares the same path with WatchedMovie elements; the class the reply is
     * read into follows from which interface is called, not from the type value placed in the
     * path.
     */
    public interface WatchedShowsApi {
        @GET("/sync/watched/{type}")
        void getWatchedShows(@Path("type") String type,
                             @Query("extended") String extended,
                             Callback<List<WatchedShow>> watchedShowList);
    }

    public interface WatchedShowsSyncApi {
        @GET("/sync/watched/{type}")
        List<WatchedShow> getWatchedShows(@Path("type") String type,
                             @Query("extended") String extended);
    }

    /**
     * startDate and days are path segments rather than query parameters, so startDate may not be
     * null; a days value of 7 ends the URL in /7.
     */
    public interface CalendarShowsApi {
        @GET("/calendars/my/shows/{startDate}/{days}")
        void getCalendarShows(@Path("startDate") String startDate,
                              @Path("days") int days,
                              Callback<List<AiredEpisode>> response);

        @GET("/calendars/my/shows/{startDate}/{days}")
        List<AiredEpisode> getCalendarShowsSynch(@Path("startDate") String startDate,
                                                                   @Path("days") int days);
    }

    /**
     * All three calendar reads take the same parameters and reply type; only the path differs:
     * my/shows/premieres, all/shows/premieres or all/shows/new, each followed by the start and
     * day-count segments.
     */
    public interface PremiereApi {
        @GET("/calendars/my/shows/premieres/{startDate}/{days}")
        void getMyShowPremiers(@Path("startDate") String startDate,
                                                  @Path("days") int days,
                                                  @Query("extended") String mode, Callback<List<AiredEpisode>> response);

        @GET("/calendars/all/shows/premieres/{startDate}/{days}")
        void getAllShowPremiers(@Path("startDate") String startDate,
                               @Path("days") int days,
                               @Query("extended") String mode,
                               Callback<List<AiredEpisode>> response);

        @GET("/calendars/all/shows/new/{startDate}/{days}")
        void getNewShowPremiers(@Path("startDate") String startDate,
                                @Path("days") int days,
                                @Query("extended") String mode,
                                Callback<List<AiredEpisode>> response);
    }

    /**
     * Reads watched progress for one show; ShowProgressSyncApi declares the same request as a
     * blocking call.
     */
    public interface ShowProgressApi {
        @GET("/shows/{id}/progress/watched")
        void getShowsWatchedProgress(@Path("id") String id, @Query("extended") String extended, Callback<ShowProgress> progress);
    }

    public interface ShowProgressSyncApi {
        @GET("/shows/{id}/progress/watched")
        ShowProgress getShowsWatchedProgressSyncronous(@Path("id") String id, @Query("extended") String extended);
    }

    /**
     * Adding and removing history post the same WatchHistory body shape and both read a
     * SyncResult; the remove path is the add path with /remove appended.
     */
    public interface HistoryAddApi {
        @POST("/sync/history")
        void addToHistory(@Body WatchHistory watchHistory, Callback<SyncResult> syncResultCallback);

        @POST("/sync/history")
        SyncResult addToHistorySynch(@Body WatchHistory watchHistory);
    }

    public interface HistoryRemoveApi {
        @POST("/sync/history/remove")
        void removeFromHistory(@Body WatchHistory watchHistory, Callback<SyncResult> syncResultCallback);
    }

    /**
     * page is an int and always sent, while limit is a String that can be null to leave it out.
     */
    public interface TrendingShowsApi {
        @GET("/shows/trending")
        void getTrendingShows(@Query("extended") String extended,
                              @Query("page") int page,
                              @Query("limit") String limit,
                              Callback<List<ShowWatchers>> showWatchers);
    }

    /**
     * Season and episode numbers are Strings inserted as path segments, so a showId with "2" and
     * "5" requests .../seasons/2/episodes/5; none of these three may be null.
     */
    public interface EpisodeApi {
        @GET("/shows/{traktId}/seasons/{seasonNum}/episodes/{episodeNum}")
        void getTheEpisode(@Path("traktId") String showId,
                           @Path("seasonNum") String seasonNum,
                           @Path("episodeNum") String episodeNum,
                           @Query("extended") String mode,
                           Callback<Episode> episodeCallback);
    }

    /**
     * Reads one season as a list of Episode rather than a season object; SeasonSyncApi is the
     * blocking form.
     */
    public interface SeasonApi {
        @GET("/shows/{traktId}/seasons/{seasonNum}")
        void getThisSeason(@Path("traktId") String showId,
                           @Path("seasonNum") String seasonNum,
                           @Query("extended") String mode,
                           Callback<List<Episode>> seasonCallback);
    }

    public interface SeasonSyncApi {
        @GET("/shows/{traktId}/seasons/{seasonNum}")
        List<Episode> getThisSeason(@Path("traktId") String showId,
                           @Path("seasonNum") String seasonNum,
                           @Query("extended") String mode);
    }

    /**
     * Lists every season of a show as SeasonDto elements; SeasonsSyncApi is the blocking form of
     * the same request.
     */
    public interface SeasonsApi {
        @GET("/shows/{traktId}/seasons")
        void getAllSeasons(@Path("traktId") String showId,
                          @Query("extended") String mode,
                          Callback<List<SeasonDto>> seasonCallback);
    }

    public interface SeasonsSyncApi {
        @GET("/shows/{traktId}/seasons")
        List<SeasonDto> getAllSeasonsSyncronous(@Path("traktId") String showId,
                                       @Query("extended") String mode);
    }

    /**
     * Posts a RatingsResponse body and reads the reply as SyncAdded, unlike the history and list
     * calls, which read SyncResult.
     */
    public interface RateItemApi {
        @POST("/sync/ratings")
        void rateThatItem(@Body RatingsResponse ratings, Callback<SyncAdded> syncAddedCallback);
    }

    /**
     * type fills the last path segment, and no extended, limit or page query is sent.
     */
    public interface RatingsApi {
        @GET("/sync/ratings/{type}")
        void getRatingForMedia(@Path("type") String type, Callback<List<UserRating>> ratingsCallback);
        @GET("/sync/ratings/{type}")
        List<UserRating> getRatingForMediaSynch(@Path("type") String type);
    }

    /**
     * Takes no parameters and reads the settings path into UserSettings.
     */
    public interface UserSettingsApi {
        @GET("/users/settings")
        void getUserInformation(Callback<UserSettings> userSettingsCallback);
        @GET("/users/settings")
        UserSettings getUserInformationSynch();
    }

    /**
     * Retrofit binds each argument by its annotation name, not its position, so declaring query
     * before the path type has no effect on the URL. Only searchByText sends extended; the
     * blocking search and both year variants send query, type, limit and, where present, year.
     */
    public interface TextSearchApi {
        @GET("/search/{type}")
        void searchByText(@Query("query") String query, @Path("type") String type,
                              @Query("limit") String limit, @Query("extended") String extended, Callback<List<ListEntry>> moviesByTitle);
        @GET("/search/{type}")
        List<ListEntry> searchByTextSynch(@Query("query") String query, @Path("type") String type,
                                  @Query("limit") String limit);

        @GET("/search/{type}")
        void searchByTextWithYear(@Query("query") String query, @Path("type") String type,
                          @Query("year") String year, @Query("limit") String limit, Callback<List<ListEntry>> moviesByTitle);

        @GET("/search/{type}")
        List<ListEntry> searchByTextWithYearSynch(@Query("query") String query, @Path("type") String type,
                                          @Query("year") String year, @Query("limit") String limit);
    }

    /**
     * idType and id form two path segments while type and extended go in the query, and replies
     * are read as ListItem rather than the ListEntry used by text search.
     */
    public interface IdSearchApi {
        @GET("/search/{id_type}/{id}")
        void searchTraktById(@Path("id_type") String idType, @Path("id") String id,
                             @Query("type") String type,@Query("extended") String extended, Callback<List<ListItem>> moviesById);

        @GET("/search/{id_type}/{id}")
        List<ListItem> searchTraktByIdSynch(@Path("id_type") String idType, @Path("id") String id,
                             @Query("type") String type,@Query("extended") String extended);
    }

    /**
     * The item kind comes from the type path segment, so these methods are not limited to movies;
     * both read ItemStats and share one name, differing only by the trailing Callback.
     */
    public interface MostAnticipatedMoviesApi {
        @GET("/{type}/anticipated")
        void getMostAnticipated(@Path("type") String type,
                         @Query("extended") String extended,
                         @Query("limit") String limit,
                         Callback<List<ItemStats>> anticipatedMovies);

        @GET("/{type}/anticipated")
        List<ItemStats> getMostAnticipated(@Path("type") String type,
                                @Query("extended") String extended,
                                @Query("limit") String limit);
    }

    /**
     * timeSpan is a second path segment after watched, so type T and timeSpan S request
     * /T/watched/S.
     */
    public interface MostWatchedMoviesApi {
        @GET("/{type}/watched/{time_span}")
        void getMostWatched(@Path("type") String type,
                            @Path("time_span") String timeSpan,
                            @Query("extended") String extended,
                            @Query("limit") String limit,
                            Callback<List<ItemStats>> watchedStats);

        @GET("/{type}/watched/{time_span}")
        List<ItemStats> getMostWatched(@Path("type") String type,
                            @Path("time_span") String timeSpan,
                            @Query("extended") String extended,
                            @Query("limit") String limit);
    }

    /**
     * days is a String here, unlike the int of the show calendar; as a path segment it still may
     * not be null.
     */
    public interface DvdCalendarApi {
        @GET("/calendars/all/dvd/{start_date}/{days}")
        void getDvds(@Path("start_date") String startDate,
                     @Path("days") String days,
                     @Query("extended") String extended,
                     Callback<List<ReleaseInfo>> releaseInfo);

        @GET("/calendars/all/dvd/{start_date}/{days}")
        List<ReleaseInfo> getDvdsSync(@Path("start_date") String startDate,
                     @Path("days") String days,
                     @Query("extended") String extended);
    }

    /**
     * limit is an optional String but page an always-sent int; replies are read as MovieDetails.
     */
    public interface PopularMoviesApi {
        @GET("/movies/popular")
        void popularMovies(@Query("extended") String extended,
                           @Query("limit") String limit,
                           @Query("page") int page,
                           Callback<List<MovieDetails>> popularMovies);
    }

    /**
     * Trending movies are read into WatchedMovie, the same element class the watched-movies sync
     * call uses.
     */
    public interface TrendingMoviesApi {
        @GET("/movies/trending")
        void getTrendingMovies(@Query("extended") String extended,
                               @Query("limit") String limit,
                               @Query("page") int page,
                               Callback<List<WatchedMovie>> trendingMovies);
    }

    public interface SpecificMovieApi {
        @GET("/movies/{id}")
        void findSpecificMovie(@Path("id") String id, @Query("extended") String extended, Callback<MovieDetails> specificShow);
    }

    public interface SpecificMovieSyncApi {
        @GET("/movies/{id}")
        MovieDetails findSpecificMovieSynch(@Path("id") String id, @Query("extended") String extended);
    }

    /**
     * Mirrors WatchedShowsApi on the same path, differing only in the WatchedMovie element class.
     */
    public interface WatchedMoviesApi {
        @GET("/sync/watched/{type}")
        void getWatchedMovies(@Path("type") String type,
                         @Query("extended") String extended,
                         Callback<List<WatchedMovie>> watchedMovies);
    }

    public interface WatchedMoviesSyncApi {
        @GET("/sync/watched/{type}")
        List<WatchedMovie> getWatchedMovies(@Path("type") String type,
                                         @Query("extended") String extended);
    }

    public interface RelatedMoviesApi {
        @GET("/movies/{id}/related")
        void findRelatedMovies(@Path("id") String id, @Query("limit") String limit, @Query("extended") String extended, Callback<List<MovieDetails>> relatedMovies);

        @GET("/movies/{id}/related")
        List<MovieDetails> findRelatedMoviesSync(@Path("id") String id, @Query("limit") String limit, @Query("extended") String extended);
    }

    /**
     * Only a blocking method exists here: section fills the path, type and extended travel as
     * queries, and results are read as ListItem.
     */
    public interface HiddenItemsApi {
        @GET("/users/hidden/{section}")
        List<ListItem> getHiddenItems(@Path("section") String section,
                                          @Query("type") String type,
                                          @Query("extended") String extended);
    }

    /**
     * userId, listType and type are three path segments in that order after /users, so "u",
     * "watchlist" and "movies" request /users/u/watchlist/movies.
     */
    public interface ListItemsApi {
        @GET("/users/{id}/{list_type}/{type}")
        void getListItems(@Path("id") String userId,
                          @Path("list_type") String listType,
                          @Path("type") String type,
                          @Query("extended") String extended,
                          Callback<List<ListItem>> listItems);

        @GET("/users/{id}/{list_type}/{type}")
        List<ListItem> getListItemsSync(@Path("id") String userId,
                               @Path("list_type") String listType,
                               @Path("type") String type,
                               @Query("extended") String extended);
    }

    /**
     * Reads the people of a title into Credits; type and id fill the path, which keeps its
     * trailing slash.
     */
    public interface CrewApi {
        @GET("/{type}/{id}/people/")
        void getCrewItems(@Path("type") String type,
                               @Path("id") String id,
                               @Query("extended") String extended,
                               Callback<Credits> listItems);

        @GET("/{type}/{id}/people/")
        Credits getCrewItemsSync(@Path("type") String type,
                          @Path("id") String id,
                          @Query("extended") String extended);
    }

    /**
     * Although type is declared first, Retrofit places it by name, so the URL has id before type;
     * replies are read as CastCredits.
     */
    public interface FilmographyApi {
        @GET("/people/{id}/{type}/")
        void getFilmography(@Path("type") String type,
                           @Path("id") String id,
                           @Query("extended") String extended,
                           Callback<CastCredits> listItems);

        @GET("/people/{id}/{type}/")
        CastCredits getFilmographySync(@Path("type") String type,
                                 @Path("id") String id,
                                 @Query("extended") String extended);
    }

    /**
     * listType picks the sync path the SyncPayload is posted to, so "collection" posts to
     * /sync/collection; ListRemoveApi posts the same body shape to that path with /remove
     * appended.
     */
    public interface ListAddApi {
        @POST("/sync/{list_type}")
        void addToWatchListOrCollection(@Body SyncPayload syncPayload,
                                        @Path("list_type") String listType,
                           Callback<SyncResult> syncResultCallback);
    }

    public interface ListRemoveApi {
        @POST("/sync/{list_type}/remove")
        void removeFromWatchListOrCollection(@Body SyncPayload syncPayload,
                                           @Path("list_type") String listType,
                                           Callback<SyncResult> syncResultCallback);
    }


}
