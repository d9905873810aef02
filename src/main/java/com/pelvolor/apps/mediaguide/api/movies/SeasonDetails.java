package com.pelvolor.apps.mediaguide.api.movies;

import java.util.List;

/**
 * A TMDB season with its episodes. episodes stays null when the reply has none.
 */
public class SeasonDetails {
    private List<TmdbEpisodeDto> episodes;

    public List<TmdbEpisodeDto> getEpisodes() {
        return episodes;
    }

    public static class TmdbEpisodeDto {
        private int episode_number;
        private String still_path;

        public int getEpisode_number() {
            return episode_number;
        }

        public String getStill_path() {
            return still_path;
        }
    }
}
