/*
 * Wraps one String as a Realm object with no primary key, so equal strings can be stored as
 * separate rows. Access goes through realmGet$/realmSet$ so a managed proxy can serve it.
 */
package com.pelvolor.apps.mediaguide.model;

import io.realm.RealmObject;
import io.realm.StringHolderRealmProxyInterface;

public class StringHolder extends RealmObject implements StringHolderRealmProxyInterface {
    private String string;

    public StringHolder() {
    }

    public StringHolder(String string) {
        realmSet$string(string);
    }

    public String getString() {
        return realmGet$string();
    }
    public void setString(String string) {
        realmSet$string(string);
    }

    @Override
    public String realmGet$string() {
        return string;
    }

    @Override
    public void realmSet$string(String value) {
        string = value;
    }
}
