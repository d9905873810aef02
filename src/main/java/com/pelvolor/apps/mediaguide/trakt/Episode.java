/*
 * Carries one episode of a show: its season and episode numbers, title, overview, air and update
 * times as raw strings, rating, vote count and ids, all read and written through plain getters and
 * setters.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class Episode {
    private String first_aired;
    /**
     * The ids use the id class nested in SyncPayload rather than one of their own.
     */
    private SyncPayload.SyncIds ids;
    /**
     * The primitive fields number, rating, season and votes start at zero, so an unset value reads
     * the same as a real zero.
     */
    private int number;
    private String overview;
    private float rating;
    private int season;
    private String title;
    private String updated_at;
    private int votes;

    public String getFirst_aired() {
        return first_aired;
    }

    public SyncPayload.SyncIds getIds() {
        return ids;
    }

    public int getNumber() {
        return number;
    }

    public String getOverview() {
        return overview;
    }

    public float getRating() {
        return rating;
    }

    public int getSeason() {
        return season;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getVotes() {
        return votes;
    }

    public void setFirst_aired(String first_aired) {
        this.first_aired = first_aired;
    }

    public void setIds(SyncPayload.SyncIds ids) {
        this.ids = ids;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }
}
