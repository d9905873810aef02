/*
 * Descriptive data for one movie, decoded from JSON: titles, text, rating, runtime, genres,
 * translations and external ids. Every field binds to the JSON key of the same name, and the
 * accessors only read or replace fields.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class MovieDetails {
    /**
     * Arrays are stored and returned as given, so a caller that changes an element changes this
     * object too. Both arrays are null when their keys are absent.
     */
    private String[] available_translations;
    private String certification;
    private String[] genres;
    private String homepage;
    /**
     * Nested ids object; null when the response has no ids key.
     */
    private Ids ids;
    private String language;
    private String overview;
    /**
     * A primitive double, so a missing rating reads as 0.0, which cannot be told apart from a real
     * zero. runtime behaves the same way with 0.
     */
    private double rating;
    /**
     * Dates and timestamps are kept as the strings from the response; parse them where a time
     * value is needed.
     */
    private String released;
    private int runtime;
    private String tagline;
    private String title;
    private String trailer;
    private String updated_at;
    /**
     * votes and year are Strings, so Gson accepts a JSON number or a string here and keeps its
     * text; a year of 2014 becomes "2014".
     */
    private String votes;
    private String year;

    public String[] getAvailable_translations() {
        return available_translations;
    }

    public String getCertification() {
        return certification;
    }

    public String[] getGenres() {
        return genres;
    }

    public String getHomepage() {
        return homepage;
    }

    public Ids getIds() {
        return ids;
    }

    public String getLanguage() {
        return language;
    }

    public String getOverview() {
        return overview;
    }

    public double getRating() {
        return rating;
    }

    public String getReleased() {
        return released;
    }

    public int getRuntime() {
        return runtime;
    }

    public String getTagline() {
        return tagline;
    }

    public String getTitle() {
        return title;
    }

    public String getTrailer() {
        return trailer;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getVotes() {
        return votes;
    }

    public String getYear() {
        return year;
    }

    public void setAvailable_translations(String[] available_translations) {
        this.available_translations = available_translations;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public void setGenres(String[] genres) {
        this.genres = genres;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public void setIds(Ids ids) {
        this.ids = ids;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setReleased(String released) {
        this.released = released;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setVotes(String votes) {
        this.votes = votes;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
