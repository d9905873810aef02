/*
 * Holds a show's watch progress as nested plain objects: overall aired and completed values and a
 * last-watched time, the next episode as an EpisodeInfo, and one SeasonProgress per season, each
 * holding an EpisodeProgress array. Nothing is computed or checked; each getter returns what the
 * matching setter stored, and unset references stay null while unset numbers and flags stay 0 or
 * false. The top-level aired and completed are strings, unlike the int counts on each season, so
 * the two levels cannot be compared without parsing.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class ShowProgress {

    /**
     * first_aired is stored as the raw string, with no date parsing.
     */
    public static class EpisodeInfo {
        private String first_aired;
        private int number;
        private int season;
        private String title;

        public String getFirst_aired() {
            return first_aired;
        }

        public int getNumber() {
            return number;
        }

        public int getSeason() {
            return season;
        }

        public String getTitle() {
            return title;
        }

        public void setFirst_aired(String first_aired) {
            this.first_aired = first_aired;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setSeason(int season) {
            this.season = season;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * number identifies the episode only within the season whose array holds this object; nothing
     * here links back to the season.
     */
    public static class EpisodeProgress {
        private boolean completed;
        private String last_watched_at;
        private int number;

        public String getLast_watched_at() {
            return last_watched_at;
        }

        public int getNumber() {
            return number;
        }

        public boolean isCompleted() {
            return completed;
        }

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }

        public void setLast_watched_at(String last_watched_at) {
            this.last_watched_at = last_watched_at;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }

    public static class SeasonProgress {
        private int aired;
        private int completed;
        /**
         * getEpisodes returns this same array, not a copy, so changes made through it show in this
         * object.
         */
        private EpisodeProgress[] episodes;
        private int number;

        public int getAired() {
            return aired;
        }

        public int getCompleted() {
            return completed;
        }

        public EpisodeProgress[] getEpisodes() {
            return episodes;
        }

        public int getNumber() {
            return number;
        }

        public void setAired(int aired) {
            this.aired = aired;
        }

        public void setCompleted(int completed) {
            this.completed = completed;
        }

        public void setEpisodes(EpisodeProgress[] episodes) {
            this.episodes = episodes;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }

    /**
     * Kept as strings, while SeasonProgress stores its aired and completed counts as ints.
     */
    private String aired;
    private String completed;
    private String last_watched_at;
    private EpisodeInfo next_episode;
    private SeasonProgress[] seasons;

    public String getAired() {
        return aired;
    }

    public String getCompleted() {
        return completed;
    }

    public String getLast_watched_at() {
        return last_watched_at;
    }

    public EpisodeInfo getNext_episode() {
        return next_episode;
    }

    /**
     * Returns the stored array itself, so it is null until setSeasons is called.
     */
    public SeasonProgress[] getSeasons() {
        return seasons;
    }

    public void setAired(String aired) {
        this.aired = aired;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public void setLast_watched_at(String last_watched_at) {
        this.last_watched_at = last_watched_at;
    }

    public void setNext_episode(EpisodeInfo next_episode) {
        this.next_episode = next_episode;
    }

    public void setSeasons(SeasonProgress[] seasons) {
        this.seasons = seasons;
    }
}
