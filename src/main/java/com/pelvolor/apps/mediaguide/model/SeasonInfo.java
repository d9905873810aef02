/*
 * Realm row for one season. It is filled through setters whose names mirror SeasonDto's number,
 * rating, votes, episode_count, aired_episodes and overview, plus a local watched flag. As with
 * any managed Realm object, the setters must run inside a write transaction.
 */
package com.pelvolor.apps.mediaguide.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored season of a show, kept in TvShow's seasons list. showTraktId holds the show's trakt id as
 * a String.
 */
public class SeasonInfo extends RealmObject {
    /**
     * The primary key is the season's own Trakt id, unique across all shows, so a season can be
     * looked up without its show.
     */
    @PrimaryKey
    private int traktId;
    /**
     * Because this is a String, queries must compare it with String.valueOf(id): "1390", not 1390.
     */
    private String showTraktId;
    private int seasonNum;
    private double rating;
    private int votes;
    private int episodeCount;
    /**
     * Can be lower than episodeCount while a season is still airing, for example 4 of 10.
     */
    private int airedEpisodes;
    private String overview;
    /**
     * Not part of SeasonDto, so it is set only by the app.
     */
    private boolean watched;

    public SeasonInfo() {
    }

    public int getTraktId() {
        return traktId;
    }

    public void setTraktId(int traktId) {
        this.traktId = traktId;
    }

    public String getShowTraktId() {
        return showTraktId;
    }

    public void setShowTraktId(String showTraktId) {
        this.showTraktId = showTraktId;
    }

    public int getSeasonNum() {
        return seasonNum;
    }

    public void setSeasonNum(int seasonNum) {
        this.seasonNum = seasonNum;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    public int getAiredEpisodes() {
        return airedEpisodes;
    }

    public void setAiredEpisodes(int airedEpisodes) {
        this.airedEpisodes = airedEpisodes;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }
}
