/*
 * Holds shared preference keys, numeric codes and image-path builders, plus helpers that format
 * genres, run AsyncTasks, tint icons, read a theme color and save onboarding progress. The main
 * flow starts in handleMenuPress, which finds the chosen show or movie in the default Realm by its
 * Trakt id, applies hide, collection or watch-list flags to that stored record, and then calls
 * addItemToList or removeItemFromList. Those two build a one-item SyncPayload through
 * createWatchListObject and send it through MediaServiceFacade. Their callbacks post a ToastEvent
 * and then the UPDATE_LIST_ADAPTERS string on the shared bus. Static fields such as awsImageBase
 * and the theme and upgrade flags are process-wide mutable state that any caller can read or
 * overwrite.
 */
package com.pelvolor.apps.mediaguide.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;

import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.api.movies.TmdbConfig;
import com.pelvolor.apps.mediaguide.trakt.SyncPayload;
import com.pelvolor.apps.mediaguide.trakt.SyncResult;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MediaActionOptions;
import com.pelvolor.apps.mediaguide.events.ToastEvent;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.StringHolder;
import com.pelvolor.apps.mediaguide.model.TvShow;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.PrintWriter;
import java.io.StringWriter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * All members are static, so callers use them without creating an instance.
 */
public class MediaGuideUtils {
    public static final String GA_SHOW = "Show";

    public static final String GA_ONBOARDING = "Onboarding";

    public static final String GA_RATING_VIEW = "RatingView";
    public static final String AWS_FANART = "fanart";
    public static final String AWS_BANNER = "banner";
    public static final String AWS_POSTER = "poster";
    /**
     * Key under which updateOnboardingFragmentPref stores the onboarding stage in the GLOBAL_PREFS
     * file.
     */
    public static final String FRAG_NUMBER = "currentFragment";

    public static final String UPGRADE_PREF_FILENAME = "blahFile";
    public static final String UPGRADE_PREF = "blah";
    public static final String TRAKT_ACCOUNT_TYPE = "trakt";
    public static final String TURN_OFF_GREY_SPINNER_SCREEN = "greySpinnerScreen";
    public static final String UP_TO_DATE = "upToDate";
    public static final String CHANNELS_EXIST = "channelsExist";
    public static final String SHOWN_PREMIUM = "shownPremium";
    public static final String START_FIVE_DAYS = "startFiveDays";
    public static final String TIMES_APP_OPENED= "timesOpened";
    /**
     * Posted on the bus as a bare String event after every add or remove callback, and directly by
     * handleMenuPress when no list change is requested.
     */
    public static final String UPDATE_LIST_ADAPTERS = "updateListsAdapter";
    public static final String CONFIRM_WATCHED = "confirmWatched";
    public static final String TMDB_REQUEST_LISTENER_MOVIE = "movie";
    public static final String TMDB_REQUEST_LISTENER_TV = "tv";
    public static final String TMDB_REQUEST_LISTENER_PEOPLE = "person";
    /**
     * These values equal the literal type arguments that handleMenuPress passes ("watchlist" and
     * "collection"), so a change to one must be matched in the other.
     */
    public static final String WATCH_LIST_API_STRING = "watchlist";
    public static final String COLLECTION_API_STRING = "collection";
    public static final String STARTED_WIDGET_UPDATE_INTERVAL = "widgetUpdateStarted";
    public static final String SHOWCASE_EPISODE_WATCHED = "showcaseEpisodeWatched";
    public static final String SHOWCASE_WATCH_LIST = "showcaseWatchList";
    public static final String SHOWCASE_PREMIERS_FILTER = "showcasePremiersFilter";
    public static final String SEEN_ASK_RATING = "seenAskRating";
    public static final String GUIDEBOX_LAST_ITEM = "lastTimeUpdating";
    public static final String GO_TO_SETTINGS = "openSettings";
    /**
     * Platform codes, numbered 0 to 2.
     */
    public static final int WEB = 2;
    public static final int IOS = 1;
    public static final int ANDROID = 0;

    public static final long TEN_TRILLION = 10000000000000L;
    public static final String TMDB_ID = "tmdb";
    public static final String UPGRADE_SKU = "upgrade";

    public static final String SORT_SHOWS_PREF_KEY = "SortShowsList";

    public static final String myShowsAd = "YOUR_MY_SHOWS_PLACEMENT_ID";
    public static final String myShowsAdTwo = "YOUR_MY_SHOWS_TWO_PLACEMENT_ID";

    public static final String discoverShowsOne = "YOUR_DISCOVER_SHOWS_ONE_PLACEMENT_ID";
    public static final String discoverShowsTwo = "YOUR_DISCOVER_SHOWS_TWO_PLACEMENT_ID";

    public static final String calendarAd = "YOUR_CALENDAR_PLACEMENT_ID";
    public static final String calendarAdTwo = "YOUR_CALENDAR_TWO_PLACEMENT_ID";
    public static final String calendarAdThree = "YOUR_CALENDAR_THREE_PLACEMENT_ID";

    public static final String comingSoonAdOne = "YOUR_COMING_SOON_ONE_PLACEMENT_ID";
    public static final String comingSoonAdTwo = "YOUR_COMING_SOON_TWO_PLACEMENT_ID";

    public static final String myMoviesAdOne = "YOUR_MY_MOVIES_ONE_PLACEMENT_ID";
    public static final String myMoviesAdTwo = "YOUR_MY_MOVIES_TWO_PLACEMENT_ID";

    public static final String moviesInTheaterAdOne = "YOUR_MOVIES_IN_THEATER_ONE_PLACEMENT_ID";
    public static final String moviesInTheaterAdTwo = "YOUR_MOVIES_IN_THEATER_TWO_PLACEMENT_ID";

    public static final String progressOneAd = "YOUR_PROGRESS_ONE_PLACEMENT_ID";
    public static final String progressTwoAd = "YOUR_PROGRESS_TWO_PLACEMENT_ID";

    public static final String discoverMovieAdOne = "YOUR_DISCOVER_MOVIE_ONE_PLACEMENT_ID";
    public static final String discoverMovieAdTwo = "YOUR_DISCOVER_MOVIE_TWO_PLACEMENT_ID";

    /**
     * Not final: every constructS3Url overload reads it at call time, so assigning a new value
     * changes every URL built afterwards.
     */
    public static String awsImageBase = "https://images.example/Posters//";

    /**
     * The values are distinct within this group, but SHOW and MOVIE (1 and 2) reuse numbers from
     * other groups.
     */
    public static final int FREE = 13;
    public static final int PURCHASE = 12;
    public static final int SUBSCRIPTION_TVEVERYWHERE = 11;
    public static final int SHOW = 1;
    public static final int MOVIE = 2;
    public static final int FILTER_LIST = 18;

    /**
     * Request codes. Their values overlap with other groups (2 is also MOVIE and WEB), so a code
     * only has meaning inside the group it was taken from.
     */
    public static final int GET_SINGLE_SHOW = 2;
    public static final int GET_SINGLE_MOVIE = 3;
    public static final int GET_SINGLE_TMDB = 4;

    public static final int GET_SEASON_NUMS = 5;

    public static final int UPDATE_WATCHED_PROGRESS = 6;
    public static final int RUN_CREATE_TRAKT_SHOWS = 0;
    public static final int RUN_GET_NEXT_SEASON = 1;
    public static final int RUN_CREATE_TRAKT_MOVIES = 7;
    public static final int GET_IMDB_RATING_INFO = 8;
    public static final int GET_MOVIES_IN_THEATER = 9;
    public static final int SEARCH_BAR = 17;

    public static final int GET_ANTICIPATED = 19;
    public static final int GET_MOST_WATCHED = 20;
    public static final int GET_CAST = 21;
    public static final int GET_FILMOGRAPHY = 22;
    public static final int GET_RELATED_ITEMS = 23;


    /**
     * Sort or filter choices, numbered contiguously from 0 to 5.
     */
    public static final int FILTER_BY_NAME = 0;
    public static final int FILTER_BY_RELEASE_DATE = 1;
    public static final int FILTER_BY_EPISODE_AIRDATE = 2;
    public static final int FILTER_BY_LAST_WATCHED = 3;
    public static final int FILTER_BY_MOST_WATCHED = 4;
    public static final int FILTER_BY_STATUS = 5;
    public static final String GLOBAL_PREFS = "mainPrefs";
    /**
     * Mutable flags shared by the whole process; nothing in this class synchronizes access to
     * them, and they start at these values each time the class is loaded.
     */
    public static boolean HAS_PURCHASED_UPGRADE = false;
    public static int CURRENT_THEME;
    public static boolean IS_DARK_THEME = true;
    /**
     * Joins the base, the two parts and ".jpg" with no separators added; for example "12" and
     * "_banner" give the base followed by "12_banner.jpg".
     */
    public static String constructS3Url(String rating, String resolution) {
        return awsImageBase + rating + resolution + ".jpg";
    }

    /**
     * Same as the String overload once the number is converted; for example 7 and "_w" give the
     * base followed by "7_w.jpg".
     */
    public static String constructS3Url(int rating, String res) {
        return awsImageBase + String.valueOf(rating) + res + ".jpg";
    }

    /**
     * The given path is appended unchanged, with no extension added, so it must already carry its
     * own file suffix.
     */
    public static String constructS3Url(String url) {

        return awsImageBase + url;
    }

    /**
     * Plain concatenation onto TmdbConfig's prefix; no separator or extension is inserted.
     */
    public static String constructTmdbEpisodeImageUrl(String url) {
        return TmdbConfig.imageUrlFirstHalfW300 + url;
    }

    /**
     * Sends one item to the remote list named by type ("watchlist" or "collection"). The result
     * arrives later through the Callback, so the method returns before the request finishes.
     */
    private static void addItemToList(Object item, final String type, final Context context) {
        SyncPayload payload = createWatchListObject(item);

        MediaServiceFacade.addItemToWatchListOrCollection(context, payload, type, new Callback<SyncResult>() {
            @Override
            public void success(SyncResult syncResult, Response response) {

                String toastText;
                // A response that names any episode, show, movie or season as not found counts as
                // a failure, even when the request itself succeeded.
                if (syncResult.getNot_found().getEpisodes().length > 0 || syncResult.getNot_found().getShows().length > 0 ||
                        syncResult.getNot_found().getMovies().length > 0 || syncResult.getNot_found().getSeasons().length > 0) {
                    toastText = context.getString(R.string.couldnt_add_try_again);
                } else {
                    toastText = context.getString(R.string.added_to_list);
                }

                BusProvider.getInstance().post(new ToastEvent(toastText));
                // The refresh is posted on success and on failure alike, so list views redraw from
                // local data whatever the server answered.
                BusProvider.getInstance().post(UPDATE_LIST_ADAPTERS);
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new ToastEvent(context.getString(R.string.couldnt_add_try_again)));
                BusProvider.getInstance().post(UPDATE_LIST_ADAPTERS);
            }
        });
    }

    /**
     * Mirror of addItemToList for removal. It uses the same not-found test, but its messages are
     * the "couldn't remove" and "removed" strings.
     */
    private static void removeItemFromList(Object item, final String type, final Context context) {
        SyncPayload payload = createWatchListObject(item);

        MediaServiceFacade.removeItemFromWatchListOrCollection(context, payload, type, new Callback<SyncResult>() {
            @Override
            public void success(SyncResult syncResult, Response response) {

                String toastText;
                if (syncResult.getNot_found().getEpisodes().length > 0 || syncResult.getNot_found().getShows().length > 0 ||
                        syncResult.getNot_found().getMovies().length > 0 || syncResult.getNot_found().getSeasons().length > 0) {
                    toastText = context.getString(R.string.couldnt_remove);
                } else {
                    toastText = context.getString(R.string.removed_from_list);
                }

                BusProvider.getInstance().post(new ToastEvent(toastText));
                BusProvider.getInstance().post(UPDATE_LIST_ADAPTERS);
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new ToastEvent(context.getString(R.string.couldnt_remove)));
                BusProvider.getInstance().post(UPDATE_LIST_ADAPTERS);
            }
        });
    }

    /**
     * Wraps exactly one movie or one show in a payload. It returns null for any other type,
     * including null, so callers must pass a CachedMediaItem or a TvShow.
     */
    public static SyncPayload createWatchListObject(Object item) {
        SyncPayload payload = null;

        if (item instanceof CachedMediaItem) {
            SyncPayload.SyncMovie[] movies = new SyncPayload.SyncMovie[1];

            movies[0] = createWatchlistMovie((CachedMediaItem) item);

            // The unused movie, show and episode slots get empty arrays instead of null.
            payload = new SyncPayload(movies, new SyncPayload.SyncShow[0],
                    new SyncPayload.SyncEpisode[0]);

        } else if (item instanceof TvShow) {
            SyncPayload.SyncShow[] shows = new SyncPayload.SyncShow[1];

            shows[0] = createWatchlistShow((TvShow) item);
            payload = new SyncPayload(new SyncPayload.SyncMovie[0], shows,
                    new SyncPayload.SyncEpisode[0]);
        }

        return payload;
    }

    /**
     * Copies the title, the year and the four ids (IMDb, slug, Trakt, TMDb) so the server can
     * match the movie by any of them.
     */
    private static SyncPayload.SyncMovie createWatchlistMovie(CachedMediaItem item) {

        SyncPayload.SyncMovie movie = new SyncPayload.SyncMovie();
        movie.setTitle(item.getTitle());
        movie.setYear(item.getYear());

        SyncPayload.SyncIds ids = new SyncPayload.SyncIds();
        ids.setImdb(item.getImdbId());
        ids.setSlug(item.getSlug());
        ids.setTrakt(item.getTraktId());
        ids.setTmdb(item.getTmdbId());
        movie.setIds(ids);

        return movie;
    }

    /**
     * Same mapping as createWatchlistMovie, applied to a TvShow.
     */
    private static SyncPayload.SyncShow createWatchlistShow(TvShow item) {

        SyncPayload.SyncShow show = new SyncPayload.SyncShow();
        show.setTitle(item.getTitle());
        show.setYear(item.getYear());

        SyncPayload.SyncIds ids = new SyncPayload.SyncIds();
        ids.setImdb(item.getImdbId());
        ids.setSlug(item.getSlug());
        ids.setTrakt(item.getTraktId());
        ids.setTmdb(item.getTmdbId());
        show.setIds(ids);

        return show;
    }

    /**
     * Keeps at most the first three genres, capitalizes each one and joins them with ", ". For
     * example, ["drama", "comedy", "crime", "action"] gives "Drama, Comedy, Crime". A null array
     * gives "" and an empty array also gives "".
     */
    public static String formatGenre(String[] genres) {

        if (genres == null) {
            return "";
        }

        int numberToAdd;

        if (genres.length <= 3) {
            numberToAdd = genres.length;
        } else {
            numberToAdd = 3;
        }

        String finalString = "";

        for (int i = 0; i < numberToAdd; i++) {

            String v = genres[i];
            // Only the first character is upper-cased and the rest is kept as written, so "sci-fi"
            // becomes "Sci-fi".
            String nextGenre = v.substring(0, 1).toUpperCase() + v.substring(1, v.length());
            finalString = finalString + nextGenre;

            // The separator goes only between entries, never after the last one kept.
            if (i != numberToAdd - 1) {
                finalString = finalString + ", ";
            }
        }

        return finalString;
    }

    /**
     * Same three-item, capitalize-and-join rule as the array overload, applied to a Realm genre
     * list. It expects a TvShow or a CachedMediaItem, because only those two types supply a list.
     */
    public static String formatGenre(Object mediaItem) {

        RealmList<StringHolder> genres = null;
        if (mediaItem instanceof TvShow) {
            genres = ((TvShow) mediaItem).getGenres();
        } else if (mediaItem instanceof CachedMediaItem) {
            genres = ((CachedMediaItem) mediaItem).getGenres();
        }

        int numberToAdd;

        if (genres.size() <= 3) {
            numberToAdd = genres.size();
        } else {
            numberToAdd = 3;
        }

        String finalString = "";

        for (int i = 0; i < numberToAdd; i++) {

            String v = genres.get(i).getString();
            String nextGenre = v.substring(0, 1).toUpperCase() + v.substring(1, v.length());
            finalString = finalString + nextGenre;

            if (i != numberToAdd - 1) {
                finalString = finalString + ", ";
            }
        }

        return finalString;

    }

    /**
     * Turns null into "" and returns any other string unchanged.
     */
    public static String nullStringCheck(String string) {
        if (string == null) {
            string = "";
        }

        return string;
    }

    /**
     * On Honeycomb and later the task runs on the shared thread pool, so several tasks can run at
     * once; earlier versions fall back to plain execute. The bundles are passed through unchanged
     * to doInBackground.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void startApiTask(AsyncTask<Bundle, Integer, Bundle> db, Bundle... bundles) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundles);
        } else {
            db.execute(bundles);
        }
    }

    public static String getStackTrace(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        // Auto-flush is on, so everything printStackTrace writes reaches the StringWriter before
        // its buffer is read.
        final PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    /**
     * The icon is wrapped first so the tint also applies on older platform versions. Callers must
     * use the returned Drawable, because the one they passed in may not carry the tint.
     */
    public static Drawable tintIcon(Drawable icon, int color) {
        icon = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon, color);

        return icon;
    }

    public static int getThemeTextPrimaryColor(Context context) {
        TypedValue typedValue = new TypedValue();
        // Resolves the attribute through the context's current theme, following references (the
        // true argument) down to the final value. It returns the raw data field, which holds the
        // color only when the attribute resolves.
        context.getTheme().resolveAttribute(R.attr.textColorAlertDialogListItem, typedValue, true);
        return typedValue.data;
    }

    /**
     * commit writes synchronously, so the stage is on disk when this method returns.
     */
    public static void updateOnboardingFragmentPref(Context context, int stage) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MediaGuideUtils.GLOBAL_PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(MediaGuideUtils.FRAG_NUMBER, stage);
        editor.commit();
    }

    /**
     * The hide flag and the list flags are independent, and each uses -1 for "no change", 1 for
     * "set" and any other value for "clear". The collection flag takes precedence: the watch-list
     * flag is examined only when the collection flag is -1. Every path closes the Realm.
     */
    public static void handleMenuPress(MediaActionOptions options, final Context context) {
        TvShow showInDb = null;
        CachedMediaItem movieInDb = null;
        Realm realm = Realm.getDefaultInstance();
        String type = "";
        if (options.getMediaItem() instanceof TvShow) {
            type = "show";
            // findFirst yields null when no record with that Trakt id is stored; then the local
            // flag updates below are skipped, but the remote add or remove is still sent.
            showInDb = realm.where(TvShow.class).equalTo("traktId", ((TvShow) options.getMediaItem()).getTraktId()).findFirst();
        } else if (options.getMediaItem() instanceof CachedMediaItem) {
            type = "movie";
            movieInDb = realm.where(CachedMediaItem.class).equalTo("traktId", ((CachedMediaItem) options.getMediaItem()).getTraktId()).findFirst();
        }

        boolean shouldAddCollection;

        // An option value of -1 leaves that flag untouched
        if (options.getShouldHide() != -1) {
            // Any value other than 1 (and -1) un-hides the item.
            boolean shouldHide = options.getShouldHide() == 1;

            if (type.equals("show") && showInDb != null) {

                // Each flag change runs in its own short transaction on the managed record found
                // above.
                realm.beginTransaction();
                showInDb.setHiddenOnApp(shouldHide);
                realm.copyToRealmOrUpdate(showInDb);
                realm.commitTransaction();
            } else if (type.equals("movie") && movieInDb != null) {

                realm.beginTransaction();
                movieInDb.setHiddenOnApp(shouldHide);
                realm.copyToRealmOrUpdate(movieInDb);
                realm.commitTransaction();
            }
        }

        if (options.getShouldAddToCollection() != -1) {
            // The remote request goes out whether or not a local record was found. The Realm is
            // closed right after queuing it, because the callbacks never touch the Realm.
            shouldAddCollection = options.getShouldAddToCollection() == 1;

            if (type.equals("show") && showInDb != null) {
                realm.beginTransaction();
                showInDb.setInCollection(shouldAddCollection);
                realm.copyToRealmOrUpdate(showInDb);
                realm.commitTransaction();
            } else if (type.equals("movie") && movieInDb != null) {
                realm.beginTransaction();
                movieInDb.setInCollection(shouldAddCollection);
                realm.copyToRealmOrUpdate(movieInDb);
                realm.commitTransaction();
            }

            if (shouldAddCollection == false) {
                removeItemFromList(options.getMediaItem(), "collection", context);
                realm.close();
            } else {
                addItemToList(options.getMediaItem(), "collection", context);
                realm.close();
            }
        } else if (options.getShouldAddToWatchList() != -1) {

            // The shouldAddCollection variable is reused here to hold the watch-list flag.
            shouldAddCollection = options.getShouldAddToWatchList() == 1;

            if (type.equals("show") && showInDb != null) {
                realm.beginTransaction();
                showInDb.setWatchList(shouldAddCollection);
                realm.copyToRealmOrUpdate(showInDb);
                realm.commitTransaction();
            } else if (type.equals("movie") && movieInDb != null) {
                realm.beginTransaction();
                movieInDb.setOnWatchList(shouldAddCollection);
                realm.copyToRealmOrUpdate(movieInDb);
                realm.commitTransaction();
            }

            if (shouldAddCollection == false) {
                removeItemFromList(options.getMediaItem(), "watchlist", context);
                realm.close();
            } else {
                addItemToList(options.getMediaItem(), "watchlist", context);
                realm.close();
            }
        } else {
            // No list change was requested, so no callback will post the refresh; it is posted
            // directly here instead.
            realm.close();
            BusProvider.getInstance().post(MediaGuideUtils.UPDATE_LIST_ADAPTERS);
        }
    }
}
