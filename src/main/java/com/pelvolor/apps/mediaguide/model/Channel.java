/*
 * Holds one TV channel as a Realm-stored object: an integer key, names, a type string, four
 * artwork strings keyed by size suffix, and a list of ChannelLink objects. Every public getter and
 * setter goes through a realmGet$/realmSet$ pair. On a plain instance that pair just reads or
 * writes the field, and routing access this way lets Realm's proxy subclass serve managed objects
 * from the database instead.
 */
package com.pelvolor.apps.mediaguide.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ChannelRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class Channel extends RealmObject implements ChannelRealmProxyInterface {

    /**
     * Realm primary key: there is one stored row per id, so a second Channel with the same id
     * refers to that row instead of adding a new one.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String shortName;
    private String channelType;
    /**
     * Four artwork strings, one per size suffix in the field names; each is stored as given, and
     * nothing here checks or converts it.
     */
    private String artWork208x117;
    private String artWork304x171;
    private String artWork448x252;
    private String artWork608x342;
    /**
     * To-many link to ChannelLink rows. On a plain instance it stays null until
     * setLiveStreamRealmList is called.
     */
    private RealmList<ChannelLink> liveStreamRealmList;

    /**
     * Realm needs a public no-argument constructor to create instances when it reads rows.
     */
    public Channel() {
    }

    /**
     * Getters and setters in this block never touch fields directly; they call the
     * realmGet$/realmSet$ methods below, so a managed proxy sees every access.
     */
    public int getId() {
        return realmGet$id();
    }
    public void setId(int id) {
        realmSet$id(id);
    }
    public String getName() {
        return realmGet$name();
    }
    public void setName(String name) {
        realmSet$name(name);
    }
    public String getShortName() {
        return realmGet$shortName();
    }
    public void setShortName(String shortName) {
        realmSet$shortName(shortName);
    }
    public String getChannelType() {
        return realmGet$channelType();
    }
    public void setChannelType(String channelType) {
        realmSet$channelType(channelType);
    }
    public String getArtWork208x117() {
        return realmGet$artWork208x117();
    }
    public void setArtWork208x117(String artWork208x117) {
        realmSet$artWork208x117(artWork208x117);
    }
    public String getArtWork304x171() {
        return realmGet$artWork304x171();
    }
    public void setArtWork304x171(String artWork304x171) {
        realmSet$artWork304x171(artWork304x171);
    }
    public String getArtWork448x252() {
        return realmGet$artWork448x252();
    }
    public void setArtWork448x252(String artWork448x252) {
        realmSet$artWork448x252(artWork448x252);
    }
    public String getArtWork608x342() {
        return realmGet$artWork608x342();
    }
    public void setArtWork608x342(String artWork608x342) {
        realmSet$artWork608x342(artWork608x342);
    }
    public RealmList<ChannelLink> getLiveStreamRealmList() {
        return realmGet$liveStreamRealmList();
    }
    public void setLiveStreamRealmList(RealmList<ChannelLink> liveStreamRealmList) {
        realmSet$liveStreamRealmList(liveStreamRealmList);
    }

    /**
     * On a plain, unmanaged Channel these accessors are only field reads and writes, and nothing
     * is saved until the object is copied into a Realm.
     */
    @Override
    public int realmGet$id() {
        return id;
    }

    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String value) {
        name = value;
    }

    @Override
    public String realmGet$shortName() {
        return shortName;
    }

    @Override
    public void realmSet$shortName(String value) {
        shortName = value;
    }

    @Override
    public String realmGet$channelType() {
        return channelType;
    }

    @Override
    public void realmSet$channelType(String value) {
        channelType = value;
    }

    @Override
    public String realmGet$artWork208x117() {
        return artWork208x117;
    }

    @Override
    public void realmSet$artWork208x117(String value) {
        artWork208x117 = value;
    }

    @Override
    public String realmGet$artWork304x171() {
        return artWork304x171;
    }

    @Override
    public void realmSet$artWork304x171(String value) {
        artWork304x171 = value;
    }

    @Override
    public String realmGet$artWork448x252() {
        return artWork448x252;
    }

    @Override
    public void realmSet$artWork448x252(String value) {
        artWork448x252 = value;
    }

    @Override
    public String realmGet$artWork608x342() {
        return artWork608x342;
    }

    @Override
    public void realmSet$artWork608x342(String value) {
        artWork608x342 = value;
    }

    @Override
    public RealmList realmGet$liveStreamRealmList() {
        return liveStreamRealmList;
    }

    public void realmSet$liveStreamRealmList(RealmList value) {
        liveStreamRealmList = value;
    }
}
