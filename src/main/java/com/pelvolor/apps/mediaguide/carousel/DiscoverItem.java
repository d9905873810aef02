/*
 * Holds one discover entry that carries either a CachedMediaItem or a TvShow. Each one-argument
 * constructor fills one field and leaves the other null. The setters can later fill or replace
 * either field, so both may end up set.
 */
package com.pelvolor.apps.mediaguide.carousel;

import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;

public class DiscoverItem {

  private CachedMediaItem movieDataModel;

  private TvShow showsDataModel;


  public DiscoverItem() {}

  public DiscoverItem(CachedMediaItem movieDataModel) {
    this.movieDataModel = movieDataModel;
  }

  public DiscoverItem(TvShow showsDataModel) {
    this.showsDataModel = showsDataModel;
  }

  public CachedMediaItem getMovieDataModel() {
    return movieDataModel;
  }

  public TvShow getShowsDataModel() {
    return showsDataModel;
  }

  public void setMovieDataModel(CachedMediaItem movieDataModel) {
    this.movieDataModel = movieDataModel;
  }

  public void setShowsDataModel(TvShow showsDataModel) {
    this.showsDataModel = showsDataModel;
  }
}
