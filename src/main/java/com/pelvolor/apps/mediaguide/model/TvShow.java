/*
 * Stores one TV show in Realm, keyed by its Trakt id. It combines catalogue data copied from Trakt
 * response objects with state the app tracks itself: watch and list flags, image locations,
 * next-episode scheduling, cast, seasons, episodes and outside ratings. The WatchedShow, Show and
 * ShowWatchers constructors each copy the same core fields from a nested show. The AiredEpisode
 * constructor forwards its show to the Show constructor. Every converting constructor sets
 * userRating to 0 and stamps lastUpdatedByMe with the current time, while the remaining fields
 * keep Java defaults until setters fill them.
 */
package com.pelvolor.apps.mediaguide.model;

import com.pelvolor.apps.mediaguide.trakt.AiredEpisode;
import com.pelvolor.apps.mediaguide.trakt.Show;
import com.pelvolor.apps.mediaguide.trakt.ShowWatchers;
import com.pelvolor.apps.mediaguide.trakt.WatchedShow;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Extending RealmObject makes each non-static field a stored column; other code should read and
 * write through the getters and setters, because Realm intercepts those accessors on managed
 * instances.
 */
public class TvShow extends RealmObject {

    private String title;

    private String imdbId;

    /**
     * This is the primary key, so Realm keeps only one stored row per traktId value and every
     * stored show must carry a distinct Trakt id.
     */
    @PrimaryKey
    private int traktId;
    private String slug;
    private int tmdbId;
    private int tvRageId;
    private int tvdbId;
    /**
     * Kept as the String the Trakt object returns, so no number parsing happens when a show is
     * built.
     */
    private String year;
    private String overview;
    /**
     * ISO 8601 text as received; firstAiredTimestamp is a separate numeric field that no
     * constructor fills, so the two only agree once a setter writes both.
     */
    private String firstAiredIso8601;
    private int runtime;
    /**
     * The snake_case name matches the Trakt getter getUpdated_at it is copied from.
     */
    private String updated_at;
    private String trailer;
    private String homepage;
    private double traktRating;
    /**
     * traktRating above is numeric while votes stays a String as delivered.
     */
    private String votes;
    private String language;
    private String dayAirs;
    private String timeAirs;
    private String timeZoneAirs;
    private String network;
    private int airedEpisodes;
    private String showStatus;
    private String certification;
    private int totalSeasons;
    /**
     * Every converting constructor resets this to 0; a user rating only arrives later through
     * setUserRating.
     */
    private int userRating;
    /**
     * Only the WatchedShow constructor fills this; the other constructors leave it null.
     */
    private String lastWatchedAtIso8601;
    /**
     * Each genre name is wrapped in a StringHolder so the names can sit in a RealmList, which
     * holds Realm objects rather than bare strings.
     */
    private RealmList<StringHolder> genres;
    /**
     * No constructor fills this list, so it is null until setHashedWatchedEpisodes assigns one.
     */
    private RealmList<WatchedEpisode> hashedWatchedEpisodes;
    private boolean traktImagesUploaded;
    private String posterFull;
    private String posterThumb;
    private String posterMedium;
    private String fanartFull;
    private String fanartMedium;
    private String fanartThumb;
    private String clearArtFull;
    private String logoFull;
    private String bannerFull;
    private String thumbFull;
    /**
     * Next-air data comes in two parallel groups, the plain fields and the ForMe fields; nothing
     * here links them, and no constructor fills either group, so both stay null or 0 until set.
     */
    private String nextAirsIso8601;
    private int nextEpisode;
    private int nextSeason;
    private String nextEpisodeTitle;
    private String nextAirsIso8601ForMe;
    private int nextSeasonForMe;
    private int nextEpisodeForMe;
    private String nextEpisodeTitleForMe;
    private boolean airingOnceInNextMonth;
    private String completedEpisodes;
    /**
     * Every converting constructor writes the current time in epoch milliseconds here, so a
     * freshly built copy always carries a later value than one built earlier.
     */
    private long lastUpdatedByMe;
    private boolean inCollection;
    private boolean watching;
    private boolean watchList;
    private long imdbRatingUpdated;
    /**
     * These long values pair with the ISO strings for last watched, next airing and first aired,
     * but only setters fill them, so each string and its number are kept in step by callers.
     */
    private long lastWatchedAtTimeStamp;
    private long nextAirsTimeStampForMe;
    private long nextAirsTimestamp;
    private long firstAiredTimestamp;
    private long nextAirsTimeStampLocalTimeZoneAdjusted;
    private boolean hiddenOnTrakt;
    private boolean hiddenOnApp;
    private int guideBoxId;
    /**
     * These lists stay null after construction; callers must check for null before iterating or
     * assign a list first.
     */
    private RealmList<SeasonInfo> seasons;
    private RealmList<EpisodeInfo> episodes;
    private RealmList<CharacterPerson> cast;
    private RealmList<TraktIdRecord> relatedItems;
    /**
     * imdbRating and imdbVotes are Strings while rottenRating is a float, and imdbRatingUpdated is
     * tracked separately as a long.
     */
    private String imdbRating;
    private String imdbVotes;
    private float rottenRating;

    /**
     * Realm needs a public no-argument constructor to create stored objects itself; it sets
     * nothing, so every field keeps its Java default.
     */
    public TvShow() {
    }

    /**
     * Copies the nested Show field by field without nullStringCheck, so null strings from Trakt
     * stay null. getShow() and its getGenres() must be non-null, because both are dereferenced
     * directly. Unlike the Show constructor it also records last_watched_at, writes 0 into
     * totalSeasons and replaces missing air info with placeholder text.
     */
    public TvShow(WatchedShow showInfo) {
        this.title = showInfo.getShow().getTitle();
        this.imdbId = showInfo.getShow().getImdbId();
        this.traktId = showInfo.getShow().getTraktId();
        this.slug = showInfo.getShow().getSlug();
        this.tmdbId = showInfo.getShow().getTmdbId();
        this.tvRageId = showInfo.getShow().getTvRageId();
        this.tvdbId = showInfo.getShow().getTvdbId();
        this.year = showInfo.getShow().getYear();
        this.overview = showInfo.getShow().getOverview();
        this.firstAiredIso8601 = showInfo.getShow().getFirst_aired();
        this.runtime = showInfo.getShow().getRuntime();
        this.updated_at = showInfo.getShow().getUpdated_at();
        this.trailer = showInfo.getShow().getTrailer();
        this.homepage = showInfo.getShow().getHomepage();
        this.traktRating = showInfo.getShow().getRating();
        this.votes = showInfo.getShow().getVotes();
        this.language = showInfo.getShow().getLanguage();

        this.lastWatchedAtIso8601 = showInfo.getLast_watched_at();

        // With no airs object, all three schedule fields get the text "Not sure" instead of null,
        // so code reading shows built on this path always gets a string.
        if (showInfo.getShow().getAirs() == null) {
            this.dayAirs = "Not sure";
            this.timeAirs = "Not sure";
            this.timeZoneAirs = "Not sure";
        } else {
            this.dayAirs = showInfo.getShow().getAirs().getDay();
            this.timeAirs = showInfo.getShow().getAirs().getTime();
            this.timeZoneAirs = showInfo.getShow().getAirs().getTimezone();
        }

        this.network = showInfo.getShow().getNetwork();
        this.airedEpisodes = showInfo.getShow().getAired_episodes();
        this.showStatus = showInfo.getShow().getStatus();
        this.userRating = 0;
        this.totalSeasons = 0;
        // A new unmanaged list is built on each call; an empty genre collection gives an empty
        // list, not null.
        RealmList<StringHolder> cleanedGenres = new RealmList<>();
        for (String genre : showInfo.getShow().getGenres()) {
            cleanedGenres.add(new StringHolder(genre));
        }
        this.genres = cleanedGenres;
        this.certification = showInfo.getShow().getCertification();
        this.lastUpdatedByMe = System.currentTimeMillis();

    }

    /**
     * Keeps only the show part of an aired episode by forwarding to the Show constructor; the
     * episode's own details are not stored.
     */
    public TvShow(AiredEpisode airedEpisode) {
        this(airedEpisode.getShow());
    }

    /**
     * Most String fields pass through MediaGuideUtils.nullStringCheck before being stored, while
     * int and double fields are copied as they are. Unlike the other two converting constructors
     * it tolerates a missing airs object and a missing genre list, and it never touches
     * totalSeasons or lastWatchedAtIso8601.
     */
    public TvShow(final Show show) {
        this.title = MediaGuideUtils.nullStringCheck(show.getTitle());
        this.imdbId = MediaGuideUtils.nullStringCheck(show.getImdbId());
        this.traktId = show.getTraktId();
        this.slug = MediaGuideUtils.nullStringCheck(show.getSlug());
        this.tmdbId = show.getTmdbId();
        this.tvRageId = show.getTvRageId();
        this.tvdbId = show.getTvdbId();
        this.year = MediaGuideUtils.nullStringCheck(show.getYear());
        this.overview = MediaGuideUtils.nullStringCheck(show.getOverview());
        this.firstAiredIso8601 = MediaGuideUtils.nullStringCheck(show.getFirst_aired());
        this.runtime = show.getRuntime();
        this.updated_at = MediaGuideUtils.nullStringCheck(show.getUpdated_at());
        this.trailer = MediaGuideUtils.nullStringCheck(show.getTrailer());
        this.homepage = MediaGuideUtils.nullStringCheck(show.getHomepage());
        this.traktRating = show.getRating();
        this.votes = MediaGuideUtils.nullStringCheck(show.getVotes());
        this.language = MediaGuideUtils.nullStringCheck(show.getLanguage());
        // When airs is null the three schedule fields are left null, not set to the "Not sure"
        // text used by the WatchedShow constructor, so readers must handle both forms.
        if (show.getAirs() != null) {
            this.dayAirs = MediaGuideUtils.nullStringCheck(show.getAirs().getDay());
            this.timeAirs = MediaGuideUtils.nullStringCheck(show.getAirs().getTime());
            this.timeZoneAirs = MediaGuideUtils.nullStringCheck(show.getAirs().getTimezone());
        }
        this.network = MediaGuideUtils.nullStringCheck(show.getNetwork());
        this.airedEpisodes = show.getAired_episodes();
        this.showStatus = MediaGuideUtils.nullStringCheck(show.getStatus());
        this.userRating = 0;

        // certification is the one String field here copied without nullStringCheck.
        this.certification = show.getCertification();

        // A null genre list leaves genres null instead of empty: a Show with no genres yields
        // getGenres() == null, while one with an empty collection yields an empty list.
        if (show.getGenres() != null) {
            RealmList<StringHolder> cleanedGenres = new RealmList<>();
            for (String genre : show.getGenres()) {
                cleanedGenres.add(new StringHolder(genre));
            }
            this.genres = cleanedGenres;
        }

        this.lastUpdatedByMe = System.currentTimeMillis();
    }

    /**
     * Uses the same field mapping as the WatchedShow constructor but with no guard. getShow(),
     * getAirs() and getGenres() must all be non-null, since a null one makes a dereference throw
     * NullPointerException. It sets neither lastWatchedAtIso8601 nor totalSeasons.
     */
    public TvShow(ShowWatchers show) {
        this.title = show.getShow().getTitle();
        this.imdbId = show.getShow().getImdbId();
        this.traktId = show.getShow().getTraktId();
        this.slug = show.getShow().getSlug();
        this.tmdbId = show.getShow().getTmdbId();
        this.tvRageId = show.getShow().getTvRageId();
        this.tvdbId = show.getShow().getTvdbId();
        this.year = show.getShow().getYear();
        this.overview = show.getShow().getOverview();
        this.firstAiredIso8601 = show.getShow().getFirst_aired();
        this.runtime = show.getShow().getRuntime();
        this.updated_at = show.getShow().getUpdated_at();
        this.trailer = show.getShow().getTrailer();
        this.homepage = show.getShow().getHomepage();
        this.traktRating = show.getShow().getRating();
        this.votes = show.getShow().getVotes();
        this.language = show.getShow().getLanguage();
        this.dayAirs = show.getShow().getAirs().getDay();
        this.timeAirs = show.getShow().getAirs().getTime();
        this.timeZoneAirs = show.getShow().getAirs().getTimezone();
        this.network = show.getShow().getNetwork();
        this.airedEpisodes = show.getShow().getAired_episodes();
        this.showStatus = show.getShow().getStatus();
        this.userRating = 0;
        RealmList<StringHolder> cleanedGenres = new RealmList<>();
        for (String genre : show.getShow().getGenres()) {
            cleanedGenres.add(new StringHolder(genre));
        }
        this.genres = cleanedGenres;
        this.certification = show.getShow().getCertification();
        this.lastUpdatedByMe = System.currentTimeMillis();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImdbId() {
        return imdbId;
    }

    public void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }

    public int getTraktId() {
        return traktId;
    }

    /**
     * Changes the primary key; Realm does not let a managed object's primary key change, so set
     * this only before the object is stored.
     */
    public void setTraktId(int traktId) {
        this.traktId = traktId;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public int getTmdbId() {
        return tmdbId;
    }

    public void setTmdbId(int tmdbId) {
        this.tmdbId = tmdbId;
    }

    public int getTvRageId() {
        return tvRageId;
    }

    public void setTvRageId(int tvRageId) {
        this.tvRageId = tvRageId;
    }

    public int getTvdbId() {
        return tvdbId;
    }

    public void setTvdbId(int tvdbId) {
        this.tvdbId = tvdbId;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getFirstAiredIso8601() {
        return firstAiredIso8601;
    }

    public void setFirstAiredIso8601(String firstAiredIso8601) {
        this.firstAiredIso8601 = firstAiredIso8601;
    }

    public int getRuntime() {
        return runtime;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getTrailer() {
        return trailer;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public double getTraktRating() {
        return traktRating;
    }

    public void setTraktRating(double traktRating) {
        this.traktRating = traktRating;
    }

    public String getVotes() {
        return votes;
    }

    public void setVotes(String votes) {
        this.votes = votes;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDayAirs() {
        return dayAirs;
    }

    public void setDayAirs(String dayAirs) {
        this.dayAirs = dayAirs;
    }

    public String getTimeAirs() {
        return timeAirs;
    }

    public void setTimeAirs(String timeAirs) {
        this.timeAirs = timeAirs;
    }

    public String getTimeZoneAirs() {
        return timeZoneAirs;
    }

    public void setTimeZoneAirs(String timeZoneAirs) {
        this.timeZoneAirs = timeZoneAirs;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public int getAiredEpisodes() {
        return airedEpisodes;
    }

    public void setAiredEpisodes(int airedEpisodes) {
        this.airedEpisodes = airedEpisodes;
    }

    public String getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(String showStatus) {
        this.showStatus = showStatus;
    }

    public String getCertification() {
        return certification;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public int getTotalSeasons() {
        return totalSeasons;
    }

    public void setTotalSeasons(int totalSeasons) {
        this.totalSeasons = totalSeasons;
    }

    public int getUserRating() {
        return userRating;
    }

    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    public String getLastWatchedAtIso8601() {
        return lastWatchedAtIso8601;
    }

    public void setLastWatchedAtIso8601(String lastWatchedAtIso8601) {
        this.lastWatchedAtIso8601 = lastWatchedAtIso8601;
    }

    public RealmList<StringHolder> getGenres() {
        return genres;
    }

    /**
     * Replaces the whole list reference rather than merging into the existing one.
     */
    public void setGenres(RealmList<StringHolder> genres) {
        this.genres = genres;
    }

    public RealmList<WatchedEpisode> getHashedWatchedEpisodes() {
        return hashedWatchedEpisodes;
    }

    public void setHashedWatchedEpisodes(RealmList<WatchedEpisode> hashedWatchedEpisodes) {
        this.hashedWatchedEpisodes = hashedWatchedEpisodes;
    }

    public boolean isTraktImagesUploaded() {
        return traktImagesUploaded;
    }

    /**
     * No constructor sets this flag, so it stays false until this setter is called.
     */
    public void setTraktImagesUploaded(boolean traktImagesUploaded) {
        this.traktImagesUploaded = traktImagesUploaded;
    }

    public String getPosterFull() {
        return posterFull;
    }

    public void setPosterFull(String posterFull) {
        this.posterFull = posterFull;
    }

    public String getPosterThumb() {
        return posterThumb;
    }

    public void setPosterThumb(String posterThumb) {
        this.posterThumb = posterThumb;
    }

    public String getPosterMedium() {
        return posterMedium;
    }

    public void setPosterMedium(String posterMedium) {
        this.posterMedium = posterMedium;
    }

    public String getFanartFull() {
        return fanartFull;
    }

    public void setFanartFull(String fanartFull) {
        this.fanartFull = fanartFull;
    }

    public String getFanartMedium() {
        return fanartMedium;
    }

    public void setFanartMedium(String fanartMedium) {
        this.fanartMedium = fanartMedium;
    }

    public String getFanartThumb() {
        return fanartThumb;
    }

    public void setFanartThumb(String fanartThumb) {
        this.fanartThumb = fanartThumb;
    }

    public String getClearArtFull() {
        return clearArtFull;
    }

    public void setClearArtFull(String clearArtFull) {
        this.clearArtFull = clearArtFull;
    }

    public String getLogoFull() {
        return logoFull;
    }

    public void setLogoFull(String logoFull) {
        this.logoFull = logoFull;
    }

    public String getBannerFull() {
        return bannerFull;
    }

    public void setBannerFull(String bannerFull) {
        this.bannerFull = bannerFull;
    }

    public String getThumbFull() {
        return thumbFull;
    }

    public void setThumbFull(String thumbFull) {
        this.thumbFull = thumbFull;
    }

    public String getNextAirsIso8601() {
        return nextAirsIso8601;
    }

    public void setNextAirsIso8601(String nextAirsIso8601) {
        this.nextAirsIso8601 = nextAirsIso8601;
    }

    public int getNextEpisode() {
        return nextEpisode;
    }

    public void setNextEpisode(int nextEpisode) {
        this.nextEpisode = nextEpisode;
    }

    public int getNextSeason() {
        return nextSeason;
    }

    public void setNextSeason(int nextSeason) {
        this.nextSeason = nextSeason;
    }

    public String getNextEpisodeTitle() {
        return nextEpisodeTitle;
    }

    public void setNextEpisodeTitle(String nextEpisodeTitle) {
        this.nextEpisodeTitle = nextEpisodeTitle;
    }

    public String getNextAirsIso8601ForMe() {
        return nextAirsIso8601ForMe;
    }

    public void setNextAirsIso8601ForMe(String nextAirsIso8601ForMe) {
        this.nextAirsIso8601ForMe = nextAirsIso8601ForMe;
    }

    public int getNextSeasonForMe() {
        return nextSeasonForMe;
    }

    public void setNextSeasonForMe(int nextSeasonForMe) {
        this.nextSeasonForMe = nextSeasonForMe;
    }

    public int getNextEpisodeForMe() {
        return nextEpisodeForMe;
    }

    public void setNextEpisodeForMe(int nextEpisodeForMe) {
        this.nextEpisodeForMe = nextEpisodeForMe;
    }

    public String getNextEpisodeTitleForMe() {
        return nextEpisodeTitleForMe;
    }

    public void setNextEpisodeTitleForMe(String nextEpisodeTitleForMe) {
        this.nextEpisodeTitleForMe = nextEpisodeTitleForMe;
    }

    public boolean isAiringOnceInNextMonth() {
        return airingOnceInNextMonth;
    }

    public void setAiringOnceInNextMonth(boolean airingOnceInNextMonth) {
        this.airingOnceInNextMonth = airingOnceInNextMonth;
    }

    public String getCompletedEpisodes() {
        return completedEpisodes;
    }

    public void setCompletedEpisodes(String completedEpisodes) {
        this.completedEpisodes = completedEpisodes;
    }

    public long getLastUpdatedByMe() {
        return lastUpdatedByMe;
    }

    /**
     * Nothing refreshes this after construction; callers that modify the show must set it
     * themselves if the time should move.
     */
    public void setLastUpdatedByMe(long lastUpdatedByMe) {
        this.lastUpdatedByMe = lastUpdatedByMe;
    }

    public boolean isInCollection() {
        return inCollection;
    }

    public void setInCollection(boolean inCollection) {
        this.inCollection = inCollection;
    }

    public boolean isWatching() {
        return watching;
    }

    public void setWatching(boolean watching) {
        this.watching = watching;
    }

    public boolean isWatchList() {
        return watchList;
    }

    public void setWatchList(boolean watchList) {
        this.watchList = watchList;
    }

    public long getImdbRatingUpdated() {
        return imdbRatingUpdated;
    }

    public void setImdbRatingUpdated(long imdbRatingUpdated) {
        this.imdbRatingUpdated = imdbRatingUpdated;
    }

    public long getLastWatchedAtTimeStamp() {
        return lastWatchedAtTimeStamp;
    }

    public void setLastWatchedAtTimeStamp(long lastWatchedAtTimeStamp) {
        this.lastWatchedAtTimeStamp = lastWatchedAtTimeStamp;
    }

    public long getNextAirsTimeStampForMe() {
        return nextAirsTimeStampForMe;
    }

    public void setNextAirsTimeStampForMe(long nextAirsTimeStampForMe) {
        this.nextAirsTimeStampForMe = nextAirsTimeStampForMe;
    }

    public long getNextAirsTimestamp() {
        return nextAirsTimestamp;
    }

    public void setNextAirsTimestamp(long nextAirsTimestamp) {
        this.nextAirsTimestamp = nextAirsTimestamp;
    }

    public long getFirstAiredTimestamp() {
        return firstAiredTimestamp;
    }

    public void setFirstAiredTimestamp(long firstAiredTimestamp) {
        this.firstAiredTimestamp = firstAiredTimestamp;
    }

    public long getNextAirsTimeStampLocalTimeZoneAdjusted() {
        return nextAirsTimeStampLocalTimeZoneAdjusted;
    }

    public void setNextAirsTimeStampLocalTimeZoneAdjusted(long nextAirsTimeStampLocalTimeZoneAdjusted) {
        this.nextAirsTimeStampLocalTimeZoneAdjusted = nextAirsTimeStampLocalTimeZoneAdjusted;
    }

    public boolean isHiddenOnTrakt() {
        return hiddenOnTrakt;
    }

    public void setHiddenOnTrakt(boolean hiddenOnTrakt) {
        this.hiddenOnTrakt = hiddenOnTrakt;
    }

    public boolean isHiddenOnApp() {
        return hiddenOnApp;
    }

    public void setHiddenOnApp(boolean hiddenOnApp) {
        this.hiddenOnApp = hiddenOnApp;
    }

    public int getGuideBoxId() {
        return guideBoxId;
    }

    public void setGuideBoxId(int guideBoxId) {
        this.guideBoxId = guideBoxId;
    }

    public RealmList<SeasonInfo> getSeasons() {
        return seasons;
    }

    /**
     * Assigns the given list reference; on an unmanaged object, later changes made through that
     * same reference show up here too.
     */
    public void setSeasons(RealmList<SeasonInfo> seasons) {
        this.seasons = seasons;
    }

    public RealmList<EpisodeInfo> getEpisodes() {
        return episodes;
    }

    /**
     * Same reference assignment as setSeasons, so an unmanaged show shares the caller's episode
     * list.
     */
    public void setEpisodes(RealmList<EpisodeInfo> episodes) {
        this.episodes = episodes;
    }

    public RealmList<CharacterPerson> getCast() {
        return cast;
    }

    /**
     * Assigns the cast list reference as given; no merging with an existing cast happens.
     */
    public void setCast(RealmList<CharacterPerson> cast) {
        this.cast = cast;
    }

    public RealmList<TraktIdRecord> getRelatedItems() {
        return relatedItems;
    }

    /**
     * Assigns the related-items list reference as given, replacing any previous list.
     */
    public void setRelatedItems(RealmList<TraktIdRecord> relatedItems) {
        this.relatedItems = relatedItems;
    }

    public String getImdbRating() {
        return imdbRating;
    }

    public void setImdbRating(String imdbRating) {
        this.imdbRating = imdbRating;
    }

    public String getImdbVotes() {
        return imdbVotes;
    }

    public void setImdbVotes(String imdbVotes) {
        this.imdbVotes = imdbVotes;
    }

    public float getRottenRating() {
        return rottenRating;
    }

    /**
     * Stored as a float, unlike the String imdbRating, so comparing the two needs a conversion on
     * the caller's side.
     */
    public void setRottenRating(float rottenRating) {
        this.rottenRating = rottenRating;
    }

}
