/*
 * Realm row for one cast member. The constructor fills every field the person reply provides and
 * leaves imageUrl null until it is set later.
 */
package com.pelvolor.apps.mediaguide.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored cast member, linked from CharacterPerson. imageUrl is filled in later by TmdbImageLoader.
 */
public class Person extends RealmObject {
    /**
     * The primary key: storing a known traktId with copyToRealmOrUpdate replaces that row, while a
     * plain copyToRealm would fail.
     */
    @PrimaryKey
    private int traktId;
    private String name;
    private String imdbId;
    private String biography;
    private String birthday;
    private String birthplace;
    private String homePage;
    private String imageUrl;
    private int tmdbId;

    public Person() {
    }

    /**
     * The argument order differs from the field order, with name first and then traktId, so check
     * each position when calling.
     */
    public Person(String name, int traktId, String imdbId, int tmdbId, String biography, String birthday, String birthplace, String homePage) {
        this.name = name;
        this.traktId = traktId;
        this.imdbId = imdbId;
        this.tmdbId = tmdbId;
        this.biography = biography;
        this.birthday = birthday;
        this.birthplace = birthplace;
        this.homePage = homePage;
    }

    public int getTraktId() {
        return traktId;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBirthplace() {
        return birthplace;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * On a managed object this must run inside a Realm write transaction.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getTmdbId() {
        return tmdbId;
    }
}
