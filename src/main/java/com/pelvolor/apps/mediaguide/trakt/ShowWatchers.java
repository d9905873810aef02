/*
 * Pairs a show with its watcher count and is the element type of the trending shows reply.
 */
package com.pelvolor.apps.mediaguide.trakt;

public class ShowWatchers {
    private Show show;
    private int watchers;

    public Show getShow() {
        return show;
    }

    public int getWatchers() {
        return watchers;
    }

    public void setShow(Show show) {
        this.show = show;
    }

    public void setWatchers(int watchers) {
        this.watchers = watchers;
    }
}
