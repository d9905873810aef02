/*
 * Checks that opening the main screen, switching a section tab, choosing the upgrade menu item and
 * posting an AnalyticsEvent on the bus all end up as hits in the application's default tracker.
 * Each recorded hit is turned into a short string: "view <screen>" for screen views, and "<type>
 * <category>/<action>/<label> on <screen>" for everything else. The test then checks that the
 * expected strings are all present and that the three screen views came in order.
 */
package com.pelvolor.apps.mediaguide;

import static org.junit.Assert.*;

import android.support.design.widget.TabLayout;

import com.pelvolor.apps.mediaguide.events.BusProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Screen views and events reach the analytics tracker (stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Started fresh in setUp before each test and stopped in tearDown after it.
     */
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void screenViewsAndEventsReachTheTracker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.idleUntil(() -> true);
        ((TabLayout) main.findViewById(R.id.main_sections)).getTabAt(1).select();
        // With tab 1 just selected, this is expected to log the Upgrade/Main event with Movies as
        // the current screen.
        Shadows.shadowOf(main).clickMenuItem(R.id.main_menu_upgrade);
        // as a search result row reports its tap
        BusProvider.getInstance().post(new AnalyticsEvent("Show", "Search", "Opened result"));
        TestEnv.idleUntil(() -> true);

        List<String> hits = new ArrayList<>();
        // The "&cd" field holds the screen that was current when the hit was sent, which is how
        // each event is tied to a screen in the strings built below.
        for (Map<String, String> hit : ((MyApplicationClass) main.getApplication()).getDefaultTracker().getSentHits()) {
            assertEquals("YOUR_GA_TRACKING_ID", hit.get("&tid"));
            hits.add(hit.get("&t").equals("screenview") ? "view " + hit.get("&cd")
                    : hit.get("&t") + " " + hit.get("&ec") + "/" + hit.get("&ea") + "/" + hit.get("&el") + " on " + hit.get("&cd"));
        }
        // containsAll accepts extra or repeated hits, and the full list is used as the failure
        // message so a missing entry can be seen among what was sent.
        assertTrue(hits.toString(), hits.containsAll(List.of("view TV", "view Movies",
                "event Upgrade/Main/Upgrade offer shown on Movies", "view FillerFragment",
                "event Show/Search/Opened result on FillerFragment")));
        // indexOf gives the first occurrence; containsAll above has already ruled out -1.
        assertTrue(hits.indexOf("view TV") < hits.indexOf("view Movies"));
        assertTrue(hits.indexOf("view Movies") < hits.indexOf("view FillerFragment"));
    }
}
