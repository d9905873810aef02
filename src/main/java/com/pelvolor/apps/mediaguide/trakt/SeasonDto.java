package com.pelvolor.apps.mediaguide.trakt;

/**
 * One season of a show as the seasons call returns it. Season 0 holds the specials.
 */
public class SeasonDto {
    private int number;
    private Ids ids;
    private double rating;
    private int votes;
    private int episode_count;
    private int aired_episodes;
    private String overview;

    public int getAired_episodes() {
        return aired_episodes;
    }

    public int getEpisode_count() {
        return episode_count;
    }

    public Ids getIds() {
        return ids;
    }

    public int getNumber() {
        return number;
    }

    public String getOverview() {
        return overview;
    }

    public double getRating() {
        return rating;
    }

    public int getVotes() {
        return votes;
    }
}
