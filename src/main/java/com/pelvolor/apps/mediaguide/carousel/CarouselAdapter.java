/*
 * Builds one poster card per list entry for a ViewPager. Each card is filled from either a TvShow
 * or a CachedMediaItem, and a click on it posts the matching detail fragment to the event bus.
 * instantiateItem adds the card to the container and returns the card view itself as the page key.
 * That is why isViewFromObject compares by identity and destroyItem can cast the key back to a
 * View to remove it. The list reference is kept as passed in, so getCount follows that list's
 * current size.
 */
package com.pelvolor.apps.mediaguide.carousel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.MovieDrillDownFragment;
import com.pelvolor.apps.mediaguide.ShowDetailFragment;
import com.pelvolor.apps.mediaguide.util.TmdbImageLoader;

import java.util.List;

public class CarouselAdapter extends PagerAdapter {

	private List itemsList;
	private Context context;

	public CarouselAdapter() {

	}

	public CarouselAdapter(Context context, List itemsList) {
		this.context = context;
		this.itemsList = itemsList;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return itemsList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		ViewGroup viewContainer = (ViewGroup) LayoutInflater.from(context)
				.inflate(
						context.getResources().getLayout(R.layout.carousel_card),
						container, false);

		TextView descriptionTv = (TextView) viewContainer
				.findViewById(R.id.splash_description);
		TextView imdbTv = (TextView) viewContainer
				.findViewById(R.id.splash_imdb_rating);
		TextView traktRatingText = (TextView) viewContainer
				.findViewById(R.id.splash_trakt_rating);

		String desc;
		String imdbRatingStr;
		String traktRatingStr;
		String name;
		int tmdbId;
		String posterThumb;
		String type;
		OnClickListener listener;

		// Any element that is not a TvShow is treated as a CachedMediaItem. A null element fails
		// instanceof, so it goes to the else branch, where casting null succeeds and the null
		// check returns the bare card.
		if (itemsList.get(position) instanceof TvShow) {
			final TvShow show = ((TvShow) itemsList.get(position));

			if (show == null) {
				return viewContainer;
			}

			desc = show.getOverview() == null ? "" : show.getOverview();
			imdbRatingStr = show.getImdbRating();
			// Formats with one digit after the decimal point in the default locale, so 8.25
			// becomes "8.3", or "8,3" where a comma is the decimal separator.
			traktRatingStr = String.format("%1.1f", show.getTraktRating());
			name = show.getTitle() == null ? "" : show.getTitle();
			tmdbId = show.getTmdbId();
			posterThumb = show.getPosterThumb();
			type = "tv";

			listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					BusProvider.getInstance().post(
							ShowDetailFragment.newInstance("show",
									show.getTraktId(), -1));
				}
			};

		} else {
			final CachedMediaItem movie = ((CachedMediaItem) itemsList
					.get(position));

			if (movie == null) {
				return viewContainer;
			}

			desc = movie.getOverview() == null ? "" : movie.getOverview();
			imdbRatingStr = movie.getImdbRating();
			traktRatingStr = String.format("%1.1f", movie.getTraktRating());
			name = movie.getTitle() == null ? "" : movie.getTitle();
			tmdbId = movie.getTmdbId();
			posterThumb = movie.getPosterThumb();
			type = "movie";

			listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					BusProvider.getInstance().post(
							MovieDrillDownFragment.newInstance("movie",
									movie.getTraktId(), -1));
				}
			};
		}

		viewContainer.setOnClickListener(listener);
		descriptionTv.setText(desc);
		imdbTv.setText(imdbRatingStr);
		traktRatingText.setText(traktRatingStr);

		TextView nameTv = (TextView) viewContainer
				.findViewById(R.id.carousel_card_name);
		nameTv.setText(name);

		// The RESULT disk strategy caches the center-cropped image rather than the source, and the
		// memory cache stays enabled. TmdbImageLoader gets the TMDB id and the "tv" or "movie"
		// type chosen above.
		Glide.with(context)
				.load(posterThumb)
				.diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false)
				.centerCrop().crossFade().listener(new TmdbImageLoader(tmdbId, type, TmdbImageLoader.POSTER, false, context))
				.into((ImageView) viewContainer
						.findViewById(R.id.carousel_card_imageview));
		// The pager expects instantiateItem to attach the page itself; destroyItem later detaches
		// this same view.
		container.addView(viewContainer);

		return viewContainer;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
