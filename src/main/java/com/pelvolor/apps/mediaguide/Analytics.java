package com.pelvolor.apps.mediaguide;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Abstraction of the google analytics api
 */
public class Analytics {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Analytics instance;

    private final String TAG = "analytics";

    private Analytics() {

    }

    /**
     * returns the analytics instance
     * @return instance
     */
    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * Returns the default tracker instance of the app (for analytics stat logging)
     * @return the tracker instance
     */
    private Tracker getTrackerInstance(Activity activity) {
        // Requires the app's Application class to be MyApplicationClass; anything else throws
        // ClassCastException.
        MyApplicationClass application = (MyApplicationClass) activity.getApplication();

        return application.getDefaultTracker();
    }

    /**
     * Sets the current viewed activity or fragment for analytics
     * @param activity Activity
     * @param name String
     */
    public void setScreenViewed(Activity activity, String name) {
        // A null activity, as from a detached fragment's getActivity, silently drops the hit.
        if (activity == null) {
            return;
        }
        Tracker tracker = getTrackerInstance(activity);
        Log.i(TAG, "Viewed screen: " + name);
        // The name stays set on the tracker, so later hits from it carry this screen too.
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sets analytics to dry run (hits are not sent)
     */
    public void setTrackingToDebug(Activity activity) {
        // Unlike the other methods, activity must not be null here.
        GoogleAnalytics.getInstance(activity).setDryRun(true);
    }

    /**
     * triggers an analytic event
     * @param activity Activity
     * @param category String
     * @param action String
     * @param label String
     */
    public void triggerEvent(Activity activity, String category, String action, String label) {
        if (activity == null) {
            return;
        }
        Tracker tracker = getTrackerInstance(activity);

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * sends an exception hit
     * @param activity Activity
     * @param exception String
     * @param fatal boolean
     */
    public void triggerException(Activity activity, String exception, boolean fatal) {
        if (activity == null) {
            return;
        }
        Tracker tracker = getTrackerInstance(activity);

        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(exception)
                .setFatal(fatal)
                .build());
    }
}
