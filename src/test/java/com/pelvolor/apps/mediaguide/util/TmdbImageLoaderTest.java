package com.pelvolor.apps.mediaguide.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.api.movies.TmdbConfig;
import com.pelvolor.apps.mediaguide.model.TvShow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class TmdbImageLoaderTest {

    /** A target of a fixed size that keeps what Glide sets on it. */
    public static class Kept extends SimpleTarget<GlideDrawable> {
        public volatile GlideDrawable drawable;

        public Kept() {
            super(60, 90);
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
            drawable = resource;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPosterThatFailsIsReplacedByTheBestVotedTmdbPoster() throws Exception {
        TestEnv env = TestEnv.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            TvShow show = new TvShow();
            show.setTraktId(1001);
            show.setTmdbId(61001);
            show.setPosterThumb(env.server.s3ImageBase() + "1001poster.jpg");
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(show);
            realm.commitTransaction();
            realm.close();

            Kept poster = new Kept();
            Glide.with(app).load(show.getPosterThumb()).listener(new TmdbImageLoader<TvShow>(61001, "tv", TmdbImageLoader.POSTER, app))
                    .into(poster);
            TestEnv.idleUntil(() -> poster.drawable != null);

            assertEquals(TmdbConfig.imageUrlFirstHalfW154 + "/tv61001-poster.png", show.getPosterThumb());
        } finally {
            env.stop();
        }
    }
}
