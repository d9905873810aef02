/*
 * Wraps either a cached movie item or a TV show for one list row; each one-argument constructor
 * fills only its own field and leaves the other null.
 */
package com.pelvolor.apps.mediaguide.episodes;

import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;

public class MediaItemHolder {

    private CachedMediaItem movie;
    private TvShow show;

    public MediaItemHolder(CachedMediaItem data) {
        movie = data;
    }

    public MediaItemHolder(TvShow data) {
        show = data;
    }

    /**
     * Both fields stay null until a setter is called.
     */
    public MediaItemHolder() {

    }

    public CachedMediaItem getMovie() {
        return movie;
    }

    public TvShow getShow() {
        return show;
    }

    public void setMovie(CachedMediaItem movie) {
        this.movie = movie;
    }

    public void setShow(TvShow show) {
        this.show = show;
    }
}
