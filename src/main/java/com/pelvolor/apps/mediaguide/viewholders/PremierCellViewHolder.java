/*
 * Row holder for premiere-style cells that binds fan art, title, genre, next-showing and rating
 * views and routes taps. A tap on the settings button opens the base class's pop-up menu for the
 * layout id given through setMenuLayoutId. A tap anywhere else on the row posts a MediaEntry with
 * the bound item. setMediaData and setMenuLayoutId are expected before the first tap.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.trakt.AiredEpisode;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MediaEntry;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;

import io.realm.Realm;

public class PremierCellViewHolder extends MediaCellViewHolder
        implements View.OnClickListener {
    private ImageView fanArt;
    private ImageButton menuBtn;
    /**
     * Holds a TvShow, a CachedMediaItem or an AiredEpisode; an episode is replaced by its show on
     * the first menu tap.
     */
    private Object mediaData;
    private TextView mediaName;
    /**
     * Layout id passed to showPopUpMenu; it stays 0 until set, which the base class treats as an
     * unknown layout and shows no menu.
     */
    private int menuLayoutId;
    private TextView nextShowingInfo;
    private TextView rating;
    private TextView genre;

    public PremierCellViewHolder(View v, Context c) {
        super(v, c);

        v.setOnClickListener(this);

        fanArt = (ImageView) v.findViewById(R.id.fanArtImage);
        mediaName = (TextView) v.findViewById(R.id.tvRatingRowTitle);
        genre = (TextView) v.findViewById(R.id.tvProgressNextEpisode);
        nextShowingInfo = (TextView) v.findViewById(R.id.tvProgressNextForYou);
        rating = (TextView) v.findViewById(R.id.tvRating);
        menuBtn = (ImageButton) v.findViewById(R.id.premier_settings_btn);

        menuBtn.setOnClickListener(this);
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

    /**
     * Unchecked cast that throws ClassCastException unless a CachedMediaItem is bound;
     * getShowDataModel needs a TvShow in the same way.
     */
    public CachedMediaItem getMovieDataModel() {
        return (CachedMediaItem) mediaData;
    }

    public TextView getNextShowingInfoView() {
        return nextShowingInfo;
    }

    public TextView getRatingView() {
        return rating;
    }

    public TvShow getShowDataModel() {
        return (TvShow) mediaData;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.premier_settings_btn) {
            // the episode is swapped for its stored show, so only look it up once
            if (mediaData instanceof AiredEpisode) {
                // The episode's show traktId fetches the stored TvShow, so the menu's instanceof
                // checks see a show rather than an episode.
                Realm realm = Realm.getDefaultInstance();

                mediaData = realm.where(TvShow.class)
                        .equalTo("traktId", ((AiredEpisode) mediaData).getShow().getTraktId())
                        .findFirst();
                realm.close();
            }

            super.showPopUpMenu(menuLayoutId, mediaData, v);
        } else {
            // Row taps open the item with false as the second MediaEntry argument, the same form
            // the other holders use.
            BusProvider.getInstance().post(new MediaEntry(mediaData, false));
        }
    }

    public void setMediaData(Object mediaData) {
        this.mediaData = mediaData;
    }

    public void setMenuLayoutId(int id) {
        menuLayoutId = id;
    }
}
