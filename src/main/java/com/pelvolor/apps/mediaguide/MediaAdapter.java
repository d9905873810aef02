/*
 * Renders one mixed list of movies, shows, episodes, section headers, native and banner ads, tip
 * cards, rating prompts, lists and loading placeholders in a RecyclerView. getItemViewType maps
 * each element's runtime class to a view-type constant. onCreateViewHolder inflates a layout for
 * that type, and for plain media rows it lets the screen's viewId pick the layout.
 * onBindViewHolder then branches on the holder's class and, inside it, on the element's class
 * again. The adapter keeps the caller's list reference, and the tip button removes elements from
 * it in place.
 */
package com.pelvolor.apps.mediaguide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.pelvolor.apps.mediaguide.episodes.EpisodeInfo;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TraktList;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;
import com.pelvolor.apps.mediaguide.util.TmdbImageLoader;
import com.pelvolor.apps.mediaguide.viewholders.AdViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.CalendarShowViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.FooterViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.HeaderViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.ListViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.MediaCellViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.MediaItemViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.PlaceholderViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.ProgressCellViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.RatingViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.SpinnerViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.TipViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * T is unconstrained and every branch identifies elements with instanceof, so one list may mix any
 * of the item classes handled below.
 */
public class MediaAdapter<T> extends RecyclerView.Adapter<MediaCellViewHolder> implements StickyHeaderHandler
{
	/**
	 * Adapter positions index this list directly, so with addTopFillerCell the filler still needs
	 * an element at index 0; getItemViewType returns before reading it.
	 */
	private List<T> mediaList;
	/**
	 * Layout id of the hosting screen; it decides which row holder is built for ordinary media
	 * items and which preference key the tip button clears.
	 */
	private int viewId;
	/**
	 * View-type constants must stay distinct and nonzero, because getItemViewType returns 0 for
	 * ordinary media rows.
	 */
	private final int TOPHEADER = 2;
	private final int HEADER = 1;
	private final int ADDCELL = 3;
	private final int TIPCELL = 4;
	private final int BANNER_AD_CELL = 5;
	private final int ASK_RATING_CELL = 6;
	private final int LISTS_CELL = 7;
	private final int INDETERMINATE_CELL = 8;
	private Context context;
	private List adsShown;
	private boolean addTopFillerCell;
	private NativeAd lastAd;

	/**
	 * The list is stored as given rather than copied, so later changes by either side are visible
	 * to the other.
	 */
	public MediaAdapter(List<T> mediaList, Context context, int viewId, boolean addTopFillerCell)
	{
		this.mediaList = mediaList;
		this.viewId = viewId;
		this.context = context;
		adsShown = new ArrayList();
		this.addTopFillerCell = addTopFillerCell;
	}

	/**
	 * Fills a card for a movie: the poster thumbnail goes into the fan-art view, and a null or
	 * empty certification shows "Rating: Unknown", e.g. certification "PG-13" shows "Rating:
	 * PG-13".
	 */
	private void setMovieRatingFields(MediaItemViewHolder holder, CachedMediaItem mi)
	{
		holder.setMediaData(mi);
		holder.setMenuLayoutId(viewId);
		holder.getMediaNameView().setText(mi.getTitle());

        // Only an error drawable is set on this request, with no loading placeholder, unlike the
        // thumbnail requests in onBindViewHolder.
        int loadingPlaceholder = MediaGuideUtils.IS_DARK_THEME ? R.drawable.fanart_loading_no_image : R.drawable.fanart_loading_light_no_image;
		com.bumptech.glide.Glide.with(context)
		.load(mi.getPosterThumb())
		.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
		.skipMemoryCache(false)
		.centerCrop()
		.error(loadingPlaceholder)
		.crossFade()
		.listener(new TmdbImageLoader(mi.getTmdbId(), "movie", TmdbImageLoader.BACKDROP, context))
		.into(holder.getFanArtView());

        holder.getNextShowingInfoView().setText("Rating: " + (mi.getCertification() != null && !mi.getCertification().equals("") ? mi.getCertification() : "Unknown"));
		String genre = MediaGuideUtils.formatGenre(mi);
		// formatGenre returning an empty string falls back to the localized unknown text instead
		// of leaving the view blank.
		holder.getGenreView().setText(genre.equals("") ? context.getString(R.string.unknown) : genre);
	}

	/**
	 * Fills a card for a show: fan art is loaded the same way as for movies, and the status line
	 * is chosen from the airing schedule first and the show status second.
	 */
	private void setShowRatingFields(MediaItemViewHolder holder, TvShow show)
	{
		holder.setMediaData(show);
		holder.setMenuLayoutId(viewId);
		holder.getMediaNameView().setText(show.getTitle());

        int loadingPlaceholder = MediaGuideUtils.IS_DARK_THEME ? R.drawable.fanart_loading_no_image : R.drawable.fanart_loading_light_no_image;
		com.bumptech.glide.Glide.with(context)
		.load(show.getFanartThumb())
		.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
		.skipMemoryCache(false)
		.centerCrop()
		.error(loadingPlaceholder)
		.crossFade()
		.listener(new TmdbImageLoader(show.getTmdbId(), "tv", TmdbImageLoader.BACKDROP, context))
		.into(holder.getFanArtView());

		String network = show.getNetwork();
		String airTime = DateUtils.militaryTimeToRegular(show.getTimeAirs());
		String airDay = DateUtils.shortenDay(show.getDayAirs());
		String timeZone = DateUtils.getShortTimezone(show.getTimeZoneAirs());

		// Unless the show airs within the next month, showStatus must not be null, because
		// contains is called on it below.
		String showStatus = show.getShowStatus();
		String genre = MediaGuideUtils.formatGenre(show);

		// A status matching none of the branches (e.g. "in production") leaves the line empty.
		String nextShowingTxt = "";

		if(show.isAiringOnceInNextMonth())
		{
			// Example: network "HBO", day shortened to "Sun", time "9:00 PM" and zone "ET" give
			// "HBO Sun @9:00 PM | ET".
			nextShowingTxt += network + " " + airDay + " @" + airTime + " | " + timeZone;
		}
		else if(showStatus.contains("returning") && !show.isAiringOnceInNextMonth())
		{
			nextShowingTxt = context.getString(R.string.returning);
		}
		else if(showStatus.contains("ended") || showStatus.contains("canceled"))
		{
			// Upper-cases only the first character, so "canceled" becomes "Canceled"; the string
			// is never empty here because it contains "ended" or "canceled".
			showStatus = showStatus.substring(0, 1).toUpperCase() + showStatus.substring(1, showStatus.length());
			nextShowingTxt += showStatus;
		}

		holder.getNextShowingInfoView().setText(nextShowingTxt);
		holder.getGenreView().setText(genre);
	}

	@Override
	public List<?> getAdapterData()
	{
		// Returns the live list rather than a copy, so removals made by the tip button show up
		// here too.
		return mediaList;
	}

	@Override
	public int getItemCount()
	{
		return mediaList.size();
	}

	@Override
	public int getItemViewType(int p)
	{
		if(p == 0 && addTopFillerCell)
		{
			return TOPHEADER;
		}
		else if(mediaList.get(p) instanceof HeaderItem || mediaList.get(p) instanceof ListHeader)
		{
			return HEADER;
		}
		else if(mediaList.get(p) instanceof NativeAd)
		{
			return ADDCELL;
		}
		else if(mediaList.get(p) instanceof UpgradeDialogConfig)
		{
			return TIPCELL;
		}
		else if(mediaList.get(p) instanceof AdHolder)
		{
			return BANNER_AD_CELL;
		}
		else if(mediaList.get(p) instanceof RatingViewItem)
		{
			return ASK_RATING_CELL;
		}
		else if(mediaList.get(p) instanceof TraktList)
		{
			return LISTS_CELL;
		}
		else if(mediaList.get(p) instanceof EmptyPlaceholder)
		{
			return INDETERMINATE_CELL;
		}

		// Any other class, such as CachedMediaItem, TvShow or EpisodeInfo, falls through to the
		// default row whose holder depends on viewId.
		return 0;
	}

	@Override
	public void onBindViewHolder(MediaCellViewHolder holder, int p)
	{
        // The loading and missing-image thumbnails are picked once per bind to match the current
        // theme.
        int loadingPlaceholder = MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr : R.drawable.thumb_filler_light;
        int notAvailablePlaceholder = MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr_no_image : R.drawable.thumb_filler_light_no_image;

		// This holder is built for the nine card screens in onCreateViewHolder; movies are checked
		// before shows.
		if(holder instanceof MediaItemViewHolder)
		{
			MediaItemViewHolder viewHolder = (MediaItemViewHolder) holder;

			if(mediaList.get(p) instanceof CachedMediaItem)
			{
                CachedMediaItem mi = (CachedMediaItem) mediaList.get(p);
				setMovieRatingFields(viewHolder, mi);
			}
			else if(mediaList.get(p) instanceof TvShow)
			{
                TvShow show = (TvShow) mediaList.get(p);
				setShowRatingFields(viewHolder, show);
			}
		}
		else
		{
			if(holder instanceof ProgressCellViewHolder)
			{
				String toWatchNext = "";
				ProgressCellViewHolder viewHolder = (ProgressCellViewHolder) holder;

				if(mediaList.get(p) instanceof CachedMediaItem)
				{
					CachedMediaItem mi = (CachedMediaItem)mediaList.get(p);
					viewHolder.setMediaData(mi);
					
					viewHolder.getMediaNameView().setText(mi.getTitle());
					viewHolder.getRatingView().setText(mi.getCertification());

					com.bumptech.glide.Glide.with(context)
					.load(mi.getPosterThumb())
					.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
					.skipMemoryCache(false)
					.centerCrop()
					.placeholder(loadingPlaceholder)
					.error(notAvailablePlaceholder).crossFade()
					.listener(new TmdbImageLoader(mi.getTmdbId(), "movie", TmdbImageLoader.POSTER, context))
					.into(viewHolder.getFanArtView());
				}
				else if(mediaList.get(p) instanceof TvShow)
				{
					TvShow show = (TvShow)mediaList.get(p);

					viewHolder.setMediaData(show);
					viewHolder.getMediaNameView().setText(show.getTitle());
					viewHolder.getRatingView().setText(show.getCertification());
					// A null title adds nothing, an empty one shows the to-be-announced text in
					// quotes, and otherwise the title is quoted, e.g. "Pilot" becomes " 'Pilot'".
					String nextEpisodeTitle = show.getNextEpisodeTitleForMe() != null ? " '" + (show.getNextEpisodeTitleForMe().equals("") ? context.getString(R.string.to_be_announced) : show.getNextEpisodeTitleForMe()) + "'" : "";

                    // Example: season 2, episode 5, title "Pilot" gives "<watch next>: S2 E5
                    // 'Pilot'".
                    toWatchNext = context.getString(R.string.watch_next) + ": S" + show.getNextSeasonForMe() + " E" + show.getNextEpisodeForMe() + nextEpisodeTitle;

					// Season 0 means there is nothing left to watch, so the built text is ignored
					// and the no-watch-next string is shown.
					if(show.getNextSeasonForMe() != 0)
                    {
                        viewHolder.getNextEpisodeForYouView().setText(toWatchNext);
                    }
                    else
                    {
                        viewHolder.getNextEpisodeForYouView().setText(R.string.no_watch_next);
                    }

					com.bumptech.glide.Glide.with(context)
					.load(show.getPosterThumb())
					.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
					.skipMemoryCache(false)
					.centerCrop()
					.placeholder(loadingPlaceholder)
					.error(notAvailablePlaceholder).crossFade()
					.listener(new TmdbImageLoader(show.getTmdbId(), "tv", TmdbImageLoader.POSTER, context))
					.into(viewHolder.getFanArtView());

					viewHolder.getWatchedShows().setText(show.getCompletedEpisodes() + " / " + show.getAiredEpisodes());

					// Both counts are numeric strings and the ratio is truncated, e.g. 7 of 8
					// gives 87.5, then 87; a null or empty completed count gives 0, and a
					// non-numeric count throws NumberFormatException.
					int progress = show.getCompletedEpisodes() != null && !show.getCompletedEpisodes().isEmpty() ?
						(int) ((Double.valueOf(show.getCompletedEpisodes()) / Double.valueOf(show.getAiredEpisodes())) * 100) : 0;

					viewHolder.getProgressBar().setProgress(progress);
				}
			}
			else if(holder instanceof CalendarShowViewHolder)
			{
				CalendarShowViewHolder viewHolder = (CalendarShowViewHolder) holder;
				if(mediaList.get(p) instanceof TvShow)
				{
					TvShow show = (TvShow) mediaList.get(p);

					// Calendar rows store only the Trakt id, not the whole show object.
					viewHolder.setMediaData(show.getTraktId());
					viewHolder.getMediaNameView().setText(show.getTitle());
					viewHolder.getRatingView().setText(show.getCertification());
					// Example: next season 1, episode 3, title "Pilot" gives "S1 E3 Pilot".
					String episodeInfo = "S" + show.getNextSeason() + " E" + show.getNextEpisode() + " " + show.getNextEpisodeTitle();
					viewHolder.getEpisodeInfo().setText(episodeInfo);

					String timezone = DateUtils.getShortTimezone(show.getTimeZoneAirs());

					viewHolder.getNextShowingInfoView().setText("Airs: " + show.getNetwork() + " @" + DateUtils.militaryTimeToRegular(show.getTimeAirs()) + " | " + timezone);

					com.bumptech.glide.Glide.with(context)
					.load(show.getPosterThumb())
					.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
					.skipMemoryCache(false)
					.centerCrop()
					.placeholder(loadingPlaceholder)
					.error(notAvailablePlaceholder).crossFade()
					.listener(new TmdbImageLoader(show.getTmdbId(), "tv", TmdbImageLoader.POSTER, context))
					.into(viewHolder.getFanArtView());
				}
				else if(mediaList.get(p) instanceof EpisodeInfo)
				{
					EpisodeInfo episode = (EpisodeInfo) mediaList.get(p);

					viewHolder.setMediaData(episode.getTraktId());
					viewHolder.getMediaNameView().setText(episode.getShowName());
					viewHolder.getRatingView().setText(episode.getShowCertification());

					String episodeInfo = "S" + episode.getSeasonNumber() + " E" + episode.getEpisodeNumber() + " " + episode.getEpisodeName();
					viewHolder.getEpisodeInfo().setText(episodeInfo);

					// The short timezone is used only by the "@" form below.
					String timezone = DateUtils.getShortTimezone(episode.getTimeZoneAirs());

                    // an air time containing '/' is shown without '@' and the timezone
                    if(episode.getAirTime().contains("/"))
                    {
                        viewHolder.getNextShowingInfoView().setText("Airs: " + episode.getNetwork() + " " + episode.getAirTime());
                    }
                    else
                    {
                        viewHolder.getNextShowingInfoView().setText("Airs: " + episode.getNetwork() + " @" + episode.getAirTime() + " | " + timezone);
                    }

					com.bumptech.glide.Glide.with(context)
					.load(episode.getFanArtUrl())
					.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
					.skipMemoryCache(false)
					.centerCrop()
					.placeholder(loadingPlaceholder)
					.error(notAvailablePlaceholder).crossFade()
					.listener(new TmdbImageLoader(episode.getTmdbId(), "tv", TmdbImageLoader.POSTER, context))
					.into(viewHolder.getFanArtView());
				}
			}
			else if(holder instanceof HeaderViewHolder)
			{
				// Only HeaderItem and ListHeader map to the header type, so an element that is not
				// a HeaderItem is always a ListHeader here.
				String mediaName = mediaList.get(p) instanceof HeaderItem ? ((HeaderItem) mediaList.get(p)).getText() : ((ListHeader) mediaList.get(p)).getText();
				((HeaderViewHolder) holder).getHeaderText().setText(mediaName);
			}
			else if(holder instanceof TipViewHolder)
			{
				TipViewHolder viewHolder = (TipViewHolder) holder;
				UpgradeDialogConfig tip = (UpgradeDialogConfig) mediaList.get(p);
				viewHolder.getTitleText().setText(tip.getTitle());
				viewHolder.getMainText().setText(tip.getMsg());

				// text for the button
				viewHolder.getOkBtn().setText(tip.getOkBtnTxt());
				// A new listener is set on every bind, and it removes the first tip element in the
				// list, which is not necessarily the one this holder shows.
				viewHolder.getOkBtn().setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// remove the first tip cell and don't show the tip again
						for(int i = 0; i < mediaList.size(); i++)
						{
							if(mediaList.get(i) instanceof UpgradeDialogConfig)
							{
								// Removing the element and then calling notifyItemRemoved at the
								// same index keeps RecyclerView's positions in step with the list.
								mediaList.remove(i);
								notifyItemRemoved(i);

								// Requires the adapter's context to be an Activity; getPreferences
								// reads that Activity's own private preference file.
								SharedPreferences.Editor editor = ((Activity) context).getPreferences(Context.MODE_PRIVATE).edit();
								// The watchlist screen (list_content_fragment) clears the
								// watchlist tip flag; every other screen clears the show tip flag.
								editor.putBoolean(context.getString(viewId == R.layout.list_content_fragment ? R.string.my_watchlist_tip_pref : R.string.my_show_tip_pref), false);
								editor.apply();
								break;
							}
						}
					}
				});

				// show the top x bar only if needed
				viewHolder.getTopX().setVisibility(tip.isShowTopX() ? View.VISIBLE : View.GONE);
			}
			else if(holder instanceof AdViewHolder)
			{
				// Logged on every bind, so scrolling an ad cell off screen and back logs it again.
				Log.i("trackImpression", "an ad was just shown");

				AdViewHolder viewHolder = (AdViewHolder) holder;

				// The ADDCELL type is only given to NativeAd elements, so this cast holds.
				NativeAd ad = (NativeAd) mediaList.get(p);
				// a holder rebound to another ad drops the previous ad's AdChoicesView
				if(viewHolder.getAdData() != ad)
				{
					viewHolder.getAdChoicesView().removeAllViews();
				}
				viewHolder.setAdData(ad);
				viewHolder.getAdTitle().setText(ad.getAdTitle());
				viewHolder.getAdDescription().setText(ad.getAdBody());
				viewHolder.getCallToAction().setText(ad.getAdCallToAction());
				// The icon is fetched and set on the image view by the ad library's static helper.
				NativeAd.downloadAndDisplayImage(ad.getAdIcon(), viewHolder.getAdImageView());

				// The container is only filled while empty, so a holder rebound to the same ad keeps
				// its AdChoicesView.
				if(viewHolder.getAdChoicesView().getChildCount() == 0) // only add the ad choices view if it is not already there
				{
					viewHolder.getAdChoicesView().addView(new AdChoicesView(context, ad, false));
				}

				// When lastAd matches this ad by getId(), the ad.registerViewForInteraction(itemView) call below is skipped.
				if(lastAd != null && lastAd.getId().equals(ad.getId()))
				{
					// same ad as the last one: the view is not registered again
				}
				else
				{
					ad.registerViewForInteraction(viewHolder.itemView);
				}
			}
			else if(holder instanceof SpinnerViewHolder)
			{
				// The banner type is only given to AdHolder elements; the AdView object belongs to
				// the element and moves between cells as they are reused.
				AdView view = ((AdHolder) mediaList.get(p)).getAdView();
				SpinnerViewHolder viewHolder = (SpinnerViewHolder) holder;

				// An Android View can have only one parent, and adding one that already has a
				// parent throws. The AdView therefore leaves the cell that last held it, and this
				// cell drops the banner it held before.
				if(view.getParent() != viewHolder.itemView)
				{
					if(view.getParent() != null)
					{
						((ViewGroup) view.getParent()).removeView(view);
					}
					((LinearLayout) viewHolder.itemView).removeAllViews();
					((LinearLayout) viewHolder.itemView).addView(view);
				}
			}
			else if(holder instanceof RatingViewHolder)
			{
				((RatingViewHolder) holder).setContext(context);
			}
			else if(holder instanceof ListViewHolder)
			{
				ListViewHolder viewHolder = (ListViewHolder) holder;
				TraktList tl = (TraktList) mediaList.get(p);
				viewHolder.setMediaData(tl);
				// The label and the number are joined with no separator added here, e.g. the items
				// string followed by 12.
				viewHolder.getListItemsCount().setText(context.getString(R.string.items) + tl.getItemCount());
				viewHolder.getListName().setText(tl.getItemName());
				viewHolder.getWatchTime().setText(context.getString(R.string.likes) + tl.getLikes());

				// dontAnimate is used where the other requests use crossFade, so the avatar
				// appears without a fade.
				com.bumptech.glide.Glide.with(context)
				.load(tl.getAvatar())
				.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
				.skipMemoryCache(false)
				.dontAnimate()
				.placeholder(loadingPlaceholder)
				.error(notAvailablePlaceholder)
				.into(viewHolder.getFanArt());
			}
		}
	}

	@Override
	public MediaCellViewHolder onCreateViewHolder(ViewGroup vg, int vt)
	{
		// blank cell on top of the list
		if(vt == TOPHEADER)
		{
			// Passing the parent with attachToRoot false gives the view the parent's layout params
			// while leaving attachment to RecyclerView.
			View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.recyclerview_blank_header, vg, false);
			return new PlaceholderViewHolder(view, context);
		}
		else if(vt == HEADER)
		{
			View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.recylerview_divider, vg, false);
			return new HeaderViewHolder(view, context);
		}
		else if(vt == ADDCELL)
		{
			View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.ad_cell_layout, vg, false);
			return new AdViewHolder(view, context);
		}
		else if(vt == TIPCELL)
		{
			View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.list_cell_tip, vg, false);
			return new TipViewHolder(view, context);
		}
		else if(vt == BANNER_AD_CELL)
		{
			View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.banner_cell, vg, false);
			return new SpinnerViewHolder(view, context);
		}
		else if(vt == ASK_RATING_CELL)
		{
			View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.ask_for_rating_cell, vg, false);
			return new RatingViewHolder(view, context);
		}
		else if(vt == LISTS_CELL)
		{
			View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.lists_item, vg, false);
			return new ListViewHolder(view, context);
		}
        else if(vt == INDETERMINATE_CELL)
        {
            View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.indeterminate_cell, vg, false);
            return new FooterViewHolder(view, context);
        }

		// Nine screens share the card layout, the progress screen uses progress rows, and the
		// calendar screen uses calendar rows; the holder class chosen here decides which branch of
		// onBindViewHolder runs.
		switch(viewId)
		{
			case R.layout.fragment_movies_dvds:
			case R.layout.fragment_movies_coming_soon:
			case R.layout.fragment_movies_in_theater:
			case R.layout.discover_shows:
			case R.layout.my_shows_fragment:
			case R.layout.my_movies_fragment:
			case R.layout.fragment_discover_movies:
			case R.layout.fragment_filmography:
			case R.layout.list_content_fragment:
				View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.show_movie_card, vg, false);
				return new MediaItemViewHolder(view, context);
			case R.layout.progress_shows_fragment:
				View progressView = LayoutInflater.from(vg.getContext()).inflate(R.layout.progress_row_item, vg, false);
				return new ProgressCellViewHolder(progressView, context);
			case R.layout.fragment_shows_calendar:
				View calendarView = LayoutInflater.from(vg.getContext()).inflate(R.layout.shows_calendar, vg, false);
				return new CalendarShowViewHolder(calendarView, context);
		}

		return null;
	}

	@Override
	public void onViewRecycled(MediaCellViewHolder holder)
	{
		super.onViewRecycled(holder);

		if(holder instanceof ProgressCellViewHolder)
		{
			
		}
	}
}
