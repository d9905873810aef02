/*
 * Runs one sync job with the Trakt service off the main thread and mirrors the results into the
 * local Realm database. doInBackground opens a Realm, reads the job code "runWhat" from the first
 * Bundle and dispatches to one fetch method. Each fetch method calls MediaServiceFacade
 * synchronously, then inserts or updates TvShow, CachedMediaItem, EpisodeInfo, SeasonInfo,
 * WatchedEpisode and related rows in short transactions. Several methods chain: loading a show
 * also pulls its seasons, episodes, watched progress and IMDb data, and the watched-shows sync
 * also refreshes calendar data, ratings and hidden flags. The methods share the realm field, the
 * returnMe id list and a failure counter, so they only work while doInBackground holds the realm
 * open. Results go back through the returned Bundle and through MessageEvents posted on the event
 * bus from onProgressUpdate and onPostExecute.
 */
package com.pelvolor.apps.mediaguide;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.pelvolor.apps.mediaguide.WatchedShowWidget.ShowListWidgetProvider;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.api.imdb.ImdbQuery;
import com.pelvolor.apps.mediaguide.api.imdb.ImdbResponse;
import com.pelvolor.apps.mediaguide.api.movies.MovieList;
import com.pelvolor.apps.mediaguide.api.movies.SeasonDetails;
import com.pelvolor.apps.mediaguide.trakt.AiredEpisode;
import com.pelvolor.apps.mediaguide.trakt.CastCredits;
import com.pelvolor.apps.mediaguide.trakt.Credits;
import com.pelvolor.apps.mediaguide.trakt.Episode;
import com.pelvolor.apps.mediaguide.trakt.ItemStats;
import com.pelvolor.apps.mediaguide.trakt.ListEntry;
import com.pelvolor.apps.mediaguide.trakt.ListItem;
import com.pelvolor.apps.mediaguide.trakt.MovieDetails;
import com.pelvolor.apps.mediaguide.trakt.SeasonDto;
import com.pelvolor.apps.mediaguide.trakt.Show;
import com.pelvolor.apps.mediaguide.trakt.ShowProgress;
import com.pelvolor.apps.mediaguide.trakt.UserRating;
import com.pelvolor.apps.mediaguide.trakt.UserSettings;
import com.pelvolor.apps.mediaguide.trakt.WatchedMovie;
import com.pelvolor.apps.mediaguide.trakt.WatchedShow;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MessageEvent;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.CharacterPerson;
import com.pelvolor.apps.mediaguide.model.EpisodeInfo;
import com.pelvolor.apps.mediaguide.model.Person;
import com.pelvolor.apps.mediaguide.model.SeasonInfo;
import com.pelvolor.apps.mediaguide.model.TraktIdRecord;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.model.UserProfile;
import com.pelvolor.apps.mediaguide.model.WatchedEpisode;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;
import com.pelvolor.apps.mediaguide.util.WatchedEpisodeHelper;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Bundle parameter carries the job request, the Integer progress values are event codes posted
 * on the bus, and the Bundle result is the first request Bundle with ids added to it. As with any
 * AsyncTask, an instance can be executed only once.
 */
public class TraktSyncTask extends AsyncTask<Bundle, Integer, Bundle> {

    /**
     * Counts failed or empty API responses across the whole job; it is only logged in
     * onPostExecute and is not put into the result Bundle.
     */
    private int apiFailures = 0;
    /**
     * Job code read from params[0] under "runWhat"; it selects the switch branch in
     * doInBackground.
     */
    private int runWhat = -1;
    private Context context;
    /**
     * The first request Bundle; doInBackground adds results to it, and onProgressUpdate attaches
     * it to every progress event, so listeners may see values that are only partly filled in.
     */
    private Bundle bundle = null;

    /**
     * Trakt ids gathered by the list-style jobs; doInBackground creates a fresh list before each
     * job that appends to it, and most of those jobs store it in the result Bundle under a
     * job-specific key.
     */
    private ArrayList<Integer> returnMe;

    /**
     * Opened at the start of doInBackground and closed at its end; Realm instances are bound to
     * the thread that opened them, so every method using this field must run on the worker thread.
     */
    private io.realm.Realm realm;

    private Bundle pastBundle;
    private Intent pastIntent;

    int maxReTry = 1;
    int retryCount = 0;

    /**
     * The context is used for the API calls that need it, the widget broadcast and the toast.
     */
    public TraktSyncTask(Context mContext) {
        context = mContext;
    }

    /**
     * Builds an unmanaged CharacterPerson for one cast entry, or returns null when the item's cast
     * already holds the same key. The key is the character name followed directly by the person
     * name; for example character "Nurse" and person "Sam Doe" give "NurseSam Doe". A stored
     * Person with the same trakt id is reused instead of building a new one; otherwise a Person is
     * built from the credit fields. object must be a TvShow or a CachedMediaItem, because any
     * other type fails the cast in the else branch.
     */
    private CharacterPerson addCharacter(Credits.CastMember castMember, Object object) {
        CharacterPerson characterPerson;

        Credits.Person cast = castMember.person;
        String charName = castMember.character + castMember.person.name;

        if (object instanceof TvShow) {
            TvShow show = (TvShow) object;
            if (checkCharacter(show, charName)) return null;
        } else {
            CachedMediaItem media = (CachedMediaItem) object;
            if (checkCharacter(media, charName)) return null;
        }

        Person person = realm.where(Person.class).equalTo("traktId", cast.ids.trakt).findFirst();
        if (person == null) {
            person = new Person(cast.name,
                    cast.ids.trakt, cast.ids.imdb,
                    cast.ids.tmdb, cast.biography,
                    cast.birthday, cast.birthplace, cast.homepage);
        }

        characterPerson = new CharacterPerson(castMember.character + castMember.person.name, castMember.character, person);
        return characterPerson;
    }

    /**
     * True when the show's cast list already has an entry with this combined key; the movie
     * overload below does the same for CachedMediaItem.
     */
    private boolean checkCharacter(TvShow show, String charName) {
        CharacterPerson characterPerson = show.getCast().where()
                .equalTo("charNamePersonName", charName).findFirst();
        if (characterPerson != null) return true;
        return false;
    }

    private boolean checkCharacter(CachedMediaItem media, String charName) {
        CharacterPerson characterPerson = media.getCast().where()
                .equalTo("charNamePersonName", charName).findFirst();
        if (characterPerson != null) return true;
        return false;
    }

    /**
     * Fetches the anticipated list for type, passing "30" as the second argument, and fully loads
     * each show through getShowDetails. That load also pulls seasons, episodes, watched progress
     * and possibly IMDb data, so each entry costs several API calls. Each id is appended to
     * returnMe in list order, even when getShowDetails fails for it.
     */
    private void getAnticipated(String type) {
        List<ItemStats> anticipatedSync = MediaServiceFacade.getAnticipatedSync(type, "30");
        for (ItemStats stats : anticipatedSync) {
            getShowDetails(String.valueOf(stats.getShow().getTraktId()));
            returnMe.add(stats.getShow().getTraktId());
        }
    }

    /**
     * Recomputes the next airing episode of every show marked watching from the calendar response.
     * First every watching show is reset to the no-air-date marker; then each calendar entry for a
     * stored, watching show that is not in the past updates that show. The hit list keeps only the
     * first qualifying entry per show, so the calendar's order decides which episode wins: if
     * entries for show 42 at S3E5 and then S3E6 arrive in that order, only S3E5 is stored. An
     * empty response counts as a failure and leaves all stored airing data as it was.
     */
    private void getCalendarShows() {
        Log.d("apiAdded", "getCalendarShows");
        List<AiredEpisode> showCalendar = MediaServiceFacade.getCalendarShowsSynch(0, 30, context);

        if (showCalendar.isEmpty()) {
            addToApiFailures();
            return;
        }

        List<Integer> hit = new ArrayList<>();

        RealmResults<TvShow> watchingItems = realm.where(TvShow.class)
                .equalTo("watching", true)
                .findAll();

        // reset the next airing info; 10000000000000L marks "no known air date"
        for (int i = 0; i < watchingItems.size(); i++) {
            // Each reset runs in its own transaction; the watching flag is not changed here, so
            // the live result keeps the same entries during the loop.
            realm.beginTransaction();
            TvShow show = watchingItems.get(i);
            show.setNextAirsIso8601("");
            show.setNextAirsTimestamp(10000000000000L);
            show.setAiringOnceInNextMonth(false);
            realm.copyToRealmOrUpdate(show);
            realm.commitTransaction();
        }

        for (final AiredEpisode episode : showCalendar) {
            TvShow show = realm.where(TvShow.class).equalTo("traktId", episode.getShow().getTraktId()).findFirst();
            if (show != null) {
                if (!show.isWatching()) continue;

                if (!DateUtils.isIso8601BeforeToday(episode.getFirst_aired())) {

                    long airsAsTimeStamp = DateUtils.getIso8601AsMilli(episode.getFirst_aired());

                    // Because the reset gave every watching show the marker, this can only be true
                    // for a show already updated earlier in this same loop.
                    boolean isShowUpdated = show.getNextAirsTimestamp() != 10000000000000L
                            && show.getNextAirsTimestamp() <= airsAsTimeStamp;
                    // Together with the date check above, this passes only entries whose air time
                    // is not earlier than now.
                    boolean isFuture = System.currentTimeMillis() <= airsAsTimeStamp;
                    boolean isntDuplicate = !hit.contains(episode.getShow().getTraktId());

                    if (isntDuplicate && isFuture && !isShowUpdated) {
                        hit.add(episode.getShow().getTraktId());

                        realm.beginTransaction();
                        show.setNextEpisode(episode.getEpisode().getNumber());
                        show.setNextSeason(episode.getEpisode().getSeason());
                        show.setNextEpisodeTitle(episode.getEpisode().getTitle());
                        show.setAiringOnceInNextMonth(true);
                        show.setNextAirsIso8601(episode.getFirst_aired());
                        show.setNextAirsTimestamp(airsAsTimeStamp);
                        show.setNextAirsTimeStampLocalTimeZoneAdjusted(airsAsTimeStamp);
                        // The status is overwritten for every show that gets a calendar hit;
                        // getWatchedShows otherwise stores the status from the API.
                        show.setShowStatus("running now");
                        realm.copyToRealmOrUpdate(show);
                        realm.commitTransaction();
                    }
                }
            }
        }
    }

    /**
     * Stores every credited show and then every credited movie of the person that is not yet
     * cached, building the records straight from the credit data, and appends their trakt ids to
     * returnMe with shows first. Credits without a show or movie object are skipped, and a null
     * response for one kind does not affect the other. Items already stored are not updated, only
     * listed.
     */
    private void getFilmography(String type, String personTraktId) {
        CastCredits showFilmography = MediaServiceFacade.getPersonFilmographySynch("shows", personTraktId);
        CastCredits movieFilmography = MediaServiceFacade.getPersonFilmographySynch("movies", personTraktId);
        if (showFilmography != null) {
            for (CastCredits.CastMember show : showFilmography.getCast()) {
                if (show.getShow() != null) {
                    Show creditedShow = show.getShow();

                    TvShow tvShow = realm.where(TvShow.class).equalTo("traktId", creditedShow.getTraktId()).findFirst();
                    if (tvShow == null) {
                        tvShow = new TvShow(creditedShow);
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(tvShow);
                        realm.commitTransaction();
                    }
                    returnMe.add(creditedShow.getTraktId());
                }
            }
        }

        if (movieFilmography != null) {
            for (CastCredits.CastMember movie : movieFilmography.getCast()) {
                if (movie.getMovie() != null) {
                    MovieDetails creditedMovie = movie.getMovie();

                    CachedMediaItem cachedMediaItem = realm.where(CachedMediaItem.class)
                            .equalTo("traktId", creditedMovie.getIds().getTrakt())
                            .findFirst();

                    if (cachedMediaItem == null) {
                        cachedMediaItem = new CachedMediaItem(creditedMovie);
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(cachedMediaItem);
                        realm.commitTransaction();
                    }
                    returnMe.add(creditedMovie.getIds().getTrakt());
                }
            }
        }
    }

    /**
     * Collects the hidden items of type from every HomeSection, so the homeSection argument only
     * decides whether old flags are cleared first. For progress_watched every hiddenOnTrakt flag
     * on movies and shows is reset and then each fetched item is flagged again; for other sections
     * flags are only added. Items not yet stored are created with both hiddenOnTrakt and
     * hiddenOnApp set, while stored ones keep their hiddenOnApp value.
     */
    private void getHiddenItems(MainActivity.HomeSection homeSection, String type) {
        List<ListItem> hiddenItems = new ArrayList<>();
        for (MainActivity.HomeSection whichSection : MainActivity.HomeSection.values()) {
            List<ListItem> items = MediaServiceFacade.getHiddenItems(context, whichSection.name(), type);
            for (ListItem item : items) {
                hiddenItems.add(item);
            }
        }

        // Returning before the reset means a failed call, or an account with nothing hidden, keeps
        // the old flags.
        if (hiddenItems.isEmpty()) return;

        if (homeSection == MainActivity.HomeSection.progress_watched) {
            // clear the old hidden flags before applying the fetched ones
            RealmResults<CachedMediaItem> hiddenMovies = realm.where(CachedMediaItem.class).equalTo("hiddenOnTrakt", true).findAll();
            realm.beginTransaction();
            for (CachedMediaItem item : hiddenMovies) {
                item.setHiddenOnTrakt(false);
                realm.copyToRealmOrUpdate(item);
            }
            realm.commitTransaction();

            RealmResults<TvShow> hiddenShows = realm.where(TvShow.class).equalTo("hiddenOnTrakt", true).findAll();
            realm.beginTransaction();
            for (TvShow tvShow : hiddenShows) {
                tvShow.setHiddenOnTrakt(false);
                realm.copyToRealmOrUpdate(tvShow);
            }
            realm.commitTransaction();
        }

        for (ListItem hiddenItem : hiddenItems) {
            if (hiddenItem.getMovie() != null) {
                CachedMediaItem hiddenMovie = realm.where(CachedMediaItem.class).equalTo("traktId", hiddenItem.getMovie().getIds().getTrakt()).findFirst();
                // Both branches leave a transaction open for the shared copy and commit below; a
                // stored object may only be changed inside a transaction, while the new unmanaged
                // object is set up before it starts.
                if (hiddenMovie != null) {
                    realm.beginTransaction();
                    hiddenMovie.setHiddenOnTrakt(true);
                } else {
                    hiddenMovie = new CachedMediaItem(hiddenItem.getMovie());
                    hiddenMovie.setHiddenOnTrakt(true);
                    hiddenMovie.setHiddenOnApp(true);
                    realm.beginTransaction();
                }
                realm.copyToRealmOrUpdate(hiddenMovie);
                realm.commitTransaction();

            } else if (hiddenItem.getShow() != null) {
                TvShow hiddenShow = realm.where(TvShow.class).equalTo("traktId", hiddenItem.getShow().getTraktId()).findFirst();
                if (hiddenShow != null) {
                    realm.beginTransaction();
                    hiddenShow.setHiddenOnTrakt(true);
                } else {
                    hiddenShow = new TvShow(hiddenItem.getShow());
                    hiddenShow.setHiddenOnTrakt(true);
                    hiddenShow.setHiddenOnApp(true);
                    realm.beginTransaction();
                }
                realm.copyToRealmOrUpdate(hiddenShow);
                realm.commitTransaction();
            }
        }


    }

    /**
     * Copies the user's own ratings onto stored shows or movies. Any isShow other than SHOW
     * requests "movies", but only SHOW and MOVIE update anything, so another value makes the call
     * and stores nothing. Ratings for items that are not stored locally are dropped, and an empty
     * response counts as a failure.
     */
    private void getMediaUserSetRating(int isShow) {
        String props = "shows";
        if (isShow != MediaGuideUtils.SHOW) {
            props = "movies";
        }

        List<UserRating> ratingsResponse = MediaServiceFacade.getMediaRatingSynch(props, context);

        if (ratingsResponse.isEmpty()) {
            addToApiFailures();
            return;
        }

        for (UserRating userRating : ratingsResponse) {
            if (isShow == MediaGuideUtils.SHOW) {
                RealmResults<TvShow> matchedItems = realm.where(TvShow.class)
                        .equalTo("traktId", userRating.getShow().getIds().getTrakt())
                        .findAll();

                // Only the first match receives the rating.
                if (matchedItems.size() > 0) {
                    realm.beginTransaction();
                    TvShow show = matchedItems.first();
                    show.setUserRating(userRating.getRating());
                    realm.copyToRealmOrUpdate(show);
                    realm.commitTransaction();
                }

            } else if (isShow == MediaGuideUtils.MOVIE) {
                CachedMediaItem cachedMovie = realm.where(CachedMediaItem.class).equalTo("traktId", userRating.getMovie().getIds().getTrakt()).findFirst();
                if (cachedMovie != null) {
                    realm.beginTransaction();
                    cachedMovie.setUserRating(userRating.getRating());
                    realm.copyToRealmOrUpdate(cachedMovie);
                    realm.commitTransaction();
                }
            }
        }
    }

    /**
     * Fetches the weekly most-watched list, passing "30" as the third argument. Unlike
     * getMediaUserSetRating, only MOVIE selects movies here and any other value is treated as
     * shows. Missing items are stored from the list data, and every id, including those already
     * stored, is appended to returnMe in response order.
     */
    private void getMostWatched(int isShow) {
        String props = "shows";
        if (isShow == MediaGuideUtils.MOVIE) {
            props = "movies";
        }
        List<ItemStats> mostWatchedSync = MediaServiceFacade.getMostWatchedSync(props, "weekly", "30");
        for (ItemStats stats : mostWatchedSync) {
            if (isShow != MediaGuideUtils.MOVIE) {
                TvShow show = realm.where(TvShow.class).equalTo("traktId", stats.getShow().getTraktId()).findFirst();
                if (show == null) {
                    show = new TvShow(stats.getShow());
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(show);
                    realm.commitTransaction();
                }
                returnMe.add(stats.getShow().getTraktId());
            } else {
                CachedMediaItem movie = realm.where(CachedMediaItem.class).equalTo("traktId", stats.getMovie().getIds().getTrakt()).findFirst();
                if (movie == null) {
                    movie = new CachedMediaItem(stats.getMovie());
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(movie);
                    realm.commitTransaction();
                }
                returnMe.add(stats.getMovie().getIds().getTrakt());
            }
        }

    }

    /**
     * Resolves a trakt id for each non-adult movie on the requested page;
     * doTraktIdLookUpFromTmdbId stores missing movies and appends the ids to returnMe, making one
     * search call per movie. A null page response counts as one failure, and each failed lookup
     * adds another.
     */
    private void getMoviesInTheaters(String page) {
        MovieList movieList = MediaServiceFacade.getMoviesInTheatersSynch(page);
        if (movieList == null) {
            addToApiFailures();
            return;
        }

        List<MovieList.MovieResponse> movieResponseList = new ArrayList<>();
        for (MovieList.MovieResponse response : movieList.getResults()) {
            movieResponseList.add(response);
        }

        for (MovieList.MovieResponse response : movieResponseList) {
            if (!response.isAdult()) {
                doTraktIdLookUpFromTmdbId(String.valueOf(response.getId()), "movie");
            }
        }
    }

    /**
     * Refreshes the IMDb data of an item only when the item is stored and
     * DateUtils.twentyFourHoursHasElapsed accepts its last IMDb update time; otherwise nothing is
     * requested. An item that is not stored is never fetched, so callers store the item first.
     * traktId must be a decimal integer string, because it is parsed for the lookups.
     */
    private void getScrapedImdbInfoSynch(String imdbId, String traktId, int isShow, boolean isVisible) {
        if (isShow == MediaGuideUtils.MOVIE) {
            CachedMediaItem cachedMediaItem = realm.where(CachedMediaItem.class).equalTo("traktId", Integer.valueOf(traktId)).findFirst();
            if (cachedMediaItem != null) {
                if (!DateUtils.twentyFourHoursHasElapsed(cachedMediaItem.getImdbRatingUpdated())) return;
            } else return;
        } else {
            TvShow show = realm.where(TvShow.class).equalTo("traktId", Integer.valueOf(traktId)).findFirst();
            if (show == null) return;
            if (!DateUtils.twentyFourHoursHasElapsed(show.getImdbRatingUpdated())) return;
        }
        scrapedImdbInfoLogic(realm, MediaServiceFacade.getSyncronousImdbEntry(imdbId), traktId, imdbId, isShow, false);
    }

    /**
     * Adds TMDB still image URLs to the EpisodeInfo rows of one season, matching on show trakt id,
     * season number and episode number. Episodes that are not stored yet are skipped, so this only
     * has an effect after getEpisodesForSeason has created them. A null response or a missing
     * episode list is only logged and not counted as a failure.
     */
    private void getTmdbSeasonInfo(int traktIdShow, String tmdbIdShow, int seasonNumber) {

        SeasonDetails tmdbSeasonResponse =
                MediaServiceFacade.getTmdbSeasonSynch(String.valueOf(tmdbIdShow), String.valueOf(seasonNumber), "en");
        if (tmdbSeasonResponse == null) {
            Log.i("apifail", "getTmdbSeasonInfo failed");
            return;
        }

        if (tmdbSeasonResponse.getEpisodes() != null) {
            for (SeasonDetails.TmdbEpisodeDto episode : tmdbSeasonResponse.getEpisodes()) {
                EpisodeInfo existing = realm.where(EpisodeInfo.class)
                        .equalTo("showTraktId", traktIdShow)
                        .equalTo("seasonNumber", seasonNumber)
                        .equalTo("episodeNumber", episode.getEpisode_number())
                        .findFirst();
                if (existing != null) {
                    realm.beginTransaction();
                    existing.setEpisodeImageThumb(MediaGuideUtils.constructTmdbEpisodeImageUrl(episode.getStill_path()));
                    realm.copyToRealmOrUpdate(existing);
                    realm.commitTransaction();
                }
            }
        } else {
            Log.i("apifail", "tmdbSeasonResponse.getEpisodes is null");

        }


    }

    /**
     * Keeps a single UserProfile, the first one found. type is used only when creating the
     * profile; updates take the names from the settings response. A null response leaves the
     * profile unchanged.
     */
    private void getUserInfo(String type) {
        UserSettings settings = MediaServiceFacade.getUserInformationSynch(context);
        if (settings == null) return;

        UserProfile userProfile = realm.where(UserProfile.class).findFirst();
        if (userProfile == null) {
            realm.beginTransaction();
            userProfile = new UserProfile(settings, type);
        } else {
            realm.beginTransaction();
            userProfile.setName(settings.getUser().getName());
            userProfile.setUserName(settings.getUser().getUsername());
            userProfile.setUserSlug(settings.getUser().getIds().getSlug());
            // Each step of this chain is read without a null check, so the settings response must
            // include the images and avatar objects.
            userProfile.setAvatar(settings.getUser().getImages().getAvatar().getFull());
        }
        realm.copyToRealmOrUpdate(userProfile);
        realm.commitTransaction();
    }

    /**
     * Rebuilds the watched state of one show from the progress response in three stages: delete
     * the WatchedEpisode key of every listed episode, write the counts and the user's next episode
     * onto the TvShow, then add keys again for the completed episodes. Deleting first lets an
     * episode marked unwatched on the service lose its local key. Keys are deleted only when the
     * show is stored, but completed keys are recreated either way. A widget update broadcast is
     * sent at the end of every successful fetch.
     */
    private void getWatchedProgress(int traktId) {
        Log.d("apiAdded", "getWatchedProgress");

        ShowProgress showProgress = MediaServiceFacade.getShowsWatchedProgressSyncronous(context, traktId);
        if (showProgress == null) {
            Log.i("apifail", "show progress api failed/was empty");
            addToApiFailures();
            return;
        }

        TvShow show = realm.where(TvShow.class).equalTo("traktId", traktId).findFirst();
        if (show != null) {
            realm.beginTransaction();

            for (ShowProgress.SeasonProgress season : showProgress.getSeasons()) {
                for (ShowProgress.EpisodeProgress episode : season.getEpisodes()) {
                    realm.where(WatchedEpisode.class)
                            .equalTo("watchedEpisode", WatchedEpisodeHelper.getHashedEpisodeString(traktId, episode.getNumber(), season.getNumber()))
                            .findAll().deleteAllFromRealm();
                }
            }
            realm.commitTransaction();

            realm.beginTransaction();
            // A show with zero completed episodes is taken off the watching list; a nonzero count
            // does not set it back to watching here.
            if (showProgress.getCompleted().equals("0")) {
                show.setWatching(false);

            }

            int completed = Integer.valueOf(showProgress.getCompleted());
            int aired = Integer.valueOf(showProgress.getAired());
            show.setCompletedEpisodes(String.valueOf(completed));
            show.setAiredEpisodes(aired);

            boolean completedAll = completed == aired;
            boolean nextFuckingThingNull = showProgress.getNext_episode() == null;

            int nextEpisode;
            int nextEpisodeSeason;
            String nextTitle;
            String nextAirs;
            long nextAirsInMilli;
            // Without a next episode, a show whose aired episodes are all completed points to
            // episode 1 of the season after the listed ones; with 4 seasons in the response that
            // is S5E1. Otherwise both numbers are -1. The placeholder title and the no-air-date
            // marker are stored in both cases.
            if (nextFuckingThingNull) {//next episode will be null in some cases
                nextEpisode = completedAll ? 1 : -1;
                nextEpisodeSeason = completedAll ? showProgress.getSeasons().length + 1 : -1;
                nextTitle = "Nothing next :(";
                nextAirs = null;
                nextAirsInMilli = 10000000000000L;
            } else {
                nextEpisode = showProgress.getNext_episode().getNumber();
                nextEpisodeSeason = showProgress.getNext_episode().getSeason();
                // A missing or empty title falls back to the same placeholder as the
                // no-next-episode case.
                nextTitle = !nextFuckingThingNull && showProgress.getNext_episode().getTitle() != null
                        && showProgress.getNext_episode().getTitle().length() > 0
                        ? showProgress.getNext_episode().getTitle() : "Nothing next :(";

                nextAirs = showProgress.getNext_episode().getFirst_aired();
                nextAirsInMilli = DateUtils.getIso8601AsMilli(showProgress.getNext_episode().getFirst_aired());

            }

            show.setNextEpisodeForMe(nextEpisode);
            show.setNextSeasonForMe(nextEpisodeSeason);
            show.setNextEpisodeTitleForMe(nextTitle);
            show.setNextAirsIso8601ForMe(nextAirs);
            show.setNextAirsTimeStampForMe(nextAirsInMilli);

            realm.copyToRealmOrUpdate(show);
            realm.commitTransaction();
        }

        List<ShowProgress.SeasonProgress> seasons = Arrays.asList(showProgress.getSeasons());
        for (ShowProgress.SeasonProgress season : seasons) {
            for (ShowProgress.EpisodeProgress episode : Arrays.asList(season.getEpisodes())) {
                // Each completed episode gets its own transaction, and the existence check in
                // createHashedEpisode runs inside it.
                if (episode.isCompleted()) {
                    realm.beginTransaction();
                    // A null result means the record already exists; that branch calls realm.cancelTransaction()
                    // instead of storing a duplicate.
                    WatchedEpisode watchedEpisode = createHashedEpisode(traktId, episode.getNumber(), season.getNumber());
                    if (watchedEpisode != null) {
                        realm.copyToRealmOrUpdate(watchedEpisode);
                        realm.commitTransaction();
                    } else {
                        realm.cancelTransaction();
                    }
                }
            }
        }



        // Sends the standard widget update action to the show list provider, with the ids of its
        // placed widgets taken from AppWidgetManager; this runs even when the show is not stored.
        Intent intent = new Intent(context, ShowListWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        AppWidgetManager man = AppWidgetManager.getInstance(context);
        int[] ids = man.getAppWidgetIds(new ComponentName(context, ShowListWidgetProvider.class));

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids);
        context.sendBroadcast(intent);


    }

    /**
     * Syncs the user's watched shows, then refreshes calendar info, ratings and hidden items.
     */
    private void getWatchedShows() {
        Log.d("apiAdded", "getWatchedShows");
        List<WatchedShow> watchedShows = MediaServiceFacade.getSyncronousWatchedShows(context);



            Log.i("apisuccess", "Got the watched shows");

        // a single entry without a show means the call failed
        if (watchedShows.size() == 1 && watchedShows.get(0).getShow() == null) {
            addToApiFailures();
            return;
        }

        watchedShows.size();
        // Each show is written and committed before the IMDb refresh, because that refresh opens
        // its own transactions and Realm does not allow nested ones. Stored shows get their watch
        // state through WatchedEpisodeHelper.updateHashedShows plus new timestamps and status; new
        // shows are built from the watched entry.
        for (WatchedShow show : watchedShows) {
            realm.beginTransaction();
            TvShow tvShow = realm.where(TvShow.class)
                    .equalTo("traktId", show.getShow().getIds().getTrakt()).findFirst();

            TvShow realmShow;
            if (tvShow != null) {
                realmShow = WatchedEpisodeHelper.updateHashedShows(show, tvShow);
                realmShow.setWatching(true);
                realmShow.setLastUpdatedByMe(System.currentTimeMillis());
                realmShow.setLastWatchedAtIso8601(show.getLast_watched_at());
                realmShow.setLastWatchedAtTimeStamp(DateUtils.getIso8601AsMilli(realmShow.getLastWatchedAtIso8601()));
                realmShow.setShowStatus(show.getShow().getStatus());

            } else {
                realmShow = new TvShow(show);
                realmShow.setTitle(show.getShow().getTitle());
                realmShow.setTraktId(show.getShow().getIds().getTrakt());
                realmShow.setWatching(true);
                realmShow.setLastUpdatedByMe(System.currentTimeMillis());
            }
            realm.copyToRealmOrUpdate(realmShow);
            realm.commitTransaction();

            getScrapedImdbInfoSynch(realmShow.getImdbId(), String.valueOf(realmShow.getTraktId()), MediaGuideUtils.SHOW, false);

        }

        // These steps run after the loop because the calendar step only touches shows whose
        // watching flag is set, which the loop has just done; the hidden-items step with
        // progress_watched then resets and reapplies the hidden flags of shows and movies.
        getCalendarShows();
        getMediaUserSetRating(MediaGuideUtils.SHOW);
        getHiddenItems(MainActivity.HomeSection.progress_watched, "");

    }

    /**
     * Writes the IMDb rating and vote count when the response holds an entry, picking the movie or
     * show writer by isShow. With no entry and isRetry false, it asks the service to create one
     * and calls itself once with that response and isRetry true, so there are at most two calls. A
     * second empty answer is dropped without counting a failure.
     */
    private void scrapedImdbInfoLogic(io.realm.Realm givenRealm, ImdbResponse imdbResponse, String traktId, String imdbId, int isShow, boolean isRetry) {
        boolean mustClose = false;
        io.realm.Realm localRealm = givenRealm;
        if (localRealm == null) {
            localRealm = realm;
            mustClose = true;
        }
        if (imdbResponse != null && imdbResponse.getImdbEntry() != null) {
            if (isShow == MediaGuideUtils.MOVIE) {
                scrapedMovieLogic(localRealm, imdbResponse, traktId, imdbId);
            } else {
                scrapedShowLogic(localRealm, imdbResponse, traktId, imdbId);
            }
        } else if (!isRetry) {
            // no entry yet: ask the service to make one, once
            scrapedImdbInfoLogic(localRealm, MediaServiceFacade.createSyncronousImdbEntry(new ImdbQuery(imdbId)), traktId, imdbId, isShow, true);
        }

        if (mustClose) localRealm.close();
    }

    /**
     * localRealm must not be null, because there is no fallback to the realm field here.
     */
    private void scrapedShowLogic(io.realm.Realm localRealm, ImdbResponse imdbResponse, String traktId, String imdbId) {

        TvShow show = localRealm.where(TvShow.class).equalTo("traktId", Integer.valueOf(traktId)).findFirst();
        if (show != null) {
            // Any exception while setting the values or committing cancels the open transaction,
            // so the stored rating keeps its old value.
            try {
                localRealm.beginTransaction();
                show.setImdbRating(String.valueOf(imdbResponse.getImdbEntry().getRating()));
                show.setImdbVotes(String.valueOf(imdbResponse.getImdbEntry().getTotalRatings()));
                show.setImdbRatingUpdated(System.currentTimeMillis());
                localRealm.copyToRealmOrUpdate(show);
                localRealm.commitTransaction();
            } catch (Exception e) {
                Log.i("apifail", "scrapedShowLogic errored out when trying to set the imdb info");
                localRealm.cancelTransaction();
            }
        }
    }

    /**
     * Copies the API episode's ids, numbers and descriptive fields onto the given EpisodeInfo and
     * returns the same object. The image thumb, the completed flag and the update time are left as
     * they are; if the object is managed, the caller must hold an open transaction.
     */
    private EpisodeInfo updateEpisodeFields(EpisodeInfo existing, Episode apiEpisode, int traktId) {
        existing.setShowTraktId(traktId);
        existing.setSeasonNumber(apiEpisode.getSeason());
        existing.setEpisodeNumber(apiEpisode.getNumber());
        existing.setEpisodeTitle(apiEpisode.getTitle());
        existing.setImdbId(apiEpisode.getIds().getImdb());
        existing.setSlug(apiEpisode.getIds().getSlug());
        existing.setTmdbId(apiEpisode.getIds().getTmdb());
        existing.setOverView(apiEpisode.getOverview());
        existing.setRating(apiEpisode.getRating());
        existing.setVotes(apiEpisode.getVotes());
        existing.setFirstAired(apiEpisode.getFirst_aired());
        return existing;
    }


    /**
     * The count only feeds the log line in onPostExecute.
     */
    public void addToApiFailures() {
        apiFailures++;
    }

    /**
     * Returns a new unmanaged WatchedEpisode keyed by the string from
     * WatchedEpisodeHelper.getHashedEpisodeString, or null when that key is already stored, so
     * callers can insert without creating duplicates. Nothing is written here; the caller copies
     * the object into Realm. The helper takes its arguments in the order show, episode, season.
     */
    public WatchedEpisode createHashedEpisode(int traktId, int episodeNum, int seasonNum) {
        WatchedEpisode watchedEpisode = realm.where(WatchedEpisode.class).equalTo("watchedEpisode",
                WatchedEpisodeHelper.getHashedEpisodeString(traktId, episodeNum, seasonNum)).findFirst();
        if (watchedEpisode != null) {
            return null;
        }
        watchedEpisode = new WatchedEpisode();

        watchedEpisode.setWatchedEpisode(WatchedEpisodeHelper.getHashedEpisodeString(traktId, episodeNum, seasonNum));
        return watchedEpisode;
    }

    @Override
    protected Bundle doInBackground(Bundle... params) {

        if (realm == null) realm = io.realm.Realm.getDefaultInstance();
        // params[0] must carry "runWhat" and is the Bundle returned. Every case except 0, 7 and 10
        // also reads params[1], so those calls need two Bundles.
        bundle = params[0];

        runWhat = bundle.getInt("runWhat");

        int traktId;
        // Most cases that take a trakt id store it in bundle before fetching, so listeners get it
        // even if the fetch fails. "traktId" is read from params[1] as a String in most cases but
        // as an int for GET_RELATED_ITEMS and GET_CAST, so callers must put the matching type.
        switch (runWhat) {
            case MediaGuideUtils.RUN_CREATE_TRAKT_SHOWS:
                getWatchedShows();

                break;

            case MediaGuideUtils.RUN_GET_NEXT_SEASON:
                // The string is parsed here for the result and again inside the fetch; a
                // non-numeric value throws NumberFormatException before any fetch.
                traktId = Integer.valueOf(params[1].getString("traktId"));
                bundle.putInt("traktId", traktId);

                int seasonNumber = params[1].getInt("seasonNumber");
                bundle.putInt("seasonNumber", seasonNumber);
                // true makes getEpisodesForSeason refresh watched progress first, so the completed
                // flags it sets use freshly written WatchedEpisode keys.
                getEpisodesForSeason(params[1].getString("traktId"), params[1].getInt("seasonNumber"), true);

                break;

            case MediaGuideUtils.GET_SINGLE_SHOW:
                int id = Integer.valueOf(params[1].getString("traktId"));
                bundle.putInt("traktId", id);
                getShowDetails(params[1].getString("traktId"));

                break;

            case MediaGuideUtils.GET_SINGLE_MOVIE:
                traktId = Integer.valueOf(params[1].getString("traktId"));
                bundle.putInt("traktId", traktId);
                getMovieDetails(params[1].getString("traktId"));

                break;

            case MediaGuideUtils.GET_SINGLE_TMDB:
                returnMe = new ArrayList<>();
                doTraktIdLookUpFromTmdbId(params[1].getString("tmdbId"), params[1].getString("type"));

                // When the lookup fails, returnMe stays empty and 0 is returned as the not-found
                // trakt id.
                traktId = 0;
                if (returnMe.size() != 0) {
                    traktId = returnMe.get(0);
                }

                bundle.putInt("traktId", traktId);
                bundle.putString("type", params[1].getString("type"));

                break;

            case MediaGuideUtils.GET_SEASON_NUMS:
                traktId = Integer.valueOf(params[1].getString("traktId"));
                bundle.putInt("traktId", traktId);
                getTotalSeasons(params[1].getString("traktId"));

                break;

            case MediaGuideUtils.GET_IMDB_RATING_INFO:
                traktId = Integer.valueOf(params[1].getString("traktId"));
                bundle.putInt("traktId", traktId);

                getScrapedImdbInfoSynch(params[1].getString("imdbId"),
                        params[1].getString("traktId"),
                        params[1].getInt("type"),
                        true);

                break;

            case MediaGuideUtils.RUN_CREATE_TRAKT_MOVIES:
                getWatchedMovies();

                break;

            case TabFragment.GET_USER_INFO:
                getUserInfo("trakt");

                break;

            case MediaGuideUtils.GET_MOVIES_IN_THEATER:
                returnMe = new ArrayList<>();
                getMoviesInTheaters(params[1].getString("pageNum"));
                bundle.putIntegerArrayList("inTheaters", returnMe);

                break;

            case MediaGuideUtils.UPDATE_WATCHED_PROGRESS:
                traktId = Integer.valueOf(params[1].getString("traktId"));
                bundle.putInt("traktId", traktId);

                int seasonId = params[1].getInt("seasonNumber");
                bundle.putInt("seasonNumber", seasonId);

                getWatchedProgress(Integer.valueOf(params[1].getString("traktId")));

                break;

            case MediaGuideUtils.GET_MOST_WATCHED:
                returnMe = new ArrayList<>();
                getMostWatched(params[1].getInt("type"));
                bundle.putIntegerArrayList("mostWatchedList", returnMe);

                break;

            case MediaGuideUtils.GET_ANTICIPATED:
                returnMe = new ArrayList<>();
                getAnticipated(params[1].getString("type"));
                bundle.putIntegerArrayList("anticipatedList", returnMe);

                break;

            case MediaGuideUtils.GET_FILMOGRAPHY:
                returnMe = new ArrayList<>();
                getFilmography(params[1].getString("type"), params[1].getString("traktId"));
                bundle.putIntegerArrayList("filmography", returnMe);

                break;

            case MediaGuideUtils.GET_RELATED_ITEMS:
                returnMe = new ArrayList<>();
                // For this job, type and traktId are ints; any type other than SHOW loads related
                // movies.
                if (params[1].getInt("type") == MediaGuideUtils.SHOW) {
                    getRelatedShows(params[1].getInt("traktId"));
                } else {
                    getRelatedMovies(params[1].getInt("traktId"));
                }
                bundle.putIntegerArrayList("relatedItems", returnMe);

                break;

            case MediaGuideUtils.GET_CAST:
                bundle.putInt("traktId", params[1].getInt("traktId"));
                getCastMembers(params[1].getInt("type"), params[1].getInt("traktId"));
                break;
        }
        // An unknown job code skips the switch and returns params[0] as given. Once the realm is
        // closed, Realm objects read during the job can no longer be used.
        realm.close();
        return bundle;
    }

    /**
     * Resolves a TMDB id to a trakt id through the id search and uses only the first result. A
     * movie is stored from the search data if it is missing, and its id is added; a show's id is
     * added first and the show is then fully loaded through getShowDetails, so the id is listed
     * even if that load fails. A null or empty result counts as a failure and adds nothing.
     */
    public void doTraktIdLookUpFromTmdbId(String tmdbId, String type) {
        List<ListItem> results = MediaServiceFacade.searchByIdTypeSynch("tmdb", tmdbId, type);

        if (results == null || results.isEmpty()) {
            addToApiFailures();
            return;
        }

        if (results.isEmpty()) {
            addToApiFailures();
            return;
        } else {
            if (results.get(0).getMovie() != null) {
                int traktId = results.get(0).getMovie().getIds().getTrakt();

                CachedMediaItem item = realm.where(CachedMediaItem.class).equalTo("traktId", traktId).findFirst();
                if (item != null) {
                    returnMe.add(item.getTraktId());
                } else {
                    item = new CachedMediaItem(results.get(0).getMovie());
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(item);
                    realm.commitTransaction();

                    returnMe.add(traktId);
                }
            } else if (results.get(0).getShow() != null) {
                int traktId = results.get(0).getShow().getIds().getTrakt();
                returnMe.add(traktId);
                getShowDetails(String.valueOf(traktId));
            }
        }
    }

    public void doTraktIdLookUpFromTmdbTitle(String tmdbTitle) {
        List<ListEntry> searchResskults = MediaServiceFacade.searchByTextSynch(tmdbTitle, "movie", "1", "");
        if (searchResskults.isEmpty()) {
            Toast.makeText(context, "No search results exist", Toast.LENGTH_SHORT).show();
            addToApiFailures();
            return;
        }

        CachedMediaItem existing = realm.where(CachedMediaItem.class)
                .equalTo("traktId", searchResskults.get(0).getMovie().getIds().getTrakt()).findFirst();


    }

    /**
     * Fills the cast list of a stored show or movie once: the API call is made first, but the
     * response is discarded if the item is missing or already has any cast entry. Each cast member
     * becomes a CharacterPerson through addCharacter and is added in its own transaction; entries
     * rejected as duplicates are skipped. Any isShow other than SHOW requests movie credits, but
     * only SHOW and MOVIE store anything.
     */
    public void getCastMembers(int isShow, int traktId) {
        String paramsType = "shows";
        if (isShow != MediaGuideUtils.SHOW) {
            paramsType = "movies";
        }
        Credits castMembersResponses = MediaServiceFacade.getTraktCastMembers(paramsType, String.valueOf(traktId));
        if (castMembersResponses == null) {
            return;
        }

        if (isShow == MediaGuideUtils.SHOW) {
            TvShow show = realm.where(TvShow.class).equalTo("traktId", traktId).findFirst();
            if (show == null) return;

            io.realm.RealmList<CharacterPerson> castList = show.getCast();
            if (castList != null && castList.size() != 0) {
                return;
            }

            for (Credits.CastMember castMember : castMembersResponses.cast) {
                CharacterPerson characterPerson = addCharacter(castMember, show);
                if (characterPerson != null) {
                    realm.beginTransaction();
                    show.getCast().add(characterPerson);
                    realm.copyToRealmOrUpdate(show);
                    realm.commitTransaction();
                }
            }
        } else if (isShow == MediaGuideUtils.MOVIE) {
            CachedMediaItem media = realm.where(CachedMediaItem.class).equalTo("traktId", traktId).findFirst();
            if (media == null) return;

            io.realm.RealmList<CharacterPerson> castList = media.getCast();
            if (castList != null && castList.size() != 0) {
                return;
            }

            for (Credits.CastMember castMember : castMembersResponses.cast) {
                CharacterPerson characterPerson = addCharacter(castMember, media);
                if (characterPerson != null) {
                    realm.beginTransaction();
                    media.getCast().add(characterPerson);
                    realm.copyToRealmOrUpdate(media);
                    realm.commitTransaction();
                }

            }

        }


    }

    /**
     * Syncs one season's episodes into the show's episode list and marks each as completed or not
     * from WatchedEpisode records. New episodes are created and appended; stored ones only get
     * their completed flag refreshed, not their text fields. If any episode is new or lacks a
     * thumbnail, TMDB stills are requested for the season at the end. An empty API response counts
     * as a failure, and a show that is not stored ends the call without one.
     */
    public void getEpisodesForSeason(String traktId, int seasonNumber, boolean setViewProgress) {
        if (setViewProgress) {
            getWatchedProgress(Integer.valueOf(traktId));
        }

        Log.d("apiAdded", "getEpisodesForSeason");

        List<Episode> apiEpisodeList = MediaServiceFacade.getEpisodesForSeasonSyncronous(traktId, seasonNumber);
        if (apiEpisodeList.isEmpty()) {
            addToApiFailures();
            return;
        }

        TvShow show = realm.where(TvShow.class).equalTo("traktId", Integer.valueOf(traktId)).findFirst();
        if (show == null) return;

        boolean missesImageInfo = false;
        for (Episode apiEpisode : apiEpisodeList) {
            // The lookup is by episode trakt id within this show's list only.
            EpisodeInfo existing = show.getEpisodes().where().equalTo("traktId", apiEpisode.getIds().getTrakt()).findFirst();
            if (existing == null || (existing.getEpisodeImageThumb() == null || existing.getEpisodeImageThumb().equals(""))) {
                missesImageInfo = true;
            }

            realm.beginTransaction();
            if (existing == null) {
                EpisodeInfo episodeInfo = new EpisodeInfo();
                boolean rollback = false;
                try {
                    episodeInfo.setTraktId(apiEpisode.getIds().getTrakt());
                } catch (Exception e) {
                    rollback = true;
                }

                // An episode whose trakt id cannot be set is skipped after realm.cancelTransaction().
                if (rollback) {
                    realm.cancelTransaction();
                    continue;
                }

                episodeInfo.setShowTraktId(show.getTraktId());
                episodeInfo.setSeasonNumber(apiEpisode.getSeason());
                episodeInfo.setEpisodeNumber(apiEpisode.getNumber());
                episodeInfo.setEpisodeTitle(apiEpisode.getTitle());
                episodeInfo.setImdbId(apiEpisode.getIds().getImdb());
                episodeInfo.setSlug(apiEpisode.getIds().getSlug());
                episodeInfo.setTmdbId(apiEpisode.getIds().getTmdb());
                episodeInfo.setOverView(apiEpisode.getOverview());
                episodeInfo.setRating(apiEpisode.getRating());
                episodeInfo.setVotes(apiEpisode.getVotes());
                episodeInfo.setFirstAired(apiEpisode.getFirst_aired());
                episodeInfo.setGuideBoxUpdatedLast(0L);

                RealmResults<WatchedEpisode> isWatchedArray = realm.where(WatchedEpisode.class).equalTo("watchedEpisode",
                        String.valueOf(traktId + episodeInfo.getSeasonNumber() + episodeInfo.getEpisodeNumber())).findAll();

                if (isWatchedArray.size() > 0) {
                    episodeInfo.setCompleted(true);
                } else {
                    episodeInfo.setCompleted(false);
                }
                show.getEpisodes().add(episodeInfo);
                Log.i("episode", "just added " + episodeInfo.getEpisodeTitle() + " to the realmList");
                realm.copyToRealmOrUpdate(show);
                realm.commitTransaction();
                missesImageInfo = true;
            } else {
                if (existing.getEpisodeImageThumb() == null || existing.getEpisodeImageThumb().equals("")) {
                    missesImageInfo = true;
                }

                RealmResults<WatchedEpisode> isWatchedArray = realm.where(WatchedEpisode.class).equalTo("watchedEpisode",
                        String.valueOf(traktId + existing.getSeasonNumber() + existing.getEpisodeNumber())).findAll();

                boolean insertThis = isWatchedArray.size() > 0;

                existing.setCompleted(insertThis);
                Log.i("episode", "just updated " + existing.getEpisodeTitle());
                realm.copyToRealmOrUpdate(existing);
                realm.commitTransaction();
            }
        }

        // missesImageInfo is also set for every new episode, so a season with any new episode
        // always triggers the TMDB request.
        if (missesImageInfo) {
            getTmdbSeasonInfo(show.getTraktId(), String.valueOf(show.getTmdbId()), seasonNumber);
        }
    }

    /**
     * Makes sure the movie is stored, fetching its details first; a movie that is already stored
     * is not updated from them. Then IMDb data is requested when rating or votes are empty, still
     * subject to the 24-hour check, the cast is filled once, and a GET_SINGLE_MOVIE progress event
     * tells listeners the movie is ready. A null details response counts a failure and skips all
     * of this, including the event.
     */
    public void getMovieDetails(String traktId) {
        MovieDetails movieDetails = MediaServiceFacade.getMovieDetailsSynch(Integer.valueOf(traktId));
        if (movieDetails == null) {
            Log.i("blah", "failed to get the show images");
            addToApiFailures();
            return;
        }

        CachedMediaItem movieItem = realm.where(CachedMediaItem.class).equalTo("traktId", Integer.valueOf(traktId)).findFirst();
        if (movieItem == null) {
            movieItem = new CachedMediaItem(movieDetails);
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(movieItem);
            realm.commitTransaction();
            Log.i("blah", "just added " + movieItem.getTitle() + " to the database");
        }

        if (movieItem.getImdbRating() == null || movieItem.getImdbRating().equals("")
                || movieItem.getImdbVotes() == null || movieItem.getImdbVotes().equals("")) {
            getScrapedImdbInfoSynch(movieItem.getImdbId(), traktId, MediaGuideUtils.MOVIE, false);
        }

        getCastMembers(MediaGuideUtils.MOVIE, Integer.valueOf(traktId));

        publishProgress(MediaGuideUtils.GET_SINGLE_MOVIE);

    }

    /**
     * Stores missing related movies and appends all their ids to returnMe, then replaces the base
     * movie's relatedItems with TraktIdRecord rows for those ids. The old records are deleted from
     * the database, not only unlinked. A null or empty response is logged and leaves the stored
     * related list unchanged without counting a failure; the base movie is only updated when it is
     * stored.
     */
    public void getRelatedMovies(int traktId) {
        List<MovieDetails> relatedMovies = MediaServiceFacade.getRelatedMoviesSync(traktId, "30");

        if (relatedMovies == null || relatedMovies.isEmpty()) {
            Log.i("apifail", "failed to get related movies");
            return;
        }

        for (MovieDetails movie : relatedMovies) {
            CachedMediaItem cachedItem = realm.where(CachedMediaItem.class).equalTo("traktId", movie.getIds().getTrakt()).findFirst();
            if (cachedItem == null) {
                cachedItem = new CachedMediaItem(movie);
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(cachedItem);
                realm.commitTransaction();
            }
            returnMe.add(cachedItem.getTraktId());
        }

        CachedMediaItem baseItem = realm.where(CachedMediaItem.class).equalTo("traktId", traktId).findFirst();
        if (baseItem != null) {
            realm.beginTransaction();
            if (baseItem.getRelatedItems() != null) {
                baseItem.getRelatedItems().deleteAllFromRealm();
            }
            // This copies the whole of returnMe, which doInBackground creates fresh for this job,
            // so only this call's ids are saved.
            for (int id : returnMe) {
                baseItem.getRelatedItems().add(new TraktIdRecord(id));
            }
            realm.copyToRealmOrUpdate(baseItem);
            realm.commitTransaction();
        }

    }

    /**
     * Follows the same flow as getRelatedMovies for shows: missing shows are stored, ids are
     * appended to returnMe, and the base show's relatedItems are replaced. A null or empty
     * response changes nothing and counts no failure.
     */
    public void getRelatedShows(int traktId) {
        List<Show> relatedShowsSynch = MediaServiceFacade.getRelatedShowsSynch(traktId, "30");
        if (relatedShowsSynch != null) {
            if (!relatedShowsSynch.isEmpty()) {
                for (Show show : relatedShowsSynch) {
                    TvShow tvShow = realm.where(TvShow.class).equalTo("traktId", show.getTraktId()).findFirst();
                    if (tvShow == null) {
                        tvShow = new TvShow(show);
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(tvShow);
                        realm.commitTransaction();
                    }
                    returnMe.add(tvShow.getTraktId());
                }

                TvShow baseShow = realm.where(TvShow.class).equalTo("traktId", traktId).findFirst();
                if (baseShow != null) {
                    realm.beginTransaction();
                    if (!baseShow.getRelatedItems().isEmpty()) {
                        baseShow.getRelatedItems().deleteAllFromRealm();
                    }
                    for (int id : returnMe) {
                        baseShow.getRelatedItems().add(new TraktIdRecord(id));
                    }
                    realm.copyToRealmOrUpdate(baseShow);
                    realm.commitTransaction();
                }
            }
        }
    }

    /**
     * Loads one show: fetches its details and stores the show if missing (a stored show is not
     * updated from them), rewrites its seasons, syncs the episodes of the last regular season
     * only, refreshes watched progress and, when rating or votes are empty, requests IMDb data. A
     * show with 5 regular seasons syncs season 5's episodes, and a -1 from getTotalSeasons is
     * passed on as the season number. A null details response counts a failure and does nothing
     * else.
     */
    public void getShowDetails(String traktId) {
        Show resultParent = MediaServiceFacade.getShowDetailsSyncronous(Integer.valueOf(traktId));

        if (resultParent == null) {
            addToApiFailures();
            return;
        }

        TvShow parentShow = realm.where(TvShow.class).equalTo("traktId", Integer.valueOf(traktId)).findFirst();

        if (parentShow == null) {
            parentShow = new TvShow(resultParent);
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(parentShow);
            realm.commitTransaction();
            Log.i("blah", "just added " + parentShow.getTitle() + " to the database");
        }

        // The show has to be stored before this call, because getTotalSeasons calls back into
        // getShowDetails when the show is missing.
        int totalSeasons = getTotalSeasons(String.valueOf(parentShow.getTraktId()));
        getEpisodesForSeason(String.valueOf(parentShow.getTraktId()), totalSeasons, false);
        getWatchedProgress(Integer.valueOf(traktId));

        if (parentShow.getImdbRating() == null || parentShow.getImdbRating().equals("")
                || parentShow.getImdbVotes() == null || parentShow.getImdbVotes().equals("")) {

            getScrapedImdbInfoSynch(parentShow.getImdbId(), String.valueOf(parentShow.getTraktId()), MediaGuideUtils.SHOW, false);
        }

    }

    /**
     * Returns the number of regular seasons and rewrites the show's SeasonInfo rows. It counts a
     * failure and returns -1 when no seasons remain. When the show is not stored, it is loaded
     * through getShowDetails and its stored total is returned instead, or -1 if it could not be
     * loaded.
     */
    public int getTotalSeasons(String traktId) {
        List<SeasonDto> seasonResponse = MediaServiceFacade.getAllSeasonsSyncronous(traktId);
        if (seasonResponse.isEmpty()) {
            addToApiFailures();
            return -1;
        }

        TvShow show = realm.where(TvShow.class).equalTo("traktId", Integer.valueOf(traktId)).findFirst();
        if (show == null) {
            getShowDetails(traktId);
            TvShow loadedShow = realm.where(TvShow.class).equalTo("traktId", Integer.valueOf(traktId)).findFirst();
            return loadedShow == null ? -1 : loadedShow.getTotalSeasons();
        }

        // drop the specials season (number 0)
        int specials = -1;
        // If several seasons had number 0, only the last of them would be removed; for example
        // numbers 0, 1, 2, 3 become 1, 2, 3 and the stored total is 3.
        for (int i = 0; i < seasonResponse.size(); i++) {
            if (seasonResponse.get(i).getNumber() == 0) {
                specials = i;
            }
        }

        if (specials != -1) {
            seasonResponse.remove(specials);
        }

        //remove an empty last season
        if (!seasonResponse.isEmpty()) {
            // A trailing season with 0 aired and 0 total episodes is dropped, so it does not count
            // toward the total; an earlier empty season is kept.
            SeasonDto season = seasonResponse.get(seasonResponse.size() - 1);
            int expectedEpisodes = season.getAired_episodes();
            int totalEpisodes = season.getEpisode_count();
            if (expectedEpisodes == 0 && totalEpisodes == 0) {
                seasonResponse.remove(seasonResponse.size() - 1);
            }
        }

        if (seasonResponse.size() == 0) {
            addToApiFailures();
            return -1;
        }

        // The total is written before the SeasonInfo rows, so a failure in the loop below still
        // leaves the new count.
        realm.beginTransaction();
        show.setTotalSeasons(seasonResponse.size());//dont include specials
        realm.copyToRealmOrUpdate(show);
        realm.commitTransaction();

        for (SeasonDto apiSeasonResponse : seasonResponse) {
            // drop any stored copy of this season before adding it again
            SeasonInfo localSeason = realm.where(SeasonInfo.class).equalTo("traktId", apiSeasonResponse.getIds().getTrakt()).findFirst();
            SeasonInfo seasonForThisShow = show.getSeasons().where().equalTo("traktId", apiSeasonResponse.getIds().getTrakt()).findFirst();

            // A row with this season's trakt id that is not linked to this show is deleted, then
            // the linked row, and a fresh row is added, so watched is reset to false on every run.
            if (localSeason != null && seasonForThisShow == null) {
                realm.beginTransaction();
                localSeason.deleteFromRealm();
                realm.commitTransaction();
            }

            if (seasonForThisShow != null) {
                realm.beginTransaction();
                seasonForThisShow.deleteFromRealm();
                realm.commitTransaction();
            }

            realm.beginTransaction();
            SeasonInfo seasonInfo = new SeasonInfo();
            seasonInfo.setTraktId(apiSeasonResponse.getIds().getTrakt());
            seasonInfo.setShowTraktId(String.valueOf(show.getTraktId()));
            seasonInfo.setSeasonNum(apiSeasonResponse.getNumber());
            seasonInfo.setRating(apiSeasonResponse.getRating());
            seasonInfo.setVotes(apiSeasonResponse.getVotes());
            seasonInfo.setEpisodeCount(apiSeasonResponse.getEpisode_count());
            seasonInfo.setAiredEpisodes(apiSeasonResponse.getAired_episodes());
            seasonInfo.setOverview(apiSeasonResponse.getOverview());
            seasonInfo.setWatched(false);
            show.getSeasons().add(seasonInfo);
            Log.i("season", "just added " + seasonInfo.getSeasonNum() + " to the realmList for " + show.getTitle());
            realm.copyToRealmOrUpdate(show);
            realm.commitTransaction();

        }

        return seasonResponse.size();

    }

    /**
     * Marks every watched movie as watching, creating it from the watched entry if missing, and
     * posts a RUN_CREATE_TRAKT_MOVIES progress event after each one so lists can update while the
     * sync runs. IMDb data is requested only for movies with an empty rating or vote count. An
     * empty response counts a failure and skips the ratings step.
     */
    public void getWatchedMovies() {
        List<WatchedMovie> watchedBreakingBadFuckingMoviesResponse = MediaServiceFacade.getWatchedMoviesSynch(context);
        if (watchedBreakingBadFuckingMoviesResponse.size() == 0) {
            Log.i("apifail", "failed on watched movies");
            addToApiFailures();
            return;
        } else {
            Log.i("apisuccess", "Got the watched movies");
        }

        for (WatchedMovie movieResponse : watchedBreakingBadFuckingMoviesResponse) {
            CachedMediaItem localMovie = realm.where(CachedMediaItem.class).equalTo("traktId", movieResponse.getMovie().getIds().getTrakt()).findFirst();
            // Each movie is committed before the IMDb step, which opens its own transactions.
            realm.beginTransaction();
            if (localMovie == null) {
                localMovie = new CachedMediaItem(movieResponse);
            }

            localMovie.setWatching(true);
            realm.copyToRealmOrUpdate(localMovie);
            realm.commitTransaction();

            publishProgress(MediaGuideUtils.RUN_CREATE_TRAKT_MOVIES);


            if (localMovie.getImdbRating() == null || localMovie.getImdbRating().equals("")
                    || localMovie.getImdbVotes() == null || localMovie.getImdbVotes().equals("")) {

                getScrapedImdbInfoSynch(localMovie.getImdbId(), String.valueOf(localMovie.getTraktId()), MediaGuideUtils.MOVIE, false);

            }

        }
        // User ratings are applied after the loop, so movies created in it can receive them.
        getMediaUserSetRating(MediaGuideUtils.MOVIE);

    }

    /**
     * Runs on the main thread with the Bundle from doInBackground and posts it as a MessageEvent
     * under the job code from "runWhat"; the failure count is only logged.
     */
    @Override
    protected void onPostExecute(Bundle bundle) {
        Log.i("imALog", "TraktAccountService has finished with " + apiFailures + " api failures");
        MessageEvent messageEvent = new MessageEvent(bundle.getInt("runWhat"), bundle);
        BusProvider.getInstance().post(messageEvent);

    }

    /**
     * Runs on the main thread for each publishProgress call; the event code is the first value and
     * the payload is the request Bundle held in the bundle field.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (values == null) {
            return;
        }
        MessageEvent messageEvent = new MessageEvent(values[0], bundle);
        BusProvider.getInstance().post(messageEvent);

    }

    /**
     * Writes the rating, vote count and update time onto a stored movie in one transaction; an
     * IllegalStateException from the setters cancels it and leaves the old values. Unlike
     * scrapedShowLogic, other exceptions are not caught here. A movie that is not stored is
     * skipped.
     */
    public void scrapedMovieLogic(io.realm.Realm localRealm, ImdbResponse imdbResponse, String traktId, String imdbId) {
        CachedMediaItem movie = localRealm.where(CachedMediaItem.class).equalTo("traktId", Integer.valueOf(traktId)).findFirst();
        if (movie != null) {
            localRealm.beginTransaction();
            try {
                movie.setImdbRating(String.valueOf(imdbResponse.getImdbEntry().getRating()));
                movie.setImdbVotes(String.valueOf(imdbResponse.getImdbEntry().getTotalRatings()));
                movie.setImdbRatingUpdated(System.currentTimeMillis());
            } catch (IllegalStateException e) {
                localRealm.cancelTransaction();
                return;
            }
            localRealm.copyToRealmOrUpdate(movie);
            localRealm.commitTransaction();
        }

    }


}
