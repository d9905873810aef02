/*
 * Feeds a `RecyclerView` from a single list of mixed model objects, giving each element its own
 * cell layout. `getItemViewType` maps each element's class to a type id, and the first row is
 * always a blank header. `onCreateViewHolder` inflates the layout and holder for that id, and
 * `onBindViewHolder` picks its branch by the holder's class, then casts the element at the same
 * position. Shows, movies and premieres get poster thumbnails through Glide, with placeholder and
 * error images chosen by the dark-theme flag. A tip cell's button removes the tip from the shared
 * list and records in preferences that it was dismissed.
 */
package com.pelvolor.apps.mediaguide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.pelvolor.apps.mediaguide.trakt.AiredEpisode;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.episodes.MediaItemHolder;
import com.pelvolor.apps.mediaguide.episodes.ShowCalendarData;
import com.pelvolor.apps.mediaguide.viewholders.AdViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.MediaCellViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.MediaItemViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.HeaderViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.FooterViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.PlaceholderViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.PremierCellViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.SearchCellViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.SpinnerViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.TipViewHolder;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.TmdbImageLoader;

import java.util.List;

import io.realm.Realm;

/**
 * New Adapter for creating new MediaCell Layout
 */


public class MediaListAdapter2 extends RecyclerView.Adapter<MediaCellViewHolder> {
    /**
     * This is a raw list whose elements can be any of the classes tested in `getItemViewType`. The
     * constructor stores the caller's list without copying it, so the tip handler's `remove`
     * changes the caller's list too.
     */
    private List mediaList;
    /**
     * Used for Glide requests and string lookups. The tip button also casts it to `Activity`, so
     * it must be an `Activity` whenever a tip cell can be shown.
     */
    private Context context;

    //Used for specifying which type of view(layout) to use
    private final int RATING_CELL = 1;
    private final int SEARCH_CELL = 2;
    /**
     * `TOPHEADER` is returned for position 0 whatever element sits there, so the list's first
     * element is never bound as data and acts only as a spacer.
     */
    private final int TOPHEADER = 3;
    private final int ADDCELL = 4;
    private final int HEADER = 5;
    private final int PREMIER = 6;
    private final int TIPCELL = 7;
    private final int BANNER_AD_CELL = 8;
    /**
     * These ids are compared only within this adapter. Any element matching none of the other
     * classes gets `RATING_CELL` and the default ratings layout.
     */
    private final int INDETERMINATE_FOOTER = 9;

    /**
     * No copy is made, so the list the caller passes in and this adapter stay the same object.
     */
    public MediaListAdapter2(List mediaList, Context context){
        this.mediaList = mediaList;
        this.context = context;
    }

    /**
     * Fills a ratings cell for a movie from the cached item: title, poster, certification line and
     * genre line.
     */
    private void setMovieRatingFields(MediaItemViewHolder holder, CachedMediaItem cachedMediaItem){
        holder.setMediaData(cachedMediaItem);
        holder.getMediaNameView().setText(cachedMediaItem.getTitle());
        holder.setMenuLayoutId(R.layout.discover_shows);

        //set fanart
        String posterUrl = cachedMediaItem.getPosterThumb();
        // Unlike the show and premiere cells, this request keeps the memory cache enabled. The
        // theme flag is read at bind time, so a theme change shows up on the next bind.
        com.bumptech.glide.Glide.with(context).load(posterUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).skipMemoryCache(false).centerCrop()
                .placeholder(MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr : R.drawable.thumb_filler_light)
                .error(MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr_no_image : R.drawable.thumb_filler_light_no_image) // error drawable
                .crossFade()
                .listener(new TmdbImageLoader(cachedMediaItem.getTmdbId(), "movie",TmdbImageLoader.POSTER, context)).into(holder.getFanArtView());

        //set info field
        String movieRating = cachedMediaItem.getCertification() == null || cachedMediaItem.getCertification().equals("") ? "Unknown" :
                cachedMediaItem.getCertification();
        // A null or empty certification shows as "Rating: Unknown"; for example "PG-13" shows as
        // "Rating: PG-13".
        String movieRatingText = "Rating: " + movieRating;
        holder.getNextShowingInfoView().setText(movieRatingText);

        //genre field
        String genreText = MediaGuideUtils.formatGenre(cachedMediaItem);
        // An empty genre string becomes the localized unknown text; the show cell below has no
        // such substitution.
        if(genreText.equals(""))
            genreText = context.getString(R.string.unknown);

        holder.getGenreView().setText(genreText);
    }

    /**
     * Combines two sources: the title, certification and genres come from the calendar entry's
     * show, while the poster comes from the locally stored `TvShow`, which therefore must be
     * non-null.
     */
    private void setPremierFields(PremierCellViewHolder holder, ShowCalendarData calData){

        AiredEpisode airedEpisode = calData.getShowsCalendarResponse();
        TvShow localShow = calData.getShowsDataModel();

        holder.setMediaData(airedEpisode);

        holder.getMediaNameView().setText(airedEpisode.getShow().getTitle());
        holder.getRatingView().setText(airedEpisode.getShow().getCertification());

        holder.setMenuLayoutId(R.layout.premier_shows_item);

        //set genre field
        String genreText = MediaGuideUtils.formatGenre(airedEpisode.getShow().getGenres());
        if(genreText.equals(""))
            genreText = context.getString(R.string.unknown);

        holder.getGenreView().setText(genreText);

        //set fanart
        String posterUrl = localShow.getPosterThumb();
        com.bumptech.glide.Glide.with(context).load(posterUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).skipMemoryCache(true).centerCrop()
                .placeholder(MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr : R.drawable.thumb_filler_light) // loading drawable
                .error(MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr_no_image : R.drawable.thumb_filler_light_no_image) // error drawable
                .crossFade()
                .listener(new TmdbImageLoader(airedEpisode.getShow().getTmdbId(), "tv",TmdbImageLoader.POSTER, context)).into(holder.getFanArtView());

        //set status field
        String networkName = airedEpisode.getShow().getNetwork();
        // The status line is built as "<network> <short day> @<regular time>" from the show's air
        // time and day.
        String timeAiresText = DateUtils.militaryTimeToRegular(airedEpisode.getShow().getAirs().getTime());
        String dayAiresText = DateUtils.shortenDay(airedEpisode.getShow().getAirs().getDay());
        String airsWhenStatus = networkName + " " + dayAiresText + " @" + timeAiresText;
        holder.getNextShowingInfoView().setText(airsWhenStatus);

    }

    /**
     * Fills a ratings cell for a show, including a status line that depends on whether it airs
     * within the next month.
     */
    private void setShowRatingFields(MediaItemViewHolder holder, TvShow showCellData){

        holder.setMediaData(showCellData);
        holder.getMediaNameView().setText(showCellData.getTitle());

        holder.setMenuLayoutId(R.layout.discover_shows);

        String posterUrl = showCellData.getPosterThumb();
        com.bumptech.glide.Glide.with(context).load(posterUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).skipMemoryCache(true).centerCrop()
                .placeholder(MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr : R.drawable.thumb_filler_light) // loading drawable
                .error(MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr_no_image : R.drawable.thumb_filler_light_no_image) // error drawable
                .crossFade()
                .listener(new TmdbImageLoader(showCellData.getTmdbId(), "tv",TmdbImageLoader.POSTER, context)).into(holder.getFanArtView());


        //set status field
        String networkName = showCellData.getNetwork();
        String timeAiresText = showCellData.getTimeAirs();

        // When the air time is null or empty, the time part shows as "?" instead of being parsed.
        if(timeAiresText != null && !timeAiresText.equals("")){
             timeAiresText = DateUtils.militaryTimeToRegular(timeAiresText);

            //show the hour and the hour before it, marked with "c"
            String[] segs = timeAiresText.split(":");
            // Only the text before the first colon is used, and it must parse as an integer or
            // valueOf throws. For example, "8:00 PM" gives "8/7c", and "1:00 PM" gives "1/12c".
            int adjustedHour = Integer.valueOf(segs[0]);
            timeAiresText = segs[0] + "/" + (adjustedHour == 1 ? 12 : adjustedHour - 1) + "c";
        }else{
            timeAiresText = "?";
        }

        String dayAiresText = DateUtils.shortenDay(showCellData.getDayAirs());
        // `status` must be non-null, since the `contains` calls below use it directly.
        String status = showCellData.getShowStatus(); //returning series ended or canceled
        String finalStatus = "";

        // A show airing within the next month gets the full schedule line; for example the air
        // time "20:00" becomes "8/7c", so the line ends "@8/7c" if the conversion yields "8:00
        // PM".
        if(showCellData.isAiringOnceInNextMonth()){
            finalStatus = networkName + " " + dayAiresText + " @" + timeAiresText;
        }else {
            // Otherwise, a status containing "returning" shows the localized returning text.
            // "ended" or "canceled" is shown with its first letter capitalized (for example
            // "ended" becomes "Ended"), and any other status leaves the line empty.
            if (status.contains("returning") && showCellData.isAiringOnceInNextMonth() == false)
                finalStatus = context.getString(R.string.returning);
            else if (status.contains("ended") || status.contains("canceled"))
                finalStatus = status.substring(0, 1).toUpperCase() + status.substring(1, status.length());
        }

        holder.getNextShowingInfoView().setText(finalStatus);

        //set genre text view
        holder.getGenreView().setText(MediaGuideUtils.formatGenre(showCellData));
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This check runs before any class test, so position 0 never reaches the `instanceof`
        // chain.
        if(position == 0)
            return TOPHEADER;
        // The checks run in this order and the first matching class wins. `TvShow` and
        // `CachedMediaItem` match none of them and fall through to `RATING_CELL`.
        if(mediaList.get(position) instanceof HeaderItem)
            return HEADER;
        else if(mediaList.get(position) instanceof MediaItemHolder)
            return SEARCH_CELL;
        else if(mediaList.get(position) instanceof NativeAd) //fb native ad
            return ADDCELL;
        else if(mediaList.get(position) instanceof ShowCalendarData)
            return PREMIER;
        else if(mediaList.get(position) instanceof UpgradeDialogConfig)
            return TIPCELL;
        else if(mediaList.get(position) instanceof AdHolder)
            return BANNER_AD_CELL;
        else if(mediaList.get(position) instanceof EmptyPlaceholder)
            return INDETERMINATE_FOOTER;

        return RATING_CELL;
    }

    /**
     * Picks the branch by the holder's class rather than by the view type. The holders for the top
     * header and footer match no branch, so nothing is bound for those rows.
     */
    @Override
    public void onBindViewHolder(final MediaCellViewHolder holder, int position) {
        //binding different view types

        if(holder instanceof SearchCellViewHolder){ //show search cell
            SearchCellViewHolder searchHolder = (SearchCellViewHolder)holder;

            MediaItemHolder mediaItemHolder = (MediaItemHolder) mediaList.get(position);
            String showNameText = "";
            String overviewText = "";
            int tmdbId = 0;
            String posterUrl = "";

            // A Realm instance is opened for every search-cell bind and closed at the end of this
            // branch, after the poster URL has been read into a local string.
            Realm r = Realm.getDefaultInstance();

            // A non-null show selects the show branch; otherwise the holder's movie is used and
            // must be non-null.
            if(mediaItemHolder.getShow() != null){
                final TvShow showCellData = mediaItemHolder.getShow();

                showNameText = showCellData.getTitle();
                overviewText = showCellData.getOverview();
                tmdbId = showCellData.getTmdbId();

                //trying to get cached model
                TvShow localShow = r.where(TvShow.class).equalTo("traktId", mediaItemHolder.getShow().getTraktId()).findFirst();
                if(localShow != null)
                    posterUrl = localShow.getPosterThumb();

                searchHolder.setMediaData(showCellData);
                searchHolder.setMovie(false);

            }else{
                CachedMediaItem cachedMediaItem = mediaItemHolder.getMovie();

                showNameText = cachedMediaItem.getTitle();
                overviewText = cachedMediaItem.getOverview();
                tmdbId = cachedMediaItem.getTmdbId();

                //trying to get cached model
                CachedMediaItem localMovie = r.where(CachedMediaItem.class).equalTo("traktId", mediaItemHolder.getMovie().getTraktId()).findFirst();
                if(localMovie != null)
                    posterUrl = localMovie.getPosterThumb();

                searchHolder.setMediaData(cachedMediaItem);
                searchHolder.setMovie(true);
            }

            //set fanart
            com.bumptech.glide.Glide.with(context).load(posterUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).skipMemoryCache(false).centerCrop()
                    .placeholder(MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr : R.drawable.thumb_filler_light) // loading drawable
                    .error(MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr_no_image : R.drawable.thumb_filler_light_no_image) // error drawable
                    .listener(new TmdbImageLoader(tmdbId, searchHolder.isMovie() ? "movie" : "tv",TmdbImageLoader.POSTER, context)).into(searchHolder.getFanArtView());

            // The text and layout id are set after the image request, using values read inside
            // whichever branch ran.
            searchHolder.getMediaNameView().setText(showNameText);
            searchHolder.getOverview().setText(overviewText);
            searchHolder.setViewId(R.layout.searched_show_cell);
            // Closing here releases the instance opened above; only plain strings and ids read
            // earlier are used after this point.
            r.close();

        }else if(holder instanceof MediaItemViewHolder) { //check and process TVShow and CachedMediaItem(movies)
            // An element that is neither a movie nor a show leaves this holder untouched.
            if(mediaList.get(position) instanceof CachedMediaItem)
                setMovieRatingFields((MediaItemViewHolder)holder, (CachedMediaItem)mediaList.get(position));
            else if(mediaList.get(position) instanceof TvShow)
                setShowRatingFields((MediaItemViewHolder)holder, (TvShow) mediaList.get(position));
        }else if(holder instanceof AdViewHolder){
            AdViewHolder adViewHolder = (AdViewHolder)holder;
            NativeAd nativeAd = ((NativeAd)mediaList.get(position));
            adViewHolder.setAdData(nativeAd);
            adViewHolder.getAdTitle().setText(nativeAd.getAdTitle());
            adViewHolder.getAdDescription().setText(nativeAd.getAdBody());
            adViewHolder.getCallToAction().setText(nativeAd.getAdCallToAction());

            // The ad icon is loaded into the holder's image view through the ad library's helper.
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adViewHolder.getAdImageView());

            //handle ad choices
            if(adViewHolder.getAdChoicesView().getChildCount() == 0){
                // The AdChoices view is added only when its container is empty, so a recycled
                // holder does not collect a second one.
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, false);
                adViewHolder.getAdChoicesView().addView(adChoicesView);
            }

            // Registers the whole cell so the ad library handles clicks on it.
            nativeAd.registerViewForInteraction(adViewHolder.itemView);
        }else if(holder instanceof HeaderViewHolder){
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;

            SpannableString headerText = new SpannableString(((HeaderItem)mediaList.get(position)).getText());
            // The underline spans the full header text, from index 0 to its length.
            headerText.setSpan(new UnderlineSpan(), 0, headerText.length(), 0);
            headerViewHolder.getHeaderText().setText(headerText);

        }else if(holder instanceof PremierCellViewHolder){
            PremierCellViewHolder premierCellViewHolder = (PremierCellViewHolder)holder;
            setPremierFields(premierCellViewHolder, (ShowCalendarData)mediaList.get(position));
        }else if(holder instanceof TipViewHolder){
            TipViewHolder tipCellViewHolder = (TipViewHolder)holder;
            // The tip's title, message and button label all come from this config object.
            UpgradeDialogConfig tipConfig = (UpgradeDialogConfig)mediaList.get(position);

            tipCellViewHolder.getTitleText().setText(tipConfig.getTitle());
            tipCellViewHolder.getMainText().setText(tipConfig.getMsg());
            tipCellViewHolder.getOkBtn().setText(tipConfig.getOkBtnTxt());

            //ok button task
            tipCellViewHolder.getOkBtn().setOnClickListener(new View.OnClickListener() {
                // On a click, the handler searches the list again instead of using the bound
                // position, because earlier removals may have shifted indexes.
                @Override
                public void onClick(View v) {
                    //find tip view and dismiss
                    for (int i = 0; i < mediaList.size(); i++) {
                        if (mediaList.get(i) instanceof UpgradeDialogConfig) {
                            // Only the first tip found is removed. `notifyItemRemoved` tells the
                            // `RecyclerView` that the rows after it moved up by one.
                            mediaList.remove(i);
                            notifyItemRemoved(i);

                            // Writes false under the premier-tip key in the activity's private
                            // preferences; `apply` saves it asynchronously.
                            SharedPreferences sharedPref = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean(context.getString(R.string.my_premier_tip_pref), false);
                            editor.apply();
                            return;
                        }
                    }
                }
            });

            //handle close btn
            tipCellViewHolder.getTopX().setVisibility(tipConfig.isShowTopX() ? View.VISIBLE : View.GONE);

        }else if(holder instanceof SpinnerViewHolder){
            // The banner row takes its `AdView` from the `AdHolder` element at this position.
            AdView adView = ((AdHolder)mediaList.get(position)).getAdView();
            SpinnerViewHolder spinnerViewHolder = (SpinnerViewHolder)holder;

            // The banner is attached only when the row is empty and the ad view has no parent,
            // because an Android view can belong to one parent at a time.
            if(((LinearLayout)spinnerViewHolder.itemView).getChildCount() == 0 && adView.getParent() == null) {
                ((LinearLayout) spinnerViewHolder.itemView).addView(adView);
            }
        }
    }

    /**
     * Maps each type id from `getItemViewType` to its layout and holder class; each holder also
     * receives the adapter's context.
     */
    @Override
    public MediaCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if(viewType == TOPHEADER){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_blank_header, parent, false);

            return new PlaceholderViewHolder(v, context);
        }

        if(viewType == SEARCH_CELL){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.searched_show_cell, parent, false);

            return new SearchCellViewHolder(v, context);
        }

        if(viewType == ADDCELL){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_cell_layout, parent, false);

            return new AdViewHolder(v, context);
        }

        if(viewType == HEADER){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recylerview_divider, parent, false);

            return new HeaderViewHolder(v, context);
        }

        if(viewType == PREMIER){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.premier_shows_item, parent, false);

            return new PremierCellViewHolder(v, context);
        }

        if(viewType == TIPCELL){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_cell_tip, parent, false);

            return new TipViewHolder(v, context);
        }

        if(viewType == BANNER_AD_CELL) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.banner_cell, parent, false);

            return new SpinnerViewHolder(v, context);
        }

        if(viewType == INDETERMINATE_FOOTER) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.indeterminate_cell, parent, false);

            return new FooterViewHolder(v, context);
        }

        // `RATING_CELL`, and any id not matched above, gets the ratings layout bound by the movie
        // and show setters.
        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_with_ratings, parent, false);

        return new MediaItemViewHolder(v, context);

    }
}
