/*
 * Checks TmdbImageLoader three ways against the TestEnv server, each test starting and stopping
 * its own environment in a finally block. First, as a Glide request listener whose poster load is
 * replaced. Second, as a direct lookup whose activity is destroyed before the answer arrives.
 * Third, built with the no-argument constructor and setters. Results are read from the show
 * object, from Realm, or from TransformConfig events posted on the Otto bus.
 */
package com.pelvolor.apps.mediaguide.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.api.movies.TmdbConfig;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.TransformConfig;
import com.pelvolor.apps.mediaguide.model.Person;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class TmdbImageLoaderTest {

    /** A target of a fixed size that keeps what Glide sets on it. */
    public static class Kept extends SimpleTarget<GlideDrawable> {
        /**
         * Written by Glide's callback and polled by idleUntil, so volatile makes the write visible
         * to the polling thread.
         */
        public volatile GlideDrawable drawable;

        public Kept() {
            // A fixed 60 by 90 size lets Glide load without measuring a view.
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
            // The assertions below expect this S3 address to be replaced by a TMDB path.
            show.setPosterThumb(env.server.s3ImageBase() + "1001poster.jpg");
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(show);
            realm.commitTransaction();
            realm.close();

            Kept poster = new Kept();
            // The loader receives the TMDB id, the "tv" media type, the POSTER kind and the
            // application context.
            Glide.with(app).load(show.getPosterThumb()).listener(new TmdbImageLoader<TvShow>(61001, "tv", TmdbImageLoader.POSTER, app))
                    .into(poster);
            // Polls until any drawable reaches the target.
            TestEnv.idleUntil(() -> poster.drawable != null);

            assertEquals(TmdbConfig.imageUrlFirstHalfW154 + "/tv61001-poster.png", show.getPosterThumb());
            // Asks the TMDB images endpoint synchronously with an empty language argument and
            // checks that the first poster in the answer has language "en".
            assertEquals("en", MediaServiceFacade.getTmdbImagesByIdSynch("61001", "tv", "").getPosters().get(0).getIso6391());
        } finally {
            env.stop();
        }
    }

    @Test
    public void aLookupAnsweredAfterItsActivityIsDestroyedOnlyStoresThePath() throws Exception {
        TestEnv env = TestEnv.start();
        try {
            TvShow show = new TvShow();
            show.setTraktId(1001);
            show.setTmdbId(61001);
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(show);
            realm.commitTransaction();
            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();

            // The lookup is started with the activity as its context, and the activity is
            // destroyed at once, before the answer can arrive.
            new TmdbImageLoader<TvShow>(61001, "tv", TmdbImageLoader.POSTER, screen.get()).getTmdbItemById(new Kept(), true);
            screen.pause().stop().destroy();
            // Each poll runs a fresh Realm query, so the stored poster path is seen as soon as it
            // is committed.
            TestEnv.idleUntil(() -> (TmdbConfig.imageUrlFirstHalfW154 + "/tv61001-poster.png")
                    .equals(realm.where(TvShow.class).equalTo("traktId", 1001).findFirst().getPosterThumb()));
            realm.close();
        } finally {
            env.stop();
        }
    }

    @Test
    public void theDefaultConstructorWithItsSettersFindsAStoredImage() throws Exception {
        TestEnv env = TestEnv.start();
        try {
            Person person = new Person("Nora Vale", 3001, "nm3001", 3001, "", "", "", "");
            // The person already has a TMDB w154 profile path stored in Realm before the loader
            // runs.
            person.setImageUrl(TmdbConfig.imageUrlFirstHalfW154 + "/person3001-profile.png");
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(person);
            realm.commitTransaction();
            realm.close();
            List<TransformConfig> posted = new ArrayList<>();
            // The anonymous subscriber collects every TransformConfig posted on the shared bus.
            BusProvider.getInstance().register(new Object() {
                @Subscribe
                public void transform(TransformConfig config) {
                    posted.add(config);
                }
            });

            TmdbImageLoader<Person> loader = new TmdbImageLoader<>();
            loader.setTmdbId(3001);
            loader.setMediaType("person");
            // No idling happens between this call and the assertion, so the single TransformConfig
            // is posted before getTmdbItemById returns, here with a null target and false.
            loader.getTmdbItemById(null, false);
            assertEquals(1, posted.size());
        } finally {
            env.stop();
        }
    }
}
