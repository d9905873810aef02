/*
 * Row holder for search results that binds title, overview and fan art and routes taps. The
 * settings button first swaps a raw Show or MovieDetails result for its stored TvShow or
 * CachedMediaItem, creating and saving one in Realm when none matches its traktId. It then opens
 * the base pop-up menu for the layout id set by setViewId. A row tap posts an analytics event and
 * a show or movie drill-down fragment, chosen by isMovie and keyed by the item's traktId.
 * setMediaData, setMovie and setViewId are expected before the first tap.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.AnalyticsEvent;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.DrillDownFragment;
import com.pelvolor.apps.mediaguide.MovieDrillDownFragment;
import com.pelvolor.apps.mediaguide.ShowDetailFragment;
import com.pelvolor.apps.mediaguide.trakt.MovieDetails;
import com.pelvolor.apps.mediaguide.trakt.Show;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;

import io.realm.Realm;

public class SearchCellViewHolder extends MediaCellViewHolder
        implements View.OnClickListener {
    /**
     * False until setMovie is called, so rows that are never set open as shows.
     */
    private boolean isMovie;
    private ImageView fanArt;
    /**
     * Starts as the bound search result and, after a settings tap, holds the stored model that
     * replaced it.
     */
    private Object mediaData;
    private TextView mediaName;
    private TextView overview;
    private ImageButton settingsBtn;
    private int viewId;

    public SearchCellViewHolder(View v, Context c) {
        super(v, c);

        v.setOnClickListener(this);

        fanArt = (ImageView) v.findViewById(R.id.fanArtImage);
        mediaName = (TextView) v.findViewById(R.id.tvSearchTitle);
        overview = (TextView) v.findViewById(R.id.tvSearchOverview);
        settingsBtn = (ImageButton) v.findViewById(R.id.search_cell_settings_btn);

        settingsBtn.setOnClickListener(this);
    }

    public ImageView getFanArtView() {
        return fanArt;
    }

    public TextView getMediaNameView() {
        return mediaName;
    }

    public CachedMediaItem getMovieDataModel() {
        return (CachedMediaItem) mediaData;
    }

    public TextView getOverview() {
        return overview;
    }

    public TvShow getShowDataModel() {
        return (TvShow) mediaData;
    }

    public boolean isMovie() {
        return isMovie;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_cell_settings_btn) {
            Realm realm = Realm.getDefaultInstance();
            TvShow tvShow;
            CachedMediaItem cachedMediaItem;

            if (mediaData instanceof Show) {
                // Looked up by traktId so an already-stored show keeps its saved flags, which
                // decide which menu entries appear.
                tvShow = realm
                        .where(TvShow.class)
                        .equalTo("traktId", ((Show) mediaData).getTraktId())
                        .findFirst();

                if (tvShow == null) {
                    // The write runs inside a transaction; copyToRealmOrUpdate inserts the new
                    // show or overwrites one with the same primary key.
                    realm.beginTransaction();
                    tvShow = new TvShow((Show) mediaData);
                    realm.copyToRealmOrUpdate(tvShow);
                    realm.commitTransaction();
                }

                // Saved back so later taps skip the lookup; the movie branch below does the same.
                mediaData = tvShow;
            } else if (mediaData instanceof MovieDetails || mediaData instanceof CachedMediaItem) {
                if (mediaData instanceof MovieDetails) {
                    cachedMediaItem = realm.where(CachedMediaItem.class)
                            .equalTo("traktId", ((MovieDetails) mediaData).getIds().getTrakt())
                            .findFirst();

                    if (cachedMediaItem == null) {
                        realm.beginTransaction();
                        cachedMediaItem = new CachedMediaItem((MovieDetails) mediaData);
                        realm.copyToRealmOrUpdate(cachedMediaItem);
                        realm.commitTransaction();
                    }

                    mediaData = cachedMediaItem;
                }
            }

            realm.close();

            // viewId picks the menu layout, and an id the base class does not handle shows no
            // menu.
            super.showPopUpMenu(viewId, mediaData, v);
        } else {
            // The same string labels the analytics event and chooses which fragment type is built.
            String mediaType = isMovie ? "movie" : "show";
            BusProvider.getInstance().post(new AnalyticsEvent(mediaType, "Discover",
                    "Searched Media Clicked"));

            // isMovie decides the screen: false takes a TvShow or a raw Show, true a CachedMediaItem
            // or a raw MovieDetails, as bound before the settings button stores it.
            DrillDownFragment drillDownFragment = mediaType.equals("show") ?
                    ShowDetailFragment.newInstance(mediaType,
                            mediaData instanceof Show ? ((Show) mediaData).getTraktId() : ((TvShow) mediaData).getTraktId(), -1)
                    : MovieDrillDownFragment.newInstance(mediaType,
                    mediaData instanceof MovieDetails ? ((MovieDetails) mediaData).getIds().getTrakt() : ((CachedMediaItem) mediaData).getTraktId(), -1);

            // The fragment is posted on the bus rather than shown here.
            BusProvider.getInstance().post(drillDownFragment);
        }
    }

    public void setMediaData(Object mediaData) {
        this.mediaData = mediaData;
    }

    public void setMovie(boolean isMovie) {
        this.isMovie = isMovie;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
