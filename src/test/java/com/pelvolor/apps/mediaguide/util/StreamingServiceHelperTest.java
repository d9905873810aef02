/*
 * Builds MediaApp rows in a freshly deleted default Realm and StreamingLink lists parsed from
 * JSON. It then checks which links StreamingServiceHelper.findEligibleItems returns and in what
 * order. The app helper stores each app under an increasing id. The links helper turns source and
 * platform pairs into links.
 */
package com.pelvolor.apps.mediaguide.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.pelvolor.apps.mediaguide.model.MediaApp;
import com.pelvolor.apps.mediaguide.model.StreamingLink;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StreamingServiceHelperTest {
    private final RealmConfiguration config = new RealmConfiguration.Builder().build();
    private Realm realm;
    /**
     * Counter for MediaApp ids; with a fresh instance per test it starts at 1 each time.
     */
    private int appId;

    @Before
    public void open() {
        // Deleting first keeps rows from an earlier run from counting.
        Realm.deleteRealm(config);
        Realm.setDefaultConfiguration(config);
        realm = Realm.getDefaultInstance();
    }

    @After
    public void close() {
        Realm.deleteRealm(config);
    }

    @Test
    public void favouriteAndroidLinksComeSubscriptionThenFreeThenPurchase() {
        app("amazon", "purchase", true);
        app("crackle", "free", true);
        app("netflix", "subscription", true);
        app("hulu", "tv_everywhere", false);
        // Indices are 0 amazon, 1 crackle, 2 netflix on IOS, 3 netflix, 4 hulu. The expected order
        // is subscription (3), then free (1), then purchase (0). The IOS link and hulu, which is
        // not a favourite, are left out.
        RealmList<StreamingLink> links = links("amazon", "ANDROID", "crackle", "ANDROID", "netflix", "IOS",
                "netflix", "ANDROID", "hulu", "ANDROID");

        assertEquals(Arrays.asList(links.get(3), links.get(1), links.get(0)),
                StreamingServiceHelper.findEligibleItems(realm, links));
    }

    @Test
    public void fewerThanThreeAreFilledFromOtherAndroidLinksInListOrder() {
        // only the first three favourites of a type are asked for, so "vudu" is not a subscription pick
        app("hbo", "tv_everywhere", true);
        app("a", "subscription", true);
        app("b", "subscription", true);
        app("vudu", "subscription", true);
        RealmList<StreamingLink> links = links("crackle", "ANDROID", "vudu", "ANDROID", "hbo", "ANDROID",
                "sling", "IOS", "sling", "ANDROID");

        // Indices are 0 crackle with no app, 1 vudu, 2 hbo, 3 sling on IOS, 4 sling. The favourite
        // hbo comes first, then crackle and vudu fill up to three in list order, so link 4 is
        // never reached.
        assertEquals(Arrays.asList(links.get(2), links.get(0), links.get(1)),
                StreamingServiceHelper.findEligibleItems(realm, links));
    }

    @Test
    public void aGroupThatReachesThreeKeepsAllItsLinksAndStopsLaterGroups() {
        app("netflix", "subscription", true);
        app("hbo", "tv_everywhere", true);
        app("crackle", "free", true);
        app("amazon", "purchase", true);
        RealmList<StreamingLink> links = links("crackle", "ANDROID", "netflix", "ANDROID", "hbo", "ANDROID",
                "netflix", "ANDROID", "hbo", "ANDROID", "amazon", "ANDROID");

        // Indices 1 to 4 are two netflix and two hbo links, which gives four results, more than
        // three. Crackle (free) and amazon (purchase) are then dropped.
        assertEquals(links.subList(1, 5), StreamingServiceHelper.findEligibleItems(realm, links));
    }

    private void app(String source, String type, boolean favourite) {
        // The source is passed as both of the first two strings, and each app is stored in its own
        // transaction.
        MediaApp app = new MediaApp(++appId, source, source, type, "", "", "");
        app.setFavorite(favourite);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(app);
        realm.commitTransaction();
    }

    /** Pairs of source and platform. */
    private static RealmList<StreamingLink> links(String... sourcePlatform) {
        RealmList<StreamingLink> links = new RealmList<>();
        for (int i = 0; i < sourcePlatform.length; i += 2) {
            links.add(new Gson().fromJson("{id: " + i + ", source: " + sourcePlatform[i] + ", platform: "
                    + sourcePlatform[i + 1] + "}", StreamingLink.class));
        }
        return links;
    }
}
