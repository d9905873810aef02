/*
 * Checks the Coming Soon movie list in two ways. One test binds MovieListAdapter cells by hand to
 * see that a recycled banner cell never ends up holding two banners. The other copies the stub
 * server's catalogue, adds three extra movies and serves the copy from a second StubServer. It
 * then opens the Coming Soon page with the default time zone set west of UTC and reads titles and
 * release lines. A finally block restores the zone, stops both servers and deletes the temporary
 * file.
 */
package com.pelvolor.apps.mediaguide.movies;

import static org.junit.Assert.*;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvolor.apps.mediaguide.AdHolder;
import com.pelvolor.apps.mediaguide.HeaderItem;
import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.stubserver.StubServer;
import com.pelvolor.apps.mediaguide.viewholders.MediaCellViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ComingSoonFragmentTest {

    /**
     * The other ids are derived from id so each entry is distinct; id 2901 gives tmdb 72901 and
     * imdb "tt7002901". The later test treats released as days from today: released 90 is expected
     * to show as today plus 90 days.
     */
    private static JsonObject movie(int id, String title, int released, int watchers) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("tmdb", 70000 + id);
        m.addProperty("imdb", "tt" + (7000000 + id));
        m.addProperty("title", title);
        m.addProperty("overview", title);
        m.addProperty("released", released);
        m.addProperty("watchers", watchers);
        return m;
    }

    /** A banner cell recycled to the other banner row keeps its one banner; the row it left gets the second. */
    @Test
    public void eachBannerCellHoldsOneBanner() {
        Context context = RuntimeEnvironment.getApplication();
        // A header at position 0 and two banner rows with different ad unit ids at positions 1 and
        // 2.
        List<Object> rows = Arrays.asList(new HeaderItem(), new AdHolder("YOUR_BANNER_AD_UNIT_ID_2", null),
                new AdHolder("YOUR_BANNER_AD_UNIT_ID_3", null));
        MovieListAdapter adapter = new MovieListAdapter(context, rows);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // One cell is bound to row 1 and then rebound to row 2, as recycling would do, before a
        // second cell takes row 1.
        MediaCellViewHolder cell = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(cell, 1);
        adapter.bindViewHolder(cell, 2);
        MediaCellViewHolder other = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(other, 1);
        // Each cell's item view must hold exactly one child, its banner.
        assertEquals(1, ((ViewGroup) cell.itemView).getChildCount());
        assertEquals(1, ((ViewGroup) other.itemView).getChildCount());
    }

    /**
     * Titles that are a blocked word in any letter case are left out; the rest come by popularity,
     * then by release date, each with its own release day also west of UTC.
     */
    @Test
    public void blockedTitlesLeftOutRestByPopularityThenReleaseDate() throws Exception {
        JsonObject catalogue = new JsonParser().parse(new String(Files.readAllBytes(StubServer.CATALOGUE.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray movies = catalogue.getAsJsonArray("movies");
        // "SEX" and "Porn" are blocked words in different letter cases with high watcher counts,
        // so they would lead the list if kept. "Sextant" only contains a blocked word and must
        // stay.
        movies.add(movie(2901, "SEX", 2, 900));
        movies.add(movie(2902, "Porn", 3, 800));
        movies.add(movie(2903, "Sextant", 90, 5));
        // StubServer reads its catalogue from a file, so the edited copy is written to a temporary
        // one.
        File file = File.createTempFile("catalogue", ".json");
        Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));

        // The default zone is saved here so the finally block can restore it for later tests.
        TimeZone zone = TimeZone.getDefault();
        TestEnv env = TestEnv.start();
        StubServer server = new StubServer(file);
        try {
            server.start();
            server.pointApp();
            // Set before the activity is built, so the screen formats dates at an offset west of
            // UTC while the expected dates below are taken from the UTC day.
            TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((TabLayout) main.findViewById(R.id.main_sections)).getTabAt(1).select();
            ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(3, false);
            // Four titles means the two blocked movies are already left out and the list is
            // complete.
            TestEnv.idleUntil(() -> {
                for (Fragment f : main.getSupportFragmentManager().getFragments())
                    if (f instanceof ComingSoonFragment && f.getView() != null)
                        return MainPagerAdapterTest.titles(f.getView(), R.id.popular_movies_list).size() == 4;
                return false;
            });
            ComingSoonFragment comingSoon = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof ComingSoonFragment) comingSoon = (ComingSoonFragment) f;

            assertEquals(Arrays.asList("Sextant", "Ember Road", "Starlight Relay", "Lantern Alley"),
                    MainPagerAdapterTest.titles(comingSoon.getView(), R.id.popular_movies_list));
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            DateTimeFormatter format = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.ENGLISH);
            // Text index 1 is each row's second visible text, its release line.
            List<String> release = MainPagerAdapterTest.rows(comingSoon.getView(), R.id.popular_movies_list, 1);
            // Sextant's released value of 90 must show as the UTC day plus 90, not a day earlier
            // because of the Los Angeles zone.
            assertEquals("Release: " + today.plusDays(90).format(format), release.get(0));
            assertEquals("Release: " + today.plusDays(7).format(format), release.get(1));
        } finally {
            // Restored before the servers stop, so a failed assertion cannot leak the changed zone
            // into other tests.
            TimeZone.setDefault(zone);
            server.stop();
            env.stop();
            file.delete();
        }
    }
}
