/*
 * Holds one episode's details as a Realm-stored object keyed by traktId. It is filled either from
 * a watched-history entry or from a full Episode record, and image strings, a streaming-link list
 * and flags are set afterwards through setters. The two constructors fill different subsets of
 * fields, so an object can carry watch progress, catalogue data, or both after later setter calls.
 * Every public accessor goes through a realmGet$/realmSet$ pair, which is plain field access on an
 * unmanaged instance and lets Realm's proxy subclass serve managed objects from storage.
 */
package com.pelvolor.apps.mediaguide.model;

import com.pelvolor.apps.mediaguide.trakt.Episode;
import com.pelvolor.apps.mediaguide.trakt.WatchedShow;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.EpisodeInfoRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class EpisodeInfo extends RealmObject implements EpisodeInfoRealmProxyInterface {

    private int seasonNumber;

    private int episodeNumber;

    private int tmdbId;

    /**
     * Realm primary key. A fresh object holds 0 here until traktId is set, and objects sharing a
     * value map to one stored row.
     */
    @PrimaryKey
    private int traktId;

    /**
     * Trakt id of the owning show, kept as a plain int rather than a link object; the Episode
     * constructor parses it from a string.
     */
    private int showTraktId;

    private String slug;

    private String imdbId;

    private String episodeTitle;

    /**
     * firstAired and lastWatchedAt are stored as the strings received; nothing here parses them as
     * dates.
     */
    private String firstAired;

    private String lastWatchedAt;

    /**
     * A long that neither constructor sets, so it stays 0 until setGuideBoxUpdatedLast is called.
     */
    private long guideBoxUpdatedLast;

    /**
     * Play count copied from the watched entry; it is 0 when the object is built from an Episode
     * record.
     */
    private int plays;

    /**
     * votes and rating are copied from the Episode record by the second constructor and stay 0
     * otherwise.
     */
    private int votes;

    private float rating;

    private String overView;

    /**
     * False by default; only its setter changes it.
     */
    private boolean traktImagesUploaded;

    private String episodeImageFull;

    private String episodeImageMedium;

    private String episodeImageThumb;

    /**
     * To-many link to StreamingLink rows. Neither constructor fills it, so on an unmanaged
     * instance it is null until set.
     */
    private RealmList<StreamingLink> streamingServiceDetailsRealmList;

    /**
     * False by default, and neither constructor sets it.
     */
    private boolean completed;

    /**
     * Public no-argument constructor that Realm uses to create instances; every field keeps its
     * Java default.
     */
    public EpisodeInfo() {
    }

    /**
     * Builds from a watched-history entry, taking the season number from the caller and copying
     * the episode number, last-watched time and play count from the entry. traktId, showTraktId
     * and all catalogue fields stay at their defaults, so objects made here share primary key 0
     * until setTraktId is called.
     */
    public EpisodeInfo(WatchedShow.WatchedSeason.WatchedEpisode watchedEpisode, int seasonNumber) {
        realmSet$seasonNumber(seasonNumber);
        realmSet$episodeNumber(watchedEpisode.getNumber());
        realmSet$lastWatchedAt(watchedEpisode.getLast_watched_at());
        realmSet$plays(watchedEpisode.getPlays());
    }

    /**
     * Builds from an Episode record for the show whose id is given as a string. For example,
     * showTraktID "1390" is parsed to 1390 and unboxed into the int field. A null or non-numeric
     * string makes Integer.valueOf throw NumberFormatException, and getIds() must return non-null.
     * lastWatchedAt, plays, the image strings, the streaming list and both flags keep their
     * defaults.
     */
    public EpisodeInfo(Episode episode, String showTraktID) {
        realmSet$showTraktId(Integer.valueOf(showTraktID));
        realmSet$seasonNumber(episode.getSeason());
        realmSet$episodeNumber(episode.getNumber());
        realmSet$episodeTitle(episode.getTitle());
        realmSet$imdbId(episode.getIds().getImdb());
        // This sets the primary key, so two Episode records with the same Trakt id yield objects
        // for one stored row.
        realmSet$traktId(episode.getIds().getTrakt());
        realmSet$slug(episode.getIds().getSlug());
        realmSet$tmdbId(episode.getIds().getTmdb());
        realmSet$overView(episode.getOverview());
        realmSet$rating(episode.getRating());
        realmSet$votes(episode.getVotes());
        realmSet$firstAired(episode.getFirst_aired());
    }

    /**
     * From here on, each public getter and setter forwards to the realmGet$/realmSet$ method of
     * the same field rather than touching it, so a managed proxy sees every read and write.
     */
    public String getEpisodeImageFull() {
        return realmGet$episodeImageFull();
    }
    public void setEpisodeImageFull(String episodeImageFull) {
        realmSet$episodeImageFull(episodeImageFull);
    }
    public String getEpisodeImageMedium() {
        return realmGet$episodeImageMedium();
    }
    public void setEpisodeImageMedium(String episodeImageMedium) {
        realmSet$episodeImageMedium(episodeImageMedium);
    }
    public String getEpisodeImageThumb() {
        return realmGet$episodeImageThumb();
    }
    public void setEpisodeImageThumb(String episodeImageThumb) {
        realmSet$episodeImageThumb(episodeImageThumb);
    }
    public int getEpisodeNumber() {
        return realmGet$episodeNumber();
    }
    public void setEpisodeNumber(int episodeNumber) {
        realmSet$episodeNumber(episodeNumber);
    }
    public String getEpisodeTitle() {
        return realmGet$episodeTitle();
    }
    public void setEpisodeTitle(String episodeTitle) {
        realmSet$episodeTitle(episodeTitle);
    }
    public String getFirstAired() {
        return realmGet$firstAired();
    }
    public void setFirstAired(String firstAired) {
        realmSet$firstAired(firstAired);
    }
    public long getGuideBoxUpdatedLast() {
        return realmGet$guideBoxUpdatedLast();
    }
    public void setGuideBoxUpdatedLast(long guideBoxUpdatedLast) {
        realmSet$guideBoxUpdatedLast(guideBoxUpdatedLast);
    }
    public String getImdbId() {
        return realmGet$imdbId();
    }
    public void setImdbId(String imdbId) {
        realmSet$imdbId(imdbId);
    }
    public String getLastWatchedAt() {
        return realmGet$lastWatchedAt();
    }
    public void setLastWatchedAt(String lastWatchedAt) {
        realmSet$lastWatchedAt(lastWatchedAt);
    }
    public String getOverView() {
        return realmGet$overView();
    }
    public void setOverView(String overView) {
        realmSet$overView(overView);
    }
    public int getPlays() {
        return realmGet$plays();
    }
    public void setPlays(int plays) {
        realmSet$plays(plays);
    }
    public float getRating() {
        return realmGet$rating();
    }
    public void setRating(float rating) {
        realmSet$rating(rating);
    }
    public int getSeasonNumber() {
        return realmGet$seasonNumber();
    }
    public void setSeasonNumber(int seasonNumber) {
        realmSet$seasonNumber(seasonNumber);
    }
    public int getShowTraktId() {
        return realmGet$showTraktId();
    }
    public void setShowTraktId(int showTraktId) {
        realmSet$showTraktId(showTraktId);
    }
    public String getSlug() {
        return realmGet$slug();
    }
    public void setSlug(String slug) {
        realmSet$slug(slug);
    }
    public int getTmdbId() {
        return realmGet$tmdbId();
    }
    public void setTmdbId(int tmdbId) {
        realmSet$tmdbId(tmdbId);
    }
    public int getTraktId() {
        return realmGet$traktId();
    }
    public void setTraktId(int traktId) {
        realmSet$traktId(traktId);
    }
    public boolean isTraktImagesUploaded() {
        return realmGet$traktImagesUploaded();
    }
    public void setTraktImagesUploaded(boolean traktImagesUploaded) {
        realmSet$traktImagesUploaded(traktImagesUploaded);
    }
    public RealmList<StreamingLink> getStreamingServiceDetailsRealmList() {
        return realmGet$streamingServiceDetailsRealmList();
    }
    public void setStreamingServiceDetailsRealmList(RealmList<StreamingLink> streamingServiceDetailsRealmList) {
        realmSet$streamingServiceDetailsRealmList(streamingServiceDetailsRealmList);
    }
    public int getVotes() {
        return realmGet$votes();
    }
    public void setVotes(int votes) {
        realmSet$votes(votes);
    }
    public boolean isCompleted() {
        return realmGet$completed();
    }
    public void setCompleted(boolean completed) {
        realmSet$completed(completed);
    }

    /**
     * On an unmanaged EpisodeInfo these methods are plain field access, and changes stay in memory
     * until the object is copied into a Realm.
     */
    @Override
    public int realmGet$showTraktId() {
        return showTraktId;
    }

    @Override
    public void realmSet$showTraktId(int value) {
        showTraktId = value;
    }

    @Override
    public int realmGet$seasonNumber() {
        return seasonNumber;
    }

    @Override
    public void realmSet$seasonNumber(int value) {
        seasonNumber = value;
    }

    @Override
    public int realmGet$episodeNumber() {
        return episodeNumber;
    }

    @Override
    public void realmSet$episodeNumber(int value) {
        episodeNumber = value;
    }

    @Override
    public int realmGet$tmdbId() {
        return tmdbId;
    }

    @Override
    public void realmSet$tmdbId(int value) {
        tmdbId = value;
    }

    @Override
    public int realmGet$traktId() {
        return traktId;
    }

    public void realmSet$traktId(int value) {
        traktId = value;
    }

    @Override
    public String realmGet$slug() {
        return slug;
    }

    @Override
    public void realmSet$slug(String value) {
        slug = value;
    }

    @Override
    public String realmGet$imdbId() {
        return imdbId;
    }

    @Override
    public void realmSet$imdbId(String value) {
        imdbId = value;
    }

    @Override
    public String realmGet$episodeTitle() {
        return episodeTitle;
    }

    @Override
    public void realmSet$episodeTitle(String value) {
        episodeTitle = value;
    }

    @Override
    public String realmGet$firstAired() {
        return firstAired;
    }

    @Override
    public void realmSet$firstAired(String value) {
        firstAired = value;
    }

    @Override
    public String realmGet$lastWatchedAt() {
        return lastWatchedAt;
    }

    @Override
    public void realmSet$lastWatchedAt(String value) {
        lastWatchedAt = value;
    }

    @Override
    public long realmGet$guideBoxUpdatedLast() {
        return guideBoxUpdatedLast;
    }

    @Override
    public void realmSet$guideBoxUpdatedLast(long value) {
        guideBoxUpdatedLast = value;
    }

    @Override
    public int realmGet$plays() {
        return plays;
    }

    @Override
    public void realmSet$plays(int value) {
        plays = value;
    }

    @Override
    public int realmGet$votes() {
        return votes;
    }

    @Override
    public void realmSet$votes(int value) {
        votes = value;
    }

    @Override
    public float realmGet$rating() {
        return rating;
    }

    @Override
    public void realmSet$rating(float value) {
        rating = value;
    }

    @Override
    public String realmGet$overView() {
        return overView;
    }

    @Override
    public void realmSet$overView(String value) {
        overView = value;
    }

    @Override
    public boolean realmGet$traktImagesUploaded() {
        return traktImagesUploaded;
    }

    @Override
    public void realmSet$traktImagesUploaded(boolean value) {
        traktImagesUploaded = value;
    }

    @Override
    public String realmGet$episodeImageFull() {
        return episodeImageFull;
    }

    @Override
    public void realmSet$episodeImageFull(String value) {
        episodeImageFull = value;
    }

    @Override
    public String realmGet$episodeImageMedium() {
        return episodeImageMedium;
    }

    @Override
    public void realmSet$episodeImageMedium(String value) {
        episodeImageMedium = value;
    }

    @Override
    public String realmGet$episodeImageThumb() {
        return episodeImageThumb;
    }

    @Override
    public void realmSet$episodeImageThumb(String value) {
        episodeImageThumb = value;
    }

    /**
     * Returns the raw RealmList type the interface declares; the typed getter above hands it back
     * as RealmList<StreamingLink>.
     */
    @Override
    public RealmList realmGet$streamingServiceDetailsRealmList() {
        return streamingServiceDetailsRealmList;
    }

    public void realmSet$streamingServiceDetailsRealmList(RealmList value) {
        streamingServiceDetailsRealmList = value;
    }

    @Override
    public boolean realmGet$completed() {
        return completed;
    }

    @Override
    public void realmSet$completed(boolean value) {
        completed = value;
    }
}
