/*
 * Runs TraktSyncTask jobs without any screen: each test builds a job bundle whose "runWhat" picks
 * the job and an args bundle naming the show by its Trakt id as a string, starts it with
 * MediaGuideUtils.startApiTask, waits for the AsyncTask to reach FINISHED and then reads Realm.
 * The second test places a local HttpServer between the app and the StubServer by pointing
 * TraktConfig.traktEndpoint at it.
 */
package com.pelvolor.apps.mediaguide;

import static org.junit.Assert.*;

import android.os.AsyncTask;
import android.os.Bundle;

import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.model.WatchedEpisode;
import com.pelvolor.apps.mediaguide.trakt.TraktConfig;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;
import com.pelvolor.apps.mediaguide.util.WatchedEpisodeHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Instant;
import java.util.List;

import io.realm.Realm;

/**
 * Task 6 (a show's watched progress) rebuilds that show's watched-episode rows and no other show's;
 * task 5 (a show's season count) ends when the show can't be loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class TraktSyncTaskProgressTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        env.signIn("demo");
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private static boolean stored(Realm realm, int show, int episode, int season) {
        // The helper takes show, episode, season in that order, so stored(realm, 1001, 1, 1) asks
        // for episode 1 of season 1.
        return realm.where(WatchedEpisode.class)
                .equalTo("watchedEpisode", WatchedEpisodeHelper.getHashedEpisodeString(show, episode, season)).findFirst() != null;
    }

    @Test
    public void progressSyncKeepsRowsOfShowsWhoseIdStartsAlike() {
        // Key 1001101 is 1001 * 1000 + 1 * 100 + 1: show 1001, season 1, episode 1.
        env.server.user("demo").episodePlays.put(1001101L, List.of(Instant.now()));   // Harbor Lights S1E1
        Realm realm = Realm.getDefaultInstance();
        TvShow show = new TvShow();
        show.setTraktId(1001);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(show);
        realm.copyToRealmOrUpdate(new WatchedEpisode(WatchedEpisodeHelper.getHashedEpisodeString(1001, 3, 1)));   // no longer watched
        // Show 10011's id begins with the digits of 1001, so this row stays only if the rebuild
        // matches show 1001 exactly.
        realm.copyToRealmOrUpdate(new WatchedEpisode(WatchedEpisodeHelper.getHashedEpisodeString(10011, 5, 2)));  // another show
        realm.commitTransaction();

        Bundle job = new Bundle();
        job.putInt("runWhat", 6);
        Bundle args = new Bundle();
        args.putString("traktId", "1001");
        args.putInt("seasonNumber", 1);
        TraktSyncTask task = new TraktSyncTask(RuntimeEnvironment.getApplication());
        MediaGuideUtils.startApiTask(task, job, args);
        // idleUntil runs the main looper, where the task's finishing steps run, until the status
        // is FINISHED.
        TestEnv.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);

        // The watched S1E1 row is written, the unwatched S1E3 row removed, and show 10011's row
        // kept.
        assertTrue(stored(realm, 1001, 1, 1));
        assertFalse(stored(realm, 1001, 3, 1));
        assertTrue(stored(realm, 10011, 5, 2));
        realm.close();
    }

    @Test
    public void seasonCountOfAShowNotStoredEndsWhenItsDetailsFail() throws Exception {
        // Trakt answers the show's seasons and fails every other request, its details among them
        HttpServer flaky = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        flaky.createContext("/", ex -> {
            // Requests ending in /seasons are passed on to the StubServer under its /trakt path
            // with the same path and query; anything else gets an empty body.
            byte[] body = ex.getRequestURI().getPath().endsWith("/seasons")
                    ? new URL(env.server.baseUrl() + "/trakt" + ex.getRequestURI()).openStream().readAllBytes() : new byte[0];
            // 200 with the body when there is one, otherwise 503 with -1, which tells HttpServer
            // no body follows.
            ex.sendResponseHeaders(body.length > 0 ? 200 : 503, body.length > 0 ? body.length : -1);
            ex.getResponseBody().write(body);
            ex.close();
        });
        flaky.start();
        // Port 0 let the system pick a free port; the app's Trakt calls now go to this server.
        TraktConfig.traktEndpoint = "http://127.0.0.1:" + flaky.getAddress().getPort();
        try {
            Bundle job = new Bundle();
            job.putInt("runWhat", 5);
            Bundle args = new Bundle();
            args.putString("traktId", "1001");
            TraktSyncTask task = new TraktSyncTask(RuntimeEnvironment.getApplication());
            MediaGuideUtils.startApiTask(task, job, args);
            TestEnv.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
            // an exception in the job would have cancelled it
            assertFalse(task.isCancelled());
            // With the details failing, the show is never stored.
            assertNull(Realm.getDefaultInstance().where(TvShow.class).equalTo("traktId", 1001).findFirst());
        } finally {
            flaky.stop(0);
        }
    }
}
