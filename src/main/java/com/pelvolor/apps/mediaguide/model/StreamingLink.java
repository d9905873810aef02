/*
 * Realm row for one place to watch a title, keyed by id. link opens the title, appDownloadLink
 * points to the app, and serviceFormatsRealmList holds its price options as
 * StreamingServiceFormats rows.
 */
package com.pelvolor.apps.mediaguide.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored streaming source of an episode or a movie, with its price formats.
 */
public class StreamingLink extends RealmObject {
    @PrimaryKey
    private String id;
    private String platform;
    private String link;
    private String appDownloadLink;
    /**
     * On a managed object this list is live: it reflects later writes and can only be used on its
     * Realm's thread.
     */
    private RealmList<StreamingServiceFormats> serviceFormatsRealmList;
    private String displayName;
    private String source;

    public StreamingLink() {
    }

    public String getLink() {
        return link;
    }

    public String getAppDownloadLink() {
        return appDownloadLink;
    }

    public RealmList<StreamingServiceFormats> getServiceFormatsRealmList() {
        return serviceFormatsRealmList;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSource() {
        return source;
    }
}
