/*
 * Shows a paged, scrolling list of movies that a floating action menu switches between trending,
 * popular and text-search modes. Each mode fetches through MediaServiceFacade with a Retrofit
 * callback and stores each movie in Realm if no row with its traktId exists yet. The stored items
 * then go into searchResults, the one list the adapter renders. A fetch for page 1 empties the
 * list first, while getNextPage appends later pages, and each trending or popular page ends with a
 * new EmptyPlaceholder cell. Ads are inserted at fixed positions once the first movie enters an
 * empty list, and the fragment stays on the Otto bus from attach to detach for search queries,
 * scroll state and adapter-refresh strings.
 */
package com.pelvolor.apps.mediaguide.movies;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.facebook.ads.NativeAd;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.pelvolor.apps.mediaguide.AdHolder;
import com.pelvolor.apps.mediaguide.Analytics;
import com.pelvolor.apps.mediaguide.DividerItemDecoration;
import com.pelvolor.apps.mediaguide.EmptyPlaceholder;
import com.pelvolor.apps.mediaguide.HeaderItem;
import com.pelvolor.apps.mediaguide.MediaListAdapter2;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.ScrollState;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.api.imdb.ImdbResponse;
import com.pelvolor.apps.mediaguide.trakt.ListEntry;
import com.pelvolor.apps.mediaguide.trakt.MovieDetails;
import com.pelvolor.apps.mediaguide.trakt.WatchedMovie;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.SearchEvent;
import com.pelvolor.apps.mediaguide.events.ToolbarToggleEvent;
import com.pelvolor.apps.mediaguide.episodes.MediaItemHolder;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DiscoverMoviesFragment extends BaseListFragment implements View.OnClickListener {
    private String mParam1;
    private String mParam2;
    private FloatingActionsMenu floatingActionMenu;
    private FloatingActionButton floatingActionButtonPopular;
    private FloatingActionButton floatingActionButtonSearch;
    private FloatingActionButton floatingActionButtonTrending;
    private ProgressBar spinner;
    private MediaListAdapter2 searchedAdapter;
    /**
     * Raw list of mixed cell types: a HeaderItem at index 0, then movie items, ads and
     * EmptyPlaceholder cells. The adapter holds this same instance, so every change must be
     * followed by notifyDataSetChanged.
     */
    private List searchResults;
    private TextView searchPromptText;
    private boolean searchBarShowing;
    /**
     * Chooses which fetch getNextPage repeats; it starts on trending and is changed only by the
     * menu buttons.
     */
    private Screen currentScreen = Screen.TRENDING;
    /**
     * While true, the next time the list reaches two cells doAdStuff runs; after that, cached
     * native ads are reused instead. getTrendingMovies and getPopularMovies set it back to true on
     * every call.
     */
    private boolean firstSearch = true;
    /**
     * A value of 1 makes clearListAndShowSpinner empty the list before the fetch; any higher value
     * appends.
     */
    private int currentPage = 1;
    private RecyclerView recyclerView;

    public static DiscoverMoviesFragment newInstance(String param1, String param2) {
        DiscoverMoviesFragment fragment = new DiscoverMoviesFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public DiscoverMoviesFragment() {
        // Required empty public constructor
    }

    @Override
    public void addBannerAdToList(List<AdHolder> bannerAdList) {
        if (searchResults.size() < 4) {
            searchResults.add(bannerAdList.get(0));
        }
        if (searchResults.size() > 4) {
            searchResults.add(4, bannerAdList.get(0));
        }
        if (searchResults.size() >= 14) {
            searchResults.add(13, bannerAdList.get(1));
        }
        searchedAdapter.notifyDataSetChanged();
    }

    @Override
    public void addToListAndNotify(List<NativeAd> nativeAdList) {
        if (nativeAdList.isEmpty()) {
            return;
        }
        if (searchResults.size() < 4) {
            searchResults.add(nativeAdList.get(0));
        }
        if (searchResults.size() > 4) {
            searchResults.add(4, nativeAdList.get(0));
        }
        if (searchResults.size() >= 14 && nativeAdList.size() >= 2) {
            searchResults.add(13, nativeAdList.get(1));
        }
        searchedAdapter.notifyDataSetChanged();
    }

    private View backgroundCover;

    /**
     * Runs on the expand button's touch-up and after every menu click, so the cover is shown while
     * the menu is open and hidden once it collapses.
     */
    private void toggleBehindFabBg() {
        backgroundCover.setVisibility(backgroundCover.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void getNextPage() {
        isPageLoading = true;
        // Incremented before the fetch so the request asks for the following page. Since it is no
        // longer 1, the existing list is kept and appended to. A failed fetch steps it back.
        currentPage++;
        switch (currentScreen) {
            case TRENDING:
                getTrendingMovies();
                break;
            case MOST_POPULAR:
                getPopularMovies();
                break;
            case SEARCH:
                break;
        }
    }

    @Subscribe
    public void handleString(String event) {
        switch (event) {
            case "updateListsAdapter":
                if (searchedAdapter != null) {
                    searchedAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach.
        BusProvider.getInstance().register(this);
    }

    private void clearFirstSearchAd() {
        firstSearch = true;
    }

    @Override
    public void onClick(View view) {
        // The background cover also routes here; its id matches no case, so a tap on it only hides
        // the prompt, collapses the menu and hides the cover.
        searchPromptText.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.discover_movie_floating_menu_item_popular:
                Analytics.getInstance().triggerEvent(getActivity(), "Movie", "Discover", "FAB Popular Pressed");
                toggleToolbarItems(new ToolbarToggleEvent.ToggleItem(MediaGuideUtils.SEARCH_BAR, false, "discover movies"));
                searchBarShowing = false;
                // Reset to 1 before fetching, so clearListAndShowSpinner wipes the previous
                // screen's list.
                currentPage = 1;
                currentScreen = Screen.MOST_POPULAR;
                getPopularMovies();
                showSplash(false);
                break;
            case R.id.discover_movie_floating_menu_item_search:
                Analytics.getInstance().triggerEvent(getActivity(), "Movie", "Discover", "FAB Searched Pressed");
                super.scrollTopBarsDown(-5);
                toggleToolbarItems(new ToolbarToggleEvent.ToggleItem(MediaGuideUtils.SEARCH_BAR, true, "discover movies"));
                searchBarShowing = true;
                showSplash(false);
                // Search mode only shows the search bar; nothing is fetched until a SearchEvent
                // arrives.
                currentPage = 1;
                currentScreen = Screen.SEARCH;
                break;
            case R.id.discover_movie_floating_menu_item_trending:
                Analytics.getInstance().triggerEvent(getActivity(), "Movie", "Discover", "FAB Trending Pressed");
                toggleToolbarItems(new ToolbarToggleEvent.ToggleItem(MediaGuideUtils.SEARCH_BAR, false, "discover movies"));
                searchBarShowing = false;
                currentPage = 1;
                currentScreen = Screen.TRENDING;
                getTrendingMovies();
                showSplash(false);
                break;
        }
        floatingActionMenu.collapse();
        toggleBehindFabBg();
    }

    private void clearListAndShowSpinner() {
        // Later pages keep their items and show no spinner.
        if (currentPage != 1) {
            return;
        }
        if (searchResults != null && searchResults.size() > 0) {
            searchResults.clear();
            searchedAdapter.notifyDataSetChanged();
        }
        spinner.setVisibility(View.VISIBLE);
    }

    private void cancelSpinner() {
        spinner.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, before onCreateView hands it to the adapter, so a
        // rebuilt view shows the same list.
        searchResults = new ArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        totalAds = 2;
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_discover_movies, container, false);

        spinner = (ProgressBar) view.findViewById(R.id.spinner);
        splashContentFrameLayout = (FrameLayout) view.findViewById(R.id.movie_splash_screen_content_wrapper);
        floatingActionMenu = (FloatingActionsMenu) view.findViewById(R.id.discover_movie_floating_action_menu);
        com.getbase.floatingactionbutton.AddFloatingActionButton expandMenuTouchDetector = (com.getbase.floatingactionbutton.AddFloatingActionButton) floatingActionMenu.findViewById(R.id.fab_expand_menu_button);
        // Returns false so the button still receives the touch and expands or collapses the menu
        // itself.
        expandMenuTouchDetector.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        toggleBehindFabBg();
                        break;
                }
                return false;
            }
        });

        floatingActionButtonPopular = (FloatingActionButton) view.findViewById(R.id.discover_movie_floating_menu_item_popular);
        floatingActionButtonPopular.setOnClickListener(this);
        floatingActionButtonSearch = (FloatingActionButton) view.findViewById(R.id.discover_movie_floating_menu_item_search);
        floatingActionButtonSearch.setOnClickListener(this);
        floatingActionButtonTrending = (FloatingActionButton) view.findViewById(R.id.discover_movie_floating_menu_item_trending);
        floatingActionButtonTrending.setOnClickListener(this);
        backgroundCover = view.findViewById(R.id.discover_cover_bg);
        backgroundCover.setOnClickListener(this);
        searchPromptText = (TextView) view.findViewById(R.id.search_prompt_text);
        recyclerView = (RecyclerView) view.findViewById(R.id.popular_movies_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        searchedAdapter = new MediaListAdapter2(searchResults, getActivity());
        recyclerView.setAdapter(searchedAdapter);

        // The listener removes itself after its first run, so setUpFabForScrollHide runs once the
        // menu has its measured size.
        floatingActionMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setUpFabForScrollHide(floatingActionMenu);
                floatingActionMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        showSplash(true, 2, R.id.movie_splash_screen_content_wrapper);
        searchPromptText.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with initScrollListener in onResume, so the list is only tracked while the
        // fragment is resumed.
        super.removeScrollListener(recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        super.initScrollListener(recyclerView);
    }

    @Subscribe
    public void searchForMovie(SearchEvent searchEvent) {
        // A numeric query stops here because parseInt succeeds; only a NumberFormatException leads
        // to a search. For example, "1984" is ignored, but "Alien" is searched, as is
        // "2147483648", which overflows int.
        String queryText = searchEvent.getQuery();
        if (queryText == null || queryText.isEmpty()) {
            return;
        }
        try {
            // numeric queries are not searched
            Integer.parseInt(queryText);
        } catch (NumberFormatException e) {
            // not an int, so should leave it as text currently
            clearListAndShowSpinner();
            MediaServiceFacade.searchByText(queryText, "movie", "30", "", "full", new Callback<List<ListEntry>>() {
                @Override
                public void failure(RetrofitError error) {
                    Log.i("apifail", "discover search text api failed");
                    // The views are touched only while the fragment is still attached to its
                    // activity.
                    if (isAdded()) {
                        searchResults.clear();
                        searchedAdapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), R.string.couldnt_complete_search, Toast.LENGTH_SHORT).show();
                        cancelSpinner();
                    }
                }

                @Override
                public void success(List<ListEntry> listEntries, Response response) {
                    searchResults.clear();
                    for (ListEntry listEntry : listEntries) {
                        // Entries whose tmdb id is 0 are left out of the results.
                        if (listEntry.getMovie().getIds().getTmdb() == 0) {
                            continue;
                        }
                        // An existing cached row is reused as it stands; only a movie not yet
                        // stored is written, inside its own transaction.
                        CachedMediaItem cachedMediaItem = realm.where(CachedMediaItem.class).equalTo("traktId", Integer.valueOf(listEntry.getMovie().getIds().getTrakt())).findFirst();
                        if (cachedMediaItem == null) {
                            cachedMediaItem = new CachedMediaItem(listEntry.getMovie());
                            realm.beginTransaction();
                            realm.copyToRealmOrUpdate(cachedMediaItem);
                            realm.commitTransaction();
                        }
                        MediaItemHolder mediaItem = new MediaItemHolder(cachedMediaItem);
                        // Search cells are MediaItemHolder wrappers, whereas trending and popular
                        // pages add CachedMediaItem rows directly.
                        addItemToList(mediaItem);
                    }
                    // This no-argument variant adds no EmptyPlaceholder, so search results end
                    // without a pagination cell.
                    updateListAndSpinner();
                }
            });
        }
    }

    private enum Screen {
        TRENDING, MOST_POPULAR, SEARCH
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Returning to this tab restores the search bar state. Leaving it always hides the
            // search item.
            toggleToolbarItems(new ToolbarToggleEvent.ToggleItem(MediaGuideUtils.SEARCH_BAR, searchBarShowing, "my_movies"));
        } else {
            toggleToolbarItems(new ToolbarToggleEvent.ToggleItem(MediaGuideUtils.SEARCH_BAR, false, "my_movies"));
        }
    }

    private void getTrendingMovies() {
        // Because firstSearch is reset on every call, the next page-1 fill goes through doAdStuff
        // again instead of reusing cached native ads.
        clearFirstSearchAd();
        clearListAndShowSpinner();
        MediaServiceFacade.getTrendingMovies("30", currentPage, new Callback<List<WatchedMovie>>() {
            @Override
            public void failure(RetrofitError error) {
                Log.i("apiFail", "getTrendingMovies() failed");
                // Every failure hides the spinner and, while attached, says why: an HTTP 500 names
                // the servers, anything else the network. The failed page is asked for again.
                updateListAndSpinner();
                if (isAdded()) {
                    // getResponse() is null when no HTTP reply arrived, so a network error falls
                    // through to the network message. Only status 500 selects the server message.
                    boolean serverIssue = error.getResponse() != null && error.getResponse().getStatus() == 500;
                    Toast.makeText(getActivity(), serverIssue ? R.string.trakt_servers_issue : R.string.no_complete_request_check_network, Toast.LENGTH_LONG).show();
                }
                // The step back stops at 1, so the page number never drops below its starting
                // value.
                if (currentPage > 1) currentPage--;
                isPageLoading = false;
            }

            @Override
            public void success(List<WatchedMovie> watchedMovies, Response response) {
                // Runs before new cells are added, using the page number and the adapter's current
                // cell count.
                removePaginationCell(currentPage, searchResults, searchedAdapter.getItemCount());
                List<Integer> movieTraktIds = new ArrayList<>();
                for (WatchedMovie watchedMovie : watchedMovies) {
                    // Built for every movie, but saved only when no row with its traktId exists;
                    // the traktId is then read from whichever object is kept.
                    CachedMediaItem cachedMediaItem = new CachedMediaItem(watchedMovie);
                    CachedMediaItem stored = realm.where(CachedMediaItem.class).equalTo("traktId", Integer.valueOf(watchedMovie.getMovie().getIds().getTrakt())).findFirst();
                    int traktId;
                    if (stored == null) {
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(cachedMediaItem);
                        realm.commitTransaction();
                        traktId = cachedMediaItem.getTraktId();
                    } else {
                        traktId = stored.getTraktId();
                    }
                    movieTraktIds.add(traktId);

                    // The 24-hour check reads the timestamp from the stored row when there is one;
                    // otherwise it reads the new item.
                    if (DateUtils.twentyFourHoursHasElapsed((stored == null ? cachedMediaItem : stored).getImdbRatingUpdated())) {
                        getScrapedMovieImdbInfo(watchedMovie.getMovie().getIds().getImdb());
                    }
                }
                updateListAndSpinner(movieTraktIds);
                isPageLoading = false;
            }
        });
    }

    /**
     * Follows the same flow as getTrendingMovies. Here, though, every failure shows the network
     * message, whatever the HTTP status.
     */
    private void getPopularMovies() {
        clearFirstSearchAd();
        clearListAndShowSpinner();
        MediaServiceFacade.getPopularMovies("30", currentPage, new Callback<List<MovieDetails>>() {
            @Override
            public void failure(RetrofitError error) {
                Log.i("blah", "failed on watched shows");
                updateListAndSpinner();
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.no_complete_request_check_network, Toast.LENGTH_LONG).show();
                }
                if (currentPage > 1) currentPage--;
                isPageLoading = false;
            }

            @Override
            public void success(List<MovieDetails> popularMovies, Response response) {
                removePaginationCell(currentPage, searchResults, searchedAdapter.getItemCount());
                List<Integer> movieTraktIds = new ArrayList<>();
                for (MovieDetails movie : popularMovies) {
                    CachedMediaItem cachedMediaItem = new CachedMediaItem(movie);
                    CachedMediaItem stored = realm.where(CachedMediaItem.class).equalTo("traktId", Integer.valueOf(movie.getIds().getTrakt())).findFirst();
                    int traktId;
                    if (stored == null) {
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(cachedMediaItem);
                        realm.commitTransaction();
                        traktId = cachedMediaItem.getTraktId();
                    } else {
                        traktId = stored.getTraktId();
                    }
                    movieTraktIds.add(traktId);

                    if (DateUtils.twentyFourHoursHasElapsed((stored == null ? cachedMediaItem : stored).getImdbRatingUpdated())) {
                        getScrapedMovieImdbInfo(movie.getIds().getImdb());
                    }
                }
                updateListAndSpinner(movieTraktIds);
                isPageLoading = false;
            }
        });
    }

    private void getScrapedMovieImdbInfo(String imdbId) {
        // does nothing
    }

    private void scrapeAndCreateMovieImdbInfo(String imdbId) {
        // does nothing
    }

    /*
     * adds the stored items for the given trakt ids, followed by the pagination cell.
     */
    private void updateListAndSpinner(List<Integer> ids) {
        // Each id is looked up again in Realm, so the list receives the stored rows in the order
        // of the response rather than the unsaved objects.
        for (Integer id : ids) {
            addItemToList(realm.where(CachedMediaItem.class).equalTo("traktId", id).findFirst());
        }
        searchResults.add(new EmptyPlaceholder());
        searchedAdapter.notifyDataSetChanged();
        cancelSpinner();
    }

    /**
     * Refreshes the adapter and hides the spinner without adding any cells. Every failure path and
     * the search success use it.
     */
    private void updateListAndSpinner() {
        searchedAdapter.notifyDataSetChanged();
        cancelSpinner();
    }

    @Subscribe
    public void updateScrollValueTo(ScrollState scrollState) {
        updateScrolledDistance(scrollState.getUpdateScrollTo());
    }

    /**
     * The header is inserted before the first item, so reaching 2 cells means the first movie has
     * just been added. For example, an empty list becomes [header, movie] and triggers ads, while
     * a third cell or any later page does not.
     */
    private <T> void addItemToList(T item) {
        if (searchResults.size() == 0) {
            searchResults.add(new HeaderItem("Im a filler header"));
        }
        searchResults.add(item);
        if (searchResults.size() == 2) {
            if (firstSearch) {
                firstSearch = false;
                doAdStuff();
            } else {
                addToListAndNotify(nativeAdList);
            }
        }
    }

    /**
     * Cached banners are reused when present. Otherwise both ad lists are emptied and two native
     * ad requests go to the base class.
     */
    private void doAdStuff() {
        if (bannerAdList.size() > 0) {
            addBannerAdToList(bannerAdList);
        } else {
            nativeAdList.clear();
            bannerAdList.clear();
            super.getNativeAd("YOUR_NATIVE_AD_PLACEMENT_ID_1", "Movie", true);
            super.getNativeAd("YOUR_NATIVE_AD_PLACEMENT_ID_2", "Movie", false);
        }
    }

    /**
     * Writes rating, votes and the current time in one transaction. That time is what
     * twentyFourHoursHasElapsed reads on later fetches, so a refreshed movie is skipped for the
     * next day.
     */
    private void addImdbStuffToDb(CachedMediaItem cachedMediaItem, ImdbResponse imdbResponse) {
        realm.beginTransaction();
        cachedMediaItem.setImdbRating(String.valueOf(imdbResponse.getImdbEntry().getRating()));
        cachedMediaItem.setImdbVotes(String.valueOf(imdbResponse.getImdbEntry().getTotalRatings()));
        cachedMediaItem.setImdbRatingUpdated(System.currentTimeMillis());
        realm.copyToRealmOrUpdate(cachedMediaItem);
        realm.commitTransaction();
        searchedAdapter.notifyDataSetChanged();
    }
}
