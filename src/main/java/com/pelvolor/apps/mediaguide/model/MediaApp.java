/*
 * One app entry stored in Realm, keyed by an int id. It has text fields for source, display name,
 * type and info, one identifier string per platform, and a favorite flag. The seven-argument
 * constructor fills every field except favorite. Accessors go through realmGet$/realmSet$ pairs so
 * a managed proxy can serve them, while on an unmanaged instance they are plain field access.
 */
package com.pelvolor.apps.mediaguide.model;

import io.realm.RealmObject;
import io.realm.MediaAppRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class MediaApp extends RealmObject implements MediaAppRealmProxyInterface {
    /**
     * Realm primary key: there is one stored row per id value, so objects with equal ids refer to
     * the same row.
     */
    @PrimaryKey
    private int id;
    private String source;
    private String display_name;
    private String type;
    private String info;
    /**
     * ios_app and android_app are stored as given, one string per platform; nothing here checks
     * them.
     */
    private String ios_app;
    private String android_app;
    /**
     * The only field the constructors never set, so a new MediaApp is not a favorite until
     * setFavorite(true) is called.
     */
    private boolean favorite;

    /**
     * Public no-argument constructor that Realm uses to build instances; all strings start null,
     * id at 0 and favorite false.
     */
    public MediaApp() {
    }

    /**
     * Sets the fields through the realmSet$ methods in parameter order, the same as calling each
     * setter.
     */
    public MediaApp(int id, String source, String display_name, String type, String info, String ios_app, String android_app) {
        realmSet$id(id);
        realmSet$source(source);
        realmSet$display_name(display_name);
        realmSet$type(type);
        realmSet$info(info);
        realmSet$ios_app(ios_app);
        realmSet$android_app(android_app);
    }

    /**
     * Each public getter and setter below forwards to the matching realmGet$/realmSet$ method
     * instead of the field.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getSource() {
        return realmGet$source();
    }

    public void setSource(String source) {
        realmSet$source(source);
    }

    public String getDisplay_name() {
        return realmGet$display_name();
    }

    public void setDisplay_name(String display_name) {
        realmSet$display_name(display_name);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getInfo() {
        return realmGet$info();
    }

    public void setInfo(String info) {
        realmSet$info(info);
    }

    public String getIos_app() {
        return realmGet$ios_app();
    }

    public void setIos_app(String ios_app) {
        realmSet$ios_app(ios_app);
    }

    public String getAndroid_app() {
        return realmGet$android_app();
    }

    public void setAndroid_app(String android_app) {
        realmSet$android_app(android_app);
    }

    public boolean isFavorite() {
        return realmGet$favorite();
    }

    public void setFavorite(boolean favorite) {
        realmSet$favorite(favorite);
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public String realmGet$source() {
        return source;
    }

    @Override
    public void realmSet$source(String value) {
        source = value;
    }

    @Override
    public String realmGet$display_name() {
        return display_name;
    }

    @Override
    public void realmSet$display_name(String value) {
        display_name = value;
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
    public String realmGet$info() {
        return info;
    }

    @Override
    public void realmSet$info(String value) {
        info = value;
    }

    @Override
    public String realmGet$ios_app() {
        return ios_app;
    }

    @Override
    public void realmSet$ios_app(String value) {
        ios_app = value;
    }

    @Override
    public String realmGet$android_app() {
        return android_app;
    }

    @Override
    public void realmSet$android_app(String value) {
        android_app = value;
    }

    @Override
    public boolean realmGet$favorite() {
        return favorite;
    }

    @Override
    public void realmSet$favorite(boolean value) {
        favorite = value;
    }
}
