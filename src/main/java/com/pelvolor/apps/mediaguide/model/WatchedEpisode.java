/*
 * Stores one episode identifier as a Realm object; the identifier is the primary key, so Realm
 * keeps at most one row per episode id.
 */
package com.pelvolor.apps.mediaguide.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class WatchedEpisode extends RealmObject {

    @PrimaryKey
    private String watchedEpisode;

    public WatchedEpisode() {
    }

    public WatchedEpisode(String episodeId) {
        setWatchedEpisode(episodeId);
    }

    public String getWatchedEpisode() {
        return watchedEpisode;
    }

    public void setWatchedEpisode(String episodeId) {
        watchedEpisode = episodeId;
    }
}
