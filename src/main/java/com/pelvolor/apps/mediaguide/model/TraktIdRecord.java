package com.pelvolor.apps.mediaguide.model;

import io.realm.RealmObject;

/**
 * Trakt id of one related show or movie, kept in the relatedItems lists.
 */
public class TraktIdRecord extends RealmObject {
    private int traktId;

    public TraktIdRecord() {
    }

    public TraktIdRecord(int traktId) {
        this.traktId = traktId;
    }

    public int getTraktId() {
        return traktId;
    }
}
