/*
 * Holds one aired episode as three linked parts: the air timestamp string, the episode's own
 * season, number, title and ids in EpisodeInfo, and the full Show it belongs to. Every member is a
 * plain getter or setter with no checks.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class AiredEpisode
{
    private String first_aired;
    private EpisodeInfo episode;
    private Show show;

    public EpisodeInfo getEpisode() { return episode; }
    public void setEpisode(EpisodeInfo episode) { this.episode = episode; }

    public String getFirst_aired() { return first_aired; }
    public void setFirst_aired(String firstAired) { this.first_aired = firstAired; }

    public Show getShow() { return show; }
    public void setShow(Show show) { this.show = show; }

    /**
     * A static nested class, so it can be built without an AiredEpisode. Season and number stay 0
     * until they are set.
     */
    public static class EpisodeInfo {
        private Ids ids;
        private int number;
        private int season;
        private String title;

        public Ids getIds() { return ids; }
        public void setIds(Ids ids) { this.ids = ids; }

        public int getNumber() { return number; }
        public void setNumber(int number) { this.number = number; }

        public int getSeason() { return season; }
        public void setSeason(int season) { this.season = season; }

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }

    }

}
