/*
 * Models the user settings reply as account options, linked-service flags, sharing text and a user
 * profile, each a static nested class with plain getters and setters. UserSettingsApi reads its
 * reply into this class, and callers walk down it, for example
 * getUser().getImages().getAvatar().getFull() for the avatar address. Every reference along such a
 * chain stays null unless it was set, so each level needs a check.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class UserSettings {
    private AccountSettings account;
    private ConnectionSettings connections;
    private SharingText sharingText;
    private UserProfile user;

    public AccountSettings getAccount() {
        return account;
    }

    public ConnectionSettings getConnections() {
        return connections;
    }

    public SharingText getSharingText() {
        return sharingText;
    }

    public UserProfile getUser() {
        return user;
    }

    public void setAccount(AccountSettings account) {
        this.account = account;
    }

    public void setConnections(ConnectionSettings connections) {
        this.connections = connections;
    }

    public void setSharingText(SharingText sharingText) {
        this.sharingText = sharingText;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

    /**
     * Profile fields of the user; being a static nested class, it can be created without a
     * UserSettings instance.
     */
    public static class UserProfile {
        private String about;
        /**
         * age is a primitive int, so an unset age reads as 0 rather than null.
         */
        private int age;
        private String gender;
        /**
         * ids holds only a slug string, no numeric ids.
         */
        private UserSlug ids;
        private UserImages images;
        /**
         * joined_at is kept as the raw string, and no date parsing happens here.
         */
        private String joined_at;
        private String location;
        private String name;
        private String username;
        /**
         * vip and vip_ep are primitive booleans, false until set, so a missing value cannot be
         * told apart from false.
         */
        private boolean vip;
        private boolean vip_ep;

        public String getAbout() {
            return about;
        }

        public int getAge() {
            return age;
        }

        public String getGender() {
            return gender;
        }

        public UserSlug getIds() {
            return ids;
        }

        public UserImages getImages() {
            return images;
        }

        public String getJoined_at() {
            return joined_at;
        }

        public String getLocation() {
            return location;
        }

        public String getName() {
            return name;
        }

        public String getUsername() {
            return username;
        }

        public boolean isVip() {
            return vip;
        }

        public boolean isVip_ep() {
            return vip_ep;
        }

        public void setAbout(String about) {
            this.about = about;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setIds(UserSlug ids) {
            this.ids = ids;
        }

        public void setImages(UserImages images) {
            this.images = images;
        }

        public void setJoined_at(String joined_at) {
            this.joined_at = joined_at;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setVip(boolean vip) {
            this.vip = vip;
        }

        public void setVip_ep(boolean vip_ep) {
            this.vip_ep = vip_ep;
        }
    }

    /**
     * Wraps only the avatar, which in turn holds a single full image address string.
     */
    public static class UserImages {
        private UserAvatar avatar;

        public UserAvatar getAvatar() {
            return avatar;
        }

        public void setAvatar(UserAvatar avatar) {
            this.avatar = avatar;
        }
    }

    public static class UserAvatar {
        private String full;

        public String getFull() {
            return full;
        }

        public void setFull(String full) {
            this.full = full;
        }
    }

    /**
     * Carries just the slug, and is what UserProfile exposes through getIds.
     */
    public static class UserSlug {
        private String slug;

        public String getSlug() {
            return slug;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }
    }

    /**
     * Holds one text for watched and one for watching; nothing here fills or formats them.
     */
    public static class SharingText {
        private String watched;
        private String watching;

        public String getWatched() {
            return watched;
        }

        public String getWatching() {
            return watching;
        }

        public void setWatched(String watched) {
            this.watched = watched;
        }

        public void setWatching(String watching) {
            this.watching = watching;
        }
    }

    /**
     * One boolean per linked service, each false until set.
     */
    public static class ConnectionSettings {
        private boolean facebook;
        private boolean google;
        private boolean tumblr;
        private boolean twitter;

        public boolean isFacebook() {
            return facebook;
        }

        public boolean isGoogle() {
            return google;
        }

        public boolean isTumblr() {
            return tumblr;
        }

        public boolean isTwitter() {
            return twitter;
        }

        public void setFacebook(boolean facebook) {
            this.facebook = facebook;
        }

        public void setGoogle(boolean google) {
            this.google = google;
        }

        public void setTumblr(boolean tumblr) {
            this.tumblr = tumblr;
        }

        public void setTwitter(boolean twitter) {
            this.twitter = twitter;
        }
    }

    /**
     * cover_image and timezone are raw strings; time_24hr is a primitive boolean read through
     * getTime_24hr rather than an is-prefixed getter.
     */
    public static class AccountSettings {
        private String cover_image;
        private boolean time_24hr;
        private String timezone;

        public String getCover_image() {
            return cover_image;
        }

        public boolean getTime_24hr() {
            return time_24hr;
        }

        public String getTimezone() {
            return timezone;
        }

        public void setCover_image(String cover_image) {
            this.cover_image = cover_image;
        }

        public void setTime_24hr(boolean time_24hr) {
            this.time_24hr = time_24hr;
        }

        public void setTimezone(String timezone) {
            this.timezone = timezone;
        }
    }
}
