// Stand-in for Realm Java: the accessor interface its annotation processor generates for model.StringHolder.
package io.realm;

public interface StringHolderRealmProxyInterface {
    public String realmGet$string();
    public void realmSet$string(String value);
}
