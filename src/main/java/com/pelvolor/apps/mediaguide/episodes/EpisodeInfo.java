/*
 * Mutable value holder for one episode: its show and episode names, certification, Trakt and TMDB
 * ids, season and episode numbers, network, air time, fan art URL and the time zone it airs in.
 * The constructor fills every field at once. Each field then has a plain getter and setter, with
 * no checks, conversions or derived values between them.
 */
package com.pelvolor.apps.mediaguide.episodes;

public class EpisodeInfo {

    private String showName;

    private String episodeName;

    private String showCertification;

    private int traktId;

    private int tmdbId;

    private int episodeNumber;

    private int seasonNumber;

    private String network;

    /**
     * Air time is kept as the raw string it was given; nothing here parses it or relates it to
     * timeZoneAirs.
     */
    private String airTime;

    private String fanArtUrl;

    private String timeZoneAirs;

    /**
     * Argument order matters because traktId, tmdbId, episodeNumber and seasonNumber are all ints.
     * Passing episode 3 of season 2 as (..., 2, 3, ...) compiles but stores episode 2 of season 3.
     * Several adjacent String parameters can likewise be swapped without any error.
     */
    public EpisodeInfo(String showName, String episodeName, String showCertification, int traktId, int tmdbId,
                       int episodeNumber, int seasonNumber, String network,
                       String airTime, String fanArtUrl, String timeZoneAirs) {
        this.showName = showName;
        this.episodeName = episodeName;
        this.showCertification = showCertification;
        this.traktId = traktId;
        this.tmdbId = tmdbId;
        this.episodeNumber = episodeNumber;
        this.seasonNumber = seasonNumber;
        this.network = network;
        this.airTime = airTime;
        this.fanArtUrl = fanArtUrl;
        this.timeZoneAirs = timeZoneAirs;
    }

    public String getAirTime() {
        return airTime;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public String getFanArtUrl() {
        return fanArtUrl;
    }

    public String getNetwork() {
        return network;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public String getShowCertification() {
        return showCertification;
    }

    public String getShowName() {
        return showName;
    }

    public String getTimeZoneAirs() {
        return timeZoneAirs;
    }

    public int getTmdbId() {
        return tmdbId;
    }

    public int getTraktId() {
        return traktId;
    }

    public void setAirTime(String airTime) {
        this.airTime = airTime;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public void setFanArtUrl(String fanArtUrl) {
        this.fanArtUrl = fanArtUrl;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public void setShowCertification(String showCertification) {
        this.showCertification = showCertification;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setTimeZoneAirs(String timeZoneAirs) {
        this.timeZoneAirs = timeZoneAirs;
    }

    public void setTmdbId(int tmdbId) {
        this.tmdbId = tmdbId;
    }

    public void setTraktId(int traktId) {
        this.traktId = traktId;
    }
}
