/*
 * Keeps the local Realm copy of the user's shows in step with the remote service for a home-screen
 * widget, working on the IntentService worker thread. Two actions arrive through onHandleIntent.
 * The interval refresh pulls watched shows, calendar entries and hidden items into Realm, then
 * refreshes progress for shows whose next episode time has passed. The watched-episode action
 * sends a one-episode history through MediaServiceFacade, records the episode locally and
 * refreshes that show's progress. Each handler opens a fresh Realm into the shared field, runs its
 * steps on it, closes it, then broadcasts to ShowListWidgetProvider so the widgets redraw.
 */
package com.pelvolor.apps.mediaguide.WatchedShowWidget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.trakt.AiredEpisode;
import com.pelvolor.apps.mediaguide.trakt.ListItem;
import com.pelvolor.apps.mediaguide.trakt.ShowProgress;
import com.pelvolor.apps.mediaguide.trakt.WatchHistory;
import com.pelvolor.apps.mediaguide.trakt.WatchHistory.HistoryMovie;
import com.pelvolor.apps.mediaguide.trakt.WatchHistory.HistoryShow;
import com.pelvolor.apps.mediaguide.trakt.WatchHistory.HistoryShow.HistorySeason;
import com.pelvolor.apps.mediaguide.trakt.WatchHistory.HistoryShow.HistorySeasonEpisode;
import com.pelvolor.apps.mediaguide.trakt.WatchedShow;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.model.WatchedEpisode;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.WatchedEpisodeHelper;

import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous widget requests on a service on a
 * separate handler thread.
 */
public class WidgetWatchedService extends IntentService {
    /**
     * Shared by every helper below; each handler replaces it through getNewRealm before use and
     * closes it at the end, so helpers must only run inside a handler on the worker thread.
     */
    private Realm realm;
    private static final String ACTION_WATCHED_EPISODE = "watchedEpisode";
    private static final String ACTION_UPDATE_TIMER = "updateOnInterval";

    private static final String EXTRA_TRAKT_ID = "trakiId";
    private static final String EXTRA_SEASON_NUM = "seasonNum";
    private static final String EXTRA_EPISODE_NUM = "episodeNum";
    /**
     * Static so that repeated interval requests are dropped until onDestroy clears it; only
     * startIntervalUpdateAction sets it, so watched-episode starts neither check nor set it.
     */
    private static boolean serviceRunning = false;

    public WidgetWatchedService() {
        super("WidgetWatchedService");
    }

    /**
     * Starts this service to mark an episode as watched. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionWatchedEpisode(Context context, int traktId, int episodeNum, int seasonNum) {
        // Parameters arrive as traktId, episodeNum, seasonNum, and each is stored under its own
        // extra key, so the order differs from the extras' declaration order without mixing
        // values.
        Intent intent = new Intent(context, WidgetWatchedService.class);
        intent.setAction(ACTION_WATCHED_EPISODE);
        intent.putExtra(EXTRA_TRAKT_ID, traktId);
        intent.putExtra(EXTRA_SEASON_NUM, seasonNum);
        intent.putExtra(EXTRA_EPISODE_NUM, episodeNum);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both action checks run independently, so an unknown action does nothing; missing extras
        // fall back to -1.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_WATCHED_EPISODE.equals(action)) {
                final int traktId = intent.getIntExtra(EXTRA_TRAKT_ID, -1);
                final int seasonNum = intent.getIntExtra(EXTRA_SEASON_NUM,-1);
                final int episodeNum = intent.getIntExtra(EXTRA_EPISODE_NUM,-1);
                handleActionWatchedEpisode(traktId, episodeNum, seasonNum);
            }
            if (ACTION_UPDATE_TIMER.equals(action)){
                handleActionIntervalUpdate();
            }
        }
    }

    public static void startIntervalUpdateAction(Context context) {
        // If a refresh was requested and the service has not yet been destroyed, the new request
        // is ignored rather than queued.
        if (serviceRunning) {
            return;
        } else {
            serviceRunning = true;
        }
        Intent intent = new Intent(context, WidgetWatchedService.class);
        intent.setAction(ACTION_UPDATE_TIMER);
        context.startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag here lets the next interval request start the service again once the
        // queue has drained.
        serviceRunning = false;
    }

    private void handleActionIntervalUpdate() {
        getNewRealm();
        // Writes the remote watched list, calendar entries and hidden flags into Realm first, so
        // the query below sees shows newly marked as watching.
        getWatchedShows();
        RealmResults<TvShow> shows = realm.where(TvShow.class).equalTo("watching", true).findAll();
        for (int i= 0; i < shows.size(); i++) {
            TvShow tvShow = shows.get(i);
            // Shows with a null or empty next-air string are skipped; a show whose next air time
            // is not later than now (for example, an episode that aired an hour ago) gets its
            // progress refetched to move on to the following episode.
            if ((tvShow.getNextAirsIso8601ForMe() != null) && (!tvShow.getNextAirsIso8601ForMe().equals(""))) {
                if (!DateUtils.isIso8601StringGreaterThanNowTimeZoneAdjusted(tvShow.getNextAirsIso8601ForMe())){
                    getNextEpisodeStuff(this, tvShow.getTraktId());
                }
            }
        }
        // Closed before broadcasting so the widget provider reads committed data through its own
        // instance.
        realm.close();
        sendUpdateListBroadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    }

    private void handleActionWatchedEpisode(int traktId, int episodeNum, int seasonNum) {
        getNewRealm();
        WatchHistory showBeingWatched = createHistoryObject(traktId, episodeNum, seasonNum);
        historyAddItem(showBeingWatched, traktId, episodeNum, seasonNum);
        // Runs after historyAddItem so the refetched progress already counts the episode just
        // marked.
        getNextEpisodeStuff(this, traktId);
        realm.close();
        sendUpdateListBroadcast("doneWatched");
    }

    private void getNewRealm(){
        // On the first call the field is still null, so close throws and the exception is
        // swallowed; later calls close the previous handler's instance, which is already closed.
        try{
            realm.close();
        }catch (Exception e){
//            ignore
        }
        realm = Realm.getDefaultInstance();
    }

    private void getCalendarShows() {
        Log.d("widget", "getCalendarShows called for widget");
        List<AiredEpisode> calendarList = MediaServiceFacade.getCalendarShowsSynch(0, 30, this);
        // With no calendar entries, no show's next-episode fields are touched.
        if (calendarList.isEmpty()) {
            return;
        }
        // Remembers shows already updated, so only the first calendar entry per show, in list
        // order, is written; later entries for the same show are ignored.
        List<Integer> addedShows = new ArrayList<>();
        for (AiredEpisode episode : calendarList) {
            RealmResults<TvShow> withTraktId = realm.where(TvShow.class)
                    .equalTo("traktId", episode.getShow().getTraktId()).findAll();
            if (withTraktId.size() > 0) {
                // Only shows already stored locally and marked as watching are updated; calendar
                // entries for other shows are skipped without creating records.
                if (withTraktId.first().isWatching() && !(addedShows.contains(episode.getShow().getTraktId()))) {
                    addedShows.add(episode.getShow().getTraktId());
                    realm.beginTransaction();
                    TvShow changedShow = withTraktId.first();
                    changedShow.setNextEpisode(episode.getEpisode().getNumber());
                    changedShow.setNextSeason(episode.getEpisode().getSeason());
                    changedShow.setNextEpisodeTitle(episode.getEpisode().getTitle());
                    changedShow.setAiringOnceInNextMonth(true);
                    changedShow.setNextAirsIso8601(episode.getFirst_aired());
                    changedShow.setNextAirsTimeStampLocalTimeZoneAdjusted(DateUtils.getIso8601AsMilliTimeZoneAdjusted(episode.getFirst_aired()));
                    realm.copyToRealmOrUpdate(changedShow);
                    realm.commitTransaction();
                }
            }
        }
    }

    /**
     * Collects hidden items from every HomeSection, not just the requested one, and merges them
     * into Realm as hiddenOnTrakt flags.
     */
    private void getHiddenItems(MainActivity.HomeSection type, String ignore){
        List<ListItem> items = new ArrayList<>();
        for (MainActivity.HomeSection section : MainActivity.HomeSection.values()){
            for (ListItem listItem : MediaServiceFacade.getHiddenItems(this, section.name(), ignore))
            {
                items.add(listItem);
            }
        }
        // Returns before clearing any flags when nothing is hidden remotely, so existing local
        // flags stay as they are in that case.
        if (items.isEmpty())
            return;
        // For progress_watched, every local hidden flag is first cleared so that items no longer
        // hidden remotely end up unflagged after the loop re-flags the current set.
        if (type == MainActivity.HomeSection.progress_watched) {
            RealmResults<CachedMediaItem> hiddenMovies = realm.where(CachedMediaItem.class).equalTo("hiddenOnTrakt",true).findAll();
            realm.beginTransaction();
            for (CachedMediaItem movie : hiddenMovies) {
                movie.setHiddenOnTrakt(false);
                movie.setHiddenOnApp(false);
                realm.copyToRealmOrUpdate(movie);
            }
            realm.commitTransaction();
            RealmResults<TvShow> hiddenShows = realm.where(TvShow.class).equalTo("hiddenOnTrakt", true).findAll();
            realm.beginTransaction();
            for (TvShow show : hiddenShows) {
                show.setHiddenOnTrakt(false);
                realm.copyToRealmOrUpdate(show);
            }
            realm.commitTransaction();
        }
        // Each item gets its own transaction; an item with neither movie nor show is skipped
        // before a transaction opens.
        for (ListItem item : items){
            RealmModel realmItem;
            if (item.getMovie() != null){
                CachedMediaItem movie = realm.where(CachedMediaItem.class)
                        .equalTo("traktId", item.getMovie().getIds().getTrakt()).findFirst();
                realmItem = movie;
                // An existing record only gets hiddenOnTrakt set, keeping its hiddenOnApp value; a
                // new record is created hidden both on Trakt and in the app.
                if (realmItem != null) {
                    realm.beginTransaction();
                    movie.setHiddenOnTrakt(true);
                } else {
                    movie = new CachedMediaItem(item.getMovie());
                    realmItem = movie;
                    movie.setHiddenOnTrakt(true);
                    movie.setHiddenOnApp(true);
                    realm.beginTransaction();
                }
            } else if (item.getShow() != null) {
                TvShow show = realm.where(TvShow.class)
                        .equalTo("traktId", item.getShow().getTraktId()).findFirst();
                realmItem = show;
                if (realmItem != null) {
                    realm.beginTransaction();
                    show.setHiddenOnTrakt(true);
                } else {
                    show = new TvShow(item.getShow());
                    realmItem = show;
                    show.setHiddenOnTrakt(true);
                    show.setHiddenOnApp(true);
                    realm.beginTransaction();
                }
            } else {
                continue;
            }
            // Shared by both branches: the transaction opened in whichever branch ran is committed
            // here.
            realm.copyToRealmOrUpdate(realmItem);
            realm.commitTransaction();
        }
    }

    public WatchedEpisode createHashedEpisode(TvShow tvShow, int episodeNumber, int seasonNumber) {
        // Returns null when an episode with the same hash string already exists in Realm, so
        // callers must skip adding in that case.
        WatchedEpisode existing = realm.where(WatchedEpisode.class)
                .equalTo("watchedEpisode", WatchedEpisodeHelper.getHashedEpisodeString(tvShow.getTraktId(), episodeNumber, seasonNumber)).findFirst();
        if (existing != null) {
            return null;
        }
        WatchedEpisode watchedEpisode = new WatchedEpisode();
        watchedEpisode.setWatchedEpisode(WatchedEpisodeHelper.getHashedEpisodeString(tvShow, episodeNumber, seasonNumber));
        return watchedEpisode;
    }

    public WatchHistory createHistoryObject(int traktId, int episode, int season) {
        // Builds a history payload with no movies and no standalone episodes, holding one show
        // with one season containing one episode.
        TvShow watchedShow = realm.where(TvShow.class).equalTo("traktId", traktId).findFirst();
        HistoryMovie[] historyMovies = new HistoryMovie[0];
        HistoryShow[] historyShows = new HistoryShow[1];
        HistorySeason[] seasons = new HistorySeason[1];
        HistorySeasonEpisode[] historySeasonEpisodes = new HistorySeasonEpisode[1];
        WatchHistory.HistoryEpisode[] historyEpisodes = new WatchHistory.HistoryEpisode[0];

        seasons[0] = new HistorySeason();
        historySeasonEpisodes[0] = new HistorySeasonEpisode();

        historyShows[0] = createHistoryShow(watchedShow);

        historySeasonEpisodes[0].setNumber(episode);
        seasons[0].setNumber(season);
        seasons[0].setEpisodes(historySeasonEpisodes);
        historyShows[0].setSeasons(seasons);

        return new WatchHistory(historyMovies, historyShows, historyEpisodes);
    }

    /**
     * Copies title, year and the four identifiers from the stored show so the remote side can
     * match it.
     */
    public WatchHistory.HistoryShow createHistoryShow(TvShow tvShow) {
        WatchHistory.HistoryShow historyShow = new WatchHistory.HistoryShow();
        historyShow.setTitle(tvShow.getTitle());
        historyShow.setIds(new WatchHistory.HistoryIds(
                tvShow.getTraktId(),
                tvShow.getSlug(),
                tvShow.getImdbId(),
                tvShow.getTmdbId()));
        historyShow.setYear(tvShow.getYear());

        return historyShow;
    }

    private void getNextEpisodeStuff(Context context, int traktId){
        Log.i("widget","calling api to update watched shows in WidgetWatchedService");
        ShowProgress progress = MediaServiceFacade.getShowsWatchedProgressSyncronous(context, traktId);
        // A failed or empty progress call leaves the stored show unchanged; so does a traktId with
        // no local record.
        if (progress == null) {
            return;
        }
        TvShow tvShow = realm.where(TvShow.class).equalTo("traktId", traktId).findFirst();
        if (tvShow == null) {
           return;
        }
        realm.beginTransaction();
        tvShow.setCompletedEpisodes(progress.getCompleted());
        // The aired count is parsed from the progress value with Integer.valueOf.
        tvShow.setAiredEpisodes(Integer.valueOf(progress.getAired()));
        long timeUntil;
        // With a next episode, the "ForMe" fields take its number, season, title and air time, and
        // the sort timestamp is that air time in milliseconds.
        if (progress.getNext_episode() != null) {
            tvShow.setNextEpisodeForMe(progress.getNext_episode().getNumber());
            tvShow.setNextSeasonForMe(progress.getNext_episode().getSeason());
            tvShow.setNextEpisodeTitleForMe(progress.getNext_episode().getTitle());
            tvShow.setNextAirsIso8601ForMe(progress.getNext_episode().getFirst_aired());
            timeUntil = DateUtils.getIso8601AsMilli(progress.getNext_episode().getFirst_aired());
        } else {
            //No next episode, so put it at the bottom of the list
            tvShow.setNextEpisodeForMe(-1);
            // The -1 values and null air string mark "nothing next"; handleActionIntervalUpdate
            // skips shows with a null next-air string.
            tvShow.setNextSeasonForMe(-1);
            tvShow.setNextEpisodeTitleForMe("Nothing next :(");
            tvShow.setNextAirsIso8601ForMe(null);
            timeUntil = 10000000000000l;
        }
        tvShow.setNextAirsTimeStampForMe(timeUntil);
        realm.copyToRealmOrUpdate(tvShow);

        realm.commitTransaction();
    }

    public void historyAddItem(WatchHistory watchHistory, int traktId, int episode, int season) {
        // The local record is only updated when the remote add returns a non-null response, so a
        // failed call leaves Realm as it was.
        if (MediaServiceFacade.addMediaToHistorySynch(this, watchHistory) == null) {
            return;
        } else {
            TvShow tvShow = realm.where(TvShow.class).equalTo("traktId", traktId).findFirst();
            if (tvShow == null) {
                return;
            }
            // createHashedEpisode runs inside this transaction and its unmanaged result is added
            // to the managed list, which stores it with the commit.
            realm.beginTransaction();
            WatchedEpisode hashedEP = createHashedEpisode(tvShow, episode, season);
            if (hashedEP != null) {
                if (!tvShow.getHashedWatchedEpisodes().contains(hashedEP))
                    tvShow.getHashedWatchedEpisodes().add(hashedEP);
            }
            // Marking the show as watching puts it in the set that the interval refresh queries.
            tvShow.setWatching(true);
            realm.copyToRealmOrUpdate(tvShow);
            realm.commitTransaction();
        }
    }

    public void getWatchedShows() {
        Log.d("widget", "running getWatchedShows in the widget");
        List<WatchedShow> watched = MediaServiceFacade.getSyncronousWatchedShows(this);
        Log.i("apisuccess","Got the watched shows");
        // A single entry with a null show counts as an empty answer, and returning here also skips
        // the calendar and hidden-item steps.
        if (watched.size() == 1){
            if (watched.get(0).getShow() == null){
                return;
            }
        }
        int watchSize = watched.size();
        for (WatchedShow watchedShow : watched) {
            // One transaction per show, so an exception partway through leaves earlier shows
            // already committed.
            realm.beginTransaction();
            TvShow newShow;
            TvShow inRealm = realm.where(TvShow.class)
                    .equalTo("traktId", watchedShow.getShow().getIds().getTrakt()).findFirst();
            // Existing shows keep their stored fields and get merged episode hashes plus a new
            // last-watched time; new shows are built from the remote entry with title and traktId
            // set explicitly.
            if (inRealm != null) {
                newShow = inRealm;
                newShow = WatchedEpisodeHelper.updateHashedShows(watchedShow, newShow);
                newShow.setWatching(true);
                newShow.setLastUpdatedByMe(System.currentTimeMillis());
                newShow.setLastWatchedAtIso8601(watchedShow.getLast_watched_at());
            } else {
                newShow = new TvShow(watchedShow);
                newShow.setTitle(watchedShow.getShow().getTitle());
                newShow.setTraktId(watchedShow.getShow().getIds().getTrakt());
                newShow.setWatching(true);
                newShow.setLastUpdatedByMe(System.currentTimeMillis());
            }
            realm.copyToRealmOrUpdate(newShow);
            realm.commitTransaction();
        }
        // Runs after the loop so shows just marked as watching also receive calendar data.
        getCalendarShows();
        getHiddenItems(MainActivity.HomeSection.progress_watched, "");
    }

    private void sendUpdateListBroadcast(String action) {
        // Explicit intent aimed at ShowListWidgetProvider with the given action, either
        // ACTION_APPWIDGET_UPDATE or "doneWatched".
        Intent intent = new Intent(this, ShowListWidgetProvider.class);
        intent.setAction(action);
        int[] appWidgetIds = AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, ShowListWidgetProvider.class));
        // Every widget id of the provider goes under this extra as an int array.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
        sendBroadcast(intent);
    }

}
