/*
 * Row holder for related-item cells that exposes title, fan art and IMDb rating views for binding
 * and opens the bound item when the row is tapped. It has no settings menu. A tap logs an
 * analytics event for a TvShow or CachedMediaItem and then posts a MediaEntry for the item.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.Analytics;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MediaEntry;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;

public class RelatedCellViewHolder extends MediaCellViewHolder
        implements View.OnClickListener {
    /**
     * Kept here because the base class's Context is private; it must be an Activity for the
     * analytics call.
     */
    private Context context;
    private TextView showTitle;
    private ImageView showArt;
    private TextView imdbRating;
    private Object mediaData;

    public RelatedCellViewHolder(View v, Context c) {
        super(v, c);
        v.setOnClickListener(this);

        context = c;

        showTitle = (TextView) v.findViewById(R.id.related_show_title);
        imdbRating = (TextView) v.findViewById(R.id.related_show_imdb_rating);
        showArt = (ImageView) v.findViewById(R.id.related_show_fan_art);
    }

    public TextView getImdbRating() {
        return imdbRating;
    }

    public Object getMediaData() {
        return mediaData;
    }

    public ImageView getShowArt() {
        return showArt;
    }

    public TextView getShowTitle() {
        return showTitle;
    }

    @Override
    public void onClick(View v) {
        // An unbound row ignores taps. Items of other types skip analytics but are still posted.
        if (mediaData != null) {
            if (mediaData instanceof TvShow) {
                Analytics.getInstance().triggerEvent((Activity) context,
                        "Show", "DrillDown", "Pressed Related Show");
            } else if (mediaData instanceof CachedMediaItem) {
                Analytics.getInstance().triggerEvent((Activity) context,
                        "Movie", "DrillDown", "Pressed Related Movie");
            }

            BusProvider.getInstance().post(new MediaEntry(mediaData, false));
        }
    }

    /**
     * Each setter replaces the view found in the constructor.
     */
    public void setImdbRating(TextView imdbRating) {
        this.imdbRating = imdbRating;
    }

    public void setMediaData(Object mediaData) {
        this.mediaData = mediaData;
    }

    public void setShowArt(ImageView showArt) {
        this.showArt = showArt;
    }

    public void setShowTitle(TextView showTitle) {
        this.showTitle = showTitle;
    }
}
