package com.pelvolor.apps.mediaguide.episodes;

import android.support.v4.app.Fragment;

import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.trakt.WatchHistory;
import com.pelvolor.apps.mediaguide.trakt.WatchHistory.HistoryShow;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Supplier;

/** What the TV section's tests share: watching on the stand-in Trakt as the app does, and the main screen's pages. */
final class TvTestSupport {
    private TvTestSupport() {
    }

    /** Marks episodes 1..lastEpisode of the season watched through POST /sync/history, as the app's watched boxes do. */
    static void watch(android.content.Context context, int showId, int season, int lastEpisode) {
        HistoryShow.HistorySeasonEpisode[] episodes = new HistoryShow.HistorySeasonEpisode[lastEpisode];
        for (int e = 1; e <= lastEpisode; e++) {
            episodes[e - 1] = new HistoryShow.HistorySeasonEpisode(null, e);
        }
        HistoryShow show = new HistoryShow(null, null, new WatchHistory.HistoryIds(showId, null, null, 0),
                new HistoryShow.HistorySeason[]{new HistoryShow.HistorySeason(null, season, episodes)});
        if (MediaServiceFacade.addMediaToHistorySynch(context, new WatchHistory(null, new HistoryShow[]{show}, null)) == null) {
            throw new AssertionError("history not stored");
        }
    }

    private static ActivityController<MainActivity> opened;

    /** Opens the main screen (after TestEnv.start, which gives it a new bus). */
    static MainActivity openMain() {
        opened = Robolectric.buildActivity(MainActivity.class).setup();
        TestEnv.idleUntil(() -> true);
        return opened.get();
    }

    /** The user leaves the main screen and comes back to it. */
    static void leaveAndReturn() {
        opened.pause().resume();
    }

    static void closeMain() {
        if (opened != null) {
            opened.pause().stop().destroy();
            opened = null;
        }
    }

    /** Waits until actual equals expected; on time-out fails showing both. */
    static <T> void expect(T expected, Supplier<T> actual) {
        try {
            TestEnv.idleUntil(() -> expected.equals(actual.get()));
        } catch (AssertionError timedOut) {
            Assert.assertEquals(expected, actual.get());
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
