package com.pelvolor.apps.mediaguide.episodes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.TraktSyncTask;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import io.realm.Realm;

/** The sort from toolbar item 18 orders My Shows and Progress alike. */
@RunWith(RobolectricTestRunner.class)
public class SortedShowsFragmentTest {
    private TestEnv env;
    private MainActivity main;
    private MyShowsFragment myShows;
    private ProgressShowsFragment progress;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        env.signIn("demo");
        Context context = RuntimeEnvironment.getApplication();
        // Circuit Breakers' page was opened before, so it is stored ahead of the shows the sync adds
        Bundle job = new Bundle(), params = new Bundle();
        job.putInt("runWhat", 2);
        params.putString("traktId", "1007");
        MediaGuideUtils.startApiTask(new TraktSyncTask(context), job, params);
        TestEnv.idleUntil(() -> Realm.getDefaultInstance().where(TvShow.class).equalTo("traktId", 1007).findFirst() != null
                && !TestEnv.backgroundBusy());
        TvTestSupport.watch(context, 1007, 1, 12);   // Circuit Breakers: next episode in 4 days
        TvTestSupport.watch(context, 1005, 1, 10);   // Paper Detectives: canceled, nothing next
        TvTestSupport.watch(context, 1002, 1, 10);   // The Quiet Orbit: next episode within a day
        main = TvTestSupport.openMain();
        myShows = TvTestSupport.page(main, MyShowsFragment.class);
        progress = TvTestSupport.page(main, ProgressShowsFragment.class);
        myShows.onRefresh();
        TestEnv.idleUntil(() -> MyShowsFragmentTest.titles(myShows.adapter.getAdapterData()).size() == 3);
    }

    @After
    public void tearDown() {
        TvTestSupport.closeMain();
        env.stop();
    }

    /** Ticks the given rows of the sort dialog (0 status, 1 last watched, 2 title, 3 first aired, 4 next airs) and confirms. */
    private void sort(int... toggled) {
        shadowOf(main).clickMenuItem(MediaGuideUtils.FILTER_LIST);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = dialog.getListView();
        TestEnv.idleUntil(() -> rows.getChildCount() == 5);
        for (int row : toggled) {
            rows.performItemClick(null, row, row);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void expectOrder(List<String> expected) {
        TvTestSupport.expect(List.of(expected, expected), () -> List.of(MyShowsFragmentTest.titles(myShows.adapter.getAdapterData()),
                MyShowsFragmentTest.titles(progress.adapter.getAdapterData())));
    }

    @Test
    public void sortingByTitleReordersMyShowsAndProgress() {
        assertTrue(((android.support.v7.widget.Toolbar) main.findViewById(R.id.main_toolbar)).getMenu()
                .findItem(MediaGuideUtils.FILTER_LIST).isVisible());
        sort(0, 1);
        expectOrder(List.of("Circuit Breakers", "Paper Detectives", "The Quiet Orbit"));
    }

    /** Soonest next episode first; a show with no next episode sorts after every dated one. */
    @Test
    public void sortingByNextAiringPutsShowsWithoutOneLast() {
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        TestEnv.idleUntil(() -> true);
        sort(0, 1, 2, 4);
        expectOrder(List.of("The Quiet Orbit", "Circuit Breakers", "Paper Detectives"));
    }
}
