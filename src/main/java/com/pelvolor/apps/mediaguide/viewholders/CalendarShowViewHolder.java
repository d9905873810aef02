/*
 * Binds a calendar row for a TV show and turns clicks into actions. The adapter stores the show's
 * traktId through setMediaData. On a click the holder looks the show up in the default realm. It
 * opens the popup menu when the settings button was tapped and otherwise posts a MediaEntry on the
 * bus. When no stored show matches the id, the click does nothing.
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
import com.pelvolor.apps.mediaguide.model.TvShow;

import io.realm.Realm;

public class CalendarShowViewHolder extends BaseViewHolder implements  View.OnClickListener {

  private ImageView fanArt;

  private TextView mediaName;

  private TextView nextShowingInfo;

  private TextView rating;

  private TextView episodeInfo;

  private ImageButton settingsPopUpMenu;

  /**
   * Zero until setMediaData runs; it is the realm lookup key on click.
   */
  private int traktId;

  public CalendarShowViewHolder(View view, Context context) {
    super(view, context);
    view.setOnClickListener(this);

    fanArt = (ImageView) view.findViewById(R.id.calFanArtImage);
    mediaName = (TextView) view.findViewById(R.id.calTvRatingRowTitle);
    nextShowingInfo = (TextView) view.findViewById(R.id.tvAiredInfo);
    rating = (TextView) view.findViewById(R.id.calTvRating);
    episodeInfo = (TextView) view.findViewById(R.id.calTvEpisodeInfo);
    settingsPopUpMenu = (ImageButton) view.findViewById(R.id.calendar_cell_settings_btn);
    settingsPopUpMenu.setOnClickListener(this);
  }

  public TextView getEpisodeInfo() {
    return episodeInfo;
  }

  public ImageView getFanArtView() {
    return fanArt;
  }

  public TextView getMediaNameView() {
    return mediaName;
  }

  public TextView getNextShowingInfoView() {
    return nextShowingInfo;
  }

  public TextView getRatingView() {
    return rating;
  }

  public int getTraktId() {
    return traktId;
  }

  /**
   * Both the row and the settings button are routed here and told apart by view id. A realm
   * instance is opened for each click and closed at the end, after the show has been handed to the
   * menu or the bus.
   */
  @Override
  public void onClick(View view) {
    final Realm realm = Realm.getDefaultInstance();
    final TvShow tvShow = realm.where(TvShow.class).equalTo("traktId", getTraktId()).findFirst();

    if (tvShow != null) {
      if (view.getId() == R.id.calendar_cell_settings_btn) {
        super.showPopUpMenu(R.layout.shows_calendar, tvShow, view);
      } else {
        BusProvider.getInstance().post(new MediaEntry(tvShow, false));
      }
    }
    realm.close();
  }

  public void setMediaData(int traktId) {
    this.traktId = traktId;
  }
}
