/*
 * Row holder for progress cells that binds fan art, title, next-episode, rating, progress-bar and
 * watched-count views and routes taps. The settings button always opens the base pop-up menu for
 * the progress_row_item layout, which offers watch list, share, hide and collection as the item
 * allows. A row tap posts a MediaEntry only when the bound item is a TvShow, so taps on any other
 * type are ignored.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MediaEntry;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;

public class ProgressCellViewHolder extends MediaCellViewHolder
        implements View.OnClickListener {
    private ImageView fanArt;
    /**
     * Set through setMediaData; the getter casts assume a TvShow or CachedMediaItem.
     */
    private Object mediaData;
    private TextView mediaName;
    private TextView nextEpisodeForYou;
    private TextView rating;
    private ProgressBar progressBar;
    private TextView watchedShows;
    private ImageButton settingsPopUpMenu;

    public ProgressCellViewHolder(View v, Context c) {
        super(v, c);

        v.setOnClickListener(this);

        fanArt = (ImageView) v.findViewById(R.id.calFanArtImage);
        mediaName = (TextView) v.findViewById(R.id.calTvRatingRowTitle);
        nextEpisodeForYou = (TextView) v.findViewById(R.id.tvProgressNextForYou);
        rating = (TextView) v.findViewById(R.id.calTvRating);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        watchedShows = (TextView) v.findViewById(R.id.progress_shows_watched);
        settingsPopUpMenu = (ImageButton) v.findViewById(R.id.progress_cell_settings_btn);
        settingsPopUpMenu.setOnClickListener(this);
    }

    public ImageView getFanArtView() {
        return fanArt;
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

    public TextView getNextEpisodeForYouView() {
        return nextEpisodeForYou;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getRatingView() {
        return rating;
    }

    public TvShow getShowDataModel() {
        return (TvShow) mediaData;
    }

    public TextView getWatchedShows() {
        return watchedShows;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.progress_cell_settings_btn) {
            // The layout id is fixed here instead of stored, so every progress cell gets the same
            // menu shape.
            super.showPopUpMenu(R.layout.progress_row_item, mediaData, v);
        } else {
            if (mediaData instanceof TvShow) {
                TvShow tvShow = (TvShow) mediaData;
                BusProvider.getInstance().post(new MediaEntry(tvShow, false));
            }
        }
    }

    public void setMediaData(Object mediaData) {
        this.mediaData = mediaData;
    }

    /**
     * Replaces the view reference found in the constructor, and the getters then return the
     * replacement; setWatchedShows does the same.
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setWatchedShows(TextView watchedShows) {
        this.watchedShows = watchedShows;
    }
}
