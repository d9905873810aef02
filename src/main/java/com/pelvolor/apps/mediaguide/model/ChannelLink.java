/*
 * One entry of Channel's liveStreamRealmList, stored in Realm and keyed by a string id. It has
 * text fields for channel, type, platform, display name, link and app details, plus two int
 * fields. Public getters and setters call matching realmGet$/realmSet$ methods. On an unmanaged
 * instance those only read or write the fields, while on a Realm-managed proxy they can be served
 * from storage.
 */
package com.pelvolor.apps.mediaguide.model;

import io.realm.RealmObject;
import io.realm.ChannelLinkRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class ChannelLink extends RealmObject implements ChannelLinkRealmProxyInterface {

    /**
     * String primary key: two links with equal id strings map to the same stored row, so links
     * meant to coexist need different ids.
     */
    @PrimaryKey
    private String id;
    private String tvChannel;
    private String type;
    private String platform;
    /**
     * A plain int with no range check here; when unset it is 0, the Java default.
     */
    private int appLink;
    private String displayName;
    private String link;
    private String appName;
    /**
     * Like appLink, an int stored as given and 0 unless set.
     */
    private int appRequired;
    private String appDownloadLink;

    /**
     * Public no-argument constructor that Realm uses to build instances; it leaves every String
     * null and both ints 0.
     */
    public ChannelLink() {
    }

    /**
     * Each accessor pair below forwards to realmGet$/realmSet$ instead of the field, so a managed
     * proxy can intercept it.
     */
    public String getId() {
        return realmGet$id();
    }
    public void setId(String id) {
        realmSet$id(id);
    }
    public String getTvChannel() {
        return realmGet$tvChannel();
    }
    public void setTvChannel(String tvChannel) {
        realmSet$tvChannel(tvChannel);
    }
    public String getType() {
        return realmGet$type();
    }
    public void setType(String type) {
        realmSet$type(type);
    }
    public String getPlatform() {
        return realmGet$platform();
    }
    public void setPlatform(String platform) {
        realmSet$platform(platform);
    }
    public int getAppLink() {
        return realmGet$appLink();
    }
    public void setAppLink(int appLink) {
        realmSet$appLink(appLink);
    }
    public String getDisplayName() {
        return realmGet$displayName();
    }
    public void setDisplayName(String displayName) {
        realmSet$displayName(displayName);
    }
    public String getLink() {
        return realmGet$link();
    }
    public void setLink(String link) {
        realmSet$link(link);
    }
    public String getAppName() {
        return realmGet$appName();
    }
    public void setAppName(String appName) {
        realmSet$appName(appName);
    }
    public int getAppRequired() {
        return realmGet$appRequired();
    }
    public void setAppRequired(int appRequired) {
        realmSet$appRequired(appRequired);
    }
    public String getAppDownloadLink() {
        return realmGet$appDownloadLink();
    }
    public void setAppDownloadLink(String appDownloadLink) {
        realmSet$appDownloadLink(appDownloadLink);
    }

    /**
     * Unmanaged behaviour is plain field access, with nothing persisted until the object is copied
     * into a Realm.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    public void realmSet$id(String value) {
        id = value;
    }

    @Override
    public String realmGet$tvChannel() {
        return tvChannel;
    }

    @Override
    public void realmSet$tvChannel(String value) {
        tvChannel = value;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(String value) {
        type = value;
    }

    @Override
    public String realmGet$platform() {
        return platform;
    }

    @Override
    public void realmSet$platform(String value) {
        platform = value;
    }

    @Override
    public int realmGet$appLink() {
        return appLink;
    }

    @Override
    public void realmSet$appLink(int value) {
        appLink = value;
    }

    @Override
    public String realmGet$displayName() {
        return displayName;
    }

    @Override
    public void realmSet$displayName(String value) {
        displayName = value;
    }

    @Override
    public String realmGet$link() {
        return link;
    }

    @Override
    public void realmSet$link(String value) {
        link = value;
    }

    @Override
    public String realmGet$appName() {
        return appName;
    }

    @Override
    public void realmSet$appName(String value) {
        appName = value;
    }

    @Override
    public int realmGet$appRequired() {
        return appRequired;
    }

    @Override
    public void realmSet$appRequired(int value) {
        appRequired = value;
    }

    @Override
    public String realmGet$appDownloadLink() {
        return appDownloadLink;
    }

    @Override
    public void realmSet$appDownloadLink(String value) {
        appDownloadLink = value;
    }
}
