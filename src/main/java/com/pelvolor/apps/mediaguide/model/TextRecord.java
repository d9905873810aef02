/*
 * Wraps one String in a Realm object so a text value can be stored; it has no primary key, so
 * equal strings may repeat.
 */
package com.pelvolor.apps.mediaguide.model;

import io.realm.RealmObject;

public class TextRecord extends RealmObject {
    private String string;

    public TextRecord() {
    }

    public TextRecord(String s) {
        setString(s);
    }

    public String getString() {
        return string;
    }

    public void setString(String s) {
        string = s;
    }
}
