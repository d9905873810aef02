/*
 * Drives a home-screen list widget whose rows come from ShowsWidgetService and whose row taps come
 * back here as VIEW_SHOW_ACTION broadcasts. A static flag chooses between a spinner layout and the
 * list layout. Marking an episode watched sets the flag and redraws the spinner. A later update or
 * DONE_SETTING_WATCHED broadcast clears it, rebuilds the list and tells the collection to reload.
 * onUpdate also starts WidgetWatchedService's interval updates and marks "widgetUpdateStarted" in
 * the "blahFile" preferences, which onDeleted clears.
 */
package com.pelvolor.apps.mediaguide.WatchedShowWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;

/**
 * Implementation of App Widget functionality.
 */
public class ShowListWidgetProvider extends AppWidgetProvider {

    public static final String VIEW_SHOW_ACTION = "viewShowAction";

    /**
     * Keys for the extras read from VIEW_SHOW_ACTION broadcasts; each is read with -1 as the
     * absent value.
     */
    public static final String TRAKT_ID = "traktId";
    public static final String SEASON_NUM = "episodeNum";
    public static final String EPISODE_NUM = "seasonNum";

    public static final String UPGRADE_TEXT = "upgradeText";

    public static final String DONE_SETTING_WATCHED = "doneWatched";

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean showSpinner) {

        RemoteViews views;
        // While the flag is set, only the bare spinner layout is pushed, with no adapter or click
        // template, and showSpinner is ignored.
        if (ShowListWidgetProvider.showWidgetSpinner) {
            // Construct the RemoteViews object
            views = new RemoteViews(context.getPackageName(), R.layout.widget_spinner);
        } else {
            // Construct the RemoteViews object
            Intent intent_collection = new Intent(context, ShowsWidgetService.class);
            intent_collection.putExtra("appWidgetId", appWidgetId);
            // Intent.filterEquals ignores extras, so the intent is written into its own data URI.
            // That makes the service intent for each widget id distinct and keeps one widget from
            // reusing another's adapter.
            intent_collection.setData(Uri.parse(intent_collection.toUri(Intent.URI_INTENT_SCHEME)));

            // Only reached with the flag clear; showSpinner true, as the configure activity
            // passes, sets the flag, so later updates keep the spinner until a
            // DONE_SETTING_WATCHED or update broadcast clears it.
            if (showSpinner) {
                ShowListWidgetProvider.showWidgetSpinner = true;
                views = new RemoteViews(context.getPackageName(), R.layout.widget_spinner);
            } else {
                ShowListWidgetProvider.showWidgetSpinner = false;
                views = new RemoteViews(context.getPackageName(), R.layout.show_list_widget);
            }

            views.setRemoteAdapter(R.id.widget_item_list, intent_collection);

            views.setEmptyView(R.id.widget_item_list, R.id.widget_empty_view);

            // Intent template to be used to launch an activity on a per-item
            // basis.
            Intent viewShowIntent = new Intent(context, ShowListWidgetProvider.class);
            viewShowIntent.setAction(VIEW_SHOW_ACTION);
            viewShowIntent.putExtra("appWidgetId", appWidgetId);
            // The data URI reuses the collection intent's, so each widget gets its own
            // PendingIntent despite the shared request code 0. With FLAG_UPDATE_CURRENT, a rebuild
            // of the same widget refreshes that intent's extras instead of creating a new one.
            viewShowIntent.setData(Uri.parse(intent_collection.toUri(Intent.URI_INTENT_SCHEME)));
            viewShowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent viewShowPendingIntent = PendingIntent.getBroadcast(context, 0, viewShowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Clicked rows' fill-in intents are merged into this template, which is how the show
            // and episode extras reach onReceive.
            views.setPendingIntentTemplate(R.id.widget_item_list, viewShowPendingIntent);
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    /**
     * Static, so it is shared by every widget and by each provider object the system creates per
     * broadcast. It lasts only as long as the process.
     */
    private static boolean showWidgetSpinner = false;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // These steps run once per id, so with several widgets the service start and
            // preference write repeat.
            WidgetWatchedService.startIntervalUpdateAction(context);
            SharedPreferences prefs = context.getSharedPreferences("blahFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean("widgetUpdateStarted", true);
            e.apply();
            updateAppWidget(context, appWidgetManager, appWidgetId, false);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (intent.getAction().equals(VIEW_SHOW_ACTION)) {
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            int traktId = intent.getIntExtra(TRAKT_ID, -1);
            // EPISODE_NUM holds the "seasonNum" key and SEASON_NUM the "episodeNum" key
            int seasonNum = intent.getIntExtra(EPISODE_NUM, -1);
            int episodeNum = intent.getIntExtra(SEASON_NUM, -1);
            // A tap carrying none of the three values opens MainActivity with the UPGRADE_TEXT
            // extra.
            if (traktId == -1 && seasonNum == -1 && episodeNum == -1) {
                // launch app
                Intent mainActivityLaunchIntent = new Intent(context, MainActivity.class);
                mainActivityLaunchIntent.putExtra(UPGRADE_TEXT, "upgrade");
                mainActivityLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainActivityLaunchIntent);
            } else {
                // A season number means the row asked to mark an episode watched. The service is
                // started, the flag is set, and onUpdate then pushes the spinner for just this
                // widget.
                if (seasonNum != -1) {
                    WidgetWatchedService.startActionWatchedEpisode(context, traktId, seasonNum, episodeNum);
                    ShowListWidgetProvider.showWidgetSpinner = true;
                    onUpdate(context, appWidgetManager, new int[]{appWidgetId});
                } else {
                    // launch app
                    Intent mainActivityLaunchIntent = new Intent(context, MainActivity.class);
                    // Only a show id arrived, so MainActivity is opened with it and the widget
                    // keeps its list.
                    mainActivityLaunchIntent.putExtra(TRAKT_ID, traktId);
                    mainActivityLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainActivityLaunchIntent);

                }
            }
        } else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

            final int[] widgetId = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_ID);
            // Both refresh branches require a non-null, non-empty id array whose first entry is
            // not -1.
            if (widgetId != null && widgetId.length > 0 && widgetId[0] != -1) {
                // Clearing the flag before onUpdate makes updateAppWidget build the list layout
                // again.
                if (ShowListWidgetProvider.showWidgetSpinner) {
                    ShowListWidgetProvider.showWidgetSpinner = false;
                    onUpdate(context, appWidgetManager, widgetId);
                }
                // Runs whether or not the spinner was cleared, so the list reloads its rows on
                // every accepted broadcast.
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_item_list);
            }
        } else if (intent.getAction().equals(DONE_SETTING_WATCHED)) {

            final int[] widgetId = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_ID);
            if (widgetId != null && widgetId.length > 0 && widgetId[0] != -1) {
                if (ShowListWidgetProvider.showWidgetSpinner) {
                    ShowListWidgetProvider.showWidgetSpinner = false;
                    onUpdate(context, appWidgetManager, widgetId);
                }
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_item_list);
            }
        }
        // Passed on for every action, so AppWidgetProvider still dispatches the standard widget
        // broadcasts to onUpdate, onDeleted and the rest.
        super.onReceive(context, intent);

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // test widgets get their added time reset
        SharedPreferences prefs = context.getSharedPreferences("blahFile", Context.MODE_PRIVATE);
        boolean testWidget = prefs.getBoolean("blah", false);
        // Resetting the added time to -1 lets saveWidgetAddedTime record a fresh time the next
        // time a widget is added.
        if (testWidget) {
            SharedPreferences.Editor e = prefs.edit();
            e = prefs.edit();
            e.putLong(ShowListWidgetConfigureActivity.APP_WIDGET_ADDED, -1);
            e.apply();
        }
        SharedPreferences.Editor e = prefs.edit();
        e = prefs.edit();
        // Cleared on any deletion, even when other widgets remain and their updates go on.
        e.putBoolean("widgetUpdateStarted", false);
        e.apply();
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
