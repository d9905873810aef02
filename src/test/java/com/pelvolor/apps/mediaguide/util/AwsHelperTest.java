/*
 * Runs AwsHelper's upload-all and reset-all actions end to end against the TestEnv server. Realm
 * rows are seeded with Trakt-style image addresses, one of which cannot be reached, plus a TMDB
 * poster. The runAwsHelper method takes the AwsHelper intent queued by the start call and runs its
 * handler on a worker thread. Meanwhile, on the test thread, it feeds every TransferService intent
 * that gets started into a single ServiceController until the worker finishes. setUp starts the
 * environment; tearDown destroys the transfer service, if one was built, before stopping the
 * environment.
 */
package com.pelvolor.apps.mediaguide.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.EpisodeInfo;
import com.pelvolor.apps.mediaguide.model.TvShow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import io.realm.Realm;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AwsHelperTest {
    private TestEnv env;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created on the first TransferService start and reused after that, so it stays null when no
     * transfer runs.
     */
    private ServiceController<TransferService> transfers;

    @Before
    public void setUp() throws IOException {
        env = TestEnv.start();
    }

    @After
    public void tearDown() {
        if (transfers != null) {
            transfers.destroy();
        }
        env.stop();
    }

    @Test
    public void uploadAllCopiesTraktImagesToS3ThenResetAllClearsTheFlags() throws Exception {
        String trakt = env.server.baseUrl() + "/img/walter.trakt/";
        TvShow show = new TvShow();
        show.setTraktId(42);
        show.setPosterThumb(trakt + "posters/42.jpg");
        // Nothing answers on port 1 of the loopback address, so this fetch fails and the show
        // stays flagged as not uploaded.
        show.setFanartThumb("http://127.0.0.1:1/walter.trakt/fanarts/42.jpg");
        EpisodeInfo episode = new EpisodeInfo();
        episode.setTraktId(4203);
        episode.setShowTraktId(42);
        episode.setSeasonNumber(1);
        episode.setEpisodeNumber(3);
        episode.setEpisodeImageThumb(trakt + "screenshots/4203.jpg");
        CachedMediaItem movie = new CachedMediaItem();
        movie.setTraktId(77);
        // The assertions below expect this movie to be flagged as uploaded while its poster
        // address still ends in /w154/movie77.jpg.
        movie.setPosterThumb(env.server.baseUrl() + "/img/tmdb/t/p/w154/movie77.jpg");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(show);
        realm.copyToRealmOrUpdate(episode);
        realm.copyToRealmOrUpdate(movie);
        realm.commitTransaction();

        // Under Robolectric the start call only queues a service intent; runAwsHelper is what
        // executes it.
        AwsHelper.startActionUploadAll(app);
        runAwsHelper();

        String s3 = env.server.s3ImageBase();
        // S3 names are the show id plus "poster.jpg", and the show id plus "s", season, "e",
        // episode: 42, 1 and 3 give "42s1e3.jpg".
        assertEquals(s3 + "42poster.jpg", show.getPosterThumb());
        assertEquals(s3 + "42s1e3.jpg", episode.getEpisodeImageThumb());
        assertTrue(episode.isTraktImagesUploaded());
        // the fan art could not be fetched: it keeps its address and the show is tried again next time
        assertEquals("http://127.0.0.1:1/walter.trakt/fanarts/42.jpg", show.getFanartThumb());
        assertFalse(show.isTraktImagesUploaded());
        assertTrue(movie.isTraktImagesUploaded());
        assertTrue(movie.getPosterThumb().endsWith("/w154/movie77.jpg"));
        // public-read: fetched without credentials
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, firstBytes(show.getPosterThumb()));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, firstBytes(episode.getEpisodeImageThumb()));
        // No .jpg files are left in the cache directory, so the downloaded copies are removed
        // after upload.
        assertFalse(app.getCacheDir().listFiles((dir, name) -> name.endsWith(".jpg")).length > 0);

        AwsHelper.startActionResetAll(app);
        runAwsHelper();
        assertFalse(episode.isTraktImagesUploaded());
        assertFalse(movie.isTraktImagesUploaded());
        realm.close();
    }

    /** Runs the started AwsHelper on a worker thread, as an IntentService does, and the S3 transfers it starts. */
    private void runAwsHelper() throws InterruptedException {
        // getNextStartedService pops the oldest queued intent; checking its class makes sure it is
        // AwsHelper's and not a transfer's.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AwsHelper.class.getName(), intent.getComponent().getClassName());
        // The service is only created here. Calling onHandleIntent on a separate thread keeps the
        // test thread free to pump the main looper and start TransferService commands while the
        // handler runs.
        AwsHelper service = Robolectric.buildIntentService(AwsHelper.class, intent).create().get();
        AtomicBoolean done = new AtomicBoolean();
        Thread worker = new Thread(() -> {
            try {
                service.onHandleIntent(intent);
            } finally {
                // Set in finally so the wait below ends even when the handler throws.
                done.set(true);
            }
        });
        worker.start();
        TestEnv.idleUntil(() -> {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // The first TransferService intent creates the service; later ones are handed to
                // the same controller, and each is delivered with flags 0 and start id 1.
                transfers = transfers == null ? Robolectric.buildService(TransferService.class, started).create()
                        : transfers.withIntent(started);
                transfers.startCommand(0, 1);
            }
            return done.get();
        });
        // Joining makes the worker's writes visible before the assertions read them.
        worker.join();
    }

    /**
     * Uses a bare HttpURLConnection with no headers added, and fails unless the first read returns
     * two bytes.
     */
    private static byte[] firstBytes(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            byte[] head = new byte[2];
            assertEquals(2, in.read(head));
            return head;
        }
    }
}
