/*
 * Holds one show's descriptive data, its air schedule and an Ids object. Most accessors read or
 * write a field directly. The id accessors, such as getTraktId and setSlug, pass through to that
 * Ids object, so it must be set with setIds before any of them is called, or they throw
 * NullPointerException. Strings such as year, votes and the timestamps are stored unparsed.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class Show {
    
    /**
     * An inner, non-static class, so each AirSchedule needs an enclosing Show instance to be
     * created, for example show.new AirSchedule(). Day, time and timezone stay separate strings,
     * and nothing combines them.
     */
    public class AirSchedule {
        private String day;
        private String time;
        private String timezone;
        public String getDay() {
            return day;
        }
        public String getTime() {
            return time;
        }
        public String getTimezone() {
            return timezone;
        }
        public void setDay(String day) {
            this.day = day;
        }
        public void setTime(String time) {
            this.time = time;
        }
        public void setTimezone(String timezone) {
            this.timezone = timezone;
        }
    }

    private String title;
    private String year;
    private String[] available_translations;
    private int runtime;
    private String overview;
    private String first_aired;
    private String trailer;
    private String updated_at;
    private String network;
    private String country;
    private String status;
    private String homepage;
    private String language;
    private String[] genres;
    private AirSchedule airs;
    private String certification;
    /**
     * votes is a String, while rating is a double and aired_episodes is an int, so callers who
     * want a numeric vote count must parse it themselves.
     */
    private String votes;
    private int  aired_episodes;
    private Ids ids;

    public int getAired_episodes() {
        return aired_episodes;
    }

    public AirSchedule getAirs() {
        return airs;
    }

    public String[] getAvailable_translations() {
        return available_translations;
    }

    public String getCertification() {
        return certification;
    }
    
    public String getCountry() {
        return country;
    }

    public String getFirst_aired() {
        return first_aired;
    }

    public String[] getGenres() {
        return genres;
    }
    
    public String getHomepage() {
        return homepage;
    }
    
    public Ids getIds() {
        return ids;
    }

    /**
     * Delegates to ids with no null check; after new Show() with no setIds call, this throws
     * NullPointerException.
     */
    public String getImdbId() {
        return ids.getImdb();
    }

    public String getLanguage() {
        return language;
    }
    
    public String getNetwork() {
        return network;
    }

    public String getOverview() {
        return overview;
    }

    /**
     * Reads the rating field declared at the end of the class; it is 0.0 until setRating is
     * called.
     */
    public double getRating() {
        return rating;
    }
    
    public int getRuntime() {
        return runtime;
    }

    public String getSlug() {
        return ids.getSlug();
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }
    
    public int getTmdbId() {
        return ids.getTmdb();
    }
    
    public String getTrailer() {
        return trailer;
    }
    
    public int getTraktId() {
        return ids.getTrakt();
    }

    public int getTvRageId() {
        return ids.getTvrage();
    }
    
    /**
     * Returns 0 when the tvdb id was never set in ids, since Ids stores it as a primitive int.
     */
    public int getTvdbId() {
        return ids.getTvdb();
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getVotes() {
        return votes;
    }

    public String getYear() {
        return year;
    }

    public void setAired_episodes(int aired_episodes) {
        this.aired_episodes = aired_episodes;
    }

    public void setAirs(AirSchedule airs) {
        this.airs = airs;
    }

    public void setAvailable_translations(String[] available_translations) {
        this.available_translations = available_translations;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFirst_aired(String first_aired) {
        this.first_aired = first_aired;
    }

    public void setGenres(String[] genres) {
        this.genres = genres;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public void setIds(Ids ids) {
        this.ids = ids;
    }

    /**
     * Writes into the Ids object rather than into a field of Show, so any other holder of the same
     * Ids reference sees the new value. Like the getter, it throws if ids is null.
     */
    public void setImdbId(String imdbId) {
        this.ids.setImdb(imdbId);
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    /**
     * Works the same way as setImdbId: it changes the slug inside ids, which getSlug then returns.
     */
    public void setSlug(String slug) {
        this.ids.setSlug(slug);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTmdbId(int tmdbId) {
        this.ids.setTmdb(tmdbId);
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public void setTraktId(int traktId) {
        this.ids.setTrakt(traktId);
    }

    public void setTvRageId(int tvRageId) {
        this.ids.setTvrage(tvRageId);
    }

    public void setTvdbId(int tvdbId) {
        this.ids.setTvdb(tvdbId);
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setVotes(String votes) {
        this.votes = votes;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Declared after the methods but still an ordinary instance field; where a field sits in the
     * source has no effect on the accessors.
     */
    private double rating;

    
}
