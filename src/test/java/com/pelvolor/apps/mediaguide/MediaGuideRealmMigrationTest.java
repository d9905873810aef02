/*
 * Builds a Realm store at schema version 0 with the old classes and fields through the dynamic
 * API. It then opens that store with the version 12 configuration and MediaGuideRealmMigration,
 * and checks the resulting schema: new primary keys on two classes, fields added to and removed
 * from ShowsDataModel, and OAuthDBModel keyed and indexed by access_token in place of primary_key.
 * It runs as plain JUnit without the Robolectric runner.
 */
package com.pelvolor.apps.mediaguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import org.junit.After;
import org.junit.Test;

public class MediaGuideRealmMigrationTest {
    /**
     * Neither config sets a file name, so both use Realm's default one, and the store written with
     * this config is the one config later opens.
     */
    private final RealmConfiguration oldConfig = new RealmConfiguration.Builder().schemaVersion(0).build();
    /**
     * 12 is the version the store must reach; opening an older store with this config runs the
     * migration.
     */
    private final RealmConfiguration config = new RealmConfiguration.Builder().schemaVersion(12)
            .migration(new MediaGuideRealmMigration()).build();

    @After
    public void deleteStore() {
        // Deletes the migrated store after each test so it does not carry over into the next run.
        Realm.deleteRealm(config);
    }

    @Test
    public void storeAtVersionZeroIsMigratedToTwelveWhenOpened() {
        // Removes any store left from an earlier run, so the version 0 schema is built from empty.
        Realm.deleteRealm(oldConfig);
        DynamicRealm oldRealm = DynamicRealm.getInstance(oldConfig);
        RealmSchema oldSchema = oldRealm.getSchema();
        // The old ShowsDataModel carries available_translations, which the migration must remove,
        // plus two time fields.
        oldSchema.create("ShowsDataModel").addField("traktId", int.class, FieldAttribute.PRIMARY_KEY)
                .addField("available_translations", String.class).addField("firstAired", String.class)
                .addField("nextAirsTimeStamp", String.class);
        oldSchema.create("MovieDataModel").addField("traktId", int.class, FieldAttribute.PRIMARY_KEY)
                .addField("available_translations", String.class);
        oldSchema.create("Episodes").addField("traktId", int.class, FieldAttribute.PRIMARY_KEY);
        oldSchema.create("UserInfoModel").addField("type", String.class, FieldAttribute.PRIMARY_KEY);
        oldSchema.create("OAuthDBModel").addField("primary_key", int.class, FieldAttribute.PRIMARY_KEY)
                .addField("access_token", String.class);
        // Closed before the new config opens the same file.
        oldRealm.close();

        Realm.setDefaultConfiguration(config);
        // Opening a typed Realm with the new default config is what runs the migration; the
        // instance is closed straight away.
        Realm.getDefaultInstance().close();

        // Reopened as a DynamicRealm so the version and schema can be read by class name.
        DynamicRealm realm = DynamicRealm.getInstance(config);
        assertEquals(12, realm.getVersion());
        RealmSchema schema = realm.getSchema();
        // CharacterDataModel and ListsSearchedDataModel are not created above, so the migration
        // must add them together with their primary keys.
        assertEquals("charNamePersonName", schema.get("CharacterDataModel").getPrimaryKey());
        assertEquals("trakt", schema.get("ListsSearchedDataModel").getPrimaryKey());
        RealmObjectSchema shows = schema.get("ShowsDataModel");
        assertTrue(shows.hasField("nextAirsIso8601ForMe"));
        assertTrue(shows.hasField("nextAirsTimeStampForMe"));
        assertTrue(shows.hasField("lastWatchedAtIso8601"));
        assertFalse(shows.hasField("lastWatchedAt"));
        // The migration must drop fields as well as add them.
        assertFalse(shows.hasField("available_translations"));
        assertTrue(shows.hasField("nextAirsTimeStampLocalTimeZoneAdjusted"));
        RealmObjectSchema token = schema.get("OAuthDBModel");
        // access_token becomes the key and must be indexed, and the old int key primary_key is
        // gone.
        assertEquals("access_token", token.getPrimaryKey());
        assertTrue(token.hasIndex("access_token"));
        assertFalse(token.hasField("primary_key"));
        realm.close();
    }
}
