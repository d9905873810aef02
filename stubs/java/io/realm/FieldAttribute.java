// Stand-in for Realm Java (io.realm.FieldAttribute).
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
