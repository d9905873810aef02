/*
 * Supplies the rows of a home-screen collection widget that lists the shows the user is watching.
 * onCreate makes the empty list, and onDataSetChanged reloads it from Realm, opening the realm
 * field if needed and closing it at the end. getCount and getViewAt then serve rows from that
 * list. For a row with missing episode data, getViewAt calls the progress API synchronously and
 * writes the result back to Realm. It loads artwork from a file cache in the app files directory,
 * then from the item's image URL, then from TMDB posters, all on the calling thread.
 */
package com.pelvolor.apps.mediaguide.WatchedShowWidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.api.movies.Images;
import com.pelvolor.apps.mediaguide.api.movies.TmdbConfig;
import com.pelvolor.apps.mediaguide.trakt.ShowProgress;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.util.DateUtils;

import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class WatchedShowRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private String enableSpinnerForTitle;
    /**
     * Read from the "appWidgetId" extra, and 0 when the intent lacks it.
     */
    private int mAppWidgetId;
    private Context mContext;
    /**
     * Created in onCreate and refilled by onDataSetChanged. getCount and getViewAt dereference it,
     * so onCreate must run first.
     */
    private List<WatchedShowItem> mWidgetItems;

    /**
     * Opened lazily in onDataSetChanged and closed at its end, so it is normally closed between
     * refreshes.
     */
    private Realm realm;

    public WatchedShowRemoteViewsFactory(Context context, Intent intent) {
        this.mContext = context;
        this.mAppWidgetId = intent.getIntExtra("appWidgetId", 0);
    }

    /**
     * Removes the cached image named fileName from the app files directory, returning false when
     * no file was deleted.
     */
    private boolean deleteShowImage(String fileName) {
        return new File(this.mContext.getFilesDir(), fileName).delete();
    }

    /**
     * Cache lookup that getViewAt calls with the show title as file name. It returns null when the
     * file is missing or cannot be decoded, which makes the caller download the image again.
     */
    private Bitmap findShowImage(String fileName) {
        File file = new File(this.mContext.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A malformed URL is thrown to the caller, which uses it to fall back to TMDB. Connection or
     * read errors are caught and give null, and decodeStream also gives null for data that is not
     * an image.
     */
    private Bitmap getBitmapFromUrl(String imageUrl) throws MalformedURLException {
        URL url = new URL(imageUrl);
        try (InputStream in = url.openConnection().getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches the user's watch progress for the show. If the progress arrives, it updates the
     * stored TvShow in one transaction and copies the next episode's title, season and number into
     * the item for getViewAt to render. When the call returns null nothing changes, and the item's
     * air-date fields are never touched here.
     */
    private void getNextEpisodeStuff(WatchedShowItem watchedShowItem) {
        Log.i("widget", "calling api to get widget stuff");
        ShowProgress progress = MediaServiceFacade.getShowsWatchedProgressSyncronous(this.mContext, watchedShowItem.getTraktId());
        if (progress != null) {
            Realm localRealm = Realm.getDefaultInstance();
            TvShow tvShow = localRealm.where(TvShow.class).equalTo("traktId", watchedShowItem.getTraktId()).findFirst();
            if (tvShow != null) {
                localRealm.beginTransaction();
                tvShow.setCompletedEpisodes(progress.getCompleted());
                tvShow.setAiredEpisodes(Integer.valueOf(progress.getAired()));
                // Set first so that a show with no next episode keeps this far-future value and
                // sorts after the rest under the ascending nextAirsTimeStampForMe order in
                // onDataSetChanged. It is replaced below when a next episode exists.
                tvShow.setNextAirsTimeStampForMe(10000000000000L);
                if (progress.getNext_episode() != null) {
                    tvShow.setNextEpisodeForMe(progress.getNext_episode().getNumber());
                    tvShow.setNextSeasonForMe(progress.getNext_episode().getSeason());
                    tvShow.setNextEpisodeTitleForMe(progress.getNext_episode().getTitle());
                    tvShow.setNextAirsIso8601ForMe(progress.getNext_episode().getFirst_aired());
                    tvShow.setNextAirsTimeStampForMe(DateUtils.getIso8601AsMilli(progress.getNext_episode().getFirst_aired()));
                }
                localRealm.copyToRealmOrUpdate(tvShow);
                localRealm.commitTransaction();
            }
            localRealm.close();
            if (progress.getNext_episode() != null) {
                watchedShowItem.setEpisodeTitle(progress.getNext_episode().getTitle());
                watchedShowItem.setSeasonNum(String.valueOf(progress.getNext_episode().getSeason()));
                watchedShowItem.setEpisodeNum(String.valueOf(progress.getNext_episode().getNumber()));
            }
        }
    }

    /**
     * Fallback artwork: downloads the chosen poster from TmdbConfig.imageUrlFirstHalfW92 plus its
     * file path and caches it under fileName, so the next findShowImage call finds the file. Returns
     * null when the lookup fails or there are no posters.
     */
    private Bitmap getTmdbImage(int tmdbId, String fileName) {
        Images images = MediaServiceFacade.getTmdbImagesByIdSynch(String.valueOf(tmdbId), "tv", "");
        if (images == null) {
            Log.i("apiFail", "getTmdbImage in widget failed");
            return null;
        }
        // pick the poster with the highest vote average
        Images.Image image = null;
        for (Images.Image poster : images.getPosters()) {
            if (image == null || poster.getVote_average() > image.getVote_average()) {
                image = poster;
            }
        }
        if (image == null) {
            return null;
        }
        String file_path = image.getFile_path();
        try {
            Bitmap bitmapFromUrl = getBitmapFromUrl(TmdbConfig.imageUrlFirstHalfW92 + file_path);
            saveShowImg(bitmapFromUrl, fileName);
            return bitmapFromUrl;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.i("widgetUrlMalformed", "image url was malformed after trying to get from TMDB " + fileName + " url: " + TmdbConfig.imageUrlFirstHalfW92 + file_path);
            return null;
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 50, replacing any file of that name. A null bitmap
     * writes nothing, so a failed download leaves no cache file and the next getViewAt call tries
     * again.
     */
    private void saveShowImg(Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return;
        }
        File file = new File(this.mContext.getFilesDir(), fileName);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.mWidgetItems.size();
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, and hasStableIds reports these ids as stable.
        return i;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Shown by the host while getViewAt is still working, which can take a while because it
        // may make network calls.
        return new RemoteViews(this.mContext.getPackageName(), R.layout.widget_cell_loading_item);
    }

    @Override
    public RemoteViews getViewAt(int i) {
        Bitmap tmdbBitmap;
        // When the "blah" flag is false and the "widgetAdded" time plus 259200000 ms (three days)
        // has passed, every row becomes the upgrade layout, whose click carries "upgradeText". If
        // widgetAdded is missing, the default -1 gives 259199999, far below the current time, so
        // the upgrade row shows at once unless "blah" is true.
        SharedPreferences sharedPreferences = this.mContext.getSharedPreferences("blahFile", 0);
        long j = sharedPreferences.getLong("widgetAdded", -1);
        boolean z2 = sharedPreferences.getBoolean("blah", false);
        if (!z2 && j + 259200000 < System.currentTimeMillis()) {
            RemoteViews remoteViews = new RemoteViews(this.mContext.getPackageName(), R.layout.widget_upgrade_item);
            Bundle bundle = new Bundle();
            bundle.putString("upgradeText", "upgrade");
            Intent intent = new Intent();
            intent.putExtras(bundle);
            remoteViews.setOnClickFillInIntent(R.id.upgradeClick, intent);
            return remoteViews;
        } else if (this.mWidgetItems.size() < i) {
            return new RemoteViews(this.mContext.getPackageName(), R.layout.widget_upgrade_item);
        } else {
            RemoteViews remoteViews = new RemoteViews(this.mContext.getPackageName(), R.layout.widget_list_item);
            // Guards the list lookup below: a position at or past the size gets an empty list-item
            // layout.
            if (this.mWidgetItems.size() <= i) {
                return remoteViews;
            }
            WatchedShowItem watchedShowItem = this.mWidgetItems.get(i);
            // Any missing or empty episode field triggers a synchronous progress lookup that fills
            // the fields in place, so later calls for this item skip the lookup.
            if (watchedShowItem.getEpisodeTitle() == null || watchedShowItem.getEpisodeTitle().isEmpty() || watchedShowItem.getEpisodeNum() == null || watchedShowItem.getEpisodeNum().isEmpty() || watchedShowItem.getSeasonNum() == null || watchedShowItem.getSeasonNum().isEmpty()) {
                getNextEpisodeStuff(watchedShowItem);
            }
            remoteViews.setTextViewText(R.id.widgetShowTitle, watchedShowItem.getShowTitle());
            // Example: season "2", episode "5" and title "Pilot" give "2x5  Pilot", with two
            // spaces.
            String episodeText = watchedShowItem.getSeasonNum() + "x" + watchedShowItem.getEpisodeNum() + "  " + watchedShowItem.getEpisodeTitle();
            // The status text replaces the episode when the show is not "running now" and every
            // aired episode is watched, or when the watched count is -1. The same test below hides
            // both the watched button and the countdown.
            if ((!watchedShowItem.getShowStatus().equals("running now") && watchedShowItem.getEpisodesAired() == watchedShowItem.getEpisodesWatched()) || watchedShowItem.getEpisodesWatched() == -1) {
                episodeText = watchedShowItem.getShowStatus();
            }
            remoteViews.setTextViewText(R.id.widgetEpisodeTitle, episodeText);
            String network = watchedShowItem.getNetwork();
            // The schedule suffix is added only when DateUtils.shortenDay recognises the day. The
            // line then reads: network, short day, the optional "MMM d" date, "@" with the time,
            // then " | " and the short time zone.
            if (!DateUtils.shortenDay(watchedShowItem.getDayAirs()).equals("?")) {
                String airDate = "";
                if (!(watchedShowItem.getDateNextForMeAired() == null || watchedShowItem.getDateNextForMeAired().equals(""))) {
                    airDate = DateUtils.iso8601ToFormattedString(watchedShowItem.getDateNextForMeAired(), "MMM d");
                }
                network = network + " " + DateUtils.shortenDay(watchedShowItem.getDayAirs()) + " " + airDate + " @" + DateUtils.militaryTimeToRegular(watchedShowItem.getTimeAirs()) + " | " + DateUtils.getShortTimezone(watchedShowItem.getShortTimezone());
            }
            remoteViews.setTextViewText(R.id.widgetEpisodeInfo, network);
            if ((!watchedShowItem.getShowStatus().equals("running now") && watchedShowItem.getEpisodesAired() == watchedShowItem.getEpisodesWatched()) || watchedShowItem.getEpisodesWatched() == -1) {
                remoteViews.setViewVisibility(R.id.widgetWatchedBtn, View.GONE);
                remoteViews.setViewVisibility(R.id.days_to_air_wrapper, View.GONE);
            } else if (!DateUtils.isIso8601StringGreaterThanNowTimeZoneAdjusted(watchedShowItem.getDateNextForMeAired())) {
                remoteViews.setViewVisibility(R.id.widgetWatchedBtn, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.days_to_air_wrapper, View.GONE);
                Bundle watchedBundle = new Bundle();
                watchedBundle.putInt("traktId", watchedShowItem.getTraktId());
                watchedBundle.putInt("seasonNum", Integer.valueOf(watchedShowItem.getEpisodeNum()));
                watchedBundle.putInt("episodeNum", Integer.valueOf(watchedShowItem.getSeasonNum()));
                Intent watchedIntent = new Intent();
                watchedIntent.putExtras(watchedBundle);
                remoteViews.setOnClickFillInIntent(R.id.widgetWatchedBtn, watchedIntent);
            } else {
                remoteViews.setViewVisibility(R.id.widgetWatchedBtn, View.GONE);
                remoteViews.setViewVisibility(R.id.days_to_air_wrapper, View.VISIBLE);
                remoteViews.setTextViewText(R.id.days_to_air_number, String.valueOf(DateUtils.iso8601StringDaysFromNow(watchedShowItem.getDateNextForMeAired())));
            }
            // A click anywhere else on the row sends only the traktId.
            Bundle rowBundle = new Bundle();
            rowBundle.putInt("traktId", watchedShowItem.getTraktId());
            Intent rowIntent = new Intent();
            rowIntent.putExtras(rowBundle);
            remoteViews.setOnClickFillInIntent(R.id.widgetClickableView, rowIntent);
            // The filler drawable is used only when the image URL is malformed and the TMDB lookup
            // also returns nothing.
            Bitmap cachedBitmap = findShowImage(watchedShowItem.getShowTitle());
            if (cachedBitmap == null) {
                try {
                    // A null from a failed download is set as-is and not cached, so the next call
                    // retries.
                    Bitmap urlBitmap = getBitmapFromUrl(watchedShowItem.getShowImgUrl());
                    remoteViews.setImageViewBitmap(R.id.widgetFanArtImage, urlBitmap);
                    saveShowImg(urlBitmap, watchedShowItem.getShowTitle());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    tmdbBitmap = getTmdbImage(watchedShowItem.getTmdbId(), watchedShowItem.getShowTitle());
                    Log.i("widgetUrlMalformed", "image url was malformed while getting " + watchedShowItem.getShowTitle() + " url: " + watchedShowItem.getShowImgUrl());
                    if (tmdbBitmap == null) {
                        remoteViews.setImageViewResource(R.id.widgetFanArtImage, R.drawable.thumb_fillerr);
                    } else {
                        remoteViews.setImageViewBitmap(R.id.widgetFanArtImage, tmdbBitmap);
                    }
                }
            } else {
                remoteViews.setImageViewBitmap(R.id.widgetFanArtImage, cachedBitmap);
            }
            return remoteViews;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
        // Must run before onDataSetChanged, which clears this list rather than creating it.
        this.mWidgetItems = new ArrayList<>();
    }

    @Override
    public void onDataSetChanged() {
        try {
            // If the check throws, realm is still reassigned from Realm.getDefaultInstance(), just as when it is null.
            if (this.realm == null || this.realm.isClosed()) {
                this.realm = Realm.getDefaultInstance();
            }
        } catch (Exception unused) {
            this.realm = Realm.getDefaultInstance();
        }
        this.mWidgetItems.clear();
        // Watched, non-hidden shows, sorted by next air timestamp ascending, so shows with the
        // far-future placeholder come last. Ties are broken by airingOnceInNextMonth and then by
        // the status key from resources, both descending.
        RealmResults<TvShow> shows = this.realm.where(TvShow.class).equalTo("watching", true).equalTo("hiddenOnTrakt", false).equalTo("hiddenOnApp", false).sort(new String[]{"nextAirsTimeStampForMe", "airingOnceInNextMonth", this.mContext.getString(R.string.sort_show_status)}, new Sort[]{Sort.ASCENDING, Sort.DESCENDING, Sort.DESCENDING}).findAll();
        // If nothing matches, the hidden-flag filters are dropped and all watched shows are listed
        // by title.
        if (shows == null || shows.isEmpty()) {
            shows = this.realm.where(TvShow.class).equalTo("watching", true).sort("title", Sort.ASCENDING).findAll();
        }
        for (TvShow tvShow : shows) {
            // A null completed count becomes -1, which getViewAt treats as unknown and answers by
            // showing the status text.
            int completedEpisodes = tvShow.getCompletedEpisodes() != null ? Integer.valueOf(tvShow.getCompletedEpisodes()) : -1;
            // Only shows still running, or with unwatched aired episodes, become rows. For
            // example, an ended show with 10 aired and 10 completed is skipped, while a null count
            // (-1) is kept.
            if (tvShow.getShowStatus().equals("running now") || tvShow.getAiredEpisodes() != completedEpisodes) {
                this.mWidgetItems.add(new WatchedShowItem(tvShow.getTraktId(), tvShow.getTmdbId(), tvShow.getTitle(), tvShow.getNextEpisodeTitleForMe(), tvShow.getNetwork(), tvShow.getTimeAirs(), tvShow.getTimeZoneAirs(), tvShow.getDayAirs(), tvShow.getPosterThumb(), String.valueOf(tvShow.getNextSeasonForMe()), String.valueOf(tvShow.getNextEpisodeForMe()), tvShow.getNextAirsIso8601ForMe(), tvShow.getNextAirsIso8601(), tvShow.getShowStatus(), tvShow.getAiredEpisodes(), completedEpisodes));
            }
        }
        // The items hold copied strings and ints, so closing here does not affect later getViewAt
        // calls, and the next refresh reopens the realm above.
        this.realm.close();
    }

    @Override
    public void onDestroy() {
    }
}
