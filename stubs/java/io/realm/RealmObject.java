// Stand-in for Realm Java (io.realm.RealmObject): base class of the models kept in the in-memory Realm.
package io.realm;

import java.util.Collections;

public abstract class RealmObject implements RealmModel {

    public final void deleteFromRealm() {
        Realm.remove(Collections.singletonList(this));
    }
}
