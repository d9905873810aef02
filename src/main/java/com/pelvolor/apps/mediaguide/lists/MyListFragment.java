/*
 * Shows one of three personal lists (watch list, collection or hidden items), chosen by the title
 * passed to newInstance, as a sticky-header RecyclerView of section headers, shows, movies, ads
 * and an optional tip card. Every loader edits the one listOfItems list the adapter was built on
 * and then calls notifyDataSetChanged. onResume loads with a network refresh: stored Realm rows go
 * on screen first, then remote list responses mark rows in Realm and are merged into the list or
 * replace it. A "updateListsAdapter" bus event rebuilds from Realm alone. After a network load,
 * doAdStuff places ads already held or asks the base class for two, which come back through
 * addBannerAdToList or addToListAndNotify.
 */
package com.pelvolor.apps.mediaguide.lists;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.facebook.ads.NativeAd;
import com.squareup.otto.Subscribe;
import com.pelvolor.apps.mediaguide.AdHolder;
import com.pelvolor.apps.mediaguide.ListHeader;
import com.pelvolor.apps.mediaguide.MediaAdapter;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.UpgradeDialogConfig;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.trakt.ListItem;
import com.pelvolor.apps.mediaguide.base.MediaBaseFragment;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MediaActionOptions;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.model.UserProfile;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyListFragment extends MediaBaseFragment {
    /**
     * These three titles are shown on the toolbar and are also what getListShows and
     * handleCellMenuSelection compare mPassedInTitle against, by exact string equality.
     */
    public final String WATCH_LIST_SCREEN_TITLE = "Watch List";
    public final String COLLECTION_SCREEN_TITLE = "Collection";
    public final String HIDDEN_ITEMS_SCREEN_TITLE = "Hidden Items";
    private static final String ITEM_TITLE = "itemTitle";
    /**
     * Read from the arguments in onCreate; it picks which list this fragment loads.
     */
    private String mPassedInTitle;
    public MediaAdapter adapter;
    /**
     * Raw list mixing ListHeader, TvShow, CachedMediaItem, AdHolder, NativeAd and
     * UpgradeDialogConfig entries. It is created in onCreateView, so no loader may run before the
     * view exists.
     */
    private List listOfItems;
    private List reloadAds;
    private SwipeRefreshLayout pullToRefresh;
    private RecyclerView recyclerView;
    private ProgressBar waitingSpinner;
    /**
     * True from the moment doAdStuff sends ad requests until either ad callback runs; while true,
     * doAdStuff does nothing.
     */
    private boolean gettingNativeAd = false;

    public MyListFragment() {
        // Required empty public constructor
    }

    /**
     * The title is stored under ITEM_TITLE so it is restored from the arguments in onCreate when
     * the system recreates the fragment.
     */
    public static MyListFragment newInstance(String itemTitle) {
        MyListFragment fragment = new MyListFragment();
        Bundle args = new Bundle();
        args.putString(ITEM_TITLE, itemTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stored collection rows are shown at once, then two separate requests (shows, then movies)
     * mark their items in Realm and merge any new rows into the list already on screen rather than
     * clearing it.
     */
    private void getCollection() {
        final StickyHeader showsStickyHeader = new ListHeader(getString(R.string.shows));
        final StickyHeader movieStickyHeader = new ListHeader(getString(R.string.movies));

        getCollectionFromDb(showsStickyHeader, movieStickyHeader);

        // The user slug is needed for both requests, so with no stored profile only the Realm rows
        // are shown.
        UserProfile user = realm.where(UserProfile.class).findFirst();
        if (null == user) {
            // No callback will come to hide the spinner over the stored rows.
            turnOffSpinner();
            return;
        }
        MediaServiceFacade.getMyList(getActivity(), user.getUserSlug(), "collection", "shows", new Callback<List<ListItem>>() {
            @Override
            public void success(List<ListItem> result, Response response) {

                // Once detached, getString would throw, so a late response is dropped.
                if (!isAdded()) {
                    return;
                }

                List<TvShow> showsInCollection = new ArrayList<>();
                for (ListItem item : result) {
                    TvShow cachedTvShow = realm.where(TvShow.class).equalTo("traktId", item.getShow().getTraktId()).findFirst();

                    if (null != cachedTvShow) {
                        // A row found by the query is managed by Realm, so its flag may only
                        // change inside a write transaction.
                        realm.beginTransaction();
                        cachedTvShow.setInCollection(true);
                        realm.copyToRealmOrUpdate(cachedTvShow);
                        realm.commitTransaction();
                    } else {
                        // A new object is not managed yet, so its flag is set before the
                        // transaction that copies it in.
                        cachedTvShow = new TvShow(item.getShow());
                        cachedTvShow.setInCollection(true);
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(cachedTvShow);
                        realm.commitTransaction();
                    }
                }

                // Whether this header counts as already present depends on ListHeader's equality.
                if (!listOfItems.contains(showsStickyHeader)) {
                    listOfItems.add(new ListHeader(getString(R.string.shows)));
                }
                RealmResults<TvShow> fromRealm = realm.where(TvShow.class).equalTo("inCollection", true).sort("title", Sort.ASCENDING).findAll();
                // Rows are inserted at their sorted index plus one, which assumes the shows header
                // sits at index 0. Example: a show that is third in title order goes to index 3,
                // right after the two shows before it.
                for (int i = 0; i < fromRealm.size(); i++) {
                    if (!listOfItems.contains(fromRealm.get(i))) {
                        listOfItems.add((i + 1), fromRealm.get(i));
                    }
                }
                adapter.notifyDataSetChanged();

                doAdStuff();
                turnOffSpinner();
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });

        MediaServiceFacade.getMyList(getActivity(), user.getUserSlug(), "collection", "movies", new Callback<List<ListItem>>() {
            @Override
            public void success(List<ListItem> result, Response response) {

                if (!isAdded()) {
                    return;
                }

                List<CachedMediaItem> moviesInCollection = new ArrayList<>();
                for (ListItem item : result) {
                    CachedMediaItem cachedMediaItem  = realm.where(CachedMediaItem.class).equalTo("traktId", item.getMovie().getIds().getTrakt()).findFirst();

                    if (null != cachedMediaItem) {
                        realm.beginTransaction();
                        cachedMediaItem.setInCollection(true);
                        realm.copyToRealmOrUpdate(cachedMediaItem);
                        realm.commitTransaction();
                    } else {
                        cachedMediaItem = new CachedMediaItem(item.getMovie());
                        cachedMediaItem.setInCollection(true);
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(cachedMediaItem);
                        realm.commitTransaction();
                    }
                }

                if (!listOfItems.contains(movieStickyHeader)) {
                    listOfItems.add(movieStickyHeader);
                }

                // Only the count of collected shows is used here, to work out where the movie
                // section starts.
                RealmResults<TvShow> fromRealmShows = realm.where(TvShow.class).equalTo("inCollection", true).findAll();
                RealmResults<CachedMediaItem> fromRealm = realm.where(CachedMediaItem.class).equalTo("inCollection", true).sort("title", Sort.ASCENDING).findAll();
                for (int i = 0; i < fromRealm.size(); i++) {
                    if (!listOfItems.contains(fromRealm.get(i))) {
                        // The offset skips the shows header, every show and the movies header.
                        // Example: with 3 shows, indexes 0 to 4 hold header, shows and movie
                        // header, so the first movie (i = 0) goes to 3 + 1 + 1 + 0 = 5.
                        listOfItems.add((fromRealmShows.size() + 1 + 1 + i), fromRealm.get(i));
                    }
                }
                adapter.notifyDataSetChanged();

                doAdStuff();
                turnOffSpinner();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Stored rows are already shown, so a failed request only hides the spinner.
                turnOffSpinner();
            }
        });
    }

    /**
     * Replaces the whole list with both headers followed by their title-sorted rows; each header
     * is added even when its section is empty.
     */
    private void getCollectionFromDb(StickyHeader showsStickyHeader, StickyHeader movieStickyHeader) {
        RealmResults<TvShow> showsFromRealm = realm.where(TvShow.class).equalTo("inCollection", true).sort("title", Sort.ASCENDING).findAll();
        RealmResults<CachedMediaItem> moviesFromRealm = realm.where(CachedMediaItem.class).equalTo("inCollection", true).sort("title", Sort.ASCENDING).findAll();

        listOfItems.clear();
        listOfItems.add(showsStickyHeader);
        for (TvShow show : showsFromRealm) {
            listOfItems.add(show);
        }

        listOfItems.add(movieStickyHeader);
        for (CachedMediaItem movie : moviesFromRealm) {
            listOfItems.add(movie);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Appends to the list without clearing it, so it relies on getListShows having just cleared
     * it. A header is added only when its section has rows, and a row counts as hidden if either
     * flag is set.
     */
    private void getHiddenItems() {
        RealmResults<TvShow> showsFromRealm = realm.where(TvShow.class).equalTo("hiddenOnApp", true).or().equalTo("hiddenOnTrakt", true).sort("title", Sort.ASCENDING).findAll();
        if (showsFromRealm.size() > 0) {
            listOfItems.add(new ListHeader(getString(R.string.shows)));

            for (TvShow show : showsFromRealm) {
                listOfItems.add(show);
            }
        }

        RealmResults<CachedMediaItem> moviesFromRealm = realm.where(CachedMediaItem.class).equalTo("hiddenOnTrakt", true).or().equalTo("hiddenOnApp", true).sort("title", Sort.ASCENDING).findAll();
        if (moviesFromRealm.size() > 0) {
            listOfItems.add(new ListHeader(getString(R.string.movies)));

            for (CachedMediaItem movie : moviesFromRealm) {
                listOfItems.add(movie);
            }
        }

        adapter.notifyDataSetChanged();
        turnOffSpinner();
    }

    /**
     * Stored watch-list rows are shown first; a successful response then replaces them with the
     * response contents.
     */
    private void getWatchList() {
        getWatchListFromDb();

        UserProfile user = realm.where(UserProfile.class).findFirst();
        if (null == user) {
            turnOffSpinner();
            return;
        }

        // No media type is given, so one response carries both shows and movies, told apart by
        // getType.
        MediaServiceFacade.getMyList(getActivity(), user.getUserSlug(), "watchlist", "", new Callback<List<ListItem>>() {
            @Override
            public void success(List<ListItem> result, Response response) {
                // As in the collection callbacks: without a host, getString and the list are out
                // of reach.
                if (!isAdded()) {
                    return;
                }

                List<TvShow> showsFromList = new ArrayList<>();
                List<CachedMediaItem> moviesFromList = new ArrayList<>();
                for (ListItem item : result) {
                    // Items whose type is neither "show" nor "movie" are skipped and never listed.
                    if (item.getType().equals("show")) {
                        TvShow cachedTvShow = realm.where(TvShow.class).equalTo("traktId", item.getShow().getTraktId()).findFirst();

                        if (null != cachedTvShow) {
                            realm.beginTransaction();
                            cachedTvShow.setWatchList(true);
                            realm.copyToRealmOrUpdate(cachedTvShow);
                            realm.commitTransaction();
                        } else {
                            cachedTvShow = new TvShow(item.getShow());
                            cachedTvShow.setWatchList(true);
                            realm.beginTransaction();
                            realm.copyToRealmOrUpdate(cachedTvShow);
                            realm.commitTransaction();
                        }
                        showsFromList.add(cachedTvShow);
                    } else if (item.getType().equals("movie")) {
                        CachedMediaItem cachedMediaItem  = realm.where(CachedMediaItem.class).equalTo("traktId", item.getMovie().getIds().getTrakt()).findFirst();

                        if (null != cachedMediaItem) {
                            realm.beginTransaction();
                            cachedMediaItem.setOnWatchList(true);
                            realm.copyToRealmOrUpdate(cachedMediaItem);
                            realm.commitTransaction();
                        } else {
                            cachedMediaItem = new CachedMediaItem(item.getMovie());
                            cachedMediaItem.setOnWatchList(true);
                            realm.beginTransaction();
                            realm.copyToRealmOrUpdate(cachedMediaItem);
                            realm.commitTransaction();
                        }
                        moviesFromList.add(cachedMediaItem);
                    }
                }

                // The rebuilt list keeps the response order rather than sorting by title, and both
                // headers are always present.
                listOfItems.clear();
                listOfItems.add(new ListHeader(getString(R.string.shows)));
                listOfItems.addAll(showsFromList);
                listOfItems.add(new ListHeader(getString(R.string.movies)));
                listOfItems.addAll(moviesFromList);
                // The tip card shows only for an empty watch list. The preference defaults to
                // true, so it keeps showing until that key is stored as false in the activity's
                // preferences.
                if (result.isEmpty() && getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean(getString(R.string.my_watchlist_tip_pref), true)) {
                    listOfItems.add(new UpgradeDialogConfig(getString(R.string.hi_im_tip), getString(R.string.add_watch_list), getString(R.string.ok), false));
                }
                adapter.notifyDataSetChanged();
                doAdStuff();
                turnOffSpinner();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                turnOffSpinner();
            }
        });
    }

    /**
     * Same layout as getCollectionFromDb, but it selects on the watch-list flags, which have
     * different names for shows and movies.
     */
    private void getWatchListFromDb() {
        ListHeader showStickyHeader = new ListHeader(getActivity().getString(R.string.shows));
        ListHeader movieStickyHeader = new ListHeader(getActivity().getString(R.string.movies));

        RealmResults<TvShow> showsFromRealm = realm.where(TvShow.class).equalTo("watchList", true).sort("title", Sort.ASCENDING).findAll();
        RealmResults<CachedMediaItem> moviesFromRealm = realm.where(CachedMediaItem.class).equalTo("onWatchList", true).sort("title", Sort.ASCENDING).findAll();

        listOfItems.clear();
        listOfItems.add(showStickyHeader);
        for (TvShow show : showsFromRealm) {
            listOfItems.add(show);
        }

        listOfItems.add(movieStickyHeader);
        for (CachedMediaItem movie : moviesFromRealm) {
            listOfItems.add(movie);
        }

        adapter.notifyDataSetChanged();
    }

    private void doAdStuff() {
        // Both collection callbacks call this, and two ad requests go out at once. The flag keeps
        // a second pair from starting until addBannerAdToList or addToListAndNotify clears it.
        // Ads already held are placed only while the list does not show them yet.
        if (!gettingNativeAd) {
            if (bannerAdList.size() > 0) {
                if (!listOfItems.contains(bannerAdList.get(0))) addBannerAdToList(bannerAdList);

            } else if (nativeAdList.size() == 0) {
                // Both lists are emptied before the two requests so that the callbacks see only
                // the ads from this round.
                gettingNativeAd = true;
                nativeAdList.clear();
                bannerAdList.clear();
                super.getNativeAd("YOUR_PLACEMENT_ID_1", "Show", true);
                super.getNativeAd("YOUR_PLACEMENT_ID_2", "Show", false);
            } else if (!listOfItems.contains(nativeAdList.get(0))) {
                addToListAndNotify(nativeAdList);
            }
        }
    }

    /**
     * Called at the end of every load path that finishes, including network failures, to swap the
     * spinner for the list.
     */
    private void turnOffSpinner() {
        waitingSpinner.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the request flag first, so doAdStuff may ask again later. The first ad goes at index
     * 4, or at the end of a shorter list; a second one goes at index 13 when the list is long
     * enough. Example: 20 items means the first ad goes to index 4 (21 items), then the second
     * goes to index 13.
     */
    @Override
    public void addBannerAdToList(List<AdHolder> bannerAdList) {
        gettingNativeAd = false;
        if (listOfItems.size() < 4 && bannerAdList.size() > 0) {
            listOfItems.add(bannerAdList.get(0));
        }

        if (listOfItems.size() > 4 && bannerAdList.size() > 0) {
            listOfItems.add(4, bannerAdList.get(0));
        }

        if (listOfItems.size() >= 14 && bannerAdList.size() > 1) {
            listOfItems.add(13, bannerAdList.get(1));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The flag is cleared even for an empty result, so a failed round does not stop the next
     * doAdStuff call from requesting again. Placement uses the same index 4 and 13 rule as banner
     * ads.
     */
    @Override
    public void addToListAndNotify(List<NativeAd> nativeAdList) {
        gettingNativeAd = false;
        if (nativeAdList.isEmpty()) {
            return;
        }

        if (listOfItems.size() < 4) {
            listOfItems.add(nativeAdList.get(0));
        }

        if (listOfItems.size() > 4) {
            listOfItems.add(4, nativeAdList.get(0));
        }

        if (listOfItems.size() >= 14 && nativeAdList.size() >= 2) {
            listOfItems.add(13, nativeAdList.get(1));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPassedInTitle = getArguments().getString(ITEM_TITLE);
        }
    }
    /**
     * isFromDb true rebuilds from Realm and hides the spinner here; false hands off to the network
     * loaders, which hide it in their callbacks. Hidden items are always read from Realm, and
     * getHiddenItems hides the spinner itself.
     */
    public void getListShows(boolean isFromDb) {
        listOfItems.clear();
        if (mPassedInTitle.equals(WATCH_LIST_SCREEN_TITLE)) {
            if (!isFromDb) {
                getWatchList();
                return;
            } else {
                getWatchListFromDb();
            }
        } else if (mPassedInTitle.equals(COLLECTION_SCREEN_TITLE)) {
            if (!isFromDb) {
                getCollection();
                return;
            } else {
                StickyHeader showsStickyHeader = new ListHeader(getString(R.string.shows));
                StickyHeader movieStickyHeader = new ListHeader(getString(R.string.movies));
                getCollectionFromDb(showsStickyHeader, movieStickyHeader);
            }
        } else {
            if (mPassedInTitle.equals(HIDDEN_ITEMS_SCREEN_TITLE)) {
                getHiddenItems();
            }
            return;
        }

        // Only the two Realm-only branches reach this line.
        turnOffSpinner();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Two ads per list, matching the two requests in doAdStuff and the two slots at indexes 4
        // and 13.
        totalAds = 2;
        super.onCreateView(inflater, container, savedInstanceState);

        View fragmentView = inflater.inflate(R.layout.list_content_fragment, container, false);
        // Created fresh with each view; the adapter below is given this same list object.
        listOfItems = new ArrayList();
        reloadAds = new ArrayList();
        Toolbar toolbar = (Toolbar) fragmentView.findViewById(R.id.myListToolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(mPassedInTitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the screen goes through a bus event instead of acting on the activity
                // directly.
                BusProvider.getInstance().post("back");
            }
        });
        waitingSpinner = (ProgressBar) fragmentView.findViewById(R.id.list_content_spinner);

        adapter = new MediaAdapter(listOfItems, getActivity(), R.layout.list_content_fragment, false);
        StickyLayoutManager layout = new StickyLayoutManager(getActivity(), adapter);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.items_list);
        recyclerView.setLayoutManager(layout);
        recyclerView.addItemDecoration(new com.pelvolor.apps.mediaguide.DividerItemDecoration(getActivity(), null));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears the list and reloads it, with network refresh where the list type has
        // one.
        getListShows(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscriptions are live only between onStart and onStop, so bus events that arrive while
        // stopped are not delivered here.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void upateLists(String updateListsAdapter) {
        // Only this exact string triggers a reload; other string events posted on the bus, such as
        // "back", are ignored.
        if (updateListsAdapter.equals("updateListsAdapter")) {
            // Events can arrive after onStart but before a view exists, when the adapter is still
            // null.
            if (null != adapter) {
                getListShows(true);
            }
        }
    }

    @Subscribe
    public void handleCellMenuSelection(MediaActionOptions actionOptions) {
        // Only events whose three flags are all zero are handled here; any nonzero flag means the
        // event is left as it is.
        if (actionOptions.getShouldAddToWatchList() != 0 || actionOptions.getShouldAddToCollection() != 0) {
            return;
        }

        if (actionOptions.getShouldHide() != 0) {
            return;
        }

        // Each flag is set to -1, then the one for this screen is set back to 0. Example: on the
        // Collection screen the result is hide -1, watch list -1, collection 0. A title matching
        // no case leaves all three at -1.
        actionOptions.setShouldHide(-1);
        actionOptions.setShouldAddToWatchList(-1);
        actionOptions.setShouldAddToCollection(-1);

        switch (mPassedInTitle) {
            case WATCH_LIST_SCREEN_TITLE:
                actionOptions.setShouldAddToWatchList(0);
                break;

            case COLLECTION_SCREEN_TITLE:
                actionOptions.setShouldAddToCollection(0);
                break;

            case HIDDEN_ITEMS_SCREEN_TITLE:
                actionOptions.setShouldHide(0);
                break;
        }

        MediaGuideUtils.handleMenuPress(actionOptions, getActivity());
    }

}
