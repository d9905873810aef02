/*
 * Stores one movie as a Realm object, identified by tmdbId. The second constructor converts a
 * MovieList.MovieResponse from the movies API into this shape. It copies the response fields one
 * by one through the setters and stamps lastUpdated with the moment of conversion. The remaining
 * members are plain getter and setter pairs, one per field, with no checks or derived values.
 */
package com.pelvolor.apps.mediaguide.model;

import com.pelvolor.apps.mediaguide.api.movies.MovieList;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Movie extends RealmObject {

    /**
     * Realm primary key: Realm keeps at most one stored Movie for each tmdbId value.
     */
    @PrimaryKey
    private int tmdbId;
    private boolean adult;
    private String backdropPath;
    private String originalLanguage;
    private String originalTitle;
    private String overview;
    private String releaseDate;
    private String posterPath;
    private double popularity;
    private String title;
    private boolean video;
    private float voteAverage;
    private int voteCount;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis in the response
     * constructor. It stays 0 when an object is built with the no-argument constructor and never
     * set.
     */
    private long lastUpdated;

    /**
     * Realm needs a public no-argument constructor so it can create instances itself; every field
     * keeps its Java default until a setter runs.
     */
    public Movie() {
    }

    /**
     * Copies each value of the API item through the matching setter, so the new object is
     * unmanaged until the caller stores it in Realm. The response must be non-null, since its
     * getters are called straight away.
     */
    public Movie(MovieList.MovieResponse response) {
        setTmdbId(response.getId());
        setAdult(response.isAdult());
        setBackdropPath(response.getBackdrop_path());
        setOriginalTitle(response.getOriginal_title());
        setOverview(response.getOverview());
        setReleaseDate(response.getRelease_date());
        setPosterPath(response.getPoster_path());
        setPopularity(response.getPopularity());
        setTitle(response.getTitle());
        setVideo(response.isVideo());
        setVoteAverage(response.getVote_average());
        setVoteCount(response.getVote_count());
        // The timestamp comes from the local clock at construction, not from the response, so two
        // conversions of the same item differ only in this field.
        setLastUpdated(System.currentTimeMillis());
    }



    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public String getBackdropPath() {
        return backdropPath;
    }

    public void setBackdropPath(String backdropPath) {
        this.backdropPath = backdropPath;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public void setOriginalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getPosterPath() {
        return posterPath;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public double getPopularity() {
        return popularity;
    }

    public void setPopularity(double popularity) {
        this.popularity = popularity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public float getVoteAverage() {
        return voteAverage;
    }

    public void setVoteAverage(float voteAverage) {
        this.voteAverage = voteAverage;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public String getOriginalLanguage() {
        return originalLanguage;
    }

    public void setOriginalLanguage(String originalLanguage) {
        this.originalLanguage = originalLanguage;
    }

    public int getTmdbId() {
        return tmdbId;
    }

    public void setTmdbId(int tmdbId) {
        this.tmdbId = tmdbId;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
