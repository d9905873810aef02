/*
 * Feeds a RecyclerView from one list that mixes three kinds of element: TV shows or cached media
 * items shown as related cells, cast members shown as circular portraits, and discover entries
 * shown as splash cards. getItemViewType picks a type code from each element's class, and
 * onCreateViewHolder inflates the matching layout and holder for that code. onBindViewHolder then
 * tells the holder apart by its class, fills its text views and loads its image with Glide.
 * Because the holder class follows from the view type, each bind branch can cast the element to
 * the class its code was chosen from.
 */
package com.pelvolor.apps.mediaguide.episodes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.carousel.DiscoverItem;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.CharacterPerson;
import com.pelvolor.apps.mediaguide.model.Person;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;
import com.pelvolor.apps.mediaguide.util.TmdbImageLoader;
import com.pelvolor.apps.mediaguide.viewholders.CastMemberViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.MediaCellViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.RelatedCellViewHolder;
import com.pelvolor.apps.mediaguide.viewholders.SplashItemViewHolder;

import java.util.List;

public class MediaItemAdapter<T> extends RecyclerView.Adapter<MediaCellViewHolder> {

    /**
     * Type codes returned by getItemViewType and matched in onCreateViewHolder; the values only
     * need to differ from each other.
     */
    private static final int RELATED_ITEMS = 0;

    private static final int DISCOVER_SPLASH_ITEMS = 1;

    private static final int CAST_ITEMS = 2;

    /**
     * Held by reference and never copied, so whoever changes this list must notify the adapter, as
     * RecyclerView requires.
     */
    private List<T> list;

    /**
     * Used for Glide requests and handed to every holder; inflation uses the parent's context
     * instead.
     */
    private Context context;

    public MediaItemAdapter(List<T> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: CachedMediaItem or TvShow first, then CharacterPerson, and anything
        // else falls through to the splash type. Any other element must therefore be a
        // DiscoverItem, because the splash branch of onBindViewHolder casts it to one.
        return list.get(position) instanceof CachedMediaItem || list.get(position) instanceof TvShow ? RELATED_ITEMS
                : list.get(position) instanceof CharacterPerson ? CAST_ITEMS : DISCOVER_SPLASH_ITEMS;
    }

    @Override
    public void onBindViewHolder(MediaCellViewHolder holder, int position) {

        if (holder instanceof RelatedCellViewHolder) {

            RelatedCellViewHolder cell = (RelatedCellViewHolder) holder;
            // placeholder and error drawables depending on theme
            int drawableDone = MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr :
                    R.drawable.thumb_filler_light;
            int drawableError = MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr_no_image
                    : R.drawable.thumb_filler_light_no_image;

            // A TvShow is loaded with the "tv" kind, and any other element here is taken as a
            // CachedMediaItem and loaded with "movie"; getItemViewType gives this holder only
            // those two classes.
            if (list.get(position) instanceof TvShow) {
                TvShow show = (TvShow) list.get(position);
                cell.getShowTitle().setText(show.getTitle());
                cell.getImdbRating().setText(show.getImdbRating());

                cell.setMediaData(show);

                // RESULT keeps the resized, cropped image on disk, and skipMemoryCache(false)
                // leaves the memory cache on, so rebinding a recycled cell can be served from
                // cache. The listener receives the TMDB id and the media kind string.
                Glide.with(context).load(show.getPosterThumb())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                        .skipMemoryCache(false)
                        .centerCrop()
                        .placeholder(drawableDone)
                        .error(drawableError)
                        .crossFade()
                        .listener(new TmdbImageLoader<TvShow>(show.getTmdbId(), "tv", 1, context))
                        .into(cell.getShowArt());

            } else {
                CachedMediaItem showMovie = (CachedMediaItem) list.get(position);
                cell.getShowTitle().setText(showMovie.getTitle());
                cell.getImdbRating().setText(showMovie.getImdbRating());

                cell.setMediaData(showMovie);

                Glide.with(context).load(showMovie.getPosterThumb())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                        .skipMemoryCache(false)
                        .centerCrop()
                        .placeholder(drawableDone)
                        .error(drawableError)
                        .crossFade()
                        .listener(new TmdbImageLoader<CachedMediaItem>(showMovie.getTmdbId(), "movie", 1, context))
                        .into(cell.getShowArt());
            }
            return;

        } else if (holder instanceof SplashItemViewHolder) {
            SplashItemViewHolder splash = (SplashItemViewHolder) holder;
            // placeholder and error drawables depending on theme
            int drawableDone = MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr :
                    R.drawable.thumb_filler_light;
            int drawableError = MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr_no_image :
                    R.drawable.thumb_filler_light_no_image;

            // A DiscoverItem carries a show or a movie, and a non-null show wins. Otherwise the
            // movie model is read and dereferenced, so each item must carry one of the two.
            if (((DiscoverItem) list.get(position)).getShowsDataModel() != null) {
                TvShow show = ((DiscoverItem) list.get(position)).getShowsDataModel();

                splash.getTitle().setText(show.getTitle());
                splash.getOverview().setText(show.getOverview());
                splash.getImdbRating().setText(show.getImdbRating());
                // Formats the Trakt rating to one decimal in the default locale, e.g. 7.84 becomes
                // "7.8"; some locales print a comma instead of a dot.
                splash.getTraktRating().setText(String.format("%1.1f", show.getTraktRating()));
                splash.setMediaObject(show);

                Glide.with(context).load(show.getPosterThumb())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                        .skipMemoryCache(false)
                        .centerCrop()
                        .placeholder(drawableDone)
                        .error(drawableError)
                        .crossFade()
                        .listener(new TmdbImageLoader<TvShow>(show.getTmdbId(), "tv", 1, context))
                        .into(splash.getImageView());
            } else {
                CachedMediaItem movie = ((DiscoverItem) list.get(position)).getMovieDataModel();
                splash.getTitle().setText(movie.getTitle());
                splash.getOverview().setText(movie.getOverview());
                splash.getImdbRating().setText(movie.getImdbRating());
                splash.getTraktRating().setText(String.format("%1.1f", movie.getTraktRating()));
                splash.setMediaObject(movie);

                Glide.with(context).load(movie.getPosterThumb())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                        .skipMemoryCache(false)
                        .centerCrop()
                        .placeholder(drawableDone)
                        .error(drawableError)
                        .crossFade()
                        .listener(new TmdbImageLoader<CachedMediaItem>(movie.getTmdbId(), "movie", 1, context))
                        .into(splash.getImageView());
            }
            return;

        } else if (holder instanceof CastMemberViewHolder) {
            CastMemberViewHolder cast = (CastMemberViewHolder) holder;
            // placeholder and error drawables depending on theme
            int drawableDone = MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr : R.drawable.thumb_filler_light;
            int drawableError = MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr_no_image : R.drawable.thumb_filler_light_no_image;

            // Cast rows read the nested Person for the name, image, TMDB id and Trakt id, while
            // the character name comes from the CharacterPerson itself.
            CharacterPerson castMember = (CharacterPerson) list.get(position);
            Person personObject = castMember.getPerson();

            // build key for caching from the tmdb id and the first one or two name parts
            String[] nameParts = personObject.getName().toLowerCase().split(" ");
            // Only two-part names keep both parts. For id 42, "Alpha Beta" gives "42-alpha-beta",
            // while "Alpha Beta Gamma" and a single "Alpha" both give "42-alpha".
            String name = (nameParts.length == 2) ?
                    personObject.getTmdbId() + "-" + nameParts[0] + "-" + nameParts[1] :
                    personObject.getTmdbId() + "-" + nameParts[0];

            // Unlike the poster cells, this request neither center-crops nor cross-fades:
            // dontAnimate sets the image straight into the circular view. The listener also
            // receives the key built above.
            Glide.with(context)
                    .load(castMember.getPerson().getImageUrl())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                    .skipMemoryCache(false)
                    .placeholder(drawableDone)
                    .error(drawableError)
                    .dontAnimate()
                    .listener(new TmdbImageLoader(castMember.getPerson().getTmdbId(), "person", 3, name, true, context))
                    .into(cast.getCircleImageView());

            cast.getCharacterNameTxtView().setText(castMember.getCharacterName());
            cast.getPersonNameTxtView().setText(castMember.getPerson().getName());
            cast.setPersonTraktId(personObject.getTraktId());
        }

    }

    @Override
    public MediaCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each type code gets its own layout, and inflating with attachToRoot false leaves
        // attaching the view to the RecyclerView, as the adapter contract requires.
        if (viewType == RELATED_ITEMS) {
            View fl = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.related_shows_view, parent, false);
            return new RelatedCellViewHolder(fl, context);
        } else if (viewType == DISCOVER_SPLASH_ITEMS) {
            View fl = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.discover_splash_item, parent, false);
            return new SplashItemViewHolder(fl, context);
        } else if (viewType == CAST_ITEMS) {
            View fl = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cast_member_list_item, parent, false);
            return new CastMemberViewHolder(fl, context);
        }
        // Reached only for a type code other than the three above, which getItemViewType never
        // returns.
        return null;
    }
}
