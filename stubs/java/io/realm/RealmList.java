// Stand-in for Realm Java (io.realm.RealmList): a list field of a model; once its owner is stored, added objects are stored too.
package io.realm;

import java.util.ArrayList;
import java.util.IdentityHashMap;

public class RealmList<E> extends ArrayList<E> {
    boolean managed;

    public RealmList() {
    }

    @Override
    public boolean add(E object) {
        if (!managed) {
            return super.add(object);
        }
        synchronized (Realm.LOCK) {
            return super.add(Realm.store(object, new IdentityHashMap<>()));
        }
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(null, () -> this);
    }

    public boolean deleteAllFromRealm() {
        if (isEmpty()) {
            return false;
        }
        Realm.remove(new ArrayList<>(this));
        clear();
        return true;
    }
}
