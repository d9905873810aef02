/*
 * Flattens a Trakt list search hit into one Realm row. The ListEntry constructor copies the hit's
 * type and score, the list's own settings and counts, and the owner's name, flags, slug and
 * avatar. The primary key is trakt, the list's Trakt id, so storing the same list again with
 * copyToRealmOrUpdate replaces its earlier row. The setters let code fill in name, item count,
 * comment count, likes and avatar on objects built with the no-argument constructor.
 */
package com.pelvolor.apps.mediaguide.model;

import com.pelvolor.apps.mediaguide.trakt.ListEntry;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored Trakt list found by search, flattened from a ListEntry with its list and owner. The
 * built-in lists on the lists screen use the no-argument constructor and are not stored.
 */
public class TraktList extends RealmObject {
    @PrimaryKey
    private int trakt;
    private String type;
    private double score;
    private String itemName;
    private String description;
    private String privacy;
    private boolean displayNumbers;
    private boolean allowComments;
    private String sortBy;
    private String sortHow;
    /**
     * The timestamps stay as the strings sent in the reply.
     */
    private String createdAt;
    private String updatedAt;
    private int itemCount;
    private int commentCount;
    private int likes;
    private String avatar;
    private String username;
    /**
     * Named with an underscore because private is a Java keyword.
     */
    private boolean _private;
    private String usersName;
    private boolean vip;
    private boolean vipEp;
    private String itemSlug;
    private String userSlug;

    public TraktList() {
    }

    public TraktList(ListEntry entry) {
        // entry.getList() and its getIds() must not be null, because unlike the owner they are
        // read without a check.
        ListEntry.CustomList list = entry.getList();
        this.trakt = list.getIds().getTrakt();
        this.type = entry.getType();
        this.score = entry.getScore();
        this.itemName = list.getName();
        this.description = list.getDescription();
        this.privacy = list.getPrivacy();
        this.displayNumbers = list.isDisplay_numbers();
        this.allowComments = list.isAllow_comments();
        this.sortBy = list.getSortBy();
        this.sortHow = list.getSortHow();
        this.createdAt = list.getCreated_at();
        this.updatedAt = list.getUpdated_at();
        this.itemCount = list.getItem_count();
        this.commentCount = list.getComment_count();
        this.likes = list.getLikes();
        this.itemSlug = list.getIds().getSlug();

        // The owner may be missing. In that case username, usersName, userSlug and avatar stay
        // null and the three flags stay false.
        ListEntry.UserProfile user = list.getUser();
        if (user != null) {
            this.username = user.getUsername();
            this.usersName = user.getName();
            this._private = user.is_private();
            this.vip = user.isVip();
            this.vipEp = user.isVipEp();
            // ids and images are checked separately, so an owner without images still gets a slug.
            if (user.getIds() != null) {
                this.userSlug = user.getIds().getSlug();
            }
            // Both images and the avatar inside it are checked, so a missing level leaves avatar
            // null instead of throwing.
            if (user.getImages() != null && user.getImages().getAvatar() != null) {
                // Only the full-size avatar URL is kept.
                this.avatar = user.getImages().getAvatar().getFull();
            }
        }
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
