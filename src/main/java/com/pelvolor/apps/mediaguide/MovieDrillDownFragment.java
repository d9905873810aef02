/*
 * Shows one movie's details from the Realm cache, keyed by receivedTraktId, which onCreate reads
 * from the arguments built by newInstance. When the movie is cached, onCreateView fills the views
 * at once; otherwise it shows the indeterminate view and requests the movie by tmdb or trakt id,
 * and doneConstructingTraktAccount finishes the setup as bus events arrive. The fragment is on the
 * bus only between onResume and onPause. The history, watchlist and rating hooks write the cached
 * record in Realm transactions, and the click hooks build trakt, imdb and trailer URLs from it.
 */
package com.pelvolor.apps.mediaguide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.pelvolor.apps.mediaguide.episodes.MediaItemAdapter;
import com.pelvolor.apps.mediaguide.trakt.Ids;
import com.pelvolor.apps.mediaguide.trakt.RatingsResponse;
import com.pelvolor.apps.mediaguide.trakt.RatingsResponse.RatingItem;
import com.pelvolor.apps.mediaguide.trakt.WatchHistory;
import com.pelvolor.apps.mediaguide.trakt.WatchHistory.HistoryEpisode;
import com.pelvolor.apps.mediaguide.trakt.WatchHistory.HistoryIds;
import com.pelvolor.apps.mediaguide.trakt.WatchHistory.HistoryMovie;
import com.pelvolor.apps.mediaguide.trakt.WatchHistory.HistoryShow;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TraktIdRecord;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MessageEvent;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;
import com.pelvolor.apps.mediaguide.util.TmdbImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * drill down screen for a single movie
 */
public class MovieDrillDownFragment extends DrillDownFragment {

    /**
     * Created in onCreate and refilled in place by loadRelatedMovies; the adapter built in
     * initMovie holds this same list, which is why notifyDataSetChanged alone shows new related
     * movies.
     */
    List<CachedMediaItem> listOfRelatedMovies;

    /**
     * creates a HistoryMovie object for trakt api
     * @param movie CachedMediaItem
     * @return HistoryMovie object to add to history
     */
    private HistoryMovie createHistoryMovie(CachedMediaItem movie) {

        // Builds the trakt history entry for the current UTC moment, carrying the title, year and
        // the imdb, slug, trakt and tmdb ids from the cached movie.
        HistoryMovie movieObject = new HistoryMovie();
        movieObject.setWatched_at(DateUtils.getNowInUtcFormat());
        movieObject.setTitle(movie.getTitle());
        movieObject.setYear(movie.getYear());

        HistoryIds tempIds = new HistoryIds();
        tempIds.setImdb(movie.getImdbId());
        tempIds.setSlug(movie.getSlug());
        tempIds.setTrakt(movie.getTraktId());
        tempIds.setTmdb(movie.getTmdbId());

        movieObject.setIds(tempIds);
        return movieObject;
    }

    /**
     * initializes views and values.
     */
    private void initMovie(CachedMediaItem movie) {

        // Binds one cached movie to the views; it is called both from onCreateView and again from
        // the single-movie events once a fetched record is stored.
        drillDownRating.setText(movie.getCertification());
        drillDownTitle.setText(movie.getTitle());

        drillDownRunTime.setText(movie.getRuntime() + " min");
        // Uses the default locale with one decimal, so a rating of 7.46 shows as "7.5", and the
        // decimal separator follows that locale.
        drillDownTraktRating.setText(String.format("%1.1f", movie.getTraktRating()));
        drillDownOverview.setText(movie.getOverview());
        drillDownImdbRating.setText(movie.getImdbRating());
        drillDownTraktVotes.setText(DateUtils.formatStringWithCommas(movie.getVotes()));
        drillDownImdbVotes.setText(DateUtils.formatStringWithCommas(movie.getImdbVotes()));

        // fanart section
        com.bumptech.glide.Glide.with(getActivity())
                .load(movie.getFanartThumb())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                .skipMemoryCache(false)
                .centerCrop()
                .crossFade()
                .listener(new TmdbImageLoader(movie.getTmdbId(), "movie", TmdbImageLoader.BACKDROP, getActivity()))
                .into(drillDownImageView);

        episodesListVisible.setVisibility(View.GONE);
        movieStreamingSection.setVisibility(View.VISIBLE);
        castProgressSpinner.setVisibility(View.VISIBLE);

        // Each call builds a new adapter over listOfRelatedMovies, so calling initMovie again
        // keeps showing the same list.
        relatedHorizontalAdapter = new MediaItemAdapter<>(listOfRelatedMovies, getActivity());
        relatedShowsRecyclerView.setAdapter(relatedHorizontalAdapter);
        relatedAdapterTitle.setText(R.string.related_movies);

        // A stored rating of 0 counts as not rated, and the bar is then left as it is.
        if (movie.getUserRating() != 0) {
            setRatingBarProgress(movie.getUserRating());
        }
        setGenre(movie.getGenres());
        firstAiredTxt.setText(DateUtils.getDrillDownFirstAirs(movie.getReleased()));

        // setup the watchlist and watchhistory checkboxes
        updateMovieCheckBoxes();

        // Uses cached cast when there is any; otherwise it requests it by trakt id, and the
        // GET_CAST event later loads the cached cast.
        if (movie.getCast() != null && movie.getCast().size() != 0) {
            loadCast(movie.getCast());
        } else {
            // go look for it
            getCast(movie.getTraktId());
        }

    }

    /**
     * fills the related movies section below the cast
     */
    private void loadRelatedMovies() {
        // Requires the movie to be cached, because getRelatedItems is called on the result without
        // a null check.
        CachedMediaItem movie  = realm.where(CachedMediaItem.class).equalTo("traktId", receivedTraktId).findFirst();
        if (movie.getRelatedItems() != null && !movie.getRelatedItems().isEmpty()) {
            listOfRelatedMovies.clear();

            // go through the related movie id records and populate the listOfRelatedMovies
            for (TraktIdRecord record : movie.getRelatedItems()) {
                // Related ids with no cached record are skipped.
                CachedMediaItem movieModel = realm.where(CachedMediaItem.class).equalTo("traktId", record.getTraktId()).findFirst();
                if (movieModel != null) {
                    // Together these branches add a related movie only when it is not hidden on
                    // the app; one hidden on both the app and trakt falls into the empty branch
                    // and is dropped.
                    if (movieModel.isHiddenOnTrakt() && movieModel.isHiddenOnApp()) {

                    } else if (!movieModel.isHiddenOnApp()) {
                        listOfRelatedMovies.add(movieModel);
                    }
                }
            }
            // The spinner is turned off whether or not any related movies were found.
            turnRelatedSpinnerOff();
            relatedHorizontalAdapter.notifyDataSetChanged();
        } else {
            turnRelatedSpinnerOff();
        }
    }

    /**
     *
     * @param type String
     * @param traktId int
     * @param tmdbId int
     * @return fragment
     */
    public static MovieDrillDownFragment newInstance(String type, int traktId, int tmdbId) {
        // onCreateView treats a tmdbId of -1 as absent and then fetches by trakt id instead.
        MovieDrillDownFragment fragment = new MovieDrillDownFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putInt("traktId", traktId);
        args.putInt("tmdbId", tmdbId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * refreshes the check boxes for the movie
     */
    private void updateMovieCheckBoxes() {
        // Requires the movie to be cached; both checkboxes mirror its watchlist and watching
        // flags.
        CachedMediaItem movie  = realm.where(CachedMediaItem.class).equalTo("traktId", receivedTraktId).findFirst();
        watchedListCheckbox.setChecked(movie.isOnWatchList());
        watchedCheckbox.setChecked(movie.isWatching());
    }

    /**
     * refreshes the media items ratings
     */
    private void updateMovieImdbRating() {
        // Safe to call before the movie is stored; a missing record leaves the views unchanged.
        CachedMediaItem movie  = realm.where(CachedMediaItem.class).equalTo("traktId", receivedTraktId).findFirst();
        if (movie != null) {
            drillDownImdbRating.setText(movie.getImdbRating());
            drillDownImdbVotes.setText(DateUtils.formatStringWithCommas(movie.getImdbVotes()));
        }
    }

    /**
     * adds movie (watch history)
     * @param seasonNumber int
     */
    @Override
    protected void addToHistory(int seasonNumber) {

        // setup the model
        CachedMediaItem cachedMovie  = realm.where(CachedMediaItem.class).equalTo("traktId", receivedTraktId).findFirst();
        // The write must happen inside a transaction, and the record must already be cached
        // because the lookup result is used without a null check.
        realm.beginTransaction();
        // Only the local watching flag changes; seasonNumber is not used for movies.
        cachedMovie.setWatching(true);
        realm.copyToRealmOrUpdate(cachedMovie);
        realm.commitTransaction();

    }

    @Subscribe
    public void doneConstructingTraktAccount(MessageEvent event) {
        // Looked up with the id held before the event; cases 3 and 4 may replace receivedTraktId
        // from the event bundle and look the movie up again.
        CachedMediaItem movie = realm.where(CachedMediaItem.class).equalTo("traktId", receivedTraktId).findFirst();

        // without a cached movie only messages 3 and 4 are handled
        if (movie != null || event.getMsgSent() == MediaGuideUtils.GET_SINGLE_MOVIE || event.getMsgSent() == MediaGuideUtils.GET_SINGLE_TMDB) {
            // When the cached movie is null, only the two single-movie cases can run, since the
            // condition above lets nothing else through.
            switch (event.getMsgSent()) {
                case MediaGuideUtils.GET_IMDB_RATING_INFO:
                    if (event.getBundle() != null) {
                        updateMovieImdbRating();
                    }

                    break;
                case MediaGuideUtils.GET_RELATED_ITEMS:
                    loadRelatedMovies();
                    break;
                case MediaGuideUtils.GET_CAST:
                    if (movie != null && movie.getCast() != null) {
                        loadCast(movie.getCast());
                    }
                    break;
                case MediaGuideUtils.GET_SINGLE_MOVIE:
                    if (event.getBundle() != null) {
                        // Replacing receivedTraktId with the id from the event makes this and
                        // every later lookup use the fetched record.
                        receivedTraktId = event.getBundle().getInt("traktId");
                    }
                    movie = realm.where(CachedMediaItem.class).equalTo("traktId", receivedTraktId).findFirst();
                    if (movie != null) {
                        initMovie(movie);
                        loadCast(movie.getCast());
                        getRelated(receivedTraktId, MOVIE);
                        shouldShowIndeterminateView(false);
                    } else {
                        goBackWithMessage(getString(R.string.couldnt_find_it_sorry));
                    }
                    break;
                case MediaGuideUtils.GET_SINGLE_TMDB:
                    if (event.getBundle() != null) {
                        receivedTraktId = event.getBundle().getInt("traktId");
                    }
                    CachedMediaItem movieModel = realm.where(CachedMediaItem.class).equalTo("traktId", receivedTraktId).findFirst();
                    // Bundle.getInt returns 0 when the key is missing, so a bundle without traktId
                    // ends in the not-found message even if a record with id 0 existed.
                    if (receivedTraktId != 0 && movieModel != null) {
                        initMovie(movieModel);
                        loadCast(movieModel.getCast());
                        getRelated(receivedTraktId, MOVIE);
                        shouldShowIndeterminateView(false);
                    } else {
                        goBackWithMessage(getString(R.string.couldnt_find_it_sorry));
                    }
                    break;
            }
        }


    }

    @Override
    protected Object getDataModel() {
        // Returns null when the movie is not cached; callers that cast and use the result depend
        // on it being stored.
        return realm.where(CachedMediaItem.class).equalTo("traktId", receivedTraktId).findFirst();
    }

    /**
     * the movie imdb rating container
     * @return the imdb url
     */
    @Override
    protected String imdbRatingContainerClick() {
        Analytics.getInstance().triggerEvent(getActivity(), "Movie", "DrillDown", "Go to Imdb url rating pressed");
        CachedMediaItem movie = realm.where(CachedMediaItem.class).equalTo("traktId", receivedTraktId).findFirst();
        // Returns an empty string after showing a toast when there is no imdb id, so callers
        // receive "" rather than a URL.
        if (movie.getImdbId() != null && !movie.getImdbId().isEmpty()) {
            return "http://www.imdb.com/title/" + movie.getImdbId();
        } else {
            Toast.makeText(getActivity(), R.string.cant_find_on_imdb, Toast.LENGTH_LONG).show();
            return "";
        }
    }

    /**
     * creates history object
     * @param seasonNumber int
     * @return the retrofit body
     */
    @Override
    protected WatchHistory makeHistoryObject(int seasonNumber) {
        // The body holds exactly one movie and empty show and episode arrays; seasonNumber is not
        // used.
        HistoryMovie historyMovie = createHistoryMovie(realm.where(CachedMediaItem.class).equalTo("traktId", receivedTraktId).findFirst());
        HistoryMovie[] movies = {historyMovie};

        return new WatchHistory(movies, new HistoryShow[0], new HistoryEpisode[0]);
    }

    /**
     * creates the movie fragment
     * @param savedInstanceState Bundle object
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().setScreenViewed(getActivity(), "Movie Drilldown");
        listOfRelatedMovies = new ArrayList<>();

        if (getArguments() != null) {
            receivedTraktId = getArguments().getInt("traktId");
        }
    }

    /**
     * inflates layout and loads the drill down views
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return inflated New View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Looked up once here, after super.onCreateView has set up the inherited views and realm.
        final CachedMediaItem movieResults = realm.where(CachedMediaItem.class).equalTo("traktId", receivedTraktId).findFirst();

        episodeDivider.setVisibility(View.GONE);
        episodesSection.setVisibility(View.GONE);

        // handle rating bar changes:
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // only rate movie if its a different rating
                if (rating != ((CachedMediaItem) getDataModel()).getUserRating()) {
                    Ids moviesIds = new Ids();
                    moviesIds.setTrakt(receivedTraktId);

                    // make request here:
                    RatingItem ratingItem = new RatingItem((int) rating, mediaTitle, mediaYear, moviesIds);
                    rateMedia(new RatingsResponse(new RatingItem[]{ratingItem}, MOVIE));
                }
            }
        });
        if (movieResults != null) {

            mediaTitle = movieResults.getTitle();
            mediaYear = movieResults.getYear();

            // The imdb rating is requested only when an imdb id exists and the stored rating is
            // null or empty.
            if (movieResults.getImdbId() != null && (movieResults.getImdbRating() == null || movieResults.getImdbRating().equals(""))) {
                // go get the imdb rating.
                getImdbInfo(movieResults.getTraktId(), movieResults.getImdbId(), true);
            }

            initMovie(movieResults);

            // go get their related items based on traktId
            if (movieResults.getRelatedItems() != null && movieResults.getRelatedItems().size() != 0) {
                loadRelatedMovies();
            } else {
                getRelated(receivedTraktId, MOVIE);
            }
        } else {
            // turnon indeterminate view:
            shouldShowIndeterminateView(true);

            // A tmdbId other than -1 fetches the movie through tmdb; otherwise it is fetched by
            // trakt id.
            if (getArguments().getInt("tmdbId") != -1) {
                getByTmdbId(getArguments().getInt("tmdbId"), "movie");
            } else {
                getSingleMovie(receivedTraktId);
            }

        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause pairs with registering on resume, so events reach this fragment
        // only while it is in the foreground.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected String playTrailer() {
        Analytics.getInstance().triggerEvent(getActivity(), "Movie", "DrillDown", "Play Trailer Click");
        CachedMediaItem movie = realm.where(CachedMediaItem.class).equalTo("traktId", receivedTraktId).findFirst();
        if (movie != null) {
            // A stored trailer is returned as is; without one, a search URL is built from
            // trailerSearchBase, the title passed through spaceToPlus, and "+trailer". Without a
            // cached movie, the result is "".
            String trailer = movie.getTrailer();
            if (trailer != null && !trailer.isEmpty()) {
                return trailer;
            } else {
                return trailerSearchBase + spaceToPlus(movie.getTitle()) + "+trailer";
            }
        }
        return "";
    }

    /**
     * removes movie (watch history)
     * @param seasonNumber int
     */
    @Override
    protected void removeFromHistory(int seasonNumber) {

        // setup the model
        CachedMediaItem cachedMovie  = realm.where(CachedMediaItem.class).equalTo("traktId", receivedTraktId).findFirst();
        realm.beginTransaction();
        // Requires the movie to be cached; only the local watching flag is cleared, and
        // seasonNumber is not used.
        cachedMovie.setWatching(false);
        realm.copyToRealmOrUpdate(cachedMovie);
        realm.commitTransaction();
    }

    @Override
    protected void saveRatingBarProgress(int value) {
        // Writes nothing when detached, when realm is null, or when realm.isClosed() is true.
        if (isAdded() && realm != null) {
            if (realm.isClosed()) {
                return;
            }
            CachedMediaItem item  = realm.where(CachedMediaItem.class).equalTo("traktId", receivedTraktId).findFirst();
            realm.beginTransaction();
            item.setUserRating(value);
            realm.copyToRealmOrUpdate(item);
            realm.commitTransaction();
            // The bar is updated only after the commit, so it reflects what was stored.
            setRatingBarProgress(value);
        }
    }

    @Override
    protected void setOnWatchlist(boolean value) {
        // Requires the movie to be cached, since the flag is set on the lookup result inside the
        // transaction.
        CachedMediaItem movieModel  = realm.where(CachedMediaItem.class).equalTo("traktId", receivedTraktId).findFirst();
        realm.beginTransaction();
        movieModel.setOnWatchList(value);
        realm.copyToRealmOrUpdate(movieModel);
        realm.commitTransaction();
    }

    @Override
    protected void setRatingBarProgress(int value) {
        ratingBar.setProgress(value);
    }

    /**
     * the movie trakt container
     * @return movie trakt url
     */
    @Override
    protected String traktRatingContainerClick() {
        // Builds the trakt page URL from the cached slug, so the movie must be stored before this
        // click.
        return "https://trakt.tv/movies/" + realm.where(CachedMediaItem.class).equalTo("traktId", receivedTraktId).findFirst().getSlug();
    }

}
