/*
 * Holds the banner lists from a fanart reply, with movie banners in moviebanner and show banners
 * in tvbanner. The two nested types have the same url, lang and likes fields, so callers read the
 * list that matches the type they asked for.
 */
package com.pelvolor.apps.mediaguide.api.fanart;

import java.util.List;

/**
 * The banner lists of a fanart reply. A list stays null when its key is absent. likes is a
 * numeric string.
 */
public class FanartImages {
    /**
     * Field names must match the JSON keys, because the reply is mapped onto them by name.
     */
    private List<FanartMovieBanner> moviebanner;
    private List<FanartTvBanner> tvbanner;

    public List<FanartMovieBanner> getMoviebanner() {
        return moviebanner;
    }

    public List<FanartTvBanner> getTvbanner() {
        return tvbanner;
    }

    public static class FanartMovieBanner {
        private String url;
        private String lang;
        private String likes;

        public String getUrl() {
            return url;
        }

        public String getLang() {
            return lang;
        }

        /**
         * Parse before comparing: as strings, "9" sorts above "10".
         */
        public String getLikes() {
            return likes;
        }
    }

    public static class FanartTvBanner {
        private String url;
        private String lang;
        private String likes;

        public String getUrl() {
            return url;
        }

        public String getLang() {
            return lang;
        }

        public String getLikes() {
            return likes;
        }
    }
}
