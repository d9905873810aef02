/*
 * Holds one cached media record as a Realm object, with the Trakt id as its unique key. Both
 * constructors copy the same set of movie fields, one from a MovieDetails and one from the movie
 * inside a WatchedMovie. Each converts the release date to a long, wraps every genre in a
 * StringHolder and stamps lastUpdatedByMe with the current time. Every other field, such as
 * artwork links, IMDb and Rotten figures, cast, streaming links, related items and the hidden and
 * collection flags, is filled only through its setter. Until then it keeps Java's default of null,
 * false or 0.
 */
package com.pelvolor.apps.mediaguide.model;

import com.pelvolor.apps.mediaguide.trakt.MovieDetails;
import com.pelvolor.apps.mediaguide.trakt.WatchedMovie;
import com.pelvolor.apps.mediaguide.util.DateUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * As a RealmObject subclass, each non-static field here is a stored column that Realm reads and
 * writes through the getters and setters.
 */
public class CachedMediaItem extends RealmObject {


    /**
     * Realm allows one stored item per traktId, so saving a second item with the same id updates
     * the stored one or fails, depending on which Realm save call is used; it never adds a second
     * row.
     */
    @PrimaryKey
    private int traktId;

    private boolean inTheaters;
    private boolean traktImagesUploaded;
    /**
     * Two independent hide flags that no constructor sets, so a new item starts with both false.
     */
    private boolean hiddenOnApp, hiddenOnTrakt;
    private boolean watching;

    private int userRating;

    /**
     * Holds the decimal text of System.currentTimeMillis() rather than a long, so compare values
     * by parsing them: as strings "999" sorts after "1000".
     */
    private String lastUpdatedByMe;

    private int guideBoxId;
    /**
     * A long, unlike lastUpdatedByMe; it stays 0 until setGuideBoxUpdatedLast is called.
     */
    private long guideBoxUpdatedLast;

    private String title;

    private String imdbId;
    private String slug;
    private int tmdbId;

    private String logoFull;

    private String posterFull;
    private String posterMedium;
    private String posterThumb;

    private String fanartFull;
    private String fanartMedium;
    private String fanartThumb;

    private String bannerFull;
    private String clearArtFull;
    private String thumbFull;

    /**
     * Kept exactly as the source string, never parsed into a number.
     */
    private String year;
    private String updated_at;

    /**
     * These and showTime are never set by either constructor, so they are null or 0 on items built
     * from movie data.
     */
    private String showDay, network;
    private long showTime;

    private String overview;

    private long nextShowing;
    /**
     * Set by the constructors from DateUtils.yearMonthDayToMilli on the source's release string;
     * nextShowing has only its setter.
     */
    private long released;

    private String tagline;
    private int runtime;
    private String certification;
    /**
     * Never null after either data constructor (it may be empty), but null on an item made with
     * the no-argument constructor until setGenres is called.
     */
    private RealmList<StringHolder> genres;

    private String trailer;

    private String homepage;

    private String imdbRating;

    private String imdbVotes;

    private long imdbRatingUpdated;

    private float rottenRating;

    /**
     * Copied from the source's getRating(); rottenRating and imdbRating are separate fields,
     * filled only through their setters.
     */
    private double traktRating;

    private String votes;

    private String language;

    private boolean inCollection;
    private boolean onWatchList;

    /**
     * These three lists stay null until their setters run, so code reading them must handle null.
     */
    private RealmList<CharacterPerson> cast;

    private RealmList<StreamingLink> streamingServices;
    private RealmList<TraktIdRecord> relatedItems;

    /**
     * Realm needs a public no-argument constructor to build instances when reading results; here
     * every field keeps its default, genres included as null.
     */
    public CachedMediaItem() {

    }

    /**
     * Calls getIds() four times, so movieDetails and its ids must both be non-null or this throws
     * a NullPointerException; only a null genre array is handled.
     */
    public CachedMediaItem(MovieDetails movieDetails) {

        this.title = movieDetails.getTitle();
        this.imdbId = movieDetails.getIds().getImdb();
        this.traktId = movieDetails.getIds().getTrakt();
        this.slug = movieDetails.getIds().getSlug();
        this.tmdbId = movieDetails.getIds().getTmdb();
        this.year = movieDetails.getYear();
        this.overview = movieDetails.getOverview();
        this.runtime = movieDetails.getRuntime();
        this.updated_at = movieDetails.getUpdated_at();
        this.trailer = movieDetails.getTrailer();
        this.homepage = movieDetails.getHomepage();
        this.traktRating = movieDetails.getRating();
        this.votes = movieDetails.getVotes();
        this.language = movieDetails.getLanguage();
        this.onWatchList = false;
        this.watching = false;
        // The release string goes through DateUtils.yearMonthDayToMilli, and the long it returns
        // is stored as is.
        this.released = DateUtils.yearMonthDayToMilli(movieDetails.getReleased());

        // Same genre copy as the WatchedMovie constructor below: a fresh list with one
        // StringHolder per genre, in source order.
        RealmList<StringHolder> movieGenres = new RealmList<>();
        if (movieDetails.getGenres() != null) {
            for (String genre : movieDetails.getGenres()) {
                StringHolder item = new StringHolder(genre);
                movieGenres.add(item);
            }
        }
        this.genres = movieGenres;
        this.certification = movieDetails.getCertification();

        // Stamped last, after all copied fields, and stored as text such as "123" for a time of
        // 123 ms.
        this.lastUpdatedByMe = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Every value comes through getMovie(), so watchedMovie and its movie must both be non-null.
     * It does not assign watching, but that field's default of false leaves it in the same state
     * as the MovieDetails constructor.
     */
    public CachedMediaItem(WatchedMovie watchedMovie) {

        this.title = watchedMovie.getMovie().getTitle();
        this.imdbId = watchedMovie.getMovie().getIds().getImdb();
        this.traktId = watchedMovie.getMovie().getIds().getTrakt();
        this.slug = watchedMovie.getMovie().getIds().getSlug();
        this.tmdbId = watchedMovie.getMovie().getIds().getTmdb();
        this.year = watchedMovie.getMovie().getYear();
        this.overview = watchedMovie.getMovie().getOverview();
        this.runtime = watchedMovie.getMovie().getRuntime();
        this.updated_at = watchedMovie.getMovie().getUpdated_at();
        this.trailer = watchedMovie.getMovie().getTrailer();
        this.homepage = watchedMovie.getMovie().getHomepage();
        this.traktRating = watchedMovie.getMovie().getRating();
        this.votes = watchedMovie.getMovie().getVotes();
        this.language = watchedMovie.getMovie().getLanguage();
        this.onWatchList = false;
        this.released = DateUtils.yearMonthDayToMilli(watchedMovie.getMovie().getReleased());

        // Always a new list, with each genre as one StringHolder in source order, so a null genre
        // array gives an empty list.
        RealmList<StringHolder> movieGenres = new RealmList<>();
        if (watchedMovie.getMovie().getGenres() != null) {
            for (String genre : watchedMovie.getMovie().getGenres()) {
                StringHolder item = new StringHolder(genre);
                movieGenres.add(item);
            }
        }
        this.genres = movieGenres;
        this.certification = watchedMovie.getMovie().getCertification();

        this.lastUpdatedByMe = String.valueOf(System.currentTimeMillis());
    }

    public boolean isInTheaters() {
        return inTheaters;
    }

    public void setInTheaters(boolean inTheaters) {
        this.inTheaters = inTheaters;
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
     * As the primary key, this can only be changed on an item not yet stored; Realm rejects
     * changing a primary key on a stored object.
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

    public boolean isOnWatchList() {
        return onWatchList;
    }

    public void setOnWatchList(boolean onWatchList) {
        this.onWatchList = onWatchList;
    }


    /**
     * Returns 0 on an item made with the no-argument constructor until setReleased runs.
     */
    public long getReleased() {
        return released;
    }

    public void setReleased(long released) {
        this.released = released;
    }

    public String getCertification() {
        return certification;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public RealmList<StringHolder> getGenres() {
        return genres;
    }

    /**
     * Accepts any list, including null, which replaces the non-null list the data constructors
     * create.
     */
    public void setGenres(RealmList<StringHolder> genres) {
        this.genres = genres;
    }

    public String getShowDay() {
        return showDay;
    }

    public void setShowDay(String showDay) {
        this.showDay = showDay;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public boolean isWatching() {
        return watching;
    }

    public void setWatching(boolean watching) {
        this.watching = watching;
    }

    public boolean isTraktImagesUploaded() {
        return traktImagesUploaded;
    }

    public void setTraktImagesUploaded(boolean traktImagesUploaded) {
        this.traktImagesUploaded = traktImagesUploaded;
    }

    public String getPosterFull() {
        return posterFull;
    }

    public void setPosterFull(String posterFull) {
        this.posterFull = posterFull;
    }

    public String getPosterMedium() {
        return posterMedium;
    }

    public void setPosterMedium(String posterMedium) {
        this.posterMedium = posterMedium;
    }

    public String getPosterThumb() {
        return posterThumb;
    }

    public void setPosterThumb(String posterThumb) {
        this.posterThumb = posterThumb;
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

    public String getThumbFull() {
        return thumbFull;
    }

    public void setThumbFull(String thumbFull) {
        this.thumbFull = thumbFull;
    }

    public String getBannerFull() {
        return bannerFull;
    }

    public void setBannerFull(String bannerFull) {
        this.bannerFull = bannerFull;
    }

    public String getClearArtFull() {
        return clearArtFull;
    }

    public void setClearArtFull(String clearArtFull) {
        this.clearArtFull = clearArtFull;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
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

    public long getImdbRatingUpdated() {
        return imdbRatingUpdated;
    }

    public void setImdbRatingUpdated(long imdbRatingUpdated) {
        this.imdbRatingUpdated = imdbRatingUpdated;
    }

    public RealmList<CharacterPerson> getCast() {
        return cast;
    }

    public void setCast(RealmList<CharacterPerson> cast) {
        this.cast = cast;
    }

    /**
     * Neither constructor sets this, so it reads 0 until setUserRating is called.
     */
    public int getUserRating() {
        return userRating;
    }

    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    public String getLastUpdatedByMe() {
        return lastUpdatedByMe;
    }

    /**
     * The constructors store decimal millisecond text here; use the same form so values from both
     * sources can be compared.
     */
    public void setLastUpdatedByMe(String lastUpdatedByMe) {
        this.lastUpdatedByMe = lastUpdatedByMe;
    }

    public long getNextShowing() {
        return nextShowing;
    }

    public void setNextShowing(long nextShowing) {
        this.nextShowing = nextShowing;
    }

    public RealmList<TraktIdRecord> getRelatedItems() {
        return relatedItems;
    }

    public void setRelatedItems(RealmList<TraktIdRecord> relatedItems) {
        this.relatedItems = relatedItems;
    }

    /**
     * A float, unlike the double Trakt rating; 0.0f until set.
     */
    public float getRottenRating() {
        return rottenRating;
    }

    public void setRottenRating(float rottenRating) {
        this.rottenRating = rottenRating;
    }

    public boolean isInCollection() {
        return inCollection;
    }

    public void setInCollection(boolean inCollection) {
        this.inCollection = inCollection;
    }

    /**
     * Independent of hiddenOnTrakt; setting one leaves the other unchanged.
     */
    public boolean isHiddenOnApp() {
        return hiddenOnApp;
    }

    public void setHiddenOnApp(boolean hiddenOnApp) {
        this.hiddenOnApp = hiddenOnApp;
    }

    public boolean isHiddenOnTrakt() {
        return hiddenOnTrakt;
    }

    public void setHiddenOnTrakt(boolean hiddenOnTrakt) {
        this.hiddenOnTrakt = hiddenOnTrakt;
    }

    public String getLogoFull() {
        return logoFull;
    }

    public void setLogoFull(String logoFull) {
        this.logoFull = logoFull;
    }

    /**
     * Null unless set, since no constructor creates this list.
     */
    public RealmList<StreamingLink> getStreamingServices() {
        return streamingServices;
    }

    public void setStreamingServices(RealmList<StreamingLink> streamingServices) {
        this.streamingServices = streamingServices;
    }

    /**
     * 0 until set; neither constructor touches the GuideBox fields.
     */
    public long getGuideBoxUpdatedLast() {
        return guideBoxUpdatedLast;
    }

    public void setGuideBoxUpdatedLast(long guideBoxUpdatedLast) {
        this.guideBoxUpdatedLast = guideBoxUpdatedLast;
    }

    /**
     * 0 until setGuideBoxId is called.
     */
    public int getGuideBoxId() {
        return guideBoxId;
    }

    public void setGuideBoxId(int guideBoxId) {
        this.guideBoxId = guideBoxId;
    }
}
