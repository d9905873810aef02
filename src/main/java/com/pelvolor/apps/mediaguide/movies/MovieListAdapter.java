package com.pelvolor.apps.mediaguide.movies;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelvolor.apps.mediaguide.AdHolder;
import com.pelvolor.apps.mediaguide.EmptyPlaceholder;
import com.pelvolor.apps.mediaguide.HeaderItem;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.api.movies.TmdbConfig;
import com.pelvolor.apps.mediaguide.model.Movie;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;
import com.pelvolor.apps.mediaguide.viewholders.AdViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.ComingSoonViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.FooterViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.MediaCellViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.PlaceholderViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.SpinnerViewHolder;

import java.util.List;

/**
 * Adapter for the movie list
 */
public class MovieListAdapter extends RecyclerView.Adapter<MediaCellViewHolder> {

    //the activity which owns this adapter
    private Context context;

    // the backing data for the list
    private List myResults;

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder. Each value
     * must stay distinct.
     */
    private final int TOPHEADER = 0;
    private final int COMING_SOON_CELL = 1;
    private final int AD_CELL = 2;
    private final int BANNER_AD_CELL = 3;
    private final int INDETERMINATE_CELL = 4;

    /**
     * Each banner view is created at most once per adapter, so only the first two empty banner
     * cells bound ever get an ad view.
     */
    private AdView adViewOne;
    private AdView adViewTwo;

    /**
     * The list is held by reference, not copied. The owning fragment changes it and then calls
     * notifyDataSetChanged.
     */
    public MovieListAdapter(Context context, List results) {
        this.context = context;
        this.myResults = results;
    }

    @Override
    public int getItemCount() {
        return myResults.size();
    }

    /* Gets the type of viewholder creating for this specific position
     */
    @Override
    public int getItemViewType(int position) {

        //if the item is a HeaderItem the first cell is added
        if (myResults.get(position) instanceof HeaderItem) {
            return TOPHEADER;
        }

        //if the item is a native ad it is added
        if(myResults.get(position) instanceof NativeAd) {
            return AD_CELL;
        }

        //if the item is a banner ad placeholder it is added
        if(myResults.get(position) instanceof AdHolder) {
            return BANNER_AD_CELL;
        }

        //if the item is a spinner placeholder it is added at the end of list while user loads more pages of movies
        if(myResults.get(position) instanceof EmptyPlaceholder) {
            return INDETERMINATE_CELL;
        }

        // Anything not matched above is treated as a Movie and cast in onBindViewHolder. The list
        // may hold only HeaderItem, NativeAd, AdHolder, EmptyPlaceholder or Movie items.
        return COMING_SOON_CELL;
    }

    /* Populates viewholders with movie data as they scroll
     */
    @Override
    public void onBindViewHolder(MediaCellViewHolder holder, int position) {
        //if the cell is a coming soon movie cell is created
        if(holder instanceof ComingSoonViewHolder) {
            // Header and footer holders match no branch here and are left as inflated.
            ComingSoonViewHolder cvh = (ComingSoonViewHolder) holder;
            Movie movie = (Movie) myResults.get(position);

            cvh.setMediaData(movie);
            cvh.getTitleView().setText(movie.getTitle());
            cvh.getOverviewView().setText(movie.getOverview());
            // The rating is blanked on every bind because holders are reused between rows.
            cvh.getRatingView().setText("");
            cvh.setViewId(R.layout.movie_coming_soon_list_item);

            // The text is the release string, one space, then the formatted release date.
            int[] releaseDate = DateUtils.iso8601ToYearMonthDayArr(movie.getReleaseDate());
            cvh.getReleaseView().setText(context.getString(R.string.release) + " " + DateUtils.formatFromYearMonthDay(releaseDate[0], releaseDate[1], releaseDate[2]));

            // The poster URL is TmdbConfig.imageUrlFirstHalfW154 with the poster path appended.
            // Both filler drawables follow MediaGuideUtils.IS_DARK_THEME.
            Glide.with(context)
                    .load(TmdbConfig.imageUrlFirstHalfW154 + movie.getPosterPath())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                    .placeholder(MediaGuideUtils.IS_DARK_THEME? R.drawable.thumb_fillerr: R.drawable.thumb_filler_light)
                    .error(MediaGuideUtils.IS_DARK_THEME? R.drawable.thumb_fillerr_no_image: R.drawable.thumb_filler_light_no_image)
                    .skipMemoryCache(false)
                    .centerCrop()
                    .crossFade()
                    .into(cvh.getFanArt());
        }
        //if the cell is a native ad the native ad is inserted
        else if (holder instanceof AdViewHolder) {
            Log.i("trackImpression", "an ad was just shown");
            final AdViewHolder adHolder = (AdViewHolder) holder;

            NativeAd ad = (NativeAd) myResults.get(position);

            adHolder.setAdData(ad);

            adHolder.getAdTitle().setText(ad.getAdTitle());
            adHolder.getAdDescription().setText(ad.getAdBody());
            adHolder.getCallToAction().setText(ad.getAdCallToAction());

            // Download and display the ad icon.
            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adHolder.getAdImageView());

            // A recycled holder already has its choices icon, so one is added only to an empty
            // container. Without this check, every rebind would stack another icon.
            if(adHolder.getAdChoicesView().getChildCount() == 0) {
                // Add the AdChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(context, ad, false);
                adHolder.getAdChoicesView().addView(adChoicesView);
            }

            ad.registerViewForInteraction(adHolder.itemView);

        }

        //either of the cells for placeholder banner ads is created
        else if(holder instanceof SpinnerViewHolder) {
            AdRequest.Builder adRequest;
            // A recycled cell keeps the banner it holds. The first two binds into an empty cell
            // each create and load one view, and any later bind leaves the cell untouched. The
            // unit id comes from the item at this position, so that item must be an AdHolder.
            if(((LinearLayout) holder.itemView).getChildCount() > 0) return;
            if(adViewOne == null) {
                adViewOne = new AdView(context);
                adViewOne.setAdSize(AdSize.SMART_BANNER);
                adViewOne.setAdUnitId(((AdHolder) myResults.get(position)).getAdUnitId());
                adRequest = new AdRequest.Builder();
                ((LinearLayout) holder.itemView).addView(adViewOne);
                adViewOne.loadAd(adRequest.build());
            } else if (adViewTwo == null){
                adViewTwo = new AdView(context);
                adViewTwo.setAdSize(AdSize.SMART_BANNER);
                adViewTwo.setAdUnitId(((AdHolder) myResults.get(position)).getAdUnitId());
                adRequest = new AdRequest.Builder();
                ((LinearLayout) holder.itemView).addView(adViewTwo);
                adViewTwo.loadAd(adRequest.build());
            }
        }
    }

    /** Inflates and returns the correct viewholder by checking the viewtype param.
     * @param parent the list the new view is attached to
     * @param i holds value of what type of cell will be displayed, either header, loading spinner, movie, or ad
     * @return MediaCellViewHolder that has been inflated with movie, ad, or placeholder
     */
    @Override
    public MediaCellViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        // Any value other than the known view types inflates a movie cell.
        if(i == TOPHEADER) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_blank_header, parent, false);

            return new PlaceholderViewHolder(itemView, context);

        } else if(i == AD_CELL) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_cell_layout, parent, false);

            return new AdViewHolder(itemView, context);

        }else if(i == BANNER_AD_CELL){
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.banner_cell, parent, false);

            // Banner cells use SpinnerViewHolder, which is the type onBindViewHolder checks for
            // banners.
            return new SpinnerViewHolder(itemView, context);

        }else if(i == INDETERMINATE_CELL){
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.indeterminate_cell, parent, false);

            return new FooterViewHolder(itemView, context);

        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.movie_coming_soon_list_item, parent, false);

            return new ComingSoonViewHolder(itemView, context);
        }
    }
}
