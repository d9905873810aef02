/*
 * Groups one title's identifiers from several catalogues into a single object, which Show,
 * CustomList and RatingItem each hold. It stores and returns values with no checks.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class Ids {
    private String slug;
    /**
     * The numeric ids are primitive ints, so an id that was never set reads as 0 rather than null,
     * while slug and imdb read as null.
     */
    private int trakt;
    private String imdb;
    private int tvdb;
    private int tmdb;
    private int tvrage;

    public String getImdb() {
        return imdb;
    }

    public String getSlug() {
        return slug;
    }

    public int getTmdb() {
        return tmdb;
    }

    public int getTrakt() {
        return trakt;
    }

    public int getTvdb() {
        return tvdb;
    }
    public int getTvrage() {
        return tvrage;
    }

    public void setImdb(String imdb) {
        this.imdb = imdb;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setTmdb(int tmdb) {
        this.tmdb = tmdb;
    }

    public void setTrakt(int trakt) {
        this.trakt = trakt;
    }

    public void setTvdb(int tvdb) {
        this.tvdb = tvdb;
    }

    public void setTvrage(int  tvrage) {
        this.tvrage = tvrage;
    }

}
