/*
 * Flattens a nested UserSettings response into one Realm object with a flat field per value,
 * stored under a caller-chosen type string that serves as the primary key. The converting
 * constructor walks the sharing-text, account, user and connections sections in that order and
 * copies only what each present section holds. The other members are plain getter and setter
 * pairs. Because type is the primary key, Realm keeps at most one stored UserProfile for each type
 * value.
 */
package com.pelvolor.apps.mediaguide.model;

import com.pelvolor.apps.mediaguide.trakt.UserSettings;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class UserProfile extends RealmObject {
    private String about;
    private int age;
    private String avatar;
    private boolean connectionFacebook;
    private boolean connectionGoogle;
    private boolean connectionTwitter;
    private boolean connectionTumblr;
    private String coverImage;
    private String gender;
    /**
     * Kept as the string the settings supplied, not parsed into a time value.
     */
    private String joinedAt;
    private String location;
    private String name;
    private String sharingTextWatched;
    private String sharingTextWatching;
    private boolean time24Hour;
    private String timezone;
    /**
     * The row is identified by type, not by the user name or slug, so storing a second profile for
     * the same type targets the same key.
     */
    @PrimaryKey
    private String type;
    private String userName;
    private String userSlug;
    private boolean vip;
    private boolean vipEp;

    /**
     * Realm needs a public no-argument constructor to instantiate objects it reads back.
     */
    public UserProfile() {
    }

    /**
     * userSettings must be non-null. Each top-level section is optional. When a section is null its
     * fields keep Java defaults: strings null, booleans false, age 0.
     */
    public UserProfile(UserSettings userSettings, String type) {

        // Null strings are skipped rather than copied; since every field of a new object starts at
        // its default, a skipped value ends up null, just as copying null would.
        if (userSettings.getSharingText() != null) {
            if (userSettings.getSharingText().getWatching() != null) {
                setSharingTextWatching(userSettings.getSharingText().getWatching());
            }
            if (userSettings.getSharingText().getWatched() != null) {
                setSharingTextWatched(userSettings.getSharingText().getWatched());
            }
        }

        if (userSettings.getAccount() != null) {
            if (userSettings.getAccount().getCover_image() != null) {
                setCoverImage(userSettings.getAccount().getCover_image());
            }
            if (userSettings.getAccount().getTimezone() != null) {
                setTimezone(userSettings.getAccount().getTimezone());
            }
            // The 24-hour flag is copied without a test whenever the account section exists,
            // unlike the string fields above it.
            setTime24Hour(userSettings.getAccount().getTime_24hr());
        }

        if (userSettings.getUser() != null) {
            if (userSettings.getUser().getLocation() != null) {
                setLocation(userSettings.getUser().getLocation());
            }
            if (userSettings.getUser().getName() != null) {
                setName(userSettings.getUser().getName());
            }
            if (userSettings.getUser().getAbout() != null) {
                setAbout(userSettings.getUser().getAbout());
            }
            if (userSettings.getUser().getJoined_at() != null) {
                setJoinedAt(userSettings.getUser().getJoined_at());
            }
            if (userSettings.getUser().getGender() != null) {
                setGender(userSettings.getUser().getGender());
            }
            // The avatar stored is the full-size variant from the user's avatar images.
            if (userSettings.getUser().getImages().getAvatar().getFull() != null) {
                setAvatar(userSettings.getUser().getImages().getAvatar().getFull());
            }
            // userName, vip, age, vipEp and the slug are copied without a null test whenever the
            // user section exists; the slug is read from the user's ids object.
            setUserName(userSettings.getUser().getUsername());
            setVip(userSettings.getUser().isVip());
            setAge(userSettings.getUser().getAge());
            setVipEp(userSettings.getUser().isVip_ep());
            setUserSlug(userSettings.getUser().getIds().getSlug());
        }

        // Each flag is read from its own accessor; the section as a whole decides whether any of
        // the four is set.
        if (userSettings.getConnections() != null) {
            setConnectionTwitter(userSettings.getConnections().isTwitter());
            setConnectionGoogle(userSettings.getConnections().isGoogle());
            setConnectionFacebook(userSettings.getConnections().isFacebook());
            setConnectionTumblr(userSettings.getConnections().isTumblr());
        }

        // Type is set last and regardless of which sections were present, so even a settings
        // object with every section null yields a profile whose key is filled in.
        setType(type);
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isVipEp() {
        return vipEp;
    }

    public void setVipEp(boolean vipEp) {
        this.vipEp = vipEp;
    }

    public String getSharingTextWatching() {
        return sharingTextWatching;
    }

    public void setSharingTextWatching(String sharingTextWatching) {
        this.sharingTextWatching = sharingTextWatching;
    }

    public String getSharingTextWatched() {
        return sharingTextWatched;
    }

    public void setSharingTextWatched(String sharingTextWatched) {
        this.sharingTextWatched = sharingTextWatched;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public boolean isTime24Hour() {
        return time24Hour;
    }

    public void setTime24Hour(boolean time24Hour) {
        this.time24Hour = time24Hour;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getJoinedAt() {
        return joinedAt;
    }

    public void setJoinedAt(String joinedAt) {
        this.joinedAt = joinedAt;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getUserSlug() {
        return userSlug;
    }

    public void setUserSlug(String userSlug) {
        this.userSlug = userSlug;
    }

    public boolean isConnectionTwitter() {
        return connectionTwitter;
    }

    public void setConnectionTwitter(boolean connectionTwitter) {
        this.connectionTwitter = connectionTwitter;
    }

    public boolean isConnectionGoogle() {
        return connectionGoogle;
    }

    public void setConnectionGoogle(boolean connectionGoogle) {
        this.connectionGoogle = connectionGoogle;
    }

    public boolean isConnectionFacebook() {
        return connectionFacebook;
    }

    public void setConnectionFacebook(boolean connectionFacebook) {
        this.connectionFacebook = connectionFacebook;
    }

    public boolean isConnectionTumblr() {
        return connectionTumblr;
    }

    public void setConnectionTumblr(boolean connectionTumblr) {
        this.connectionTumblr = connectionTumblr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
