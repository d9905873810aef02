/*
 * Pairs a stored TvShow with an AiredEpisode, set either together through the two-argument
 * constructor or one at a time through the setters.
 */
package com.pelvolor.apps.mediaguide.episodes;

import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.trakt.AiredEpisode;

public class ShowCalendarData {

    private TvShow showsDataModel;
    private AiredEpisode showsCalendarResponse;

    /**
     * Leaves both fields null, so callers of the getters must handle null until the setters have
     * run.
     */
    public ShowCalendarData() {

    }

    public ShowCalendarData(TvShow model, AiredEpisode response) {
        showsDataModel = model;
        showsCalendarResponse = response;
    }

    public AiredEpisode getShowsCalendarResponse() {
        return showsCalendarResponse;
    }

    public TvShow getShowsDataModel() {
        return showsDataModel;
    }

    public void setShowsCalendarResponse(AiredEpisode showsCalendarResponse) {
        this.showsCalendarResponse = showsCalendarResponse;
    }

    public void setShowsDataModel(TvShow showsDataModel) {
        this.showsDataModel = showsDataModel;
    }
}
