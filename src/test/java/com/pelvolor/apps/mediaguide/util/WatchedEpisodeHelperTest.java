/*
 * Checks the separator-free string built for a watched episode. It also checks that
 * updateHashedShows replaces a show's stored strings with those from a Trakt WatchedShow and sets
 * completed only on local episodes that were watched. The Realm file is deleted after each test;
 * the second test also deletes it and sets it as the default before opening it.
 */
package com.pelvolor.apps.mediaguide.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;
import com.pelvolor.apps.mediaguide.model.EpisodeInfo;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.model.WatchedEpisode;
import com.pelvolor.apps.mediaguide.trakt.WatchedShow;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class WatchedEpisodeHelperTest {
    private final RealmConfiguration config = new RealmConfiguration.Builder().build();

    @After
    public void deleteStore() {
        Realm.deleteRealm(config);
    }

    @Test
    public void hashIsTraktIdThenSeasonThenEpisodeWithoutSeparators() {
        TvShow show = new TvShow();
        show.setTraktId(42);
        // With 42, 7, 3 the result is "42" then "3" then "7", and 42, 12, 10 give "421012", so the
        // third argument is written before the second.
        assertEquals("4237", WatchedEpisodeHelper.getHashedEpisodeString(42, 7, 3));
        // The TvShow overload takes 42 from the show's traktId and gives the same string.
        assertEquals("4237", WatchedEpisodeHelper.getHashedEpisodeString(show, 7, 3));
        assertEquals("421012", WatchedEpisodeHelper.getHashedEpisodeString(42, 12, 10));
    }

    @Test
    public void updateReplacesHashesAndMarksOnlyWatchedLocalEpisodes() {
        Realm.deleteRealm(config);
        Realm.setDefaultConfiguration(config);
        Realm realm = Realm.getDefaultInstance();
        TvShow local = new TvShow();
        local.setTraktId(42);
        local.setEpisodes(new RealmList<>());
        // Local episodes: trakt id 1 is s1e1, 2 is s1e2 (marked completed next), 3 is s2e1; "999"
        // is a stale hash.
        local.getEpisodes().addAll(Arrays.asList(episode(1, 1, 1), episode(2, 1, 2), episode(3, 2, 1)));
        local.getEpisodes().get(1).setCompleted(true);
        local.setHashedWatchedEpisodes(new RealmList<>());
        local.getHashedWatchedEpisodes().add(new WatchedEpisode("999"));
        realm.beginTransaction();
        // Reassigned to the managed copy so the update below changes stored objects inside its
        // transaction.
        local = realm.copyToRealmOrUpdate(local);
        realm.commitTransaction();
        // s3e5 has no local episode but still gets a hash
        WatchedShow watched = new Gson().fromJson("{show: {ids: {trakt: 42}}, seasons: [{number: 1, episodes: [{number: 1}]},"
                + " {number: 2, episodes: [{number: 1}]}, {number: 3, episodes: [{number: 5}]}]}", WatchedShow.class);

        // Running the update twice shows that a repeat gives the same three strings with no
        // duplicates. Episode 2, which is absent from the Trakt answer, loses its completed flag.
        for (int run = 0; run < 2; run++) {
            realm.beginTransaction();
            WatchedEpisodeHelper.updateHashedShows(watched, local);
            realm.commitTransaction();
            List<String> hashes = new ArrayList<>();
            for (WatchedEpisode hash : local.getHashedWatchedEpisodes()) {
                hashes.add(hash.getWatchedEpisode());
            }
            assertEquals(Arrays.asList("4211", "4221", "4235"), hashes);
            for (EpisodeInfo info : local.getEpisodes()) {
                assertEquals(info.getTraktId() != 2, info.isCompleted());
            }
        }
        // the lookup EpisodeAdapter and EpisodeViewHolder make
        assertNotNull(realm.where(WatchedEpisode.class).equalTo("watchedEpisode", "4235").findFirst());
    }

    /**
     * Builds an unmanaged episode with only its id, season and number set.
     */
    private static EpisodeInfo episode(int traktId, int season, int number) {
        EpisodeInfo info = new EpisodeInfo();
        info.setTraktId(traktId);
        info.setSeasonNumber(season);
        info.setEpisodeNumber(number);
        return info;
    }
}
