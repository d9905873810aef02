/*
 * Opens a movie's detail page, taps its first cast member and checks the filmography screen that
 * replaces it in the overlay frame. The checks cover the member's name in the collapsing toolbar
 * and the list of shows and movies, grouped under headers.
 */
package com.pelvolor.apps.mediaguide.filmography;

import static org.junit.Assert.*;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;

import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.MovieDrillDownFragmentTest;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FilmographyFragmentTest {

    @Test
    public void castTapOpensTheMembersShowsAndMovies() throws Exception {
        TestEnv env = TestEnv.start();
        // The activity is built here rather than through TvTestSupport, which is package-private
        // to the episodes package.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity main = controller.get();
            MovieDrillDownFragmentTest.open(main, 2001);
            RecyclerView cast = (RecyclerView) main.findViewById(R.id.drill_down_cast_member_list);
            // Layout gives the cast list child views to click.
            cast.measure(0, 0);
            cast.layout(0, 0, 1000, 400);
            cast.getChildAt(0).performClick();
            TestEnv.idleUntil(() -> main.findViewById(R.id.filmography_recyclerview) != null
                    && ((RecyclerView) main.findViewById(R.id.filmography_recyclerview)).getAdapter().getItemCount() > 2);
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_overlay_frame) instanceof FilmographyFragment);
            assertEquals("Ada Marlowe", ((CollapsingToolbarLayout) main.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
            // Ada Marlowe plays in two shows and three movies, each group under its header
            assertEquals(7, ((RecyclerView) main.findViewById(R.id.filmography_recyclerview)).getAdapter().getItemCount());
        } finally {
            // This runs in finally, so the activity and environment close even when an assertion
            // fails.
            controller.pause().stop().destroy();
            env.stop();
        }
    }
}
