/*
 * Base activity for the app's screens that turns each MediaEntry event into one action: an Open
 * Graph share dialog, a Trakt watch-history add or remove request, a drill-down fragment, or a
 * watched toggle for an episode. The create methods turn Realm-stored shows, seasons, episodes and
 * movies into WatchHistory payloads and record their type in historyType. historyAddItem and
 * historyRemoveItem send these payloads through MediaServiceFacade, and their success callbacks
 * update the local records in a Realm instance of their own. The activity's own realm field is
 * opened in onCreate and in each onResume and closed in onPause. Subclasses supply
 * doFragmentTransaction, which shows the fragments chosen here.
 */
package com.pelvolor.apps.mediaguide.base;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.pelvolor.apps.mediaguide.Analytics;
import com.pelvolor.apps.mediaguide.DrillDownFragment;
import com.pelvolor.apps.mediaguide.MovieDrillDownFragment;
import com.pelvolor.apps.mediaguide.MyApplicationClass;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.ShowDetailFragment;
import com.pelvolor.apps.mediaguide.TraktSyncTask;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.trakt.AiredEpisode;
import com.pelvolor.apps.mediaguide.trakt.SyncResult;
import com.pelvolor.apps.mediaguide.trakt.WatchHistory;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MediaEntry;
import com.pelvolor.apps.mediaguide.events.SeasonEvent;
import com.pelvolor.apps.mediaguide.model.AuthToken;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.EpisodeInfo;
import com.pelvolor.apps.mediaguide.model.Movie;
import com.pelvolor.apps.mediaguide.model.SeasonInfo;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.model.WatchedEpisode;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;
import com.pelvolor.apps.mediaguide.util.WatchedEpisodeHelper;

import io.realm.RealmResults;
import io.realm.Case;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseMediaActivity extends AppCompatActivity {
    /**
     * Type codes passed to createHistoryObject and copied into historyType; the history callbacks
     * compare against them to choose which local records to update.
     */
    protected final int SHOW = 13;
    protected final int MOVIE = 14;
    protected final static int EPISODE = 1;
    /**
     * Holds the type of the last payload built; -1 matches no type code, so a callback started
     * before any payload is built changes nothing locally.
     */
    protected int historyType = -1;
    /**
     * Sent as the action label of the gaReportEvent calls in getMediaData; it keeps this default
     * until something assigns it.
     */
    protected String currentScreen = "nothing???";
    /**
     * Assigned in onCreate and again in each onResume, and closed in onPause, so the queries that
     * use it must run while the activity is resumed.
     */
    protected Realm realm;
    /**
     * Set only by the share branch of getMediaData; onResume opens its app link, if it has one,
     * and then clears it.
     */
    private MediaEntry mediaObject;
    /**
     * Both are created in onCreate, where the share dialog's result callback is registered with
     * callbackManager.
     */
    protected ShareDialog shareDialog;
    protected CallbackManager callbackManager;

    /**
     * Called in onCreate before the activity opens its own instance. compactRealm returns false
     * when the file is open elsewhere, and the IllegalStateException path logs the same case, so a
     * failed compaction never stops startup.
     */
    private void compactRealm() {
        try {

            boolean compacted = Realm.compactRealm(MyApplicationClass.getConfig());
            Log.i("compact", compacted ? "Just compacted the realm!" : "realm compacting failed :(. Realm file is open.");

        } catch (IllegalStateException e) {
            Log.i("compact", "couldn't compact realm it is already open");
        }

    }

    /**
     * Stamps the entry with the current UTC time and copies all four ids, so the server can match
     * the movie by any of them.
     */
    private WatchHistory.HistoryMovie createHistoryMovie(CachedMediaItem movie) {
        WatchHistory.HistoryMovie historyMovie = new WatchHistory.HistoryMovie();
        historyMovie.setWatched_at(DateUtils.getNowInUtcFormat());
        historyMovie.setTitle(movie.getTitle());
        historyMovie.setYear(movie.getYear());
        WatchHistory.HistoryIds ids = new WatchHistory.HistoryIds();
        ids.setImdb(movie.getImdbId());
        ids.setSlug(movie.getSlug());
        ids.setTrakt(movie.getTraktId());
        ids.setTmdb(movie.getTmdbId());
        historyMovie.setIds(ids);
        return historyMovie;
    }

    /**
     * True when any stored AuthToken has a token_type of "bearer", compared without regard to
     * case; historyAddItem uses it as the signed-in check. It queries the activity's realm field,
     * so it must run while that instance is open.
     */
    public boolean checkOauthTokenExist() {
        return realm.where(AuthToken.class).equalTo("token_type", "bearer", Case.INSENSITIVE).findFirst() != null;
    }

    /**
     * Looks up the key built from the show id, episode number and season number, in that order. It
     * returns null when a WatchedEpisode with that key already exists; otherwise it returns a new
     * object with only the key set, which is not yet stored in any Realm.
     */
    public WatchedEpisode createHashedEpisode(Realm realm, int showTraktId, int episodeNumber, int seasonNumber) {
        WatchedEpisode watchedEpisode = realm.where(WatchedEpisode.class).equalTo("watchedEpisode", WatchedEpisodeHelper.getHashedEpisodeString(showTraktId, episodeNumber, seasonNumber)).findFirst();
        if (watchedEpisode != null){
            return null;
        }
        watchedEpisode = new WatchedEpisode();
        watchedEpisode.setWatchedEpisode(WatchedEpisodeHelper.getHashedEpisodeString(showTraktId, episodeNumber, seasonNumber));
        return watchedEpisode;
    }

    /**
     * Identifies the episode by its own ids and not through its show and season, stamped with the
     * current UTC time.
     */
    public WatchHistory.HistoryEpisode createHistoryEpisode(EpisodeInfo episode) {
        WatchHistory.HistoryEpisode historyEpisode = new WatchHistory.HistoryEpisode();
        historyEpisode.setWatched_at(DateUtils.getNowInUtcFormat());
        WatchHistory.HistoryIds ids = new WatchHistory.HistoryIds();
        ids.setImdb(episode.getImdbId());
        ids.setSlug(episode.getSlug());
        ids.setTrakt(episode.getTraktId());
        ids.setTmdb(episode.getTmdbId());
        historyEpisode.setIds(ids);
        return historyEpisode;
    }

    /**
     * The result has exactly one of its three arrays filled, and the other two are empty rather
     * than null. An unknown type returns null, which historyAddItem reports with a toast. Example:
     * EPISODE with a TvShow gives shows[0] with seasons [{number 1, episodes [{number 1}]}], which
     * is the show's first episode.
     */
    public WatchHistory createHistoryObject(int type, Object object) {
        // Each array starts empty, so every branch passes non-null arrays to the WatchHistory
        // constructor.
        WatchHistory.HistoryEpisode historyEpisode[] = {};
        WatchHistory.HistoryShow historyShow[] = {};
        WatchHistory.HistoryShow.HistorySeason historySeason[] = {};
        WatchHistory.HistoryShow.HistorySeasonEpisode historySeasonEpisodes[] = {};
        WatchHistory.HistoryMovie historyMovie[] = {};

        // The type is kept in historyType; historyAddItem and historyRemoveItem capture it when
        // they send the request, so each reply is handled as the type it was sent for.
        this.historyType = type;

        switch (type) {
            // episode
            case EPISODE:
                if (object instanceof TvShow) {
                    TvShow show = (TvShow) object;
                    historyShow = new WatchHistory.HistoryShow[]{
                            createHistoryShow(show)
                    };
                    // The season and episode entries are made with their no-argument constructors,
                    // so only their numbers are set here.
                    historySeason = new WatchHistory.HistoryShow.HistorySeason[]{new WatchHistory.HistoryShow.HistorySeason()};
                    historySeasonEpisodes = new WatchHistory.HistoryShow.HistorySeasonEpisode[]{new WatchHistory.HistoryShow.HistorySeasonEpisode()};
                    historySeasonEpisodes[0].setNumber(1);
                    historySeason[0].setNumber(1);
                    historySeason[0].setEpisodes(historySeasonEpisodes);
                    historyShow[0].setSeasons(historySeason);


                } else {// this is a episode
                    // Any object that is not a TvShow must be an EpisodeInfo here, or the cast
                    // throws ClassCastException.
                    EpisodeInfo episode = (EpisodeInfo) object;
                    historyEpisode = new WatchHistory.HistoryEpisode[]{
                            createHistoryEpisode(episode)
                    };
                }
                return new WatchHistory(historyMovie, historyShow, historyEpisode);

            case SHOW:
                // With the SHOW type the entry has no seasons, so it refers to the show as a
                // whole.
                TvShow show = (TvShow) object;

                historyShow = new WatchHistory.HistoryShow[]{
                        createHistoryShow(show)
                };

                return new WatchHistory(historyMovie, historyShow, historyEpisode);

            case MOVIE:
                // The MOVIE type requires a CachedMediaItem; an API Movie would fail this cast.
                CachedMediaItem movie = (CachedMediaItem) object;
                historyMovie = new WatchHistory.HistoryMovie[]{
                        createHistoryMovie(movie)
                };
                return new WatchHistory(historyMovie, historyShow, historyEpisode);
            default:
                return null;
        }
    }

    /**
     * Each id is tried first as a season and then as an episode. Seasons are keyed by season
     * number, so duplicates collapse, and each episode also pulls in its own season so that
     * createHistoryShow can nest it. showTraktId is overwritten on each hit, so all entries go
     * under the show of the last id that resolved. Example: a season-2 id followed by an S1E5 id
     * gives seasons {2, 1} and episodes [S1E5], so season 2 is sent whole and season 1 carries
     * [E5]. Returns null when the show lookup finds nothing.
     */
    public WatchHistory createHistoryObjsFromTraktArray(List<Integer> traktIds) {
        // Set to SHOW so that the add callback takes its SHOW branch and marks the show as
        // watching.
        historyType = SHOW;

        EpisodeInfo episode;
        Map<Integer, SeasonInfo> seasons = new HashMap<>();
        List<EpisodeInfo> episodes = new ArrayList<>();
        int showTraktId = -1;
        SeasonInfo season;

        for (int traktId : traktIds) {
            season = realm.where(SeasonInfo.class).equalTo("traktId", traktId).findFirst();
            if (null != season) {
                // SeasonInfo stores the show id as a String, so it is parsed here; a non-numeric
                // value throws NumberFormatException.
                showTraktId = Integer.valueOf(season.getShowTraktId());
                seasons.put(season.getSeasonNum(), season);
                continue;
            }

            episode = realm.where(EpisodeInfo.class).equalTo("traktId", traktId).findFirst();

            if (null != episode) {
                episodes.add(episode);
                if (!seasons.containsKey(episode.getSeasonNumber())) {
                    // The show id is compared as a String because that is how SeasonInfo stores
                    // it, while EpisodeInfo holds it as an int.
                    season = realm.where(SeasonInfo.class).equalTo("showTraktId", String.valueOf(episode.getShowTraktId())).equalTo("seasonNum", episode.getSeasonNumber()).findFirst();
                    if (null != season) {
                        seasons.put(season.getSeasonNum(), season);
                    }
                }
                showTraktId = episode.getShowTraktId();
            } else {
                // An id that is neither a season nor an episode is skipped, and the remaining ids
                // are still processed.
                Log.e("AddingToHisory", "The traktId couldn't be found anywhere... Not adding to history");
            }
        }

        TvShow show = realm.where(TvShow.class).equalTo("traktId", showTraktId).findFirst();

        if (null == show) {
            return null;
        }
        WatchHistory.HistoryShow historyShow[] = {
                createHistoryShow(show, new ArrayList<>(seasons.values()), episodes)
        };
        return new WatchHistory(new WatchHistory.HistoryMovie[]{}, historyShow, new WatchHistory.HistoryEpisode[]{});

    }

    /**
     * Sets only the title, year and ids, with no seasons; the three-argument overload builds on
     * this and adds the season list.
     */
    public WatchHistory.HistoryShow createHistoryShow(TvShow show) {
        WatchHistory.HistoryShow historyShow = new WatchHistory.HistoryShow();
        historyShow.setTitle(show.getTitle());
        historyShow.setIds(new WatchHistory.HistoryIds(show.getTraktId(), show.getSlug(), show.getImdbId(), show.getTmdbId()));
        historyShow.setYear(show.getYear());
        return historyShow;
    }

    /**
     * Each season lists only its own episodes. For example, episodes [S1E1, S2E3] with seasons
     * {1, 2} give season 1 [E1] and season 2 [E3]. A season with none of its episodes given has no
     * episode list, which stands for the whole season.
     */
    public WatchHistory.HistoryShow createHistoryShow(TvShow show, List<SeasonInfo> seasons, List<EpisodeInfo> episodes) {
        WatchHistory.HistoryShow historyShow = createHistoryShow(show);
        // The loop compares every episode against every season, so the work grows with seasons
        // times episodes. Each entry gets its own timestamp from the current clock.
        WatchHistory.HistoryShow.HistorySeason historySeasons[] = new WatchHistory.HistoryShow.HistorySeason[seasons.size()];
        List<WatchHistory.HistoryShow.HistorySeasonEpisode> historySeasonEpisodes;
        for (int s = 0; s < seasons.size(); s++) {
            historySeasonEpisodes = new ArrayList<>();
            for (int e = 0; e < episodes.size(); e++) {
                if (episodes.get(e).getSeasonNumber() == seasons.get(s).getSeasonNum()){
                   historySeasonEpisodes.add(new WatchHistory.HistoryShow.HistorySeasonEpisode(DateUtils.getNowInUtcFormat(), episodes.get(e).getEpisodeNumber()));
                }
            }
            historySeasons[s] = new WatchHistory.HistoryShow.HistorySeason(DateUtils.getNowInUtcFormat(), seasons.get(s).getSeasonNum(),
                    historySeasonEpisodes.isEmpty() ? null : historySeasonEpisodes.toArray(new WatchHistory.HistoryShow.HistorySeasonEpisode[0]));
        }
        historyShow.setSeasons(historySeasons);
        return historyShow;
    }

    /**
     * Subclasses show the given fragment. getMediaData calls this when a movie, a show or an aired
     * episode is tapped.
     */
    public abstract void doFragmentTransaction(Fragment fragment);

    /**
     * Forwards to the Analytics singleton and passes this activity as the context.
     */
    public void gaReportEvent(String category, String action, String value) {

        Analytics.getInstance().triggerEvent(this, category, action, value);

    }

    /**
     * The flags are checked in a fixed order: share, then add to history, then remove from
     * history, and only then the media type for navigation or the watched toggle. The first flag
     * that is set wins, and the rest are ignored.
     */
    public void getMediaData(MediaEntry object) {
        if (object.isFacebook()) {
            Analytics.getInstance().triggerEvent(this, "SDK Facebook Sharing Dialog", "", "");

            // Kept so that when the activity resumes after the share dialog, onResume can open the
            // entry's app link.
            mediaObject = object;
            String action = "";

            String title = "";
            String description = "";
            String imageUrl = "";
            String ogType = "";
            String shareType = "";
            String postType = "";

            if (object.getMediaObject() instanceof EpisodeInfo) {
                EpisodeInfo episode = (EpisodeInfo) object.getMediaObject();
                // The episode's show must be stored in the activity's realm, since its title and
                // fanart are read without a null check. Example: show "Alpha", season 2, episode 5
                // titled "Pilot" gives the title "Alpha, S2E5 Pilot".
                TvShow show = realm.where(TvShow.class).equalTo("traktId", episode.getShowTraktId()).findFirst();
                postType = "episode";
                title = show.getTitle() + ", S" + episode.getSeasonNumber() + "E" + episode.getEpisodeNumber() + " " + episode.getEpisodeTitle();
                description = episode.getOverView();
                // Falls back to the show's fanart when the episode has no medium image.
                imageUrl = episode.getEpisodeImageMedium() == null ? show.getFanartMedium() : episode.getEpisodeImageMedium();
                ogType = "video.episode";
                shareType = "episode";
                // An episode whose first-aired time is later than now is shared as one the user
                // wants to watch; otherwise it is shared as watched.
                action = DateUtils.isIso8601StringGreaterThanNowUtc(episode.getFirstAired()) ? "video.wants_to_watch" : "video.watches";
            } else if (object.getMediaObject() instanceof TvShow) {
                TvShow show = (TvShow) object.getMediaObject();
                postType = "tv_show";
                title = show.getTitle();
                description = show.getOverview();
                imageUrl = show.getFanartMedium();
                ogType = "video.tv_show";
                shareType = "tv_show";
                // The show's watching flag chooses the action, not any date.
                action = show.isWatching() ? "video.watches" : "video.wants_to_watch";
            } else if (object.getMediaObject() instanceof CachedMediaItem) {
                CachedMediaItem movie = (CachedMediaItem) object.getMediaObject();
                postType = "movie";
                title = movie.getTitle();
                description = movie.getOverview();
                // Uses the fanart when present and the poster otherwise.
                imageUrl = movie.getFanartMedium() == null ? movie.getPosterMedium() : movie.getFanartMedium();
                ogType = "video.movie";
                shareType = "movie";
                // The release value is compared as milliseconds against the current time.
                action = DateUtils.isMillisecondInFuture(movie.getReleased()) ? "video.wants_to_watch" : "video.watches";
            } else if (object.getMediaObject() instanceof Movie) {
                Movie movie = (Movie) object.getMediaObject();
                postType = "movie";
                title = movie.getTitle();
                description = movie.getOverview();
                // A Movie from the API has only a backdrop path, so the image URL is built from a
                // fixed base plus that path. Its release date is turned into milliseconds before
                // the future check.
                imageUrl = "https://image.tmdb.org/t/p/w342" + movie.getBackdropPath();
                action = DateUtils.isMillisecondInFuture(DateUtils.yearMonthDayToMilli(movie.getReleaseDate())) ? "video.wants_to_watch" : "video.watches";
                ogType = "video.movie";
                shareType = "movie";
            }
            // If the media type matched none of the branches above, every field here is an empty
            // string. og:url is the same fixed value for every share.
            ShareOpenGraphObject content = new ShareOpenGraphObject.Builder().putString("og:type", ogType)
                    .putString("og:title", title)
                    .putString("og:description", description)
                    .putString("og:image", imageUrl)
                    .putString("og:url", "https://play.google.com/store/apps/details?id=com.pelvolor.apps.mediaguide")
                    .build();

            ShareOpenGraphAction shareOpenGraphAction = new ShareOpenGraphAction.Builder()
                    .setActionType(action)
                    .putObject(postType, content)
                    .build();
            ShareOpenGraphContent shareDia = new ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName(shareType)
                    .setAction(shareOpenGraphAction)
                    .build();
            // The outcome of the share is only logged, by the callback registered in onCreate.
            shareDialog.show(shareDia);


            return;
        } else if (object.isShouldCreateHistoryItem()) {
            WatchHistory historyObj;
            // A TvShow is sent with the EPISODE type, which marks its season 1, episode 1.
            if (object.getMediaObject() instanceof TvShow || object.getMediaObject() instanceof EpisodeInfo) {
                gaReportEvent("Show", currentScreen, "Getting Episode for show");
                historyObj = createHistoryObject(EPISODE, object.getMediaObject());
            } else if (object.getMediaObject() instanceof CachedMediaItem) {
                gaReportEvent("Movie", currentScreen, "Getting Episode for movie");
                historyObj = createHistoryObject(MOVIE, object.getMediaObject());
            } else if (object.getMediaObject() instanceof Collection) {
                // The collection must be an ArrayList of Integer trakt ids; any other Collection
                // type fails this cast.
                historyObj = createHistoryObjsFromTraktArray((ArrayList) object.getMediaObject());
                // For a list the item is only passed through, since the SHOW branch of the success
                // callback reads the show id from historyObj.
                historyAddItem(historyObj, historyObj == null ? null : historyObj.getShows());
                return;
            } else {
                // Types that cannot be added to history are ignored here without any message.
                return;
            }
            // When the object is a TvShow, the EPISODE branch of the callback stops at its
            // instanceof check, so only the server is updated.
            historyAddItem(historyObj, object.getMediaObject());
        } else if (object.isRemoveHistoryItem()) {
            WatchHistory historyObj;
            if (object.getMediaObject() instanceof EpisodeInfo) {
                EpisodeInfo episode = (EpisodeInfo) object.getMediaObject();
                historyObj = createHistoryObject(EPISODE, episode);
                historyRemoveItem(historyObj, episode);
            } else if (object.getMediaObject() instanceof TvShow) {
                historyObj = createHistoryObject(SHOW, object.getMediaObject());
                TvShow show = (TvShow) object.getMediaObject();
                historyRemoveItem(historyObj, show);
            } else if (object.getMediaObject() instanceof CachedMediaItem) {
                historyObj = createHistoryObject(MOVIE, object.getMediaObject());
                CachedMediaItem movie = (CachedMediaItem) object.getMediaObject();
                historyRemoveItem(historyObj, movie);
            }
        } else if (object.getMediaObject() instanceof CachedMediaItem) {
            CachedMediaItem movie = (CachedMediaItem) object.getMediaObject();
            // The trailing -1 is passed the same way for both the movie and show drill-down
            // fragments.
            DrillDownFragment fragment = MovieDrillDownFragment.newInstance("movie", movie.getTraktId(), -1);
            doFragmentTransaction(fragment);
        } else if (object.getMediaObject() instanceof TvShow) {
            gaReportEvent("Show", currentScreen, "Show Clicked");
            TvShow show = (TvShow) object.getMediaObject();
            DrillDownFragment fragment = ShowDetailFragment.newInstance("show", show.getTraktId(), -1);
            doFragmentTransaction(fragment);
        } else if (object.getMediaObject() instanceof EpisodeInfo) {
            EpisodeInfo episode = (EpisodeInfo) object.getMediaObject();

            // A checked entry adds the episode to history, and an unchecked one removes it.
            if (object.isChecked()) {
                Analytics.getInstance().triggerEvent(this, "Show", "Popup", "Set Episode Watched");
                historyAddItem(createHistoryObject(EPISODE, episode), episode);
            } else {
                Analytics.getInstance().triggerEvent(this, "Show", "Popup", "Set Episode Not Watched");

                historyRemoveItem(createHistoryObject(EPISODE, episode), episode);
            }
        } else if (object.getMediaObject() instanceof AiredEpisode) {
            gaReportEvent("Show", currentScreen, "Premier Clicked");
            AiredEpisode episode = (AiredEpisode) object.getMediaObject();
            // An aired episode opens its show's detail screen, not the episode itself.
            DrillDownFragment fragment = ShowDetailFragment.newInstance("show", episode.getShow().getTraktId(), -1);
            doFragmentTransaction(fragment);
        }
    }

    /**
     * Checks run in order: a null payload shows a generic error, and a missing bearer token asks
     * the user to sign in. In either case nothing is sent. On success a Realm instance is opened
     * for the callback, and every path out of success closes it.
     */
    public void historyAddItem(final WatchHistory historyObj, final Object item) {
        final int historyType = this.historyType;
        if (historyObj == null) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!checkOauthTokenExist()) {
            Toast.makeText(this, R.string.sign_in_to_trakt, Toast.LENGTH_SHORT).show();
            return;
        }

        MediaServiceFacade.addMediaToHistory(this, historyObj, new Callback<SyncResult>() {

            @Override
            public void failure(RetrofitError error) {
                // A failure changes no local data and only asks the user to try again.
                Log.i("apifail", "update watch list failed");
                Toast.makeText(getApplicationContext(), R.string.try_adding_watched_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(SyncResult result, Response response) {
                final Realm db = Realm.getDefaultInstance();

                // Only an EpisodeInfo item updates local data; a null item or a TvShow item
                // returns after closing db.
                if (historyType == EPISODE) {
                    if (item == null) {
                        db.close();
                        return;
                    }
                    if (!(item instanceof EpisodeInfo)) {
                        db.close();
                        return;
                    }

                    EpisodeInfo episode = (EpisodeInfo) item;
                    TvShow show = db.where(TvShow.class).equalTo("traktId", episode.getShowTraktId()).findFirst();
                    if (show != null) {
                        db.beginTransaction();
                        // createHashedEpisode queries db, which is open even when the reply
                        // arrives after onPause closed the activity's realm. The null and contains
                        // checks together keep the same episode from being added to the list twice.
                        WatchedEpisode watchedEpisode = createHashedEpisode(db, show.getTraktId(), episode.getEpisodeNumber(), episode.getSeasonNumber());
                        if (watchedEpisode != null) {
                            if (!show.getHashedWatchedEpisodes().contains(watchedEpisode)) {
                                show.getHashedWatchedEpisodes().add(watchedEpisode);
                            }
                        }

                        // The show is marked as watching even when its hashed episode list already
                        // held this episode.
                        show.setWatching(true);
                        db.copyToRealmOrUpdate(show);
                        db.commitTransaction();

                    }
                    // Posted even when the show is not stored, so listeners for that season number
                    // still refresh.
                    BusProvider.getInstance().post(new SeasonEvent(episode.getSeasonNumber()));
                } else if (historyType == SHOW) {
                    // The show id comes from the first show in the payload, which is the only one
                    // that createHistoryObject and createHistoryObjsFromTraktArray put there.
                    RealmResults<TvShow> showSet = db.where(TvShow.class).equalTo("traktId", historyObj.getShows()[0].getIds().getTrakt()).findAll();
                    if (showSet.size() > 0) {
                        db.beginTransaction();
                        showSet.first().setWatching(true);
                        db.copyToRealmOrUpdate(showSet.first());
                        db.commitTransaction();
                    }

                } else if (historyType == MOVIE) {
                    // The movie id likewise comes from the single movie entry in the payload.
                    CachedMediaItem movie = db.where(CachedMediaItem.class).equalTo("traktId", historyObj.getMovies()[0].getIds().getTrakt()).findFirst();
                    if (movie != null) {
                        db.beginTransaction();
                        movie.setWatching(true);
                        db.copyToRealmOrUpdate(movie);
                        db.commitTransaction();
                    }
                }
                db.close();

            }
        });

    }


    /**
     * Sends the payload and, on success, reverses the local watched state in a Realm instance of
     * its own, choosing the branch by the history type captured at call time.
     */
    public void historyRemoveItem(final WatchHistory historyObj, final Object item) {
        final int historyType = this.historyType;
        MediaServiceFacade.removeItemFromHistory(this, historyObj, new Callback<SyncResult>() {
            @Override
            public void failure(RetrofitError error) {

                Log.i("apifail", "remove history failed");
                Toast.makeText(getApplicationContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void success(SyncResult result, Response response) {
                Log.i("apisuccess", "remove history success");
                final Realm db = Realm.getDefaultInstance();
                if (historyType == EPISODE) {
                    // With the EPISODE type the item must be an EpisodeInfo, or this cast throws
                    // ClassCastException.
                    EpisodeInfo episode = (EpisodeInfo) item;
                    TvShow show = db.where(TvShow.class).equalTo("traktId", episode.getShowTraktId()).findFirst();
                    if (show != null) {

                        db.beginTransaction();
                        // The episode is looked up among the show's own episodes and the stored one
                        // is marked not completed. When it is absent, the passed-in episode is
                        // appended, already marked not completed.
                        EpisodeInfo databaseEpisode = show.getEpisodes().where().equalTo("traktId", episode.getTraktId()).findFirst();
                        List episodes = show.getEpisodes();
                        if (databaseEpisode == null) {
                            episode.setCompleted(false);
                            episodes.add(episode);
                        } else {
                            databaseEpisode.setCompleted(false);
                        }
                        // The episode's season is marked not watched, since one of its episodes no
                        // longer is; a season that is not stored is left alone.
                        SeasonInfo databaseSeason = show.getSeasons().where().equalTo("seasonNum", episode.getSeasonNumber()).findFirst();
                        if (databaseSeason != null) {

                            databaseSeason.setWatched(false);
                        }
                        // The show stays marked as watching after one of its episodes is removed.
                        show.setWatching(true);
                        db.copyToRealmOrUpdate(show);
                        db.commitTransaction();
                    }
                    // Runs after the commit, and also when the show is not stored, and starts a
                    // sync that refreshes progress for that show and season.
                    updateWatchedProgress(episode.getShowTraktId(), episode.getSeasonNumber());

                } else if (historyType == MOVIE) {
                    CachedMediaItem movieToAdd = (CachedMediaItem) item;
                    CachedMediaItem movie = db.where(CachedMediaItem.class).equalTo("traktId", movieToAdd.getTraktId()).findFirst();
                    if (movie != null) {
                        db.beginTransaction();
                        // A removed movie is marked not watching, the reverse of the add callback.
                        movie.setWatching(false);
                        db.copyToRealmOrUpdate(movie);
                        db.commitTransaction();
                    }

                } else if(historyType == SHOW){
                    TvShow showToAdd = (TvShow) item;
                    RealmResults<TvShow> showSet = db.where(TvShow.class).equalTo("traktId", showToAdd.getTraktId()).findAll();
                    // Needs the show to be stored and to have at least one season; only the first
                    // season in the show's list is marked not watched.
                    if (showSet.size() > 0 && showSet.first().getSeasons().size() != 0) {
                        db.beginTransaction();
                        showSet.first().getSeasons().get(0).setWatched(false);
                        db.copyToRealmOrUpdate(showSet.first());
                        db.commitTransaction();
                    }
                }
                db.close();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Compaction runs before this activity opens its own instance, which would otherwise keep
        // the file open.
        compactRealm();
        realm = Realm.getDefaultInstance();
        // The SDK is initialized before the ShareDialog is created and its callback registered.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Log.i("facebook", "facebook share canceled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("facebook", "facebook share error " + error.getMessage());
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i("facebook", "facebook share success!");
            }
        });
        // The theme is applied inside onCreate, so layouts inflated after this call use it.
        setDefaultTheme();

        // set the recents task colour and icon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue typedValue = new TypedValue();
            // The theme's colorPrimaryDark is resolved after setDefaultTheme, so the recents color
            // follows the chosen theme.
            getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            int color = typedValue.data;

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            // A null label keeps the activity's own label in the recents screen.
            setTaskDescription(new ActivityManager.TaskDescription(null, icon, color));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any use of the realm field after this point fails; the history callbacks open their own
        // instances for this reason.
        realm.close();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh instance replaces the one closed in onPause.
        realm = Realm.getDefaultInstance();

        // The link is opened only when it is non-null and non-empty, and mediaObject is cleared so
        // it opens only once.
        if (mediaObject != null && mediaObject.getAppLink() != null && !mediaObject.getAppLink().isEmpty()) {
            openLink(mediaObject);

            mediaObject = null;
        }

    }

    /**
     * Saves the entry's trakt id, or -1 for other media types, under "confirmWatched" in this
     * activity's private preferences, then opens the app link. When no installed activity can
     * handle the link, it offers a dialog with the download link instead.
     */
    protected void openLink(final MediaEntry mediaObject) {
        int traktId = -1;
        if (mediaObject.getMediaObject() instanceof EpisodeInfo) {
            Analytics.getInstance().triggerEvent(this, "Open stream link", ((EpisodeInfo) mediaObject.getMediaObject()).getEpisodeTitle(), "");
            traktId = ((EpisodeInfo) mediaObject.getMediaObject()).getTraktId();
        } else if (mediaObject.getMediaObject() instanceof TvShow) {
            Analytics.getInstance().triggerEvent(this, "Open stream link", "Show", ((TvShow) mediaObject.getMediaObject()).getTitle());
            traktId = ((TvShow) mediaObject.getMediaObject()).getTraktId();
        } else if (mediaObject.getMediaObject() instanceof CachedMediaItem) {
            Analytics.getInstance().triggerEvent(this, "Open stream link", "Movie", ((CachedMediaItem) mediaObject.getMediaObject()).getTitle());
            traktId = ((CachedMediaItem) mediaObject.getMediaObject()).getTraktId();
        }
        Uri uri = Uri.parse(mediaObject.getAppLink());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager manager = getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        // True when at least one installed activity resolves the view intent for the link.
        boolean isIntentSafe = infos.size() > 0;

        if (isIntentSafe) {
            Analytics.getInstance().triggerEvent(this, "Open stream link", "Opening app", mediaObject.getDownloadLink());
            SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
            editor.putInt("confirmWatched", traktId);
            // commit writes synchronously, so the id is stored before the other app takes over.
            editor.commit();

            startActivity(intent);

        } else {
            Analytics.getInstance().triggerEvent(this, "Open stream link", "download app", mediaObject.getDownloadLink());
            AlertDialog.Builder builder = new AlertDialog.Builder(this).
                    setTitle(R.string.download_app_dialog_title).
                    setMessage(R.string.download_app_dialog_long_message).
                    setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The download link is opened with a plain view intent and no check
                            // for a handler.
                            intent.setData(Uri.parse(mediaObject.getDownloadLink()));
                            startActivity(intent);
                        }
                    }).
                    setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();

        }

    }

    /**
     * The "custom_theme" preference is stored as a string and parsed to an int, with "0", the dark
     * theme, as the default; a non-numeric value throws NumberFormatException. Example: "2"
     * selects the light green theme and sets IS_DARK_THEME to false. A value outside 0 to 5 is
     * still stored in CURRENT_THEME, but no theme is set and IS_DARK_THEME keeps its previous
     * value.
     */
    protected void setDefaultTheme() {
        MediaGuideUtils.CURRENT_THEME = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("custom_theme", "0"));

        switch (MediaGuideUtils.CURRENT_THEME) {
            case 0:
                MediaGuideUtils.IS_DARK_THEME = true;
                setTheme(R.style.MyDarkTheme);
                break;
            case 1:
                MediaGuideUtils.IS_DARK_THEME = false;
                setTheme(R.style.MyLightTheme);
                break;
            case 2:
                MediaGuideUtils.IS_DARK_THEME = false;
                setTheme(R.style.MyLightGreenTheme);
                break;
            case 3:
                MediaGuideUtils.IS_DARK_THEME = true;
                setTheme(R.style.MyPurpleTheme);
                break;
            case 4:
                MediaGuideUtils.IS_DARK_THEME = true;
                setTheme(R.style.MyPinkTheme);
                break;
            case 5:
                MediaGuideUtils.IS_DARK_THEME = true;
                setTheme(R.style.MyYellowTheme);
                break;
        }
    }

    /**
     * Shows a dialog whose only button dismisses it.
     */
    public void showAlertDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The show id goes into the parameter bundle as a String and the season number as an int.
     * runWhat tells startApiTask which sync to run with the TraktSyncTask bound to this activity.
     */
    public void updateWatchedProgress(int traktId, int seasonNumber) {
        Bundle apiBundle = new Bundle();
        Bundle paramBundle = new Bundle();

        paramBundle.putString("traktId", String.valueOf(traktId));
        paramBundle.putInt("seasonNumber", seasonNumber);

        apiBundle.putInt("runWhat", MediaGuideUtils.UPDATE_WATCHED_PROGRESS);
        MediaGuideUtils.startApiTask(new TraktSyncTask(this), apiBundle, paramBundle);

    }

}
