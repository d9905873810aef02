/*
 * Counts of collection, list, play and watcher activity for one item, together with the movie or
 * show they describe.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class ItemStats {
    /**
     * Primitive ints, so a missing key reads as 0 and cannot be told apart from a real zero.
     */
    private int collected_count, collector_count, list_count, play_count,
            watcher_count;
    /**
     * Either movie or show may be null, depending on what the response carried; nothing here
     * checks that exactly one is set.
     */
    private MovieDetails movie;
    private Show show;

    public int getCollected_count() {
        return collected_count;
    }

    public int getCollector_count() {
        return collector_count;
    }

    public int getList_count() {
        return list_count;
    }

    public MovieDetails getMovie() {
        return movie;
    }

    public int getPlay_count() {
        return play_count;
    }

    public Show getShow() {
        return show;
    }

    public int getWatcher_count() {
        return watcher_count;
    }

    public void setCollected_count(int collected_count) {
        this.collected_count = collected_count;
    }

    public void setCollector_count(int collector_count) {
        this.collector_count = collector_count;
    }

    public void setList_count(int list_count) {
        this.list_count = list_count;
    }

    public void setMovie(MovieDetails movie) {
        this.movie = movie;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }

    public void setShow(Show show) {
        this.show = show;
    }

    public void setWatcher_count(int watcher_count) {
        this.watcher_count = watcher_count;
    }
}
