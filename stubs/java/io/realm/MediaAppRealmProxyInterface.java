// Stand-in for Realm Java: the accessor interface its annotation processor generates for model.MediaApp.
package io.realm;

/**
 * id has no setter here, while Realm's generated interface gives every field one.
 */
public interface MediaAppRealmProxyInterface {
    public int realmGet$id();
    public String realmGet$source();
    public void realmSet$source(String value);
    public String realmGet$display_name();
    public void realmSet$display_name(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$info();
    public void realmSet$info(String value);
    public String realmGet$ios_app();
    public void realmSet$ios_app(String value);
    public String realmGet$android_app();
    public void realmSet$android_app(String value);
    public boolean realmGet$favorite();
    public void realmSet$favorite(boolean value);
}
