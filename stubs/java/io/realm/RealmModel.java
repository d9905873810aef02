// Stand-in for Realm Java (io.realm.RealmModel): marks a class the in-memory Realm can store.
package io.realm;

public interface RealmModel {
}
