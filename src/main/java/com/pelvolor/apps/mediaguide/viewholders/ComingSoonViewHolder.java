/*
 * Binds one upcoming-movie row. The constructor finds the fan art, title, release date, overview
 * and rating views and a settings button, and registers this holder as click listener on the row
 * and the button. Binding code fills the views through the getters and stores the movie and an int
 * with setMediaData and setViewId; onClick then sends a button tap to showPopUpMenu and any other
 * tap to a posted MovieDrillDownFragment.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.MovieDrillDownFragment;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.model.Movie;

public class ComingSoonViewHolder extends BaseViewHolder implements View.OnClickListener {

    private TextView titleView;
    private TextView overviewView;
    private TextView releaseView;
    private TextView ratingView;
    private ImageView fanArt;
    private ImageButton settingsBtn;

    /**
     * A row tap calls getTmdbId on this movie, so setMediaData must run before the row can be
     * tapped.
     */
    private Movie mediaData;
    /**
     * Stays 0 until setViewId is called; it is only read to be passed to showPopUpMenu.
     */
    private int viewId;

    public ComingSoonViewHolder(View itemView, Context context) {
        super(itemView, context);
        itemView.setOnClickListener(this);

        fanArt = (ImageView) itemView.findViewById(R.id.fanArtImage);
        titleView = (TextView) itemView.findViewById(R.id.movie_coming_soon_title);
        releaseView = (TextView) itemView.findViewById(R.id.movie_coming_soon_release_date);
        overviewView = (TextView) itemView.findViewById(R.id.movie_coming_soon_overview);
        ratingView = (TextView) itemView.findViewById(R.id.movie_coming_soon_rating);
        settingsBtn = (ImageButton) itemView.findViewById(R.id.coming_soon_cell_settings_btn);
        // The row and this button share one listener, so onClick tells them apart by view id.
        settingsBtn.setOnClickListener(this);
    }

    public ImageView getFanArt() {
        return fanArt;
    }

    public Movie getMediaData() {
        return mediaData;
    }

    public TextView getOverviewView() {
        return overviewView;
    }

    public TextView getRatingView() {
        return ratingView;
    }

    public TextView getReleaseView() {
        return releaseView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.coming_soon_cell_settings_btn) {
            // viewId and mediaData are passed as last stored, so both must be bound before the
            // button is tapped.
            showPopUpMenu(viewId, mediaData, v);
        } else {
            com.squareup.otto.Bus bus = BusProvider.getInstance();
            // The fragment, built from "movie", -1 and the movie's getTmdbId value, is itself the
            // event object posted on the bus.
            MovieDrillDownFragment movieDrillDownFragment = MovieDrillDownFragment.newInstance("movie",
                    -1, mediaData.getTmdbId());
            bus.post(movieDrillDownFragment);

        }
    }

    public void setFanArt(ImageView fanArt) {
        this.fanArt = fanArt;
    }

    public void setMediaData(Movie mediaData) {
        this.mediaData = mediaData;
    }

    public void setOverviewView(TextView overviewView) {
        this.overviewView = overviewView;
    }

    public void setRatingView(TextView ratingView) {
        this.ratingView = ratingView;
    }

    public void setReleaseView(TextView releaseView) {
        this.releaseView = releaseView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

}
