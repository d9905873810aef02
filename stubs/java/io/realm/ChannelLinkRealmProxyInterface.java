// Stand-in for Realm Java: the accessor interface its annotation processor generates for model.ChannelLink.
package io.realm;

/**
 * No realmSet$id follows, while Realm's generated interface declares a setter for every field.
 */
public interface ChannelLinkRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$tvChannel();
    public void realmSet$tvChannel(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$platform();
    public void realmSet$platform(String value);
    public int realmGet$appLink();
    public void realmSet$appLink(int value);
    public String realmGet$displayName();
    public void realmSet$displayName(String value);
    public String realmGet$link();
    public void realmSet$link(String value);
    public String realmGet$appName();
    public void realmSet$appName(String value);
    public int realmGet$appRequired();
    public void realmSet$appRequired(int value);
    public String realmGet$appDownloadLink();
    public void realmSet$appDownloadLink(String value);
}
