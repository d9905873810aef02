/*
 * Realm record pairing a Trakt id with a notification time kept as a string; with no primary key,
 * several records may share one id.
 */
package com.pelvolor.apps.mediaguide.model;

import io.realm.RealmObject;

public class ScheduledNotification extends RealmObject {

    private int traktId;
    private String notificationTime;

    /**
     * Parameters come time first, id second, the reverse of the field order.
     */
    public ScheduledNotification(String notificationTime, int traktId) {
        this.traktId = traktId;
        this.notificationTime = notificationTime;
    }

    public ScheduledNotification() {

    }

    public String getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }

    public int getTraktId() {
        return traktId;
    }

    public void setTraktId(int traktId) {
        this.traktId = traktId;
    }


}
