package com.pelvolor.apps.mediaguide.WatchedShowWidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.pelvolor.apps.mediaguide.R;

/**
 * The configuration screen for the {@link ShowListWidgetProvider ShowListWidgetProvider} AppWidget.
 */
public class ShowListWidgetConfigureActivity extends Activity {
    public static final String APP_WIDGET_ADDED = "widgetAdded";

    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * On the add button, record the added time, draw the widget in its spinner state, and return
     * the widget id with RESULT_OK so the host keeps the widget.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // sets widget as now added and stores the time a widget was added
            ShowListWidgetConfigureActivity.saveWidgetAddedTime(ShowListWidgetConfigureActivity.this);

            Context context = ShowListWidgetConfigureActivity.this;

            // It is the responsibility of the configuration activity to update the app widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ShowListWidgetProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId, true);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

    /**
     * A new time is stored only for a test widget, when no time was stored yet (-1), or within
     * three days of the stored time. Example: stored on day 0, adding on day 2 moves it to day 2;
     * adding on day 4 leaves the day-0 value.
     */
    static void saveWidgetAddedTime(Context context) {
        // The "blahFile" and "blah" names must match the ones ShowListWidgetProvider reads and
        // writes.
        SharedPreferences prefs = context.getSharedPreferences("blahFile", Context.MODE_PRIVATE);
        long time = prefs.getLong(ShowListWidgetConfigureActivity.APP_WIDGET_ADDED, -1);
        boolean testWidget = prefs.getBoolean("blah", false);

        // 259200000 ms = 3 days
        if (testWidget || time == -1 || time + 259200000L >= System.currentTimeMillis()) {
            prefs = context.getSharedPreferences("blahFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = prefs.edit();
            e.putLong(ShowListWidgetConfigureActivity.APP_WIDGET_ADDED, System.currentTimeMillis());
            // commit writes synchronously, so the value is stored before the widget is drawn and
            // the result returned.
            e.commit();
        }
    }

    public ShowListWidgetConfigureActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.show_list_widget_configure);
        findViewById(R.id.add_button).setOnClickListener(mOnClickListener);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() does not end onCreate early; the activity simply closes with the
            // RESULT_CANCELED set above.
            finish();
        }
    }
}
