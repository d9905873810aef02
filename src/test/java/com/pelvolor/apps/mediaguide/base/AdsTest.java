package com.pelvolor.apps.mediaguide.base;

import static org.junit.Assert.*;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.pelvolor.apps.mediaguide.AdHolder;
import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.MediaAdapter;
import com.pelvolor.apps.mediaguide.MyApplicationClass;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.episodes.MyShowsFragment;
import com.pelvolor.apps.mediaguide.model.TvShow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import io.realm.Realm;

import java.util.List;
import java.util.Map;

/** Ad rows in the lists (My Shows as the example), through the Audience Network and AdMob stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        env.signIn("demo");
    }

    @After
    public void tearDown() {
        // The static error code would otherwise carry into the next test.
        NativeAd.testErrorCode = 0;
        env.stop();
    }

    /**
     * Returns the first MyShowsFragment, or null before it is attached; openMyShows relies on the
     * null to keep waiting.
     */
    public static MyShowsFragment myShows(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyShowsFragment) {
                return (MyShowsFragment) f;
            }
        }
        return null;
    }

    /**
     * Ids run from 901 up to 900 + count, all as watched returning series. copyToRealmOrUpdate
     * overwrites rows that already have those ids.
     */
    public static void storeWatchedShows(int count) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (int i = 1; i <= count; i++) {
            TvShow show = new TvShow();
            show.setTraktId(900 + i);
            show.setTitle("Show " + i);
            show.setShowStatus("returning series");
            show.setWatching(true);
            realm.copyToRealmOrUpdate(show);
        }
        realm.commitTransaction();
        realm.close();
    }

    /** Opens My Shows and runs the main looper until its ad requests are answered. */
    private static MainActivity openMyShows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.idleUntil(() -> myShows(main) != null && myShows(main).isResumed());
        TestEnv.idleUntil(() -> true);
        return main;
    }

    /** The row's view as the list binds it. */
    public static View bindRow(MainActivity main, int position) {
        MediaAdapter adapter = myShows(main).adapter;
        RecyclerView list = (RecyclerView) main.findViewById(R.id.shows_list);
        // The holder is created for the row's own view type and bound directly, so an ad position
        // yields the ad layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static boolean sentEvent(String action, String label) {
        // "&ea" and "&el" are the Google Analytics hit fields for event action and event label.
        for (Map<String, String> hit : ((MyApplicationClass) org.robolectric.RuntimeEnvironment.getApplication()).getDefaultTracker().getSentHits()) {
            if (action.equals(hit.get("&ea")) && label.equals(hit.get("&el"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void nativeAdRowsTakeTheirPlacesInTheList() {
        // header, tip, 14 shows: the first ad goes after four rows, the second at row 13
        storeWatchedShows(14);
        MainActivity main = openMyShows();
        List<?> rows = myShows(main).adapter.getAdapterData();

        // 18 rows = header + tip + 14 shows + 2 ads.
        assertEquals(18, rows.size());
        assertTrue(rows.get(4) instanceof NativeAd);
        assertTrue(rows.get(13) instanceof NativeAd);
        assertNotSame(rows.get(4), rows.get(13));
        // laid out as the list lays it out: the ad's title, body and call to action each get room
        View ad = bindRow(main, 4);
        // Exact width but unspecified height, so the row measures to its natural height before it
        // is laid out.
        ad.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ad.layout(0, 0, 1080, ad.getMeasuredHeight());
        String[] shown = {"Sponsored", "Placeholder ad", "Learn more"};
        int[] ids = {R.id.ad_title, R.id.ad_description, R.id.call_to_action_text};
        for (int i = 0; i < ids.length; i++) {
            TextView text = (TextView) ad.findViewById(ids[i]);
            assertEquals(shown[i], text.getText().toString());
            assertTrue(shown[i] + " has room", text.getWidth() > 0);
        }
        assertTrue(sentEvent("Ads", "Ad Loaded"));
    }

    @Test
    public void anAdErrorFallsBackToBanners() {
        NativeAd.testErrorCode = 1001;
        storeWatchedShows(14);
        List<?> rows = myShows(openMyShows()).adapter.getAdapterData();

        assertTrue(rows.get(4) instanceof AdHolder);
        assertTrue(rows.get(13) instanceof AdHolder);
        // Each fallback banner gets its own unit id, chosen by its slot in the list.
        assertEquals("YOUR_BANNER_AD_UNIT_ID_2", ((AdHolder) rows.get(4)).getAdUnitId());
        assertEquals("YOUR_BANNER_AD_UNIT_ID_3", ((AdHolder) rows.get(13)).getAdUnitId());
        assertTrue(sentEvent("Ads", "No Fill"));
    }

    /** A reload whose first native ad loads and whose second fails over to a banner. */
    @Test
    public void aLoadedAdAndAFallbackBannerTogetherHandTheBannersOver() {
        storeWatchedShows(14);
        MyShowsFragment shows = myShows(openMyShows());
        // A second load of the list. The main looper is stepped one task at a time, at most 100,
        // until the first native ad arrives; the error code is then switched so the next ad fails.
        shows.getWatchedShowsFromDb(null);
        for (int task = 0; task < 100 && shows.nativeAdList.isEmpty(); task++) {
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, shows.nativeAdList.size());
        NativeAd.testErrorCode = 1001;
        TestEnv.idleUntil(() -> true);

        List<?> rows = shows.adapter.getAdapterData();
        // Even with one native ad loaded, row 4 ends up as the banner with unit _3, the one the
        // error-only test puts at row 13.
        assertTrue(rows.get(4) instanceof AdHolder);
        assertEquals("YOUR_BANNER_AD_UNIT_ID_3", ((AdHolder) rows.get(4)).getAdUnitId());
    }

    @Test
    public void anUnlistedAdErrorLeavesTheListWithoutAds() {
        NativeAd.testErrorCode = 3001;
        // Four shows are enough to open the list; with code 3001 no row of either ad kind may
        // appear.
        storeWatchedShows(4);
        for (Object row : myShows(openMyShows()).adapter.getAdapterData()) {
            assertFalse(row instanceof NativeAd || row instanceof AdHolder);
        }
    }
}
