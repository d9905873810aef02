// Stand-in for Realm Java (io.realm.DynamicRealm): the in-memory Realm's schema description, as migrations see it.
package io.realm;

public class DynamicRealm {

    DynamicRealm() {
    }

    /** Opens the store without migrating it; a new store starts at the configuration's schema version. */
    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        Realm.open(configuration, false);
        return new DynamicRealm();
    }

    public RealmSchema getSchema() {
        return Realm.schema;
    }

    public long getVersion() {
        return Realm.schemaVersion;
    }

    public void close() {
    }
}
