/*
 * Opens the quick-watch dialog for show 1001 inside a running MainActivity, signed in as "demo" on
 * the TestEnv server, and checks what saving sends and stores. The test waits for the dialog's
 * list to show three rows and expands row 1. It then ticks three rows and presses save. Because
 * saving is asynchronous, it polls until the server holds exactly ten episode plays and the show
 * in Realm is marked as watching. The finally block tears down the activity and the environment
 * even when an assertion fails.
 */
package com.pelvolor.apps.mediaguide.quickwatch;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.stubserver.TraktUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class QuickWatchDialogTest {

    /**
     * A RecyclerView only attaches child views when it is laid out, so the list is measured and
     * laid out into a 1000 by 3000 box before the child is read. The position is a child index,
     * which matches the adapter position only while nothing is scrolled.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(position);
    }

    @Test
    public void savedSeasonsAndEpisodesAreMarkedWatched() throws Exception {
        TestEnv env = TestEnv.start();
        env.signIn("demo");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity main = controller.get();
            QuickWatchDialog dialog = QuickWatchDialog.newInstance(1001);
            // as the row menu's "add to my shows" does
            dialog.show(main.getSupportFragmentManager(), "dialog");
            // Both the dialog and its adapter are created after show() returns, so the test polls
            // until the dialog exists and holds three rows.
            TestEnv.idleUntil(() -> dialog.getDialog() != null
                    && ((RecyclerView) dialog.getDialog().findViewById(R.id.quick_watch_recyclervew)).getAdapter().getItemCount() == 3);
            RecyclerView list = (RecyclerView) dialog.getDialog().findViewById(R.id.quick_watch_recyclervew);
            // Expanding row 1 grows the list from 3 to 11 rows, so eight rows are inserted after
            // it and rows 2 to 9 belong to that group.
            row(list, 1).findViewById(R.id.quick_watch_down_carrot).performClick();
            TestEnv.idleUntil(() -> list.getAdapter().getItemCount() == 11);

            // The expected set below pairs row 0 with the eight 10011xx plays, and rows 2 and 4
            // with 1001201 and 1001203.
            row(list, 0).findViewById(R.id.quick_watch_check_box).performClick();
            row(list, 2).findViewById(R.id.quick_watch_check_box).performClick();
            row(list, 4).findViewById(R.id.quick_watch_check_box).performClick();
            dialog.getDialog().findViewById(R.id.quick_watch_save_btn).performClick();

            TraktUser user = env.server.user("demo");
            // Polling on the exact count of 10 means any extra or missing play keeps the wait
            // going until idleUntil gives up.
            TestEnv.idleUntil(() -> user.episodePlays.size() == 10
                    && Realm.getDefaultInstance().where(TvShow.class).equalTo("traktId", 1001).findFirst().isWatching());
            // Only the key sets are compared, so neither the play timestamps nor the order in
            // which they arrive matters.
            assertEquals(new HashSet<>(Arrays.asList(1001101L, 1001102L, 1001103L, 1001104L, 1001105L, 1001106L, 1001107L,
                    1001108L, 1001201L, 1001203L)), user.episodePlays.keySet());
        } finally {
            controller.pause().stop().destroy();
            env.stop();
        }
    }
}
