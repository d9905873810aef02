/*
 * Describes one list result entry: a type string and a score, alongside three object fields for a
 * custom list, a movie and a show. Nothing here ties the type string to which object is filled.
 * The nested classes build the list side: CustomList carries the list's settings, counters and
 * Ids, plus the owning UserProfile, whose images reach an avatar through UserImages and FullImage.
 * All members are plain getters and setters with no checks or derived values.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class ListEntry {
    private String type;
    private CustomList list;
    private MovieDetails movie;
    /**
     * Stored as a double, so fractional scores keep their precision; it reads 0.0 until set.
     */
    private double score;
    private Show show;
    
    public CustomList getList() {
        return list;
    }
    public MovieDetails getMovie() {
        return movie;
    }
    public double getScore() {
        return score;
    }
    public Show getShow() {
        return show;
    }
    public String getType() {
        return type;
    }
    public void setList(CustomList list) {
        this.list = list;
    }
    public void setMovie(MovieDetails movie) {
        this.movie = movie;
    }
    public void setScore(double score) {
        this.score = score;
    }
    public void setShow(Show show) {
        this.show = show;
    }
    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * Holds one image address string. Its field is public as well as having accessors, so callers
     * can bypass the setter.
     */
    public static class FullImage {
        public String full;
        public String getFull() {
            return full;
        }
        public void setFull(String full) {
            this.full = full;
        }                
    }

    /**
     * Wraps the avatar as a FullImage, so reading the address takes two hops,
     * getAvatar().getFull(), and either step may be null.
     */
    public static class UserImages {
        public FullImage avatar;
        
        public FullImage getAvatar() {
            return avatar;
        }
        public void setAvatar(FullImage avatar) {
            this.avatar = avatar;
        }           
        
    }
    
    /**
     * A static nested class holding a list's settings and counters. The counters are ints that
     * read 0 until set, and the timestamps are kept as raw strings with no parsing.
     */
    public static class CustomList {
        private String name;
        private String description;
        private String privacy;
        private boolean display_numbers;
        private boolean allow_comments;
        /**
         * Unlike the neighbouring fields, sortBy and sortHow use camel case; keep the names as
         * they are, since the getters and setters mirror each field name.
         */
        private String sortBy;
        private String sortHow;
        private String created_at;
        private String updated_at;
        private int item_count;
        private int comment_count;
        private int likes;
        private Ids ids;
        /**
         * The owning profile is stored by reference by setUser, so changes made through getUser()
         * are visible from this list.
         */
        private UserProfile user;
        
        public int getComment_count() {
            return comment_count;
        }
        public String getCreated_at() {
            return created_at;
        }
        public String getDescription() {
            return description;
        }
        public Ids getIds() {
            return ids;
        }
        public int getItem_count() {
            return item_count;
        }
        public int getLikes() {
            return likes;
        }
        public String getName() {
            return name;
        }
        public String getPrivacy() {
            return privacy;
        }
        public String getSortBy() {
            return sortBy;
        }
        public String getSortHow() {
            return sortHow;
        }
        public String getUpdated_at() {
            return updated_at;
        }
        public UserProfile getUser() {
            return user;
        }
        public boolean isAllow_comments() {
            return allow_comments;
        }
        public boolean isDisplay_numbers() {
            return display_numbers;
        }
        public void setAllow_comments(boolean allow_comments) {
            this.allow_comments = allow_comments;
        }
        public void setComment_count(int comment_count) {
            this.comment_count = comment_count;
        }
        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }
        public void setDescription(String description) {
            this.description = description;
        }
        public void setDisplay_numbers(boolean display_numbers) {
            this.display_numbers = display_numbers;
        }
        public void setIds(Ids ids) {
            this.ids = ids;
        }
        public void setItem_count(int item_count) {
            this.item_count = item_count;
        }
        public void setLikes(int likes) {
            this.likes = likes;
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setPrivacy(String privacy) {
            this.privacy = privacy;
        }
        public void setSortBy(String sortBy) {
            this.sortBy = sortBy;
        }
        public void setSortHow(String sortHow) {
            this.sortHow = sortHow;
        }
        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }
        public void setUser(UserProfile user) {
            this.user = user;
        }       
    }
    
    /**
     * A static nested class whose fields are all public, so the accessors are optional and callers
     * can set the fields directly.
     */
    public static class UserProfile {
        /**
         * Holds only a slug and is separate from the shared Ids class, so a profile carries no
         * numeric ids.
         */
        public static class UserIds {
            public String slug;

            public String getSlug() {
                return slug;
            }

            public void setSlug(String slug) {
                this.slug = slug;
            }            
        }
        public String name;
        public UserIds ids;
        public UserImages images;
        public String username;
        public boolean vip;
        public boolean vip_ep;
        /**
         * Prefixed with an underscore because private is a Java keyword; its accessors follow that
         * spelling as is_private and set_private.
         */
        public boolean _private;
        public UserIds getIds() {
            return ids;
        }
        public UserImages getImages() {
            return images;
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
        /**
         * The accessor pair for vip_ep is spelled isVipEp and setVipEp, unlike the underscored
         * names used for _private.
         */
        public boolean isVipEp() {
            return vip_ep;
        }
        public boolean is_private() {
            return _private;
        }
        public void setIds(UserIds ids) {
            this.ids = ids;
        }
        public void setImages(UserImages images) {
            this.images = images;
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
        public void setVipEp(boolean vip_ep) {
            this.vip_ep = vip_ep;
        }
        public void set_private(boolean _private) {
            this._private = _private;
        }       
        
    }
}
