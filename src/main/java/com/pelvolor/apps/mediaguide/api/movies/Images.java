/*
 * Holds the image lists for one movie or show, decoded from a JSON response, with each entry's
 * path, size, language and vote figures kept in the nested Image class. Gson fills the fields by
 * name, so each field name must match its JSON key; the accessors play no part in that binding.
 */
package com.pelvolor.apps.mediaguide.api.movies;

import java.util.ArrayList;
import java.util.List;

public class Images {
    /**
     * Starts as an empty list, so a response without this key still gives a list to iterate. An
     * explicit JSON null, or a null passed to the setter, replaces it with null. The same holds
     * for posters and profiles.
     */
    private List<Image> backdrops = new ArrayList<Image>();
    private Integer id;
    private List<Image> posters = new ArrayList<Image>();
    private List<Image> profiles = new ArrayList<Image>();

    public List<Image> getBackdrops() {
        return backdrops;
    }

    public Integer getId() {
        return id;
    }

    public List<Image> getPosters() {
        return posters;
    }

    public List<Image> getProfiles() {
        return profiles;
    }

    public void setBackdrops(List<Image> backdrops) {
        this.backdrops = backdrops;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPosters(List<Image> posters) {
        this.posters = posters;
    }

    public void setProfiles(List<Image> profiles) {
        this.profiles = profiles;
    }

    public static class Image {
        /**
         * Boxed, so aspect_ratio and vote_average are null when their keys are missing, while the
         * int fields fall back to 0.
         */
        private Float aspect_ratio;
        private String file_path;
        private int height;
        private String iso_639_1;
        private Float vote_average;
        private int vote_count;
        private int width;

        public Float getAspect_ratio() {
            return aspect_ratio;
        }

        public String getFile_path() {
            return file_path;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Named apart from its field. Decoding sets iso_639_1 directly, so renaming this accessor
         * pair is harmless, but renaming the field is not.
         */
        public String getIso6391() {
            return iso_639_1;
        }

        public Float getVote_average() {
            return vote_average;
        }

        public int getVote_count() {
            return vote_count;
        }

        public int getWidth() {
            return width;
        }

        public void setAspect_ratio(Float aspect_ratio) {
            this.aspect_ratio = aspect_ratio;
        }

        public void setFile_path(String file_path) {
            this.file_path = file_path;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setIso6391(String iso6391) {
            this.iso_639_1 = iso6391;
        }

        public void setVote_average(Float vote_average) {
            this.vote_average = vote_average;
        }

        public void setVote_count(int vote_count) {
            this.vote_count = vote_count;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}
