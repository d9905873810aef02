/*
 * Loads a show's stored banner through Glide with a BannerImageLoader as its listener. When that
 * image fails, the loader must replace the show's banner URL with one of the English banners in
 * the fanart folder for the show's TVDB id.
 */
package com.pelvolor.apps.mediaguide;

import static org.junit.Assert.assertTrue;

import com.bumptech.glide.Glide;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.util.TmdbImageLoaderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class BannerImageLoaderTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aBannerThatFailsIsReplacedByAnEnglishFanartBanner() throws Exception {
        TestEnv env = TestEnv.start();
        try {
            TvShow show = new TvShow();
            show.setTraktId(1001);
            show.setTvdbId(271001);
            // Points the banner at the image base of the server TestEnv started, so the load goes
            // to that server.
            show.setBannerFull(env.server.s3ImageBase() + "1001banner.jpg");
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(show);
            realm.commitTransaction();
            realm.close();

            // The wait below polls this target's drawable field until it is non-null.
            TmdbImageLoaderTest.Kept banner = new TmdbImageLoaderTest.Kept();
            // The listener gets the TVDB id as a string and the media type "tv".
            Glide.with(RuntimeEnvironment.getApplication()).load(show.getBannerFull())
                    .listener(new BannerImageLoader("271001", "tv", RuntimeEnvironment.getApplication())).into(banner);
            TestEnv.idleUntil(() -> banner.drawable != null);

            // Expected folder for the fanart banners, built from the server's base URL and the
            // TVDB id.
            String folder = env.server.baseUrl() + "/img/fanart/tv/271001/";
            // the German banner has the most likes, but only English ones are taken
            assertTrue(show.getBannerFull(), show.getBannerFull().equals(folder + "banner-1.png")
                    || show.getBannerFull().equals(folder + "banner-2.png"));
        } finally {
            env.stop();
        }
    }
}
