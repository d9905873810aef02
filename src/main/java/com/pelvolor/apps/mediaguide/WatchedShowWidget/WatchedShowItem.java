/*
 * Holds the data for one row of the watched-show widget list.
 * WatchedShowRemoteViewsFactory.onDataSetChanged fills it from a stored TvShow,
 * getNextEpisodeStuff may overwrite its episode title, season and episode number, and getViewAt
 * reads every field to build the row. Because the values are copied here, the factory can close
 * its Realm right after loading and the rows stay usable.
 */
package com.pelvolor.apps.mediaguide.WatchedShowWidget;

public class WatchedShowItem {

    /**
     * ISO-8601 air date of the next episode for the user. getViewAt formats it as "MMM d" and
     * compares it with now to choose between the watched button and the days-to-air count. When it
     * is null or empty, the date is left out of the info line.
     */
    private String dateNextForMeAired;
    private String dayAirs;
    /**
     * Season and episode numbers are kept as text because the factory joins them as season "x"
     * episode, for example "2x5". getViewAt parses them back to int for the watched click.
     */
    private String episodeNum;
    private String episodeTitle;
    /**
     * Compared with episodesWatched: when the two are equal and the status is not "running now",
     * the row shows the status instead of an episode.
     */
    private int episodesAired;
    /**
     * Set to -1 by the factory when the show has no completed count, and getViewAt then shows the
     * status text instead of an episode.
     */
    private int episodesWatched;
    private String network;
    private String seasonNum;
    private String shortTimezone;
    private String showImgUrl;
    private String showStatus;
    private String showTitle;
    private String timeAirs;
    private int tmdbId;
    private int traktId;
    private String dateNexEpisodeAirs;

    /**
     * Parameter names differ from the fields: airDay is stored as dayAirs and dayAired as
     * dateNextForMeAired, so callers must follow the positional order.
     */
    public WatchedShowItem(int traktId, int tmdbId, String showTitle, String episodeTitle, String network, String timeAirs,
                           String shortTimezone, String airDay, String showImgUrl, String seasonNum, String episodeNum,
                           String dayAired, String dateNexEpisodeAirs, String showStatus, int episodesAired, int episodesWatched) {
        this.traktId = traktId;
        this.tmdbId = tmdbId;
        this.showTitle = showTitle;
        this.episodeTitle = episodeTitle;
        this.network = network;
        this.timeAirs = timeAirs;
        this.shortTimezone = shortTimezone;
        this.dayAirs = airDay;
        this.showImgUrl = showImgUrl;
        this.seasonNum = seasonNum;
        this.episodeNum = episodeNum;
        this.dateNextForMeAired = dayAired;
        this.dateNexEpisodeAirs = dateNexEpisodeAirs;
        this.showStatus = showStatus;
        this.episodesAired = episodesAired;
        this.episodesWatched = episodesWatched;

    }

    public String getDateNexEpisodeAirs() {
        return dateNexEpisodeAirs;
    }

    public String getDateNextForMeAired() {
        return dateNextForMeAired;
    }

    public String getDayAirs() {
        return dayAirs;
    }

    public String getEpisodeNum() {
        return episodeNum;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public int getEpisodesAired() {
        return episodesAired;
    }

    public int getEpisodesWatched() {
        return episodesWatched;
    }

    public String getNetwork() {
        return network;
    }


    public String getSeasonNum() {
        return seasonNum;
    }

    public String getShortTimezone() {
        return shortTimezone;
    }

    public String getShowImgUrl() {
        return showImgUrl;
    }

    public String getShowStatus() {
        return showStatus;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public String getTimeAirs() {
        return timeAirs;
    }

    public int getTmdbId() {
        return tmdbId;
    }

    public int getTraktId() {
        return traktId;
    }

    public void setDateNexEpisodeAirs(String dateNexEpisodeAirs) {
        this.dateNexEpisodeAirs = dateNexEpisodeAirs;
    }

    public void setDateNextForMeAired(String dateNextForMeAired) {
        this.dateNextForMeAired = dateNextForMeAired;
    }

    public void setDayAirs(String dayAirs) {
        this.dayAirs = dayAirs;
    }

    public void setEpisodeNum(String episodeNum) {
        this.episodeNum = episodeNum;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public void setEpisodesAired(int episodesAired) {
        this.episodesAired = episodesAired;
    }

    public void setEpisodesWatched(int episodesWatched) {
        this.episodesWatched = episodesWatched;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setSeasonNum(String seasonNum) {
        this.seasonNum = seasonNum;
    }

    public void setShortTimezone(String shortTimezone) {
        this.shortTimezone = shortTimezone;
    }

    public void setShowImgUrl(String showImgUrl) {
        this.showImgUrl = showImgUrl;
    }

    public void setShowStatus(String showStatus) {
        this.showStatus = showStatus;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public void setTimeAirs(String timeAirs) {
        this.timeAirs = timeAirs;
    }

    public void setTmdbId(int tmdbId) {
        this.tmdbId = tmdbId;
    }

    public void setTraktId(int traktId) {
        this.traktId = traktId;
    }
}
