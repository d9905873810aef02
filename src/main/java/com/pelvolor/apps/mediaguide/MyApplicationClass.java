/*
 * Sets up the app-wide Realm database at process start and hands out one analytics tracker per
 * application. onCreate initializes Realm, then builds a configuration at schema version 12 with a
 * migration and makes it the default, so every Realm.getDefaultInstance() call uses it. getConfig
 * returns that same object, and it stays null until onCreate has run.
 */
package com.pelvolor.apps.mediaguide;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class MyApplicationClass extends Application {

    private static RealmConfiguration config;
    private Tracker tracker;

    public static RealmConfiguration getConfig() {
        return config;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Realm.init must run before the configuration builder below is used.
        Realm.init(this);
        config = new RealmConfiguration.Builder()
                .schemaVersion(12)
                .migration(new MediaGuideRealmMigration())
                .build();
        Realm.setDefaultConfiguration(config);
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Because the method is synchronized, concurrent first callers still create only one
        // tracker.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker("YOUR_GA_TRACKING_ID");
        }
        return tracker;
    }
}
