/*
 * Binds a media row (fan art, name, genre, next-showing text and a settings button) for either a
 * movie or a show, stored as one untyped mediaData object. Clicking the settings button opens a
 * popup menu from menuLayoutId with that object. Clicking anywhere else on the row posts a
 * MediaEntry for it on the event bus.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MediaEntry;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;

public class MediaItemViewHolder extends BaseViewHolder implements  View.OnClickListener{

  private ImageView fanArt;

  private TextView mediaName;

  private TextView nextShowingInfo;

  private ImageButton settingsPopUpMenu;

  private TextView genre;

  /**
   * Layout passed to the popup menu; 0 until setMenuLayoutId is called.
   */
  private int menuLayoutId;

  /**
   * Holds a CachedMediaItem or a TvShow. The typed getters cast it, so calling the one for the
   * other type throws ClassCastException, while a null value comes back as null from either
   * getter.
   */
  private Object mediaData;

  public MediaItemViewHolder(View view, Context context) {
    super(view, context);
    view.setOnClickListener(this);

    fanArt = (ImageView) view.findViewById(R.id.fanArtImage);
    mediaName = (TextView) view.findViewById(R.id.tvRatingRowTitle);
    genre = (TextView) view.findViewById(R.id.tvProgressNextEpisode);
    nextShowingInfo = (TextView) view.findViewById(R.id.tvProgressNextForYou);
    settingsPopUpMenu = (ImageButton) view.findViewById(R.id.item_with_ratings_settings_btn);
    settingsPopUpMenu.setOnClickListener(this);
  }

  public ImageView getFanArtView() {
    return fanArt;
  }

  public TextView getGenreView() {
    return genre;
  }

  public TextView getMediaNameView() {
    return mediaName;
  }

  public int getMenuLayoutId() {
    return menuLayoutId;
  }

  public CachedMediaItem getMovieDataModel() {
    return (CachedMediaItem) mediaData;
  }

  public TextView getNextShowingInfoView() {
    return nextShowingInfo;
  }

  public TvShow getShowDataModel() {
    return (TvShow) mediaData;
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.item_with_ratings_settings_btn) {
      super.showPopUpMenu(menuLayoutId, mediaData, view);
    }
    else {
      BusProvider.getInstance().post(new MediaEntry(mediaData, false));
    }
  }

  public void setMediaData(Object mediaData) {
    this.mediaData = mediaData;
  }

  public void setMenuLayoutId(int menuLayoutId) {
    this.menuLayoutId = menuLayoutId;
  }
}
