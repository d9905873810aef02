// Stand-in for Realm Java: the accessor interface its annotation processor generates for model.Channel.
package io.realm;

/**
 * id and liveStreamRealmList have no setters here, while Realm's generated interface gives every
 * field one.
 */
public interface ChannelRealmProxyInterface {
    public int realmGet$id();
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$shortName();
    public void realmSet$shortName(String value);
    public String realmGet$channelType();
    public void realmSet$channelType(String value);
    public String realmGet$artWork208x117();
    public void realmSet$artWork208x117(String value);
    public String realmGet$artWork304x171();
    public void realmSet$artWork304x171(String value);
    public String realmGet$artWork448x252();
    public void realmSet$artWork448x252(String value);
    public String realmGet$artWork608x342();
    public void realmSet$artWork608x342(String value);
    public RealmList<com.pelvolor.apps.mediaguide.model.ChannelLink> realmGet$liveStreamRealmList();
}
