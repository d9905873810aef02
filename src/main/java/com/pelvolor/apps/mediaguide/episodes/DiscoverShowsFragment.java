/*
 * Runs the Discover tab. A click on a floating-menu item in onClick sets currentScreen, resets
 * currentPage to 1, sets the toolbar items and then does one of three things: it starts the
 * popular, trending or premieres loader, or for search it waits for a SearchEvent from the bus.
 * Each loader calls MediaServiceFacade with a Retrofit callback, and on success every show is
 * found or saved in Realm and appended to searchResults, the one list that searchedAdapter
 * displays. Ad rows are spliced into that same list at offsets counted from scrollToIndex. Bus
 * handlers are registered from onStart to onStop, and the scroll listener behind getNextPage is
 * attached from onResume to onPause.
 */
package com.pelvolor.apps.mediaguide.episodes;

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

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.pelvolor.apps.mediaguide.AdHolder;
import com.pelvolor.apps.mediaguide.Analytics;
import com.pelvolor.apps.mediaguide.DividerItemDecoration;
import com.pelvolor.apps.mediaguide.EmptyPlaceholder;
import com.pelvolor.apps.mediaguide.HeaderItem;
import com.pelvolor.apps.mediaguide.MediaListAdapter2;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.trakt.AiredEpisode;
import com.pelvolor.apps.mediaguide.trakt.ListEntry;
import com.pelvolor.apps.mediaguide.trakt.Show;
import com.pelvolor.apps.mediaguide.trakt.ShowWatchers;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.CalendarFilter;
import com.pelvolor.apps.mediaguide.events.SearchEvent;
import com.pelvolor.apps.mediaguide.events.ToastEvent;
import com.pelvolor.apps.mediaguide.events.ToolbarToggleEvent.ToggleItem;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.model.UserProfile;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The Discover tab. A floating menu switches between popular, trending, premieres and search. All
 * of them share searchResults and searchedAdapter, and each new screen starts from page 1.
 */
public class DiscoverShowsFragment extends SortedShowsFragment implements View.OnClickListener {
    /**
     * Premiere type codes picked in handlePremierFilter and switched on in getPremiers; any other
     * value falls to its default branch, which asks for all premieres just as ALL_PREMIERS does.
     */
    private static final int NEW_SHOW_PREMIERS = 1;
    private static final int ALL_PREMIERS = 2;
    private static final int MY_PREMIERS = 3;
    /**
     * Used only by the upgraded branch of onClick, which asks for 14 days starting this many days
     * before today.
     */
    private static final int PREMIER_DAYS_BACK = 7;
    /**
     * Bundle key written by newInstance and read back by onCreate; both must use this same
     * constant for mParam1 to arrive.
     */
    private static final String TMP_STRING = "";

    /**
     * Which list the tab is showing; getNextPage switches on it, and only MOST_POPULAR and
     * TRENDING fetch a further page.
     */
    private enum Screen {
        SPLASH,
        MOST_POPULAR,
        TRENDING,
        PREMIERS,
        SEARCH
    }

    /**
     * Starts as SPLASH, so a scroll-triggered getNextPage fetches nothing until a menu item has
     * been chosen.
     */
    private Screen currentScreen = Screen.SPLASH;
    /**
     * Set together with isSearchVisible in onClick so that setUserVisibleHint can restore the
     * filter or search toolbar item when the user swipes back to this tab.
     */
    private boolean isFilterVisible;
    private boolean isSearchVisible;

    private String mParam1;

    private RecyclerView recyclerView;
    private MediaListAdapter2 searchedAdapter;
    /**
     * Raw list holding mixed row types: HeaderItem, TvShow, MediaItemHolder, ShowCalendarData,
     * EmptyPlaceholder and ad objects. The adapter is built on this same instance, so every change
     * here must be followed by notifyDataSetChanged. Once the list is filled, index 0 is always
     * the filler header.
     */
    private List searchResults;


    private LinearLayoutManager linearLayoutManager;

    private ProgressBar spinner;

    private static final int DAY = 2;
    private TextView searchPromptText;

    /**
     * Written by handlePremierFilter and read by premierCallback; "america" or "europe" filters
     * premieres by the show's airing timezone, and the empty value keeps every episode.
     */
    private String region = "";

    // true until the first filled list has requested ads
    private boolean firstSearch = true;

    /**
     * 1-based page for popular and trending. At 1, clearListAndShowSpinner empties the list before
     * a load; at higher values rows are appended.
     */
    private int currentPage = 1;
    /**
     * Position in searchResults recorded for the first premiere that airs today, and 0 while none
     * is found. It is the base for both scrollToIndex() and the ad insertion offsets, and nothing
     * in this class sets it back to 0.
     */
    private int scrollToIndex = 0;
    private ViewTreeObserver viewTreeObserver;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private FloatingActionsMenu floatingActionMenu;
    private FloatingActionButton floatingActionButtonPopular;
    private FloatingActionButton floatingActionButtonTrending;
    private FloatingActionButton floatingActionButtonPremier;
    private FloatingActionButton floatingActionButtonSearch;
    private View backgroundCover;
    private int myScrolledDistance = 0;

    public DiscoverShowsFragment() {
        // Required empty public constructor
    }

    /**
     * Parses an ISO local date of the form yyyy-MM-dd and re-renders it with the pattern "EEEE,
     * MMMM d", giving a weekday name, a month name and the day number. Any other shape makes
     * LocalDate.parse throw.
     */
    private String formatForHeader(String date) {
        return DateUtils.formatLocalDate(org.threeten.bp.LocalDate.parse(date), "EEEE, MMMM d");
    }

    /**
     * Keeps the part of an ISO timestamp before the 'T' and splits it on '-', so the array holds
     * the year, month and day in that order. A non-numeric piece throws NumberFormatException, and
     * fewer than three pieces throws ArrayIndexOutOfBoundsException.
     */
    private int[] getDayMonthYear(String date) {
        String[] trimmed = date.split("T");
        String calendarDate = trimmed[0];
        trimmed = calendarDate.split("-");
        return new int[]{Integer.valueOf(trimmed[0]), Integer.valueOf(trimmed[1]), Integer.valueOf(trimmed[2])};
    }

    /**
     * Puts param1 into the arguments Bundle so it survives the fragment being recreated; onCreate
     * copies it into mParam1.
     */
    public static DiscoverShowsFragment newInstance(String param1) {
        DiscoverShowsFragment fragment = new DiscoverShowsFragment();
        Bundle args = new Bundle();
        args.putString(TMP_STRING, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The argument must be a TvShow, or the cast throws ClassCastException; its Trakt id drives a
     * related-shows load into the shared list.
     */
    public void getMediaData(Object taskData) {
        TvShow show = (TvShow) taskData;
        // call the server
        getRelatedShows(show.getTraktId());
    }

    private void scrollToIndex() {
        // Subtracting 1 puts the row just above the recorded today position at the top of the
        // screen, with zero pixel offset.
        linearLayoutManager.scrollToPositionWithOffset(scrollToIndex - 1, 0);
    }

    @Override
    protected void getNextPage() {
        // Set before the request so that scrolling cannot start a second load. The popular and
        // trending callbacks clear it on both success and failure.
        isPageLoading = true;
        currentPage++;
        switch (currentScreen) {
            case SPLASH:
                break;
            case MOST_POPULAR:
                getPopularShows();
                break;
            case PREMIERS:
                break;
            case SEARCH:
                break;
            case TRENDING:
                getTrendingShows();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(TMP_STRING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before the superclass onCreateView runs, so the field already holds 2 during
        // that call.
        totalAds = 2;
        super.onCreateView(inflater, container, savedInstanceState);
        todayCal = Calendar.getInstance();
        View view = inflater.inflate(R.layout.discover_shows, container, false);
        spinner = (ProgressBar) view.findViewById(R.id.spinner);


        floatingActionMenu = (FloatingActionsMenu) view.findViewById(R.id.discover_floating_action_menu);

        ((AddFloatingActionButton) floatingActionMenu.findViewById(R.id.fab_expand_menu_button)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Flips the cover only on finger release. Together with the flip at the end of
                // onClick, this shows the cover while the menu is open and hides it after an item
                // is picked.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    toggleBehindFabBg();
                }
                return false; // let this event propagate to the 'onClick' event on FabMenusButton.
            }
        });

        floatingActionButtonPopular = (FloatingActionButton) view.findViewById(R.id.discover_floating_menu_item_popular);
        floatingActionButtonPopular.setOnClickListener(this);
        floatingActionButtonSearch = (FloatingActionButton) view.findViewById(R.id.discover_floating_menu_item_search);
        floatingActionButtonSearch.setOnClickListener(this);
        floatingActionButtonTrending = (FloatingActionButton) view.findViewById(R.id.discover_floating_menu_item_trending);
        floatingActionButtonTrending.setOnClickListener(this);
        floatingActionButtonPremier = (FloatingActionButton) view.findViewById(R.id.discover_floating_menu_item_premier);
        floatingActionButtonPremier.setOnClickListener(this);

        // The cover's clicks reach onClick's discover_cover_bg case, which does nothing by itself;
        // the shared collapse and toggle after the switch close the menu and hide the cover.
        backgroundCover = view.findViewById(R.id.discover_cover_bg);
        backgroundCover.setOnClickListener(this);

        splashContentFrameLayout = (FrameLayout) view.findViewById(R.id.splash_screen_content_wrapper);
        searchPromptText = (TextView) view.findViewById(R.id.search_prompt_text);
        // Created before the adapter so the adapter and this fragment share one list instance.
        searchResults = new ArrayList();
        //use this setting to improve performance if you know that changes
        //in content do not change the layout size of the RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.shows_list);
        recyclerView.setHasFixedSize(true);

        //use a linear layout manager
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));

        //specify an adapter
        searchedAdapter = new MediaListAdapter2(searchResults, getActivity());
        recyclerView.setAdapter(searchedAdapter);
        // The listener is removed inside its own callback, so setUpFabForScrollHide runs exactly
        // once per created view.
        viewTreeObserver = floatingActionMenu.getViewTreeObserver();
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setUpFabForScrollHide(floatingActionMenu);
                floatingActionMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        // The listener runs once, after the first layout pass of the view tree, so the scroll-hide
        // setup sees the menu's laid-out size.
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
        // Keeps the splash content in front until a menu item is chosen; each branch in onClick
        // calls showSplash(false).
        showSplash(true, 1, R.id.splash_screen_content_wrapper);
        return view;
    }

    /**
     * Requests 30 popular shows for currentPage. On success the old pagination cell is removed,
     * each show is found or saved in Realm and appended, and the last show is followed by a fresh
     * EmptyPlaceholder row.
     */
    private void getPopularShows() {
        clearListAndShowSpinner();
        MediaServiceFacade.getPopularShows(30, currentPage, new Callback<List<Show>>() {
            @Override
            public void failure(RetrofitError error) {
                Log.i("apifail", "failed to get popular shows");
                cancelSpinner();
                // The answer can come after the fragment is detached, when getString throws.
                if (isAdded()) {
                    BusProvider.getInstance().post(new ToastEvent(getString(R.string.no_search_check_network)));
                }
                // Steps the page back, but never below 1, so the next scroll retries the same
                // page. For example, if page 3 fails, currentPage returns to 2 and the next
                // getNextPage asks for page 3 again.
                if (currentPage > 1) currentPage--;
                isPageLoading = false;
            }

            @Override
            public void success(List<Show> shows, Response response) {
                // Runs before any new row is appended, so it sees the list exactly as the previous
                // page left it.
                removePaginationCell(currentPage, searchResults, searchedAdapter.getItemCount());
                for (int i = 0; i < shows.size(); i++) {
                    Show show = shows.get(i);
                    TvShow realmShow = new TvShow(show);
                    // Passing updateImdb true allows a rating refresh, and updateAdapter false
                    // leaves the single notify below to announce all rows. The last-item flag
                    // makes only the final show append the placeholder.
                    tryFindShowInDatabase(realmShow, true, false, i == shows.size() - 1);
                }
                // The removed placeholder and the appended rows are announced together.
                searchedAdapter.notifyDataSetChanged();
                isPageLoading = false;
            }
        });
    }

    /**
     * Follows the same page, placeholder and failure rules as getPopularShows, but for trending
     * entries, which are wrapped from ShowWatchers; here the page size is passed as the string
     * "30".
     */
    public void getTrendingShows() {
        clearListAndShowSpinner();
        MediaServiceFacade.getTrendingShows("30", currentPage, new Callback<List<ShowWatchers>>() {
            @Override
            public void failure(RetrofitError error) {
                Log.i("apifail", "failed to get trending shows");
                cancelSpinner();
                if (isAdded()) {
                    BusProvider.getInstance().post(new ToastEvent(getString(R.string.no_complete_request_check_network)));
                }
                if (currentPage > 1) currentPage--;
                isPageLoading = false;
            }

            @Override
            public void success(List<ShowWatchers> shows, Response response) {
                removePaginationCell(currentPage, searchResults, searchedAdapter.getItemCount());
                for (int i = 0; i < shows.size(); i++) {
                    ShowWatchers watcher = shows.get(i);
                    TvShow show = new TvShow(watcher);
                    tryFindShowInDatabase(show, true, false, i == shows.size() - 1);
                }
                searchedAdapter.notifyDataSetChanged();
                isPageLoading = false;
            }
        });
    }

    /**
     * Not paginated: it adds no placeholder, skips the IMDb refresh, and its failure path leaves
     * currentPage and isPageLoading untouched. Because clearListAndShowSpinner clears only on page
     * 1, related results are appended to the current rows when currentPage is above 1.
     */
    public void getRelatedShows(int traktId) {
        clearListAndShowSpinner();
        MediaServiceFacade.getRelatedShows(traktId, "30", new Callback<List<Show>>() {
            @Override
            public void failure(RetrofitError error) {
                Log.i("apifail", "getRelatedShows() in discover failed");
                cancelSpinner();
                if (isAdded()) {
                    BusProvider.getInstance().post(new ToastEvent(getString(R.string.no_complete_request_check_network)));
                }
            }

            @Override
            public void success(List<Show> shows, Response response) {
                for (Show show : shows) {
                    TvShow realmShow = new TvShow(show);
                    tryFindShowInDatabase(realmShow, false, false, false);
                }
                // addItemToList has already hidden the spinner for each added row, so this only
                // has to announce the new rows.
                searchedAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so searchForShow, handleString and
        // handlePremierFilter receive bus events only while the fragment is started.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @com.squareup.otto.Subscribe
    public void searchForShow(final SearchEvent event) {
        String query = event.getQuery();
        if (query == null || query.isEmpty()) {
            return;
        } else {
            // a number is not searched for
            try {
                // The search runs only inside the catch. For example, "24" parses, so nothing
                // happens; "24 hours" throws and is searched. A digit string too long for an int,
                // such as 99999999999, also throws and is searched.
                Integer.parseInt(query);
            } // fails, so search by text
            catch (NumberFormatException e) {
                currentPage = 1;
                clearListAndShowSpinner();
                MediaServiceFacade.searchByText(query, "show", "30", "", "full", new Callback<List<ListEntry>>() {
                    @Override
                    public void failure(RetrofitError error) {
                        Log.i("apifail", "discover search text api failed");
                        // Guarded because both the Toast and the clearing belong to an attached
                        // fragment; a late failure after detach changes nothing.
                        if (isAdded()) {
                            searchResults.clear();
                            searchedAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), R.string.no_complete_search, Toast.LENGTH_SHORT).show();
                            cancelSpinner();
                        }
                    }

                    @Override
                    public void success(List<ListEntry> entries, Response response) {
                        boolean hasItemsToShow = false;
                        for (ListEntry entry : entries) {
                            // Entries without a show, or with a TMDB id of 0, are dropped. A show
                            // already in Realm under the same Trakt id is reused, and otherwise
                            // the new TvShow is saved before it is listed.
                            if (entry.getShow() == null) continue;
                            if (entry.getShow().getTmdbId() == 0) continue;
                            TvShow show = realm.where(TvShow.class).equalTo("traktId", Integer.valueOf(entry.getShow().getTraktId())).findFirst();
                            if (show == null) {
                                show = new TvShow(entry.getShow());
                                realm.beginTransaction();
                                realm.copyToRealmOrUpdate(show);
                                realm.commitTransaction();
                            }
                            MediaItemHolder holder = new MediaItemHolder(show);
                            hasItemsToShow = true;
                            addItemToList(holder);
                        }
                        if (isAdded()) {
                            // When every entry was skipped, the list stays empty and the spinner
                            // would still be showing, so it is hidden here together with the
                            // no-match toast.
                            if (!hasItemsToShow) {
                                cancelSpinner();
                                Toast.makeText(getActivity(), R.string.no_items_match, Toast.LENGTH_SHORT).show();
                            } else {
                                searchedAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Acts only on page 1. Later pages keep their rows and show no spinner, so an appended page
     * does not blank the list. The clear is announced at once so the adapter never reports the old
     * item count.
     */
    private void clearListAndShowSpinner() {
        if (currentPage != 1) return;
        if (searchResults != null && searchResults.size() > 0) {
            searchResults.clear();
            searchedAdapter.notifyDataSetChanged();
        }
        spinner.setVisibility(View.VISIBLE);
    }

    private void cancelSpinner() {
        spinner.setVisibility(View.GONE);
    }

    /**
     * A filler header is inserted before the first item, so real rows start at index 1. Each call
     * hides the spinner, because any added row means loading has produced content.
     */
    private <T> void addItemToList(T item) {
        if (searchResults.size() == 0) {
            searchResults.add(new HeaderItem("Im a filler header"));
        }
        searchResults.add(item);
        // The size reaches exactly 2 once per fill, when the first real row lands after the
        // header. The first fill in the fragment's life requests ads through doAdStuff; later
        // fills splice in the cached native ads.
        if (searchResults.size() == 2) {
            if (firstSearch) {
                firstSearch = false;
                doAdStuff();
            } else {
                addToListAndNotify(nativeAdList);
            }
        }
        cancelSpinner();
    }

    /**
     * Reuses a banner ad already held in bannerAdList when there is one. Otherwise both ad lists
     * are emptied and two native ads are requested through the superclass, each with its own
     * placement id string and the "Show" category, one with the flag true and one with false.
     */
    private void doAdStuff() {
        if (bannerAdList.size() > 0) {
            addBannerAdToList(bannerAdList);
        } else {
            nativeAdList.clear();
            bannerAdList.clear();
            super.getNativeAd("1670366766553304_1692087201047927", "Show", true);
            super.getNativeAd("1670366766553304_1727677744155539", "Show", false);
        }
    }

    private void addDayHeader(String day) {
        // Guarded because this can run from a callback; the header text is the day string
        // reformatted by formatForHeader.
        if (searchResults != null) {
            searchResults.add(new HeaderItem(formatForHeader(day)));
        }
    }

    /**
     * Each branch computes the start date daysBack days before today in UTC and passes days as the
     * count, so a filter of 3 days sends a start 3 days back with a count of 6. Every branch
     * reports to the shared premierCallback.
     */
    private void getPremiers(int type, int days, int daysBack) {
        // rebuild the date string each time so that Today is accurate at all times
        clearListAndShowSpinner();
        String daysBackString;
        switch (type) {
            case NEW_SHOW_PREMIERS:
                daysBackString = DateUtils.yearMonthDayXDaysBackUTC(daysBack);
                MediaServiceFacade.getNewShows(daysBackString, days, premierCallback);
                break;
            case ALL_PREMIERS:
                daysBackString = DateUtils.yearMonthDayXDaysBackUTC(daysBack);
                MediaServiceFacade.getAllShowPremiers(daysBackString, days, premierCallback);
                break;
            case MY_PREMIERS:
                daysBackString = DateUtils.yearMonthDayXDaysBackUTC(daysBack);
                MediaServiceFacade.getMyShowPremiers(getActivity(), daysBackString, days, premierCallback);
                break;
            default:
                daysBackString = DateUtils.yearMonthDayXDaysBackUTC(daysBack);
                MediaServiceFacade.getAllShowPremiers(daysBackString, days, premierCallback);
                break;
        }
    }

    private Calendar todayCal;

    /**
     * One callback instance serves all three premiere endpoints, so a response cannot tell which
     * type it came from.
     */
    Callback<List<AiredEpisode>> premierCallback = new Callback<List<AiredEpisode>>() {
        @Override
        public void failure(RetrofitError error) {
            Log.i("apifail", "failed on calendarShows");
            cancelSpinner();
            if (isAdded()) {
                BusProvider.getInstance().post(new ToastEvent(getString(R.string.no_complete_request_check_network)));
            }
        }

        @Override
        // Show Premiers
        public void success(List<AiredEpisode> episodes, Response response) {

            // A separate Realm instance is opened for this response and closed after the loop.
            Realm realm = Realm.getDefaultInstance();
            String previousShowDate = "";
            for (AiredEpisode episode : episodes) {
                TvShow show = realm.where(TvShow.class).equalTo("traktId", Integer.valueOf(episode.getShow().getTraktId())).findFirst();
                // "america" keeps shows whose airs timezone contains "America", such as
                // "America/New_York", and "europe" does the same with "Europe". With an empty
                // region, neither branch runs and every episode is kept.
                if (region.equalsIgnoreCase("america")) {
                    if (!episode.getShow().getAirs().getTimezone().contains("America") || episode.getShow().getAirs().getTimezone().isEmpty()) {
                        // this is not a show aired in america, so skip it
                        continue;
                    }
                } else if (region.equalsIgnoreCase("europe")) {
                    if (!episode.getShow().getAirs().getTimezone().contains("Europe") || episode.getShow().getAirs().getTimezone().isEmpty()) {
                        // this is not a show aired in europe, so skip it
                        continue;
                    }
                }
                if (show == null) {
                    realm.beginTransaction();
                    show = new TvShow(episode);
                    realm.copyToRealmOrUpdate(show);
                    realm.commitTransaction();
                }
                // previousShowDate follows the last kept episode, so a skipped episode never
                // affects when a day header is added.
                String iso8601Date = episode.getFirst_aired();
                ShowCalendarData data = new ShowCalendarData(show, episode);
                addPremierShowToList(data, iso8601Date, previousShowDate);
                previousShowDate = iso8601Date;
            }
            realm.close();
            // A size above 2 means at least one episode row exists beyond the filler header and
            // the first day header. Only then are ads placed, and afterwards the list jumps to the
            // recorded today position.
            if (searchResults.size() > 2) {
                doAdStuff();
            }
            searchedAdapter.notifyDataSetChanged();
            cancelSpinner();
            scrollToIndex();
        }
    };

    /**
     * The first call adds the filler header and the first day header. Each later call compares its
     * local day with that of the previous episode, adds a day header when they differ, and records
     * the current size as scrollToIndex for the first later episode airing today. For example,
     * with [filler, day, A, B] and C airing today on a new day, scrollToIndex becomes 4, the
     * header lands at 4 and C at 5, and scrollToIndex() puts position 3 (B) at the top.
     */
    private void addPremierShowToList(ShowCalendarData showData, String iso8601Date, String previousDate) {
        String currentDay = DateUtils.iso8601LocalAdjustedYearMonthDay(iso8601Date);
        if (searchResults.size() == 0) {
            searchResults.add(new HeaderItem("Im a filler header"));
            addDayHeader(currentDay);
        }
        if (!previousDate.equals("")) {
            if (scrollToIndex == 0 && DateUtils.isIso8601Today(iso8601Date)) {
                scrollToIndex = searchResults.size();
            }
            String lastDay = DateUtils.iso8601LocalAdjustedYearMonthDay(previousDate);
            if (!lastDay.equals(currentDay)) {
                addDayHeader(currentDay);
            }
        }
        searchResults.add(showData);
    }

    /**
     * When the Trakt id is not in Realm, the show is saved and queried again, so the row appended
     * is always the copy held in Realm. The IMDb refresh runs only when 24 hours have passed since
     * getImdbRatingUpdated.
     */
    private void tryFindShowInDatabase(TvShow show, boolean updateImdb, boolean updateAdapter, boolean isLastItemInList) {
        TvShow realmShow = realm.where(TvShow.class).equalTo("traktId", Integer.valueOf(show.getTraktId())).findFirst();
        if (realmShow == null) {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(show);
            realm.commitTransaction();
            realmShow = realm.where(TvShow.class).equalTo("traktId", Integer.valueOf(show.getTraktId())).findFirst();
        }
        if (updateImdb && DateUtils.twentyFourHoursHasElapsed(realmShow.getImdbRatingUpdated())) {
            getScrapedImdbInfo(realmShow.getImdbId(), isLastItemInList);
        }
        addItemToList(realmShow);
        if (isLastItemInList) addItemToList(new EmptyPlaceholder());
        if (updateAdapter) {
            searchedAdapter.notifyDataSetChanged();
        }
    }

    private void getScrapedImdbInfo(final String imdbId, final boolean isLastItemInList) {

    }

    private void scrapeAndCreateShowImdbInfo(String html) {

    }

    @com.squareup.otto.Subscribe
    public void handleString(String message) {
        if (message.equals("updateListsAdapter")) {
            if (searchedAdapter != null) {
                searchedAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity == null) return;
        try {
            super.onAttach(activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @com.squareup.otto.Subscribe
    public void handlePremierFilter(CalendarFilter filterSettings) {
        currentPage = 1;
        clearListAndShowSpinner();
        String premierType = filterSettings.getPremierType();
        int days = Integer.valueOf(filterSettings.getDays());

        // Region results: only Europe checked gives "europe", only America checked gives
        // "america", and both or neither give "". With both, Europe sets "europe" first, then the
        // America check sees it is non-empty and writes "".
        region = "";
        if (filterSettings.isAmericaChecked() || filterSettings.isEuropeChecked()) {
            if (filterSettings.isEuropeChecked()) {
                region = "europe";
            }
            if (filterSettings.isAmericaChecked()) {
                region = region.equals("") ? "america" : "";
            }
        }
        if (premierType.toLowerCase().contains("my")) {
            getPremiers(MY_PREMIERS, days * 2, days);
        } else if (premierType.toLowerCase().contains("new")) {
            getPremiers(NEW_SHOW_PREMIERS, days * 2, days);
        } else {
            getPremiers(ALL_PREMIERS, days * 2, days);
        }
    }

    private void toggleBehindFabBg() {
        // Flips between VISIBLE and GONE rather than setting one state, so it relies on the touch
        // listener and onClick each calling it once per open-and-pick cycle.
        backgroundCover.setVisibility((backgroundCover.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (searchPromptText != null) {
            searchPromptText.setVisibility(View.GONE);
        }
        switch (view.getId()) {
            case R.id.discover_floating_menu_item_popular:
                Analytics.getInstance().triggerEvent(getActivity(), "Show", "Discover", "FAB Popular Pressed");
                toggleToolbarItems(new ToggleItem[]{new ToggleItem(MediaGuideUtils.SEARCH_BAR, false, "premier"),
                        new ToggleItem(MediaGuideUtils.FILTER_LIST, false, "premier")});
                currentScreen = Screen.MOST_POPULAR;
                currentPage = 1;
                isFilterVisible = false;
                isSearchVisible = false;
                showSplash(false);
                getPopularShows();
                break;
            case R.id.discover_floating_menu_item_trending:
                Analytics.getInstance().triggerEvent(getActivity(), "Show", "Discover", "FAB Trending Pressed");
                toggleToolbarItems(new ToggleItem[]{new ToggleItem(MediaGuideUtils.SEARCH_BAR, false, "premier"),
                        new ToggleItem(MediaGuideUtils.FILTER_LIST, false, "premier")});
                currentScreen = Screen.TRENDING;
                currentPage = 1;
                isFilterVisible = false;
                isSearchVisible = false;
                showSplash(false);
                getTrendingShows();
                break;
            case R.id.discover_floating_menu_item_premier:
                Analytics.getInstance().triggerEvent(getActivity(), "Show", "Discover", "FAB Premier Pressed");
                currentScreen = Screen.PREMIERS;
                currentPage = 1;
                // Premieres need a saved UserProfile; otherwise a sign-up alert is shown. Users
                // without the upgrade get 1 day starting today (0 days back), and upgraded users
                // get 14 days starting PREMIER_DAYS_BACK days ago.
                Realm realm = Realm.getDefaultInstance();
                UserProfile user = realm.where(UserProfile.class).findFirst();
                if (user != null) {
                    if (!MediaGuideUtils.HAS_PURCHASED_UPGRADE) {
                        getPremiers(ALL_PREMIERS, 1, 0);
                    } else {
                        getPremiers(ALL_PREMIERS, 14, PREMIER_DAYS_BACK);
                    }
                    toggleToolbarItems(new ToggleItem[]{new ToggleItem(MediaGuideUtils.SEARCH_BAR, false, "premier"),
                            new ToggleItem(MediaGuideUtils.FILTER_LIST, true, "premier")});
                    isFilterVisible = true;
                    isSearchVisible = false;
                } else {
                    showAlertDialog(getString(R.string.uh_oh), getString(R.string.sign_up_for_premiers));
                }
                realm.close();
                // Runs even when no profile exists, so the splash is hidden behind the alert.
                showSplash(false);
                break;
            case R.id.discover_floating_menu_item_search:
                Analytics.getInstance().triggerEvent(getActivity(), "Show", "Discover", "FAB Searched Pressed");
                super.scrollTopBarsDown(-5);
                toggleToolbarItems(new ToggleItem[]{new ToggleItem(MediaGuideUtils.SEARCH_BAR, true, "premier"),
                        new ToggleItem(MediaGuideUtils.FILTER_LIST, false, "premier")});
                isFilterVisible = false;
                isSearchVisible = true;
                showSplash(false);
                currentScreen = Screen.SEARCH;
                currentPage = 1;
                break;
            case R.id.discover_cover_bg:
                break;

        }

        // Runs for every id, the cover included, so any click closes the menu and flips the cover
        // back.
        floatingActionMenu.collapse();
        toggleBehindFabBg();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so pagination and scroll handling work only while
        // the fragment is resumed.
        super.initScrollListener(recyclerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        super.removeScrollListener(recyclerView);
        toggleToolbarItems(new ToggleItem[]{new ToggleItem(MediaGuideUtils.SEARCH_BAR, false, "premier"),
                new ToggleItem(MediaGuideUtils.FILTER_LIST, false, "premier")});
        // Closes the menu without animation when leaving. The cover is not toggled here, unlike
        // the path through onClick.
        floatingActionMenu.collapseImmediately();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the user arrives, the filter item is shown if isFilterVisible is set, otherwise the
        // search bar if isSearchVisible is set, otherwise neither. When the user leaves, both are
        // hidden so the items do not show on other tabs.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // user has arrived at this fragment

            if (isFilterVisible) {
                // show premier filter
                toggleToolbarItems(new ToggleItem[]{new ToggleItem(MediaGuideUtils.SEARCH_BAR, false, "premier"),
                        new ToggleItem(MediaGuideUtils.FILTER_LIST, true, "premier")});
                isFilterVisible = true;
                isSearchVisible = false;
            } else if (isSearchVisible) {
                // show search
                toggleToolbarItems(new ToggleItem[]{new ToggleItem(MediaGuideUtils.SEARCH_BAR, true, "premier"),
                        new ToggleItem(MediaGuideUtils.FILTER_LIST, false, "premier")});
                isFilterVisible = false;
                isSearchVisible = true;
            } else {
                // hide both
                toggleToolbarItems(new ToggleItem[]{new ToggleItem(MediaGuideUtils.SEARCH_BAR, false, "premier"),
                        new ToggleItem(MediaGuideUtils.FILTER_LIST, false, "premier")});
            }
        } else {
            // user is leaving this fragment
            toggleToolbarItems(new ToggleItem[]{new ToggleItem(MediaGuideUtils.SEARCH_BAR, false, "premier"),
                    new ToggleItem(MediaGuideUtils.FILTER_LIST, false, "premier")});
        }
    }

    @Override
    public void addBannerAdToList(List<AdHolder> list) {
        if (searchResults.size() < 4 && list.size() > 0) {
            searchResults.add(list.get(0));
        }
        if (searchResults.size() > scrollToIndex + 4 && list.size() > 0) {
            searchResults.add(scrollToIndex + 4, list.get(0));
        }
        if (searchResults.size() >= scrollToIndex + 14 && list.size() > 1) {
            searchResults.add(scrollToIndex + 13, list.get(1));
        }
        searchedAdapter.notifyDataSetChanged();
    }

    @Override
    public void addToListAndNotify(List<com.facebook.ads.NativeAd> nativeAdItemsList) {
        if (nativeAdItemsList.isEmpty()) return;
        if (searchResults.size() < 2) {
            searchResults.add(nativeAdItemsList.get(0));
        }
        if (searchResults.size() > scrollToIndex + 3) {
            searchResults.add(scrollToIndex + 3, nativeAdItemsList.get(0));
        }
        if (searchResults.size() >= scrollToIndex + 14 && nativeAdItemsList.size() >= 2) {
            searchResults.add(scrollToIndex + 13, nativeAdItemsList.get(1));
        }
        searchedAdapter.notifyDataSetChanged();
    }

}
