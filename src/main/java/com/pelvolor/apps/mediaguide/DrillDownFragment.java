/*
 * Provides the shared detail-screen behaviour for movies and shows: onCreateView inflates one
 * layout, binds its widgets into fields and routes clicks to this fragment, while subclasses fill
 * the widgets and supply the abstract hooks for trailer and rating links, history, watchlist and
 * rating state. Data loading is fire-and-forget: each request helper packs a "runWhat" code and an
 * argument Bundle and hands them to a new TraktSyncTask through MediaGuideUtils.startApiTask, so
 * results arrive outside these methods. Checkbox actions call MediaServiceFacade with Retrofit
 * callbacks that either commit the change through a subclass hook or roll the checkbox back. A
 * Realm opened in onCreate and closed in onDestroy serves the subclasses and the sign-in check.
 */
package com.pelvolor.apps.mediaguide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MediaEntry;
import com.pelvolor.apps.mediaguide.events.ToastEvent;
import com.pelvolor.apps.mediaguide.model.AuthToken;
import com.pelvolor.apps.mediaguide.model.CharacterPerson;
import com.pelvolor.apps.mediaguide.model.StringHolder;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.trakt.RatingsResponse;
import com.pelvolor.apps.mediaguide.trakt.SyncAdded;
import com.pelvolor.apps.mediaguide.trakt.SyncResult;
import com.pelvolor.apps.mediaguide.trakt.WatchHistory;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base fragment shared by the movie and show detail screens.
 */
public abstract class DrillDownFragment extends Fragment implements View.OnClickListener {

    public static final String DRILL_DOWN = "DrillDown";
    protected static final String TYPE = "param1";
    protected static final String TMDB_ID = "tmdbId";
    protected static final String TRAKT_ID = "traktId";
    /**
     * Int codes stored under the "type" key by getCast and getImdbInfo; getRelated stores whatever
     * type its caller passes.
     */
    protected static final int SHOW = 1;
    protected static final int MOVIE = 2;

    /**
     * Bound in onCreateView and set to null in onPause, so it can only be used between those two
     * calls.
     */
    private Toolbar toolbar;

    /**
     * Only castHorizontalAdapter is created in this class, over listOfCastMembers;
     * relatedHorizontalAdapter is never assigned here.
     */
    protected com.pelvolor.apps.mediaguide.episodes.MediaItemAdapter castHorizontalAdapter, relatedHorizontalAdapter;

    private ImageView playTrailer;
    protected LinearLayout movieSourcesContainer, movieStreamingSection ;
    protected TextView drillDownTitle;
    protected TextView drillDownRunTime;
    protected ImageView drillDownImageView;
    protected TextView drillDownRating;
    protected ImageView drillDownImageViewTrakt;
    protected ImageView drillDownImageViewImdb;
    protected ImageView drillDownImageViewRotten;
    protected TextView relatedAdapterTitle, castSectionTitle, firstAiredTxt, episodeTxt;
    protected ScrollView mainScrollview;
    protected TextView drillDownOverview;
    protected TextView drillDownTraktRating;
    protected TextView drillDownTraktVotes;
    protected TextView drillDownImdbVotes;
    protected CheckBox watchedListCheckbox;
    protected TextView drillDownImdbRating;
    protected CheckBox watchedCheckbox;
    protected CheckBox seasonWatchedCheckBox;
    private Button addWatchedBtn;
    protected TextView viewMoreMovieSources;
    protected ImageButton facebookShareBtn;
    protected View episodeDivider;
    protected LinearLayout episodesListVisible;
    protected ProgressBar castProgressSpinner;

    protected RecyclerView castMembersRecyclerView;

    protected RelativeLayout episodesSection;
    protected ProgressBar relatedProgressSpinner;

    protected RecyclerView relatedShowsRecyclerView;

    protected ProgressBar indeterminateSpinner;

    protected TextView genreTxt;

    protected RatingBar ratingBar;

    protected io.realm.Realm realm;

    protected String  mediaTitle;
    protected String mediaYear;
    /**
     * Base of a query-string search URL; a title run through spaceToPlus has the plus-separated
     * form such a query uses.
     */
    protected String trailerSearchBase = "https://www.youtube.com/results?search_query=";
    /**
     * Starts false and is set to true by getShowInfo; nothing in this class resets it.
     */
    protected boolean hideSeasonDropDown = false;
    protected Spinner episodeSpinner;
    protected ProgressBar episodeProgressSpinner;
    protected RecyclerView episodesRecyclerView;

    protected int receivedTraktId;


    protected RecyclerView streamingServiceRecyclerView;

    protected RelativeLayout traktRatingContainer;

    protected RelativeLayout imdbRatingContainer;

    List<String> allSeasons = new ArrayList<>();
    /**
     * Backing list of castHorizontalAdapter; loadCast refills this same instance so the adapter
     * built in onCreateView keeps seeing it.
     */
    List<CharacterPerson> listOfCastMembers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here and closed in onDestroy, so subclasses and checkOauthTokenExist may query it
        // only between these two callbacks.
        realm = io.realm.Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.shows_drill_down, container, false);

        mainScrollview = (ScrollView) mView.findViewById(R.id.main_scroll_view);
        toolbar = (Toolbar) mView.findViewById(R.id.drill_down_toolbar);
        // Must run after the toolbar field is bound above, since setUpToolBar dereferences it
        // straight away.
        setUpToolBar();

        indeterminateSpinner = (ProgressBar) mView.findViewById(R.id.drill_down_main_spinner);
        episodeProgressSpinner = (ProgressBar) mView.findViewById(R.id.drill_down_episode_progressbar);
        relatedProgressSpinner = (ProgressBar) mView.findViewById(R.id.drill_down_related_progressbar);
        genreTxt = (TextView) mView.findViewById(R.id.drill_down_genre);
        firstAiredTxt = (TextView) mView.findViewById(R.id.drill_down_date);
        ratingBar = (RatingBar) mView.findViewById(R.id.ratingBar);
        viewMoreMovieSources = (TextView) mView.findViewById(R.id.view_more_movie_streaming_services);
        // Every view given this listener is handled by onClick below, which dispatches on the view
        // id.
        viewMoreMovieSources.setOnClickListener(this);
        drillDownRating = (TextView) mView.findViewById(R.id.drill_down_rating);
        drillDownTitle = (TextView) mView.findViewById(R.id.drill_down_title);
        drillDownRunTime = (TextView) mView.findViewById(R.id.drill_down_runtime);
        drillDownTraktRating = (TextView) mView.findViewById(R.id.splash_trakt_rating);
        traktRatingContainer = (RelativeLayout) mView.findViewById(R.id.traktRatingContainer);
        traktRatingContainer.setOnClickListener(this);
        drillDownOverview = (TextView) mView.findViewById(R.id.drill_down_overview);
        drillDownImdbRating = (TextView) mView.findViewById(R.id.splash_imdb_rating);
        imdbRatingContainer = (RelativeLayout) mView.findViewById(R.id.imdbRatingContainer);
        imdbRatingContainer.setOnClickListener(this);
        drillDownTraktVotes = (TextView) mView.findViewById(R.id.episodes_trakt_votes);
        drillDownImdbVotes = (TextView) mView.findViewById(R.id.drill_down_imdb_votes);
        drillDownImageView = (ImageView) mView.findViewById(R.id.drilll_down_main_image);
        drillDownImageViewImdb = (ImageView) mView.findViewById(R.id.splash_imdb_rating_image);
        drillDownImageViewTrakt = (ImageView) mView.findViewById(R.id.splash_trakt_rating_image);
        playTrailer = (ImageView) mView.findViewById(R.id.play_trailer);
        playTrailer.setOnClickListener(this);
        episodeTxt = (TextView) mView.findViewById(R.id.drill_down_show_episodes_txt);
        episodesListVisible = (LinearLayout) mView.findViewById(R.id.drill_down_episodes_visible_stub);
        episodesSection = (RelativeLayout) mView.findViewById(R.id.drill_down_episodes_hidden_stub);
        episodeDivider = mView.findViewById(R.id.episode_divider_line);
        relatedAdapterTitle = (TextView) mView.findViewById(R.id.drill_down_related_shows_title);
        castSectionTitle = (TextView) mView.findViewById(R.id.drill_down_cast_member_title);
        castProgressSpinner = (ProgressBar) mView.findViewById(R.id.drill_down_cast_member_progressbar);
        addWatchedBtn = (Button) mView.findViewById(R.id.drill_down_add_watched_btn);
        addWatchedBtn.setOnClickListener(this);
        seasonWatchedCheckBox = (CheckBox) mView.findViewById(R.id.drill_down_season_watched);
        seasonWatchedCheckBox.setOnClickListener(this);
        watchedCheckbox = (CheckBox) mView.findViewById(R.id.drill_down_checkBox_Watched);
        watchedCheckbox.setOnClickListener(this);
        facebookShareBtn = (ImageButton) mView.findViewById(R.id.facebook_share_btn);
        // The share icon drawable is tinted grey before being set, rather than using its own
        // colour.
        facebookShareBtn.setImageDrawable(MediaGuideUtils.tintIcon(getResources().getDrawable(R.drawable.facebook_f), Color.GRAY));
        facebookShareBtn.setOnClickListener(this);
        watchedListCheckbox = (CheckBox) mView.findViewById(R.id.drill_down_checkBox_WatchList);
        watchedListCheckbox.setOnClickListener(this);
        movieStreamingSection = (LinearLayout) mView.findViewById(R.id.scrolling_streaming_source_container);
        movieSourcesContainer = (LinearLayout) mView.findViewById(R.id.movie_streaming_sources_container);

        // Each RecyclerView gets its own LinearLayoutManager because a layout manager can be
        // attached to only one RecyclerView at a time; all three scroll horizontally and are not
        // reversed.
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        episodesRecyclerView = (RecyclerView) mView.findViewById(R.id.drill_down_episodes_list);
        episodesRecyclerView.setLayoutManager(horizontalLayoutManagaer);

        LinearLayoutManager relatedHorizontalLayoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        relatedShowsRecyclerView = (RecyclerView) mView.findViewById(R.id.drill_down_related_shows_list);
        relatedShowsRecyclerView.setLayoutManager(relatedHorizontalLayoutManager);

        LinearLayoutManager castMemberManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        castMembersRecyclerView = (RecyclerView) mView.findViewById(R.id.drill_down_cast_member_list);
        castMembersRecyclerView.setLayoutManager(castMemberManager);

        // Only the cast list gets an adapter here; the episodes and related lists have layout
        // managers but no adapter from this class.
        castHorizontalAdapter = new com.pelvolor.apps.mediaguide.episodes.MediaItemAdapter<>(listOfCastMembers, getActivity());
        castMembersRecyclerView.setAdapter(castHorizontalAdapter);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing here ends the Realm opened in onCreate; checkOauthTokenExist must not run after
        // this.
        realm.close();
        Log.i("glidemem", "clearing memory inside drilldown");
        // Drops the image loader's in-memory cache for this activity, which frees the bitmaps this
        // screen loaded.
        com.bumptech.glide.Glide.get(getActivity()).clearMemory();
        Log.i("glidemem", "memory is cleared");
    }

    @Override
    public void onPause() {
        super.onPause();
        toolbar = null; // releasing
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by rateMedia with the new rating before the server has answered, so the bar moves at
     * once.
     */
    protected abstract void setRatingBarProgress(int progress);


    /**
     * The id and type go in as strings here, while getCast and getRelated store the same keys as
     * ints, so the receiving task must read each request with the matching getter.
     */
    protected void getByTmdbId(int id, String type) {
        Bundle bundleData = new Bundle();
        Bundle libraryBundle = new Bundle();
        libraryBundle.putString(TMDB_ID, String.valueOf(id));
        libraryBundle.putString("type", type);
        bundleData.putInt("runWhat", MediaGuideUtils.GET_SINGLE_TMDB);
        MediaGuideUtils.startApiTask(new TraktSyncTask(getActivity()),bundleData, libraryBundle);
    }

    /**
     * The movie or show code is chosen from this fragment's class name through isMovieClass, not
     * from a parameter.
     */
    protected void getCast(int traktId){
        Bundle bundleData = new Bundle();
        Bundle libraryBundle = new Bundle();
        libraryBundle.putInt(TRAKT_ID, traktId);
        if (isMovieClass()){
            libraryBundle.putInt("type", MOVIE);
        } else {
            libraryBundle.putInt("type", SHOW);
        }
        bundleData.putInt("runWhat", MediaGuideUtils.GET_CAST);
        MediaGuideUtils.startApiTask(new TraktSyncTask(getActivity()),bundleData, libraryBundle);
    }

    /**
     * Shows the new rating at once, then sends it; only when the server reports at least one added
     * show or movie does saveRatingBarProgress persist it.
     */
    protected void rateMedia(RatingsResponse ratingsResponse){

        // The event is logged before the null check, so a null response is still counted as a
        // rating.
        Analytics.getInstance().triggerEvent(getActivity(),
                isMovieClass()? "Movie":
                        "Show", "DrillDown", "Rated");
        if (ratingsResponse == null){
            return;
        }
            // Only the first rating item is read, so the response must carry at least one item or
            // this line throws.
            final int rating = ratingsResponse.getRatingItems()[0].getRating();
            // make the progress bar show the new rating optimistically
            setRatingBarProgress(rating);

            MediaServiceFacade.rateMedia(ratingsResponse, getActivity(), new Callback<SyncAdded>() {
                @Override
                public void success(SyncAdded syncAdded, Response response) {
                    // Success needs a non-zero added count, e.g. shows 0 and movies 1 saves the
                    // rating; with both 0 the bar keeps the shown value but nothing is saved.
                    if (syncAdded.getAdded().getShows() != 0 || syncAdded.getAdded().getMovies() != 0){
                       saveRatingBarProgress(rating);
                    } else {
                        Log.i("ratingFailed", "something went wrong. it should return more than 0");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Failure only logs, so the rating bar keeps the value set before the request.
                    Log.i("apifail", "rating show api failed");
                }

            });
    }
    /**
     * Sets hideSeasonDropDown before queuing the request; the id is stored as a string under
     * TRAKT_ID, as in getSingleMovie.
     */
    protected void getShowInfo(int traktId) {
        hideSeasonDropDown = true;
        Bundle bundleData = new Bundle();
        Bundle libraryBundle = new Bundle();
        libraryBundle.putString(TRAKT_ID, String.valueOf(traktId));
        bundleData.putInt("runWhat", MediaGuideUtils.GET_SINGLE_SHOW);
        MediaGuideUtils.startApiTask(new TraktSyncTask(getActivity()),bundleData, libraryBundle);
    }

    protected void getSingleMovie(int traktId){
        Bundle bundleData = new Bundle();
        Bundle libraryBundle = new Bundle();
        libraryBundle.putString(TRAKT_ID, String.valueOf(traktId));
        bundleData.putInt("runWhat", MediaGuideUtils.GET_SINGLE_MOVIE);
        MediaGuideUtils.startApiTask(new TraktSyncTask(getActivity()),bundleData, libraryBundle);

    }

    /**
     * Unlike getCast, the type code comes from the caller and the id is stored as an int.
     */
    protected void getRelated(int traktId,int type){
        Bundle bundleData = new Bundle();
        Bundle libraryBundle = new Bundle();
        libraryBundle.putInt(TRAKT_ID, traktId);
        libraryBundle.putInt("type", type);
        bundleData.putInt("runWhat", MediaGuideUtils.GET_RELATED_ITEMS);
        MediaGuideUtils.startApiTask(new TraktSyncTask(getActivity()),bundleData, libraryBundle);
    }


    /**
     * Takes the movie or show choice as an argument, where getCast derives it from the class name.
     */
    protected void getImdbInfo(int traktId, String imdbId, boolean isMovie){
        Bundle bundleData = new Bundle();
        Bundle libraryBundle = new Bundle();
        libraryBundle.putString(TRAKT_ID, String.valueOf(traktId));
        libraryBundle.putString("imdbId", imdbId);

        if (isMovie){
            libraryBundle.putInt("type", MOVIE);
        } else {
            libraryBundle.putInt("type", SHOW);
        }
        bundleData.putInt("runWhat", MediaGuideUtils.GET_IMDB_RATING_INFO);
        MediaGuideUtils.startApiTask(new TraktSyncTask(getActivity()),bundleData, libraryBundle);
    }

    /**
     * Swaps the related-items spinner for the list once its data is ready.
     */
    protected void turnRelatedSpinnerOff(){
        relatedProgressSpinner.setVisibility(View.GONE);
        relatedShowsRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * A null list leaves the current cast and the spinner untouched; otherwise the list is cleared
     * first so repeated loads replace entries instead of appending, and an empty list still hides
     * the spinner.
     */
    protected void loadCast(io.realm.RealmList<CharacterPerson> data){
        if (data == null) {
            return;
        }
        listOfCastMembers.clear();
        for (CharacterPerson castMember : data){
            listOfCastMembers.add(castMember);
        }
        castHorizontalAdapter.notifyDataSetChanged();
        castProgressSpinner.setVisibility(View.GONE);
    }

    /**
     * Replaces only spaces, e.g. "Star Trek Beyond" becomes "Star+Trek+Beyond"; other characters
     * are left as they are.
     */
    protected String spaceToPlus(String spacedString){
        return spacedString.replace(" ", "+");
    }

    /**
     * Keeps the text before the first "T", splits it on "-" and parses year, month and day as
     * ints, so a leading zero in month or day is dropped; any missing or non-numeric part is
     * caught and the field is set to an empty string.
     */
    protected void setFirstAired(String dateString){
        String[] dateSplit = dateString.split("T");
        String formattedDate = "";
        String[] splitDate  = dateSplit[0].split("-");
        try {
            formattedDate = DateUtils.formatFromYearMonthDay(Integer.valueOf
                    (splitDate[0]), Integer.valueOf(splitDate[1]), Integer.valueOf(splitDate[2]));
        } catch (Exception e){
            // leave the date empty
        }
        firstAiredTxt.setText(formattedDate);
    }
    
    private void getSeasons(int traktId){
        Bundle bundleData = new Bundle();
        Bundle libraryBundle = new Bundle();
        libraryBundle.putString(TRAKT_ID, String.valueOf(traktId));
        bundleData.putInt("runWhat", MediaGuideUtils.GET_SEASON_NUMS);
        MediaGuideUtils.startApiTask(new TraktSyncTask(getActivity()),bundleData, libraryBundle);
    }

    /**
     * Upper-cases the first letter of each genre and joins them with ", ", e.g. ["drama",
     * "science-fiction"] gives "Drama, Science-fiction"; an empty list gives "". An empty genre
     * string makes substring(0,1) throw.
     */
    protected void setGenre(io.realm.RealmList<StringHolder> genres){
        String genresString = "";
        for (int i = 0;i < genres.size();i++){
            String retrievedGenre = genres.get(i).getString();

            String formattedGenre = retrievedGenre.substring(0,1).toUpperCase() +
                    retrievedGenre.substring(1, retrievedGenre.length());

            genresString += formattedGenre;
            if (i != genres.size() - 1 ){
                genresString += ", ";
            }
        }
        genreTxt.setText(genresString);
    }

    /**
     * Queues a fetch of one season's data, keyed by the show's Trakt id as a string and the season
     * number as an int.
     */
    protected void startServiceToGetSeason(int seasonNumber,int traktId){
        Bundle bundleData = new Bundle();
        Bundle libraryBundle = new Bundle();
        libraryBundle.putString(TRAKT_ID, String.valueOf(traktId));
        libraryBundle.putInt("seasonNumber", seasonNumber);
        bundleData.putInt("runWhat", MediaGuideUtils.RUN_GET_NEXT_SEASON);
        MediaGuideUtils.startApiTask(new TraktSyncTask(getActivity()),bundleData, libraryBundle);
    }


    /**
     * Subclass hooks return URLs for the link areas; an empty string from playTrailer or
     * imdbRatingContainerClick means there is nothing to open, and a toast is shown instead.
     */
    @Override
    public void onClick(View view) {
        String trailerUrl;
        String url;
        Toast toast;
        switch (view.getId()){
            case R.id.imdbRatingContainer:
                url = imdbRatingContainerClick();
                if (url.isEmpty()){
                    toast = Toast.makeText(getActivity(),getString(R.string.cant_find_on_imdb), Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    openBrowser(url);
                }
                break;
            case R.id.traktRatingContainer:
                Analytics.getInstance().triggerEvent(getActivity(),
                        "", "DrillDown", "Go to Trakt url rating pressed");

                // This URL is opened without an empty check, so traktRatingContainerClick must
                // always return a parseable URL.
                url = traktRatingContainerClick();
                openBrowser(url);
                break;
            case R.id.play_trailer:
                // A non-empty trailer URL is handed to any app that can view it through
                // ACTION_VIEW.
                trailerUrl = playTrailer();
                if (!trailerUrl.isEmpty()){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(trailerUrl));
                    startActivity(intent);
                } else {
                    toast = Toast.makeText(getActivity(),
                            "This trailer doesn't exist yet. We are working on it.", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case R.id.facebook_share_btn:
                Analytics.getInstance().triggerEvent(getActivity(),
                        "Movie", "DrillDown", "Facebook share pressed");

                // Sharing is not done here: a MediaEntry wrapping the subclass data model is
                // posted on the event bus for a subscriber to handle.
                MediaEntry media = new MediaEntry(true, getDataModel(), false);
                BusProvider.getInstance().post(media);
                break;
            case R.id.drill_down_season_watched:
                int seasonNumber;
                try {
                    // The season number is the second space-separated word of the checkbox label,
                    // e.g. "Season 3" gives 3; a non-numeric word ends the click after logging.
                    seasonNumber = Integer.parseInt(seasonWatchedCheckBox.getText().toString().split(" ")[1]);
                } catch (NumberFormatException e) {
                    Analytics.getInstance().triggerEvent(getActivity(),
                            isMovieClass()? "Movie":
                                    "Show", "DrillDown", "Season was blank (-1)");
                    return;
                }
                // By the time onClick runs the checkbox has already toggled, so isChecked is the
                // state the user just chose.
                if (seasonWatchedCheckBox.isChecked()){
                    Analytics.getInstance().triggerEvent(getActivity(),
                            isMovieClass()? "Movie":
                                    "Show", "DrillDown", "Season Watched");

                    // add  item to history
                    historyAddMediaItem(seasonNumber);
                } else {
                    Analytics.getInstance().triggerEvent(getActivity(),
                            isMovieClass()? "Movie":
                                    "Show", "DrillDown", "Season Unwatched");

                    // remove item from history
                    historyRemoveMediaItem(seasonNumber);
                }
                break;
            case R.id.drill_down_checkBox_Watched:
                if (watchedCheckbox.isChecked()){
                    Analytics.getInstance().triggerEvent(getActivity(),
                            isMovieClass()? "Movie":
                                    "Show", "DrillDown", "Watched Checkbox set to unwatched");

                    // A season number of -1 means the whole movie or show; the history helpers use
                    // it to pick watchedCheckbox instead of seasonWatchedCheckBox when rolling
                    // back.
                    historyAddMediaItem(-1);
                } else {
                    Analytics.getInstance().triggerEvent(getActivity(),
                            isMovieClass()? "Movie":
                                    "Show", "DrillDown", "Watched Checkbox set to watched");

                    historyRemoveMediaItem(-1);
                }
                break;
            case R.id.drill_down_add_watched_btn:
                break;
            case R.id.drill_down_checkBox_WatchList:
                if (watchedListCheckbox.isChecked()){
                    Analytics.getInstance().triggerEvent(getActivity(),
                            isMovieClass()? "Movie":
                                    "Show", "DrillDown", "Added To WatchList");

                    // "watchlist" is the list name passed through to MediaServiceFacade, which
                    // serves both the watchlist and the collection.
                    watchListAddItem("watchlist");
                } else {
                    Analytics.getInstance().triggerEvent(getActivity(),
                            isMovieClass()? "Movie":
                                    "Show", "DrillDown", "Removed From WatchList");
                    watchListRemoveItem("watchlist");
                }
                break;
            default:
        }
    }

    /**
     * true hides the content behind the full-screen spinner; false reveals the content and, on the
     * first reveal, runs a two-step overlay tour starting at the watchlist checkbox.
     */
    protected void shouldShowIndeterminateView(boolean hide){
        if (hide) {
            mainScrollview.setVisibility(View.GONE);
            indeterminateSpinner.setVisibility(View.VISIBLE);
        } else {
            mainScrollview.setVisibility(View.VISIBLE);
            indeterminateSpinner.setVisibility(View.GONE);
            // getPreferences is scoped to the hosting activity, so the "already shown" flag is
            // kept per activity.
            SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
            final boolean skippedShowCase = preferences.getBoolean("showcaseWatchList", false);

            if (!skippedShowCase) {
                new com.github.amlcurran.showcaseview.ShowcaseView.Builder(getActivity())
                        .withMaterialShowcase()
                        .setStyle(R.style.CustomShowcaseTheme2)
                        .setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(watchedListCheckbox))
                        .hideOnTouchOutside()
                        .setContentTitle(getActivity().getString(R.string.watch_later_showcase_title))
                        .setContentText(getActivity().getString(R.string.watch_later_showcase_text))
                        .setShowcaseEventListener(new com.github.amlcurran.showcaseview.OnShowcaseEventListener() {
                            @Override
                            public void onShowcaseViewHide(com.github.amlcurran.showcaseview.ShowcaseView showcaseView) {

                            }

                            @Override
                            public void onShowcaseViewDidHide(com.github.amlcurran.showcaseview.ShowcaseView showcaseView) {
                                // The second overlay is built only if the fragment is still
                                // attached, because the first one can be dismissed after the user
                                // has left and getActivity would then be null.
                                if (isAdded()){
                                    new com.github.amlcurran.showcaseview.ShowcaseView.Builder(getActivity())
                                            .withMaterialShowcase()
                                            .setStyle(R.style.CustomShowcaseTheme2)
                                            .setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(imdbRatingContainer))
                                            .hideOnTouchOutside()
                                            .setContentTitle(getString(R.string.links))
                                            .setContentText(getString(R.string.tap_ratings))
                                            .build();
                                }
                            }

                            @Override
                            public void onShowcaseViewShow(com.github.amlcurran.showcaseview.ShowcaseView showcaseView) {

                            }

                            @Override
                            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                            }
                        })
                        .build();
                // The flag is written as soon as the first overlay is built, not when it is
                // dismissed, so leaving mid-tour does not replay it.
                updateShowcasePref("showcaseWatchList", true);
            }
        }
    }

    /**
     * commit writes synchronously; any exception, such as a detached fragment with no activity, is
     * logged and swallowed, which leaves the flag unchanged so the tour would show again.
     */
    protected void updateShowcasePref(String preferenceName, boolean value){
        try {
            SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(preferenceName, value);
            editor.commit();
        } catch (Exception e){
            Log.e("imALog", "Threw and Didn't update showcase pref...\n");
        }
    }


    /**
     * Queues a refresh of watched progress for the given show and season, with the id as a string
     * and the season as an int.
     */
    protected void updateWatchedProgress(int traktId, int currentSeason){
            Bundle bundleData = new Bundle();
            Bundle libraryBundle = new Bundle();
            libraryBundle.putString(TRAKT_ID, String.valueOf(traktId));
            libraryBundle.putInt("seasonNumber", currentSeason);
            bundleData.putInt("runWhat", MediaGuideUtils.UPDATE_WATCHED_PROGRESS);
            MediaGuideUtils.startApiTask(new TraktSyncTask(getActivity()),bundleData, libraryBundle);
    }

    /**
     * Posts the toast message first and then the string "back" on the same bus, for subscribers
     * that show the message and navigate back.
     */
    protected void goBackWithMessage(String message){
        BusProvider.getInstance().post(new ToastEvent(message));
        BusProvider.getInstance().post("back");
    }

    /**
     * The navigation icon delegates to the activity's back handling rather than popping the
     * fragment itself.
     */
    private void setUpToolBar(){
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    private void openBrowser(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Only a class whose simple name is exactly "MovieDrillDownFragment" counts as a movie; every
     * other subclass name is treated as a show.
     */
    private boolean isMovieClass(){
        return getClass().getSimpleName().equals("MovieDrillDownFragment");
    }

    /**
     * playTrailer and imdbRatingContainerClick return a URL or an empty string;
     * traktRatingContainerClick must return a URL.
     */
    protected abstract String playTrailer();
    protected abstract String imdbRatingContainerClick();
    protected abstract String traktRatingContainerClick();
    /**
     * removeFromHistory and addToHistory run only after the server has accepted the change, with
     * the same season number the request used, -1 for the whole item.
     */
    protected abstract void removeFromHistory(int seasonNumber);
    protected abstract void setOnWatchlist(boolean value);
    protected abstract void addToHistory(int seasonNumber);
    protected abstract void saveRatingBarProgress(int progress);
    /**
     * Builds the request body for both adding to and removing from history.
     */
    protected abstract WatchHistory makeHistoryObject(int seasonNumber);
    protected abstract Object getDataModel();

    private WatchHistory createHistoryObject(int seasonNumber) {
        return makeHistoryObject(seasonNumber);
    }

    /**
     * Without a sign-in token, nothing is sent and the checkbox that fired is unchecked again.
     * Otherwise the request is sent, success commits the change through addToHistory, and failure
     * unchecks the box and shows a toast, but only while the fragment is attached, because the
     * callback can arrive after the user has left.
     */
    private void historyAddMediaItem(final int seasonNumber){
        if (!checkOauthTokenExist()){
            Toast.makeText(getActivity(), R.string.sign_in_feature, Toast.LENGTH_SHORT).show();
            CheckBox toModify = seasonNumber == -1 ? watchedCheckbox : seasonWatchedCheckBox;
            toModify.setChecked(false);
            return;
        }

        MediaServiceFacade.addMediaToHistory(getActivity(),
                createHistoryObject(seasonNumber),
                new Callback<SyncResult>() {
                    @Override
                    public void success(SyncResult syncResult, Response response) {
                        Log.i("apisuccess", "update history success");
                        addToHistory(seasonNumber);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.i("apifail", "update history failed");
                        if (isAdded()){
                            CheckBox toModify = seasonNumber == -1 ? watchedCheckbox : seasonWatchedCheckBox;
                            toModify.setChecked(false);
                            Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Has no sign-in check; failure re-checks the box that fired, restoring the watched state the
     * user tried to clear.
     */
    private void historyRemoveMediaItem(final int seasonNumber){
        MediaServiceFacade.removeItemFromHistory(getActivity(), createHistoryObject(seasonNumber),
                new Callback<SyncResult>() {
                    @Override
                    public void success(SyncResult syncResult, Response response) {
                        removeFromHistory(seasonNumber);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.i("apifail", "remove history failed");
                        if (isAdded()){
                            CheckBox toModify = seasonNumber == -1 ? watchedCheckbox : seasonWatchedCheckBox;
                            toModify.setChecked(true);
                            Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Success records the removal through setOnWatchlist(false); failure re-checks the box and
     * shows a toast only while the fragment is still attached.
     */
    private void watchListRemoveItem(final String list){
        Object data = getDataModel();
        MediaServiceFacade.removeItemFromWatchListOrCollection(getActivity(),
                MediaGuideUtils.createWatchListObject(data), list,
                new Callback<SyncResult>() {
                    @Override
                    public void success(SyncResult syncResult, Response response) {
                        setOnWatchlist(false);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.i("apifail", "remove from watch list failed");
                        if (isAdded()){
                            watchedListCheckbox.setChecked(true);
                            Toast.makeText(getActivity(), R.string.removing_watchlist_again, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Mirrors watchListRemoveItem, except that it checks for a sign-in token first and records
     * success with setOnWatchlist(true).
     */
    private void watchListAddItem(final String list){
        // Default alert if user isn't logged in
        if (!checkOauthTokenExist()){
            Toast.makeText(getActivity(), R.string.sign_in_feature, Toast.LENGTH_SHORT).show();
            watchedListCheckbox.setChecked(false);
            return;
        }

        Object data = getDataModel();
        MediaServiceFacade.addItemToWatchListOrCollection(getActivity(),
                MediaGuideUtils.createWatchListObject(data), list,
                new Callback<SyncResult>() {
                    @Override
                    public void success(SyncResult syncResult, Response response) {
                        setOnWatchlist(true);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.i("apifail", "update watch list failed");
                        if (isAdded()){
                            watchedListCheckbox.setChecked(false);
                            Toast.makeText(getActivity(), R.string.add_watchlist_again, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Counts stored AuthToken rows whose token_type matches "bearer" in any letter case, e.g.
     * "Bearer" matches; zero rows means signed out. Needs the Realm opened in onCreate to still be
     * open.
     */
    private boolean checkOauthTokenExist(){
        return realm.where(AuthToken.class).equalTo("token_type", "bearer", io.realm.Case.INSENSITIVE).findAll().size() > 0;
    }

}
