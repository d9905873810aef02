/*
 * Static methods that wrap each remote call the app makes to Trakt, TMDB, fanart, OMDb and the
 * IMDb service at ImdbConfig.myApiBase, so callers never touch the Retrofit interfaces. Each
 * method builds a fresh service with ServiceFactory.createService for the one interface it needs,
 * then calls a single endpoint, and no state is kept between calls. Many operations come in pairs.
 * One form hands the response or error to a retrofit Callback. A blocking form returns the body
 * and turns a failure into null, an empty list or a sentinel object. Exactly the methods that take
 * a Context use the createService overload given true and that context.
 */
package com.pelvolor.apps.mediaguide.api;

import android.content.Context;

import com.pelvolor.apps.mediaguide.api.fanart.FanartConfig;
import com.pelvolor.apps.mediaguide.api.fanart.FanartImages;
import com.pelvolor.apps.mediaguide.api.fanart.FanartService;
import com.pelvolor.apps.mediaguide.api.imdb.ImdbConfig;
import com.pelvolor.apps.mediaguide.api.imdb.ImdbQuery;
import com.pelvolor.apps.mediaguide.api.imdb.ImdbResponse;
import com.pelvolor.apps.mediaguide.api.imdb.ImdbService;
import com.pelvolor.apps.mediaguide.api.omdb.OmdbConfig;
import com.pelvolor.apps.mediaguide.api.omdb.OmdbService;
import com.pelvolor.apps.mediaguide.api.movies.Images;
import com.pelvolor.apps.mediaguide.api.movies.MovieList;
import com.pelvolor.apps.mediaguide.api.movies.SeasonDetails;
import com.pelvolor.apps.mediaguide.api.movies.TmdbConfig;
import com.pelvolor.apps.mediaguide.api.movies.TmdbServices;
import com.pelvolor.apps.mediaguide.trakt.AiredEpisode;
import com.pelvolor.apps.mediaguide.trakt.CastCredits;
import com.pelvolor.apps.mediaguide.trakt.Credits;
import com.pelvolor.apps.mediaguide.trakt.Episode;
import com.pelvolor.apps.mediaguide.trakt.ItemStats;
import com.pelvolor.apps.mediaguide.trakt.ListEntry;
import com.pelvolor.apps.mediaguide.trakt.ListItem;
import com.pelvolor.apps.mediaguide.trakt.MovieDetails;
import com.pelvolor.apps.mediaguide.trakt.RatingsResponse;
import com.pelvolor.apps.mediaguide.trakt.ReleaseInfo;
import com.pelvolor.apps.mediaguide.trakt.SeasonDto;
import com.pelvolor.apps.mediaguide.trakt.Show;
import com.pelvolor.apps.mediaguide.trakt.ShowProgress;
import com.pelvolor.apps.mediaguide.trakt.ShowWatchers;
import com.pelvolor.apps.mediaguide.trakt.SyncAdded;
import com.pelvolor.apps.mediaguide.trakt.SyncPayload;
import com.pelvolor.apps.mediaguide.trakt.SyncResult;
import com.pelvolor.apps.mediaguide.trakt.TokenRequest;
import com.pelvolor.apps.mediaguide.trakt.TraktApi;
import com.pelvolor.apps.mediaguide.trakt.TraktConfig;
import com.pelvolor.apps.mediaguide.trakt.UserRating;
import com.pelvolor.apps.mediaguide.trakt.UserSettings;
import com.pelvolor.apps.mediaguide.trakt.WatchHistory;
import com.pelvolor.apps.mediaguide.trakt.WatchedMovie;
import com.pelvolor.apps.mediaguide.trakt.WatchedShow;
import com.pelvolor.apps.mediaguide.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * Has no fields and every member is static, and each call builds its own service, so calls from
 * different threads share no state in this class.
 */
public class MediaServiceFacade {

  /**
   * Sends syncPayload to the Trakt list-add endpoint, with typeOfListToAddTo forwarded unchanged
   * and unchecked. The result reaches the caller only through syncResponseCallback, never as a
   * return value or exception.
   */
  public static void addItemToWatchListOrCollection(Context context,
                                                    SyncPayload syncPayload,
                                                    String typeOfListToAddTo,
                                                    Callback<SyncResult> syncResponseCallback) {
    TraktApi.ListAddApi api =
        ServiceFactory.createService(TraktApi.ListAddApi.class, TraktConfig.traktEndpoint,
            TraktConfig.traktClientId, true, context);

    api.addToWatchListOrCollection(syncPayload, typeOfListToAddTo, syncResponseCallback);
  }

  /**
   * Posts watchedEpisodes to the history-add endpoint and returns at once. Success or failure is
   * delivered to syncResponseCallback, not thrown.
   */
  public static void addMediaToHistory(Context context,
                                       WatchHistory watchedEpisodes,
                                       Callback<SyncResult> syncResponseCallback) {
    TraktApi.HistoryAddApi api =
        ServiceFactory.createService(TraktApi.HistoryAddApi.class, TraktConfig.traktEndpoint,
            TraktConfig.traktClientId, true, context);

    api.addToHistory(watchedEpisodes, syncResponseCallback);
  }

  /**
   * Blocking form of addMediaToHistory: it waits on the network before returning, so it belongs on
   * a background thread rather than the Android main thread.
   */
  public static SyncResult addMediaToHistorySynch(Context context,
                                                  WatchHistory watchedEpisodes) {
    TraktApi.HistoryAddApi api =
        ServiceFactory.createService(TraktApi.HistoryAddApi.class, TraktConfig.traktEndpoint,
            TraktConfig.traktClientId, true, context);

    try {
      return api.addToHistorySynch(watchedEpisodes);

    } catch (RetrofitError error) {
      // Any RetrofitError (network, HTTP or conversion failure) is printed and turned into null,
      // so callers must null-check before reading the SyncResult.
      error.printStackTrace();
      return null;
    }
  }

  /**
   * Posts the query object to the IMDb service. This service is built from ImdbConfig.myApiBase
   * alone, with no client id or context.
   */
  public static void createImdbEntry(ImdbQuery name,
                                     Callback<ImdbResponse> response) {
    ImdbService.EntryPostAsyncApi api = ServiceFactory.createService(
        ImdbService.EntryPostAsyncApi.class,
        ImdbConfig.myApiBase);

    api.getScrapedImdbInfo(name, response);
  }

  /**
   * Blocking form of createImdbEntry using EntryPostApi. A RetrofitError yields null, whereas
   * getSyncronousImdbEntry answers a failure with a non-null sentinel instead.
   */
  public static ImdbResponse createSyncronousImdbEntry(ImdbQuery name) {
    ImdbService.EntryPostApi api = ServiceFactory.createService(
        ImdbService.EntryPostApi.class,
        ImdbConfig.myApiBase);

    try {
      return api.getScrapedImdbInfo(name);
    } catch (RetrofitError error) {
      error.printStackTrace();
      return null;
    }
  }

  /**
   * Requests every season of showId with the fixed "full" argument and delivers the list to
   * seasonsResponseCallback.
   */
  public static void getAllSeasons(String showId,
                                   Callback<List<SeasonDto>> seasonsResponseCallback) {
    TraktApi.SeasonsApi api = ServiceFactory.createService(
        TraktApi.SeasonsApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    api.getAllSeasons(showId, "full", seasonsResponseCallback);
  }

  /**
   * Blocking seasons fetch on SeasonsSyncApi. On a RetrofitError it returns
   * Collections.emptyList(), which is immutable, so a caller that adds to the result on that path
   * gets UnsupportedOperationException and must copy the list first.
   */
  public static List<SeasonDto> getAllSeasonsSyncronous(String showId) {
    TraktApi.SeasonsSyncApi api = ServiceFactory.createService(
        TraktApi.SeasonsSyncApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    try {
      return api.getAllSeasonsSyncronous(showId, "full");

    } catch (RetrofitError error) {
      error.printStackTrace();
      return Collections.emptyList();
    }
  }

  /**
   * startDate is forwarded unformatted, so the caller owns its format. This form builds
   * PremiereApi without a context, unlike getMyShowPremiers.
   */
  public static void getAllShowPremiers(String startDate,
                                        int days,
                                        Callback<List<AiredEpisode>> episodeCallback) {
    TraktApi.PremiereApi api = ServiceFactory.createService(
        TraktApi.PremiereApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    api.getAllShowPremiers(startDate, days, "full", episodeCallback);
  }

  /**
   * type and limit go straight to the anticipated endpoint with "full" between them. limit stays a
   * String, so a caller holding a number must convert it.
   */
  public static void getAnticipated(String type,
                                    String limit,
                                    Callback<List<ItemStats>> syncResponseCallback) {
    TraktApi.MostAnticipatedMoviesApi api = ServiceFactory.createService(
        TraktApi.MostAnticipatedMoviesApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    api.getMostAnticipated(type, "full", limit, syncResponseCallback);
  }

  /**
   * Catches Exception rather than RetrofitError, so any runtime failure in the call, not only
   * network or HTTP errors, ends in an empty immutable list.
   */
  public static List<ItemStats> getAnticipatedSync(String type, String limit) {
    TraktApi.MostAnticipatedMoviesApi api = ServiceFactory.createService(
        TraktApi.MostAnticipatedMoviesApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    try {
      return api.getMostAnticipated(type, "full", limit);

    } catch (Exception error) {
      error.printStackTrace();
      return Collections.emptyList();
    }
  }

  /**
   * The caller gives an offset, not a date: daysBack is turned into a start-date string by
   * DateUtils, and days is forwarded as given. For example, daysBack 7 asks DateUtils for the date
   * seven days back in UTC.
   */
  public static void getCalendarShows(int daysBack, int days, Context context,
                                      Callback<List<AiredEpisode>> callback) {
    TraktApi.CalendarShowsApi api = ServiceFactory.createService(
        TraktApi.CalendarShowsApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    // The date is computed at call time, so two calls on either side of midnight UTC can send
    // different start dates for the same daysBack.
    final String daysBackAsString = DateUtils.yearMonthDayXDaysBackUTC(daysBack);

    api.getCalendarShows(daysBackAsString, days, callback);
  }

  /**
   * Blocking calendar fetch with the same date handling as getCalendarShows. Failure gives an
   * empty immutable list, so an empty result can mean either no episodes or a failed request.
   */
  public static List<AiredEpisode> getCalendarShowsSynch(int daysBack, int days, Context context) {
    TraktApi.CalendarShowsApi api = ServiceFactory.createService(
        TraktApi.CalendarShowsApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    final String daysBackAsString = DateUtils.yearMonthDayXDaysBackUTC(daysBack);

    try {
      return api.getCalendarShowsSynch(daysBackAsString, days);

    } catch (RetrofitError error) {
      error.printStackTrace();
      return Collections.emptyList();
    }
  }

  /**
   * Unlike getAllShowPremiers, days is a String here. It is forwarded with startDate and "full" to
   * the DVD calendar endpoint.
   */
  public static void getDvds(String startDate, String days,
                             Callback<List<ReleaseInfo>> releaseInfoSyncResponseCallback) {
    TraktApi.DvdCalendarApi api = ServiceFactory.createService(
        TraktApi.DvdCalendarApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    api.getDvds(startDate, days, "full", releaseInfoSyncResponseCallback);
  }

  /**
   * Blocking DVD calendar call. A RetrofitError is printed and replaced by an empty immutable
   * list, so callers cannot tell a failure from an empty calendar.
   */
  public static List<ReleaseInfo> getDvdsSynch(String startDate, String days) {
    TraktApi.DvdCalendarApi api = ServiceFactory.createService(
        TraktApi.DvdCalendarApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    try {
      return api.getDvdsSync(startDate, days, "full");

    } catch (RetrofitError error) {
      error.printStackTrace();
      return Collections.emptyList();
    }
  }

  public static void getEpisodes(String show, int seasonNumber, int episodeNumber,
                                 Callback<Episode> episodeResponseCallback) {
    TraktApi.EpisodeApi episodeApi = ServiceFactory.createService(
        TraktApi.EpisodeApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    // The episode number is passed before the season number, so keep this order in step with
    // getTheEpisode. For season 2, episode 5, the call receives "5" then "2", with "full" after
    // them.
    episodeApi.getTheEpisode(show, String.valueOf(episodeNumber), String.valueOf(seasonNumber),
        "full", episodeResponseCallback);
  }

  /**
   * seasonNumber is converted with String.valueOf, so season 0 becomes "0" and is sent like any
   * other number.
   */
  public static void getEpisodesForSeason(String showId, int seasonNumber,
                                          Callback<List<Episode>> episodeResponseCallback) {
    TraktApi.SeasonApi api = ServiceFactory.createService(
        TraktApi.SeasonApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    api.getThisSeason(showId, String.valueOf(seasonNumber), "full", episodeResponseCallback);
  }

  /**
   * Uses SeasonSyncApi, an interface separate from the async SeasonApi, and falls back to an empty
   * immutable list on a RetrofitError.
   */
  public static List<Episode> getEpisodesForSeasonSyncronous(String showId, int seasonNumber) {
    TraktApi.SeasonSyncApi api = ServiceFactory.createService(
        TraktApi.SeasonSyncApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    try {
      return api.getThisSeason(showId, String.valueOf(seasonNumber), "full");

    } catch (RetrofitError error) {
      error.printStackTrace();
      return Collections.emptyList();
    }
  }

  /**
   * Asks fanart for images of type and id, adding FanartConfig.fanartApiKey and the fixed language
   * "en". Only the endpoint is given to createService.
   */
  public static void getFanArtImages(String type, String id,
                                     Callback<FanartImages> fanartImagesResponseCallback) {
    FanartService.FanartApi api = ServiceFactory.createService(
        FanartService.FanartApi.class,
        FanartConfig.fanartBaseApi);

    api.getFanartImages(type, id, FanartConfig.fanartApiKey, "en",
        fanartImagesResponseCallback);
  }

  /**
   * Blocking despite having no Synch suffix. It uses the context-bearing service and gives an
   * empty immutable list on a RetrofitError.
   */
  public static List<ListItem> getHiddenItems(Context context,
                                              String section, String type) {
    TraktApi.HiddenItemsApi api = ServiceFactory.createService(
        TraktApi.HiddenItemsApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    try {
      return api.getHiddenItems(section, type, "full");

    } catch (RetrofitError error) {
      error.printStackTrace();
      return Collections.emptyList();
    }
  }

  /**
   * GET form of the IMDb lookup: the single string goes to the endpoint unchanged, whether it
   * holds an id or a title.
   */
  public static void getImdbEntry(String imdbIdOrShowName,
                                  Callback<ImdbResponse> response) {
    ImdbService.EntryGetAsyncApi api = ServiceFactory.createService(
        ImdbService.EntryGetAsyncApi.class,
        ImdbConfig.myApiBase);

    api.getScrapedImdbInfo(imdbIdOrShowName, response);
  }

  /**
   * Lists ratings for one media type through the context-bearing service. The result arrives only
   * via ratingsCallback.
   */
  public static void getMediaRating(String type, Context context,
                                    Callback<List<UserRating>> ratingsCallback) {
    TraktApi.RatingsApi api = ServiceFactory.createService(
        TraktApi.RatingsApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    api.getRatingForMedia(type, ratingsCallback);
  }

  /**
   * Blocking ratings fetch. Failure returns an empty immutable list, which looks the same as
   * having no ratings of that type.
   */
  public static List<UserRating> getMediaRatingSynch(String type, Context context) {
    TraktApi.RatingsApi api = ServiceFactory.createService(
        TraktApi.RatingsApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    try {
      return api.getRatingForMediaSynch(type);

    } catch (RetrofitError error) {
      error.printStackTrace();
      return Collections.emptyList();
    }
  }

  /**
   * timeSpan and limit are both forwarded as Strings, with "full" placed between them in the call.
   */
  public static void getMostWatched(String type,
                                    String timeSpan,
                                    String limit,
                                    Callback<List<ItemStats>> callback) {
    TraktApi.MostWatchedMoviesApi api = ServiceFactory.createService(
        TraktApi.MostWatchedMoviesApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    api.getMostWatched(type, timeSpan, "full", limit, callback);
  }

  /**
   * Like getAnticipatedSync, this catches Exception, so a failure of any kind produces an empty
   * immutable list.
   */
  public static List<ItemStats> getMostWatchedSync(String type, String timeSpan, String limit) {
    TraktApi.MostWatchedMoviesApi api = ServiceFactory.createService(
        TraktApi.MostWatchedMoviesApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    try {
      return api.getMostWatched(type, timeSpan, "full", limit);

    } catch (Exception error) {
      error.printStackTrace();
      return Collections.emptyList();
    }
  }

  public static void getMovieDetails(int movieId, Callback<MovieDetails> callback) {
    // The int id becomes its decimal string, so 1234 is sent as "1234". A negative id is sent with
    // its minus sign, unchecked.
    final String idAsString = String.valueOf(movieId);

    TraktApi.SpecificMovieApi api = ServiceFactory.createService(
        TraktApi.SpecificMovieApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    api.findSpecificMovie(idAsString, "full", callback);
  }

  /**
   * Returns null on the RetrofitError path, so an unknown movie and a failed request look the same
   * to the caller.
   */
  public static MovieDetails getMovieDetailsSynch(int movieId) {
    final String idAsString = String.valueOf(movieId);

    TraktApi.SpecificMovieSyncApi api = ServiceFactory.createService(
        TraktApi.SpecificMovieSyncApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    try {
      return api.findSpecificMovieSynch(idAsString, "full");

    } catch (RetrofitError error) {
      error.printStackTrace();
      return null;
    }
  }

  /**
   * Fetches one page of the TMDB now-playing list. page is a String passed as given, together with
   * TmdbConfig.apiKey and the fixed language "en".
   */
  public static void getMoviesInTheaters(String page,
                                         Callback<MovieList> callback) {
    TmdbServices.NowPlayingApi nowPlayingApi = ServiceFactory.createService(
        TmdbServices.NowPlayingApi.class,
        TmdbConfig.tmdbEndpoint);

    nowPlayingApi.moviesNowPlaying(TmdbConfig.apiKey, page, "en", callback);
  }

  /**
   * Blocking now-playing fetch. A RetrofitError gives null rather than an empty MovieList, so
   * callers must null-check.
   */
  public static MovieList getMoviesInTheatersSynch(String page) {
    TmdbServices.NowPlayingApi nowPlayingApi = ServiceFactory.createService(
        TmdbServices.NowPlayingApi.class,
        TmdbConfig.tmdbEndpoint);

    try {
      return nowPlayingApi.moviesNowPlayingSynch(TmdbConfig.apiKey, page, "en");

    } catch (RetrofitError error) {
      error.printStackTrace();
      return null;
    }
  }

  /**
   * Reads one list of the given user. username, listType and type are forwarded unchanged with
   * "full", and the context-bearing service is used.
   */
  public static void getMyList(Context context, String username, String listType, String type,
                               Callback<List<ListItem>> callback) {
    TraktApi.ListItemsApi api = ServiceFactory.createService(
        TraktApi.ListItemsApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    api.getListItems(username, listType, type, "full", callback);
  }

  /**
   * Blocking list read through getListItemsSync on the same ListItemsApi the async form uses.
   * Failure yields an empty immutable list.
   */
  public static List<ListItem> getMyListSync(Context context, String username, String listType, String type) {
    TraktApi.ListItemsApi api = ServiceFactory.createService(
        TraktApi.ListItemsApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    try {
      return api.getListItemsSync(username, listType, type, "full");

    } catch (RetrofitError error) {
      error.printStackTrace();
      return Collections.emptyList();
    }
  }

  /**
   * Same PremiereApi as getAllShowPremiers, but built with the context-bearing overload and
   * calling getMyShowPremiers.
   */
  public static void getMyShowPremiers(Context context, String startDate,
                                       int days,
                                       Callback<List<AiredEpisode>> episodeCallback) {
    TraktApi.PremiereApi api = ServiceFactory.createService(
        TraktApi.PremiereApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    api.getMyShowPremiers(startDate, days, "full", episodeCallback);
  }

  /**
   * Calls getNewShowPremiers on PremiereApi without a context. startDate and days are forwarded as
   * given, followed by "full".
   */
  public static void getNewShows(String startDate,
                                 int days,
                                 Callback<List<AiredEpisode>> episodeCallback) {
    TraktApi.PremiereApi api = ServiceFactory.createService(
        TraktApi.PremiereApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    api.getNewShowPremiers(startDate, days, "full", episodeCallback);
  }

  /**
   * Fetches a person's credits of the given type. One FilmographyApi interface serves both this
   * and the blocking form.
   */
  public static void getPersonFilmography(String type, String personId,
                                          Callback<CastCredits> castCreditsCallback) {
    TraktApi.FilmographyApi filmographyApi = ServiceFactory.createService(
        TraktApi.FilmographyApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    filmographyApi.getFilmography(type, personId, "full", castCreditsCallback);
  }

  /**
   * Returns null on a RetrofitError, so callers must check before reading the CastCredits.
   */
  public static CastCredits getPersonFilmographySynch(String type, String personId) {
    TraktApi.FilmographyApi filmographyApi = ServiceFactory.createService(
        TraktApi.FilmographyApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    try {
      return filmographyApi.getFilmographySync(type, personId, "full");

    } catch (RetrofitError error) {
      error.printStackTrace();
      return null;
    }
  }

  /**
   * Here limit is a String and page an int, and "full" comes first in the call.
   */
  public static void getPopularMovies(String limit, int page,
                                      Callback<List<MovieDetails>> callback) {
    TraktApi.PopularMoviesApi api = ServiceFactory.createService(
        TraktApi.PopularMoviesApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    api.popularMovies("full", limit, page, callback);
  }

  /**
   * Unlike getPopularMovies, limit is an int. Both values are forwarded after "full".
   */
  public static void getPopularShows(int limit, int page,
                                     Callback<List<Show>> callback) {
    TraktApi.PopularShowsApi api = ServiceFactory.createService(
        TraktApi.PopularShowsApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    api.popularShows("full", limit, page, callback);
  }

  /**
   * movieId is sent in decimal form, followed by limit as a String and "full" last.
   */
  public static void getRelatedMovies(int movieId, String limit,
                                      Callback<List<MovieDetails>> callback) {
    final String idAsString = String.valueOf(movieId);

    TraktApi.RelatedMoviesApi api = ServiceFactory.createService(
        TraktApi.RelatedMoviesApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    api.findRelatedMovies(idAsString, limit, "full", callback);
  }

  /**
   * Blocking related-movies call on the same RelatedMoviesApi. A RetrofitError gives an empty
   * immutable list.
   */
  public static List<MovieDetails> getRelatedMoviesSync(int movieId, String limit) {
    final String idAsString = String.valueOf(movieId);

    TraktApi.RelatedMoviesApi api = ServiceFactory.createService(
        TraktApi.RelatedMoviesApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    try {
      return  api.findRelatedMoviesSync(idAsString, limit, "full");

    } catch (RetrofitError error) {
      error.printStackTrace();
      return Collections.emptyList();
    }
  }

  /**
   * Mirrors getRelatedMovies for shows: showId becomes its decimal string, then limit and "full"
   * follow.
   */
  public static void getRelatedShows(int showId, String limit,
                                     Callback<List<Show>> callback) {
    final String idAsString = String.valueOf(showId);

    TraktApi.RelatedShowsApi api = ServiceFactory.createService(
        TraktApi.RelatedShowsApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    api.findRelatedShows(idAsString, limit, "full", callback);
  }

  /**
   * Blocking related-shows fetch. Failure is printed and replaced by an empty immutable list.
   */
  public static List<Show> getRelatedShowsSynch(int showId, String limit) {
    final String idAsString = String.valueOf(showId);

    TraktApi.RelatedShowsApi api = ServiceFactory.createService(
        TraktApi.RelatedShowsApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    try {
      return api.findRelatedShowsSync(idAsString, limit, "full");

    } catch (RetrofitError error) {
      error.printStackTrace();
      return Collections.emptyList();
    }
  }

  /**
   * traktId is turned into a string, so 42 is requested as "42", with "full" detail.
   */
  public static void getShowDetails(int traktId, Callback<Show> callback) {
    final String idAsString = String.valueOf(traktId);

    TraktApi.SpecificShowApi api = ServiceFactory.createService(
        TraktApi.SpecificShowApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    api.findSpecificShow(idAsString, "full", callback);
  }

  /**
   * Uses SpecificShowSyncApi. A RetrofitError is printed and null returned, so the caller has to
   * null-check the Show.
   */
  public static Show getShowDetailsSyncronous(int traktId) {
    final String idAsString = String.valueOf(traktId);

    TraktApi.SpecificShowSyncApi api = ServiceFactory.createService(
        TraktApi.SpecificShowSyncApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    try {
      return api.findSpecificShow(idAsString, "full");

    } catch (RetrofitError error) {
      error.printStackTrace();
      return null;
    }
  }

  /**
   * Queries OMDb by imdbId. The response type is Object, so the callback receives an untyped body
   * and must inspect it itself.
   */
  public static void getShowImdbRating(String imdbId, Callback<Object> callback) {
    OmdbService.OmdbApi api = ServiceFactory.createService(
        OmdbService.OmdbApi.class,
        OmdbConfig.omdbBaseApi);

    api.findByImdbId(imdbId, callback);
  }

  /**
   * Fetches watched progress for one show using the context-bearing overload. showId is sent in
   * decimal form with "full".
   */
  public static void getShowsWatchedProgress(Context context, int showId,
                                             Callback<ShowProgress> callback) {
    TraktApi.ShowProgressApi api = ServiceFactory.createService(
        TraktApi.ShowProgressApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    final String showIdAsString = String.valueOf(showId);

    api.getShowsWatchedProgress(showIdAsString, "full", callback);
  }

  /**
   * Blocking progress fetch through ShowProgressSyncApi, a separate interface from the async one.
   * Returns null on a RetrofitError.
   */
  public static ShowProgress getShowsWatchedProgressSyncronous(Context context, int showId) {
    TraktApi.ShowProgressSyncApi api = ServiceFactory.createService(
        TraktApi.ShowProgressSyncApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    final String showIdAsString = String.valueOf(showId);

    try {
      return api.getShowsWatchedProgressSyncronous(showIdAsString, "full");

    } catch (RetrofitError error) {
      error.printStackTrace();
      return null;
    }
  }

  /**
   * Blocking IMDb GET. A RetrofitError returns not null but a new ImdbResponse built from
   * "retrofit error", false and null, so callers always get an object and must look inside it to
   * detect the failure.
   */
  public static ImdbResponse getSyncronousImdbEntry(String imdbIdOrShowName) {
    ImdbService.EntryGetApi api = ServiceFactory.createService(
        ImdbService.EntryGetApi.class,
        ImdbConfig.myApiBase);

    try {
      return api.getScrapedImdbInfo(imdbIdOrShowName);

    } catch (RetrofitError error) {
      error.printStackTrace();
      return new ImdbResponse("retrofit error", false, null);
    }
  }

  /**
   * Blocking fetch of watched shows with the fixed arguments "shows" and "full". Its failure value
   * differs from every other list-returning method here.
   */
  public static List<WatchedShow> getSyncronousWatchedShows(Context context) {
    TraktApi.WatchedShowsSyncApi watchedShowsApi = ServiceFactory.createService(
        TraktApi.WatchedShowsSyncApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    try {
      return watchedShowsApi.getWatchedShows("shows", "full");

    } catch (RetrofitError error) {
      error.printStackTrace();
      // On a RetrofitError the result is a mutable one-element list whose only WatchedShow has a
      // null show. Its size is 1 even though nothing was fetched, so callers must check that
      // element's show for null instead of testing for emptiness.
      WatchedShow noWatchedShows = new WatchedShow();
      noWatchedShows.setShow(null);
      List<WatchedShow> listWithEmptyShowInIt = new ArrayList<>();
      listWithEmptyShowInIt.add(noWatchedShows);
      return listWithEmptyShowInIt;
    }
  }

  /**
   * The interface takes apiKey, mediaType, id and language in that order, which differs from this
   * method's id-first parameters. Keep the mapping straight when editing.
   */
  public static void getTmdbImagesById(String id, String mediaType,
                                       String language,
                                       Callback<Images> callback) {
    TmdbServices.ImagesApi api = ServiceFactory.createService(
        TmdbServices.ImagesApi.class,
        TmdbConfig.tmdbEndpoint);

    api.GetImages(TmdbConfig.apiKey, mediaType, id, language, callback);
  }

  /**
   * Blocking image lookup with the same argument reordering. Returns null on a RetrofitError.
   */
  public static Images getTmdbImagesByIdSynch(String id, String mediaType, String language) {
    TmdbServices.ImagesApi api = ServiceFactory.createService(
        TmdbServices.ImagesApi.class,
        TmdbConfig.tmdbEndpoint);

    try {
      return api.GetImagesSynch(TmdbConfig.apiKey, mediaType, id, language);

    } catch (RetrofitError error) {
      error.printStackTrace();
      return null;
    }
  }

  /**
   * TMDB season details. Here showId and seasonNumber come before TmdbConfig.apiKey, unlike most
   * other TMDB calls in this class, where the key leads.
   */
  public static void getTmdbSeason(String showId, String seasonNumber,
                                   String lang,
                                   Callback<SeasonDetails> callback) {
    TmdbServices.SeasonApi api = ServiceFactory.createService(
        TmdbServices.SeasonApi.class,
        TmdbConfig.tmdbEndpoint);

    api.getSeason(showId, seasonNumber, TmdbConfig.apiKey, lang, callback);
  }

  /**
   * seasonNumber is already a String here, so no conversion happens. A RetrofitError gives null.
   */
  public static SeasonDetails getTmdbSeasonSynch(String showId, String seasonNumber, String lang) {
    TmdbServices.SeasonApi api = ServiceFactory.createService(
        TmdbServices.SeasonApi.class,
        TmdbConfig.tmdbEndpoint);

    try {
      return api.getSeason(showId, seasonNumber, TmdbConfig.apiKey, lang);

    } catch (RetrofitError error) {
      error.printStackTrace();
      return null;
    }
  }

  /**
   * Exchanges tokenRequest for an AccessTokenResponse. The OAuth service is built from the
   * endpoint alone, without TraktConfig.traktClientId or a context, unlike the other Trakt calls.
   */
  public static void getTraktAccessToken(TokenRequest tokenRequest,
                                         Callback<AccessTokenResponse> accessTokenCallback) {
    TraktApi.OAuthApi oauth = ServiceFactory.createService(
        TraktApi.OAuthApi.class,
        TraktConfig.traktEndpoint);

    oauth.getAccessToken(tokenRequest, accessTokenCallback);
  }

  /**
   * Blocking token exchange. It returns null on a RetrofitError, so a flow using it must treat
   * null as a failed exchange.
   */
  public static AccessTokenResponse getTraktAccessTokenSynch(TokenRequest tokenRequest) {
    TraktApi.OAuthApi oauth = ServiceFactory.createService(
        TraktApi.OAuthApi.class,
        TraktConfig.traktEndpoint);

    try {
      return oauth.getAccessTokenSynch(tokenRequest);

    } catch (RetrofitError error) {
      error.printStackTrace();
      return null;
    }
  }

  /**
   * Only a blocking form exists. It calls getCrewItemsSync on CrewApi with type, traktId and
   * "full", and returns null on a RetrofitError.
   */
  public static Credits getTraktCastMembers(String type, String traktId) {
    TraktApi.CrewApi api = ServiceFactory.createService(
        TraktApi.CrewApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    try {
      return api.getCrewItemsSync(type, traktId, "full");

    } catch (RetrofitError error) {
      error.printStackTrace();
      return null;
    }
  }

  /**
   * Trending movies with "full". limit is a String and pageNumber an int.
   */
  public static void getTrendingMovies(String limit, int pageNumber,
                                       Callback<List<WatchedMovie>> callback) {
    TraktApi.TrendingMoviesApi api = ServiceFactory.createService(
        TraktApi.TrendingMoviesApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    // The trending movie call passes the limit before the page number.
    api.getTrendingMovies("full", limit, pageNumber, callback);
  }

  /**
   * Trending shows. The callback list holds ShowWatchers, while the movie form yields
   * WatchedMovie.
   */
  public static void getTrendingShows(String limit, int pageNumber,
                                      Callback<List<ShowWatchers>> callback) {
    TraktApi.TrendingShowsApi api = ServiceFactory.createService(
        TraktApi.TrendingShowsApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    // The trending show call passes the page number before the limit, the opposite order to
    // getTrendingMovies.
    api.getTrendingShows("full", pageNumber, limit, callback);
  }

  /**
   * TMDB upcoming movies for one page, following the apiKey and "en" pattern of
   * getMoviesInTheaters. There is no blocking form.
   */
  public static void getUpcomingMovies(String page,
                                       Callback<MovieList> callback) {
    TmdbServices.UpcomingApi upcomingApi = ServiceFactory.createService(
        TmdbServices.UpcomingApi.class,
        TmdbConfig.tmdbEndpoint);

    upcomingApi.upcomingMovies(TmdbConfig.apiKey, page, "en", callback);
  }

  /**
   * Fetches the user's settings through the context-bearing service. The endpoint call takes only
   * the callback.
   */
  public static void getUserInformation(Context context, Callback<UserSettings> callback) {
    TraktApi.UserSettingsApi api = ServiceFactory.createService(
        TraktApi.UserSettingsApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    api.getUserInformation(callback);
  }

  /**
   * Catches Exception, not just RetrofitError, and returns null for any failure.
   */
  public static UserSettings getUserInformationSynch(Context context) {
    TraktApi.UserSettingsApi api = ServiceFactory.createService(
        TraktApi.UserSettingsApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    try {
      return api.getUserInformationSynch();

    } catch (Exception error) {
      error.printStackTrace();
      return null;
    }
  }

  /**
   * "movies" and "full" are fixed arguments, so this always asks for movies. Show data comes from
   * getWatchedShows instead.
   */
  public static void getWatchedMovies(Context context,
                                      Callback<List<WatchedMovie>> movieWatchCallback) {
    TraktApi.WatchedMoviesApi watchedMoviesApi = ServiceFactory.createService(
        TraktApi.WatchedMoviesApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    watchedMoviesApi.getWatchedMovies("movies", "full", movieWatchCallback);
  }

  /**
   * Blocking watched-movies fetch. Unlike getSyncronousWatchedShows, failure gives a plain empty
   * immutable list.
   */
  public static List<WatchedMovie> getWatchedMoviesSynch(Context context) {
    TraktApi.WatchedMoviesSyncApi watchedMoviesApi = ServiceFactory.createService(
        TraktApi.WatchedMoviesSyncApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    try {
      return watchedMoviesApi.getWatchedMovies("movies", "full");

    } catch (RetrofitError error) {
      error.printStackTrace();
      return Collections.emptyList();
    }
  }

  /**
   * Async watched shows with "shows" and "full". Its blocking form is getSyncronousWatchedShows,
   * whose failure value is a one-element list.
   */
  public static void getWatchedShows(Context context, Callback<List<WatchedShow>> callback) {
    TraktApi.WatchedShowsApi watchedShowsApi = ServiceFactory.createService(
        TraktApi.WatchedShowsApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    watchedShowsApi.getWatchedShows("shows", "full", callback);
  }

  /**
   * Posts ratingsResponse to RateItemApi. The callback type is SyncAdded, not the SyncResult used
   * by the history and list writes.
   */
  public static void rateMedia(RatingsResponse ratingsResponse, Context context,
                               Callback<SyncAdded> response) {
    TraktApi.RateItemApi api = ServiceFactory.createService(
        TraktApi.RateItemApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    api.rateThatItem(ratingsResponse, response);
  }

  /**
   * Removes selectedItem from history. It takes the same WatchHistory type that addMediaToHistory
   * sends.
   */
  public static void removeItemFromHistory(Context context, WatchHistory selectedItem,
                                           Callback<SyncResult> syncResponse) {
    TraktApi.HistoryRemoveApi api = ServiceFactory.createService(
        TraktApi.HistoryRemoveApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId, true, context);

    api.removeFromHistory(selectedItem, syncResponse);
  }

  /**
   * Counterpart of addItemToWatchListOrCollection built on ListRemoveApi. typeOfListToRemoveFrom
   * is forwarded unchecked.
   */
  public static void removeItemFromWatchListOrCollection(Context context,
                                                         SyncPayload syncPayload,
                                                         String typeOfListToRemoveFrom,
                                                         Callback<SyncResult> syncResponseCallback) {
    TraktApi.ListRemoveApi api =
        ServiceFactory.createService(TraktApi.ListRemoveApi.class, TraktConfig.traktEndpoint,
            TraktConfig.traktClientId, true, context);

    api.removeFromWatchListOrCollection(syncPayload, typeOfListToRemoveFrom,
        syncResponseCallback);
  }

  /**
   * Looks up items by an external id. idType, id and type are forwarded as given, with "full".
   */
  public static void searchByIdType(String idType, String id, String type,
                                    Callback<List<ListItem>> callback) {
    TraktApi.IdSearchApi api = ServiceFactory.createService(
        TraktApi.IdSearchApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    api.searchTraktById(idType, id, type, "full", callback);
  }

  /**
   * Blocking id search. A RetrofitError gives an empty immutable list, so an unknown id and a
   * failed request look alike.
   */
  public static List<ListItem> searchByIdTypeSynch(String idType, String id, String type) {
    TraktApi.IdSearchApi api = ServiceFactory.createService(
        TraktApi.IdSearchApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    try {
      return api.searchTraktByIdSynch(idType, id, type, "full");

    } catch (RetrofitError error) {
      error.printStackTrace();
      return Collections.emptyList();
    }
  }

  /**
   * Text search with two paths picked by year. For query "matrix", year "" goes to searchByText
   * with extended after limit, while year "1999" goes to searchByTextWithYear with the year placed
   * before limit.
   */
  public static void searchByText(String query, String type,
                                  String limit, String year, String extended,
                                  Callback<List<ListEntry>> callback) {
    TraktApi.TextSearchApi api = ServiceFactory.createService(
        TraktApi.TextSearchApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    // A null year throws NullPointerException here; only the empty string selects the search
    // without a year. The extended argument goes only to that branch, so a search with a year
    // always ignores extended.
    if (year.equals("")) {
      api.searchByText(query, type, limit, extended, callback);

    } else {
      api.searchByTextWithYear(query, type, year, limit, callback);
    }
  }

  public static List<ListEntry> searchByTextSynch(String query, String type,
                                                  String limit, String year) {
    TraktApi.TextSearchApi api = ServiceFactory.createService(
        TraktApi.TextSearchApi.class,
        TraktConfig.traktEndpoint,
        TraktConfig.traktClientId);

    // Follows the same year rule as searchByText but takes no extended argument. A null year
    // throws here too.
    if (year.equals("")) {
      try {
        return api.searchByTextSynch(query, type, limit);
      } catch (RetrofitError error) {
        // Both branches return an empty immutable list on a RetrofitError without printing the
        // stack trace, unlike the other blocking methods.
        return Collections.emptyList();
      }

    } else {
      try {
        return api.searchByTextWithYearSynch(query, type, year, limit);
      } catch (RetrofitError error) {
        return Collections.emptyList();
      }
    }
  }

  /**
   * TMDB search: type comes first, then searchQuery, the fixed false and TmdbConfig.apiKey. The
   * body arrives untyped as Object.
   */
  public static void textSearchTmdb(String type, String searchQuery,
                                    Callback<Object> itemsCallback) {
    TmdbServices.SearchApi searchApi = ServiceFactory.createService(
        TmdbServices.SearchApi.class,
        TmdbConfig.tmdbEndpoint);

    searchApi.searchForItem(type, searchQuery, false, TmdbConfig.apiKey, itemsCallback);
  }
}
