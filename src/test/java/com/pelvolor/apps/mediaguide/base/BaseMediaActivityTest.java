/*
 * Tests MainActivity's base-class handling of MediaEntry events posted on the bus against the stub
 * Trakt server. setUp signs in, grants INTERNET, starts the activity and syncs show 1001 with
 * TraktSyncTask, then waits until season 3 episode 1 is in Realm. The streaming-slot tests follow
 * the flow of a Facebook share first, then, on each return (pause then resume), either the
 * streaming app and a watched confirmation or a download offer. The other tests check the JSON
 * built for a Trakt history post and that two posts sent at once each update their own item.
 */
package com.pelvolor.apps.mediaguide.base;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.FacebookActivity;
import com.google.gson.Gson;
import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.TraktSyncTask;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MediaEntry;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.EpisodeInfo;
import com.pelvolor.apps.mediaguide.model.SeasonInfo;
import com.pelvolor.apps.mediaguide.model.WatchedEpisode;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;
import com.pelvolor.apps.mediaguide.util.WatchedEpisodeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.regex.Pattern;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class BaseMediaActivityTest {
    /**
     * The link ends in 1001301, the server's key for show 1001, season 3, episode 1 (1001 * 1000 +
     * 301); the first test waits for that key.
     */
    private static final String APP_LINK = "streamapp://watch/1001301", DOWNLOAD = "https://store.example/streamapp";
    private TestEnv env;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        env.signIn("demo");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // the show with its seasons and its last season's episodes, as the detail screen loads it
        Bundle job = new Bundle(), params = new Bundle();
        job.putInt("runWhat", 2);
        params.putString("traktId", "1001");
        MediaGuideUtils.startApiTask(new TraktSyncTask(main), job, params);
        // The last season's first episode is the last thing needed, so its presence means the sync
        // is done.
        TestEnv.idleUntil(() -> episode(3, 1) != null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        env.stop();
    }

    private static EpisodeInfo episode(int season, int number) {
        return Realm.getDefaultInstance().where(EpisodeInfo.class).equalTo("showTraktId", 1001)
                .equalTo("seasonNumber", season).equalTo("episodeNumber", number).findFirst();
    }

    /** A streaming slot of an episode card: share first, then the streaming app on return. */
    private void shareFromStreamingSlot() {
        BusProvider.getInstance().post(new MediaEntry(true, episode(3, 1), false, APP_LINK, DOWNLOAD));
        // Sharing comes first: the first activity started is Facebook's share activity.
        assertEquals(FacebookActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Pausing then resuming plays the return from the share screen, which moves the activity
        // on to the streaming step.
        controller.pause().resume();
    }

    @Test
    public void shareThenOpenTheStreamingAppThenConfirmWatched() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.streamapp";
        app.activityInfo.name = "Player";
        // Registers an app that handles the link, so the link resolves and the streaming app is
        // opened instead of the download offer.
        Shadows.shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(APP_LINK)), app);
        shareFromStreamingSlot();
        assertEquals(APP_LINK, Shadows.shadowOf(main).getNextStartedActivity().getDataString());

        // The second return, this time from the streaming app, brings up the watched confirmation
        // dialog.
        controller.pause().resume();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming posts the play; the wait ends once the server holds key 1001301.
        TestEnv.idleUntil(() -> env.server.user("demo").episodePlays.containsKey(1001301L));
    }

    @Test
    public void shareThenOfferTheDownloadWithoutTheApp() {
        shareFromStreamingSlot();
        // Nothing handles the link here, so the dialog after the share is the offer to download.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, which starts the activity for the download link.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DOWNLOAD, Shadows.shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void historyBodyListsEachSeasonsOwnEpisodesOrTheWholeSeason() {
        int season2 = Realm.getDefaultInstance().where(SeasonInfo.class).equalTo("showTraktId", "1001").equalTo("seasonNum", 2).findFirst().getTraktId();
        // A mixed list: episode 3x2, the whole of season 2, and episode 3x4.
        String body = new Gson().toJson(main.createHistoryObjsFromTraktArray(Arrays.asList(episode(3, 2).getTraktId(), season2, episode(3, 4).getTraktId())));
        assertFalse(body, body.contains("null") || body.contains("\"watched_at\":\"\""));
        // Season 2 appears as a whole, with its own watched_at and number 2 and no episode list,
        // while season 3 groups episodes 2 and 4 under one entry.
        assertTrue(body, Pattern.compile("\\{\"watched_at\":\"[^\"]+\",\"number\":2}").matcher(body).find());
        assertTrue(body, Pattern.compile("\"number\":3,\"episodes\":\\[\\{\"watched_at\":\"[^\"]+\",\"number\":2},"
                + "\\{\"watched_at\":\"[^\"]+\",\"number\":4}]").matcher(body).find());
    }

    /** An episode's box, then a movie's "set watched", both sent before either reply comes back. */
    @Test
    public void eachHistoryReplyUpdatesTheItemItWasSentFor() {
        Realm realm = Realm.getDefaultInstance();
        CachedMediaItem movie = new CachedMediaItem();
        movie.setTraktId(2001);
        movie.setTitle("Glass Harbor");
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(movie);
        realm.commitTransaction();
        MediaEntry box = new MediaEntry(episode(3, 1), false);
        box.setIsChecked(true);
        BusProvider.getInstance().post(box);
        // Both are posted before the looper runs, so both requests are in flight when the replies
        // come back.
        BusProvider.getInstance().post(new MediaEntry(movie, true));

        // The stored key for the checked episode, built by the same helper the app uses.
        String hash = WatchedEpisodeHelper.getHashedEpisodeString(1001, 1, 3);
        // Each reply must update its own item: the movie becomes watched and the episode's
        // WatchedEpisode row is stored.
        TestEnv.idleUntil(() -> movie.isWatching() && realm.where(WatchedEpisode.class).equalTo("watchedEpisode", hash).findFirst() != null);
    }
}
