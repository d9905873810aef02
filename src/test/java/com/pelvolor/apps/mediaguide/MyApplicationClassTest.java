/*
 * Leaves a Realm store at schema version 11 with the old ShowsDataModel and OAuthDBModel, then
 * starts the launcher activity. It checks that the store behind MyApplicationClass.getConfig() has
 * reached version 12, with ShowsDataModel gaining nextAirsTimeStampLocalTimeZoneAdjusted and
 * OAuthDBModel keyed by access_token.
 */
package com.pelvolor.apps.mediaguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvolor.apps.mediaguide.Onboarding.OnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmConfiguration;
import io.realm.RealmSchema;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationClassTest {

    @Test
    public void launcherMigratesAStoreLeftAtVersionElevenToTheAppsVersion() throws Exception {
        TestEnv env = TestEnv.start();
        try {
            // The config sets only the schema version, so it uses Realm's default file, which the
            // test expects getConfig to open too.
            DynamicRealm old = DynamicRealm.getInstance(new RealmConfiguration.Builder().schemaVersion(11).build());
            old.getSchema().create("ShowsDataModel").addField("traktId", int.class, FieldAttribute.PRIMARY_KEY);
            old.getSchema().create("OAuthDBModel").addField("primary_key", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("access_token", String.class);
            // Closed so the launcher can open the same file with the newer version.
            old.close();

            // Setting up the launcher is what opens the store with the app's config, and so runs
            // the migration.
            Robolectric.buildActivity(OnboardingActivity.class).setup();

            // Reopened as a DynamicRealm so the version and the schema can be read by class name.
            DynamicRealm realm = DynamicRealm.getInstance(MyApplicationClass.getConfig());
            assertEquals(12, realm.getVersion());
            RealmSchema schema = realm.getSchema();
            assertTrue(schema.get("ShowsDataModel").hasField("nextAirsTimeStampLocalTimeZoneAdjusted"));
            assertEquals("access_token", schema.get("OAuthDBModel").getPrimaryKey());
            realm.close();
        } finally {
            env.stop();
        }
    }
}
