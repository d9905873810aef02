/*
 * Plays the launcher, the widget host and the system around the watched-shows widget, against the
 * stub Trakt server. addWidget binds a new id and drives the configure activity. systemUpdate
 * sends the update broadcast to a fresh provider, and settle then runs each WidgetWatchedService
 * start and redelivers each broadcast until both queues are empty. factory and rows build the list
 * rows the way the host does, through ShowsWidgetService, and put them into the first widget's
 * ListView. State shared across the helpers includes the AppWidgetManager (whose service is
 * swapped for a recording proxy), the notified list, the demo user's episodePlays and the
 * "blahFile" preferences. A widget must be added before it is updated, and rows needs a widget
 * view to exist.
 */
package com.pelvolor.apps.mediaguide.WatchedShowWidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;
import com.pelvolor.apps.mediaguide.FillerFragment;
import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.ShowDetailFragment;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.TraktSyncTask;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.model.WatchedEpisode;
import com.pelvolor.apps.mediaguide.stubserver.TraktUser;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;

/** The launcher's and the system's parts are played here: the widget host, broadcasts and service starts. */
@RunWith(RobolectricTestRunner.class)
public class ShowListWidgetProviderTest {
    /**
     * Trakt ids of shows the stub server knows; watch builds episode keys from them.
     */
    private static final int QUIET_ORBIT = 1002, CIRCUIT_BREAKERS = 1007, PAPER_DETECTIVES = 1005, IRON_VALLEY = 1011;

    private TestEnv env;
    private Application app;
    private AppWidgetManager manager;
    /**
     * Widget ids passed to notifyAppWidgetViewDataChanged, filled by the proxy in setUp. Tests
     * clear it just before the step whose refresh they check.
     */
    private final List<Integer> notified = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // a new process: the provider's and the service's static flags start cleared
        ReflectionHelpers.setStaticField(ShowListWidgetProvider.class, "showWidgetSpinner", false);
        ReflectionHelpers.setStaticField(WidgetWatchedService.class, "serviceRunning", false);
        env = TestEnv.start();
        env.signIn("demo");
        TraktUser user = env.server.user("demo");
        watch(user, QUIET_ORBIT, 1, 1);
        watch(user, CIRCUIT_BREAKERS, 1, 1);
        // Season 1, episodes 1 to 10 of Paper Detectives are watched. In the update test this is
        // the show that ends up with no row.
        for (int e = 1; e <= 10; e++) watch(user, PAPER_DETECTIVES, 1, e);
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        // the system side of notifyAppWidgetViewDataChanged, which the shadow does not record
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(IAppWidgetService.class.getClassLoader(),
                new Class<?>[]{IAppWidgetService.class}, (p, m, a) -> {
                    // a[1] is the int[] of widget ids in that call. Every other call on the proxy
                    // does nothing and returns null.
                    if (m.getName().equals("notifyAppWidgetViewDataChanged")) for (int id : (int[]) a[1]) notified.add(id);
                    return null;
                }));
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void configureActivityAddsTheWidget() {
        long before = System.currentTimeMillis();
        int id = addWidget();
        // The configure activity writes the add time under APP_WIDGET_ADDED. A value not below
        // before shows it was written by this add and not left over.
        assertTrue(app.getSharedPreferences("blahFile", 0).getLong(ShowListWidgetConfigureActivity.APP_WIDGET_ADDED, -1) >= before);
        ListView list = shadowOf(manager).getViewFor(id).findViewById(R.id.widget_item_list);
        assertNotNull("the rows' click template is set", list.getTag());
    }

    @Test
    public void updateFillsTheListOrderedByNextEpisode() {
        // every aired episode of Circuit Breakers watched: its next one airs in four days
        for (int e = 2; e <= 12; e++) watch(env.server.user("demo"), CIRCUIT_BREAKERS, 1, e);
        watch(env.server.user("demo"), CIRCUIT_BREAKERS, 2, 1);
        // the app has synced once: a show with a coming episode in its calendar is running now
        Bundle sync = new Bundle();
        sync.putInt("runWhat", 0);
        MediaGuideUtils.startApiTask(new TraktSyncTask(app), sync);
        Realm realm = Realm.getDefaultInstance();
        // Polls until the synced show is stored as running and background work has stopped, so the
        // widget update below does not race the sync.
        TestEnv.idleUntil(() -> {
            TvShow show = realm.where(TvShow.class).equalTo("traktId", CIRCUIT_BREAKERS).findFirst();
            return show != null && show.getShowStatus().equals("running now") && !TestEnv.backgroundBusy();
        });
        realm.close();
        int id = addWidget();
        systemUpdate(id);
        RemoteViewsService.RemoteViewsFactory factory = factory(id);
        // The rows built here are thrown away; the call only makes the factory fetch each show's
        // progress.
        rows(factory);
        // the rows' own progress fetches are stored; the next update sorts by them
        systemUpdate(id);
        List<View> rows = rows(factory);
        assertEquals("the finished show gets no row", 2, rows.size());
        assertEquals("The Quiet Orbit", text(rows.get(0), R.id.widgetShowTitle));
        assertEquals("1x2  The Winter Season", text(rows.get(0), R.id.widgetEpisodeTitle));
        assertTrue(text(rows.get(0), R.id.widgetEpisodeInfo).startsWith("Meridian"));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.widgetWatchedBtn).getVisibility());
        assertNotNull(((ImageView) rows.get(0).findViewById(R.id.widgetFanArtImage)).getDrawable());
        assertTrue("the TMDB poster is cached", new File(app.getFilesDir(), "The Quiet Orbit").exists());

        // a next episode that has not aired yet counts down instead of offering "watched"
        assertEquals("Circuit Breakers", text(rows.get(1), R.id.widgetShowTitle));
        assertEquals("2x2  The Iron Choir", text(rows.get(1), R.id.widgetEpisodeTitle));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.widgetWatchedBtn).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.days_to_air_wrapper).getVisibility());
        // Worked example: with the system zone at UTC, 21:00 in New York on day D+4 is 01:00 or
        // 02:00 UTC on D+5, so the expected count is "5". The test computes it the same way so it
        // holds in any zone.
        LocalDate airs = LocalDate.now(ZoneOffset.UTC).plusDays(4).atTime(21, 0).atZone(ZoneId.of("America/New_York"))
                .withZoneSameInstant(ZoneId.systemDefault()).toLocalDate();
        assertEquals(String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), airs)), text(rows.get(1), R.id.days_to_air_number));
    }

    @Test
    public void watchedButtonMarksTheEpisodeWatched() {
        int id = addWidget();
        // Update, fetch progress through the rows, then update again, so the order is settled and
        // row 0 of the fresh factory is The Quiet Orbit.
        systemUpdate(id);
        rows(factory(id));
        systemUpdate(id);
        RemoteViewsService.RemoteViewsFactory factory = factory(id);
        View quietOrbit = rows(factory).get(0);
        // Cleared so that only the refresh caused by the click can satisfy the check below.
        notified.clear();
        quietOrbit.findViewById(R.id.widgetWatchedBtn).performClick();
        settle();
        // Key 1002 * 1000 + 1 * 100 + 2 = 1002102: season 1, episode 2 of The Quiet Orbit, the
        // row's next episode.
        assertNotNull("season 1 episode 2 is watched on Trakt", env.server.user("demo").episodePlays.get(QUIET_ORBIT * 1000L + 102));
        Realm realm = Realm.getDefaultInstance();
        TvShow show = realm.where(TvShow.class).equalTo("traktId", QUIET_ORBIT).findFirst();
        assertEquals(3, show.getNextEpisodeForMe());
        assertNotNull(realm.where(WatchedEpisode.class).equalTo("watchedEpisode", "100212").findFirst());
        realm.close();
        assertTrue("the list is refreshed", notified.contains(id));
        // Reloading the same factory shows the row moved on to episode 3.
        assertEquals("1x3  Velvet Map", text(rows(factory).get(0), R.id.widgetEpisodeTitle));
    }

    @Test
    public void timedRefreshUpdatesEveryWidget() {
        // The ids come out as 10 and 11, since addWidget counts the ids already bound.
        int first = addWidget(), second = addWidget();
        systemUpdate(first, second);
        // Iron Valley is watched on the server only after the first update, so the second update
        // has to fetch it and refresh both lists.
        watch(env.server.user("demo"), IRON_VALLEY, 1, 1);
        notified.clear();
        systemUpdate(first, second);
        Realm realm = Realm.getDefaultInstance();
        assertTrue(realm.where(TvShow.class).equalTo("traktId", IRON_VALLEY).findFirst().isWatching());
        realm.close();
        assertTrue(notified.contains(first));
        assertTrue("not only the first widget's list is refreshed", notified.contains(second));
        View widget = shadowOf(manager).getViewFor(second);
        ListView list = widget.findViewById(R.id.widget_item_list);
        // With the update done, the list's empty view is the widget's own empty view rather than
        // the spinner.
        assertSame("the spinner is gone; the list has its empty view", widget.findViewById(R.id.widget_empty_view), list.getEmptyView());
    }

    @Test
    public void afterTheTrialEveryRowOpensTheUpgradeOffer() {
        int id = addWidget();
        systemUpdate(id);
        RemoteViewsService.RemoteViewsFactory factory = factory(id);
        // 71 and 73 hours before now bracket the trial's end: at 71 hours the normal rows are
        // built, at 73 hours every row is the upgrade row.
        setWidgetAdded(System.currentTimeMillis() - 71 * 3600000L);
        assertNotNull("still in the trial", rows(factory).get(0).findViewById(R.id.widgetShowTitle));
        setWidgetAdded(System.currentTimeMillis() - 73 * 3600000L);
        List<View> rows = rows(factory);
        for (View row : rows) assertNotNull(row.findViewById(R.id.upgradeClick));
        // Row 1 is clicked to show that rows other than the first also lead to the offer.
        rows.get(1).findViewById(R.id.upgradeClick).performClick();
        assertTrue(opened() instanceof FillerFragment);
    }

    @Test
    public void rowTapOpensTheShow() {
        int id = addWidget();
        systemUpdate(id);
        View row = rows(factory(id)).get(0);
        row.findViewById(R.id.widgetClickableView).performClick();
        Fragment shown = opened();
        assertTrue(shown instanceof ShowDetailFragment);
        // Only one update ran and no progress was fetched, so either show may be row 0; the
        // expected id is picked from the row's title.
        assertEquals(text(row, R.id.widgetShowTitle).equals("The Quiet Orbit") ? QUIET_ORBIT : CIRCUIT_BREAKERS,
                shown.getArguments().getInt("traktId"));
    }

    private static void watch(TraktUser user, int show, int season, int episode) {
        // Episode key is show * 1000 + season * 100 + episode, so Quiet Orbit 1x1 is 1002101. The
        // play list is a mutable ArrayList holding one play at the current time.
        user.episodePlays.put(show * 1000L + season * 100 + episode, new ArrayList<>(Collections.singletonList(Instant.now())));
    }

    private void setWidgetAdded(long time) {
        app.getSharedPreferences("blahFile", 0).edit().putLong(ShowListWidgetConfigureActivity.APP_WIDGET_ADDED, time).commit();
    }

    /** The launcher binds a new widget id and runs the configure activity, which must return it with RESULT_OK. */
    private int addWidget() {
        // The first widget gets id 10 and each later one the next number, since widgets are never
        // removed here.
        int id = 10 + manager.getAppWidgetIds(new ComponentName(app, ShowListWidgetProvider.class)).length;
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(app, ShowListWidgetProvider.class));
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, ShowListWidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() takes the configure activity through create, start and resume before its add
        // button is clicked.
        Activity activity = Robolectric.buildActivity(ShowListWidgetConfigureActivity.class, configure).setup().get();
        activity.findViewById(R.id.add_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        return id;
    }

    /** The system's update broadcast (first placement or the timed refresh), then what it sets going. */
    private void systemUpdate(int... ids) {
        // A new provider instance per broadcast, as the system creates one for each delivery.
        new ShowListWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        settle();
    }

    /** Runs started services and delivers the broadcasts sent to the provider until none are left. */
    private void settle() {
        // Services go first, then broadcasts, and the loop repeats because each can start the
        // other. It returns only when both queues are empty.
        while (true) {
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                assertEquals(WidgetWatchedService.class.getName(), service.getComponent().getClassName());
                // The service's work runs on the test thread, so it is finished when the call
                // returns.
                IntentServiceController<WidgetWatchedService> controller = Robolectric.buildIntentService(WidgetWatchedService.class, service).create();
                controller.get().onHandleIntent(service);
                controller.destroy();
                continue;
            }
            // Copied before the clear because onReceive may send new broadcasts; those are picked
            // up on the next pass.
            List<Intent> broadcasts = new ArrayList<>(shadowOf(app).getBroadcastIntents());
            if (broadcasts.isEmpty()) return;
            shadowOf(app).clearBroadcastIntents();
            for (Intent broadcast : broadcasts) new ShowListWidgetProvider().onReceive(app, broadcast);
        }
    }

    /** The factory the host gets for the widget's list, created as the host binds it. */
    private RemoteViewsService.RemoteViewsFactory factory(int id) {
        Intent intent = new Intent(app, ShowsWidgetService.class).putExtra("appWidgetId", id);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(ShowsWidgetService.class, intent).create().get().onGetViewFactory(intent);
        // onCreate must run before rows calls onDataSetChanged on this factory.
        factory.onCreate();
        return factory;
    }

    /** The host reloads the list: every row is built and put in the widget's list, which carries the click template. */
    private List<View> rows(RemoteViewsService.RemoteViewsFactory factory) {
        factory.onDataSetChanged();
        // Rows always go into the first bound widget's list, whichever widget the factory was made
        // for.
        ListView list = shadowOf(manager).getViewFor(manager.getAppWidgetIds(new ComponentName(app, ShowListWidgetProvider.class))[0])
                .findViewById(R.id.widget_item_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            // Marks each row as a collection item, so its fill-in click intents are joined with
            // the template the provider set on the list.
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            rows.add(row.apply(app, list));
        }
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.size(); }
            public Object getItem(int i) { return rows.get(i); }
            public long getItemId(int i) { return i; }
            public View getView(int i, View convertView, ViewGroup parent) { return rows.get(i); }
        });
        list.setVisibility(View.VISIBLE);
        // Measuring and laying out makes the rows attached children with positions in the list,
        // which the fill-in clicks need to find their row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return rows;
    }

    /** The provider's answer to a row click is an activity start; the app opens on it. */
    private Fragment opened() {
        settle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // The fragment is added after the activity starts, so the main looper is idled until the
        // overlay frame holds one.
        TestEnv.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_overlay_frame) != null);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_overlay_frame);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
