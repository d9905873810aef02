/*
 * Shows the user's watched shows as a list of a header, an optional tip card, show rows, and ad or
 * rating-card rows. getWatchedShowsFromDb rebuilds this list from the local database on every
 * resume and on each bus MessageEvent carrying RUN_CREATE_TRAKT_SHOWS. A pull to refresh starts a
 * TraktSyncTask with that same value and leaves the spinner running until such a rebuild stops it.
 * A rebuild reinserts ads cached in the superclass lists or requests new ones, whose callbacks
 * place them at fixed slots; all of these steps share myShowsList, showingRatingView and
 * gettingNativeAd. Bus events arrive only between onResume and onPause.
 */
package com.pelvolor.apps.mediaguide.episodes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.pelvolor.apps.mediaguide.Analytics;
import com.pelvolor.apps.mediaguide.AdHolder;
import com.pelvolor.apps.mediaguide.HeaderItem;
import com.pelvolor.apps.mediaguide.MediaAdapter;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.RatingViewItem;
import com.pelvolor.apps.mediaguide.ScrollState;
import com.pelvolor.apps.mediaguide.TraktSyncTask;
import com.pelvolor.apps.mediaguide.UpgradeDialogConfig;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MessageEvent;
import com.pelvolor.apps.mediaguide.events.ToolbarToggleEvent;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.util.DisplayUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class MyShowsFragment extends SortedShowsFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TMP_STRING = "param1";
    public MediaAdapter adapter;
    private SwipeRefreshLayout pullToRefresh;
    /**
     * Raw list mixing HeaderItem, UpgradeDialogConfig tip cards, TvShow rows, ad items and
     * RatingViewItem cards; every change to it here is followed by notifyDataSetChanged on
     * adapter.
     */
    private List myShowsList;
    private RecyclerView recyclerView;

    private String mParam1;
    private Toolbar toolbar;

    private final int MAX_ADS_ON_PAGE = 1;
    private final boolean IS_DRILL_DOWN = false;
    private List reloadAds;
    /**
     * True from the moment getWatchedShowsFromDb requests ads until an ad callback places them;
     * while it is true, a rebuild neither requests nor reinserts ads.
     */
    private boolean gettingNativeAd = false;

    public boolean isDrillDown() {
        return IS_DRILL_DOWN;
    }

    /**
     * Places up to two banners into the rebuilt list: the first at the end of a short list or at
     * index 4 of a longer one, the second at index 13. While the rating card is due, the card
     * takes the first banner's slot instead.
     */
    @Override
    public void addBannerAdToList(List<AdHolder> banner) {
        gettingNativeAd = false;

        // Fewer than four rows means the item is appended. With a header, a tip and one show (3
        // rows), the item lands at index 3 and the list reaches 4, so the next check no longer
        // matches. A list of exactly 4 rows matches neither branch.
        if (myShowsList.size() < 4 && banner.size() > 0) {
            if (shouldShowAskRating()) {
                reportRatingViewAnalytics("False");
                showingRatingView = true;
                myShowsList.add(new RatingViewItem(""));
            } else {
                myShowsList.add(banner.get(0));
            }
        }

        // More than four rows means the item is inserted at index 4, after the first four rows;
        // for example, 10 rows become 11 with the item at index 4.
        if (myShowsList.size() > 4 && banner.size() > 0) {
            if (shouldShowAskRating()) {
                reportRatingViewAnalytics("False");
                showingRatingView = true;
                myShowsList.add(4, new RatingViewItem(""));
            } else {
                myShowsList.add(4, banner.get(0));
            }
        }

        // The second banner needs at least 14 rows after the first insert and at least two
        // banners; for example, 13 rows grow to 14 and the banner goes to index 13.
        if (myShowsList.size() >= 14 && banner.size() > 1) {
            myShowsList.add(13, banner.get(1));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Applies the same slot rules as addBannerAdToList, for native ads. gettingNativeAd is cleared
     * before the empty check, so an empty answer still lets the next rebuild handle ads again.
     */
    @Override
    public void addToListAndNotify(List<NativeAd> fbAds) {
        gettingNativeAd = false;
        if (fbAds.isEmpty()) {
            return;
        }

        if (myShowsList.size() < 4) {
            if (shouldShowAskRating()) {
                reportRatingViewAnalytics("False");
                showingRatingView = true;
                myShowsList.add(new RatingViewItem(""));
            } else {
                myShowsList.add(fbAds.get(0));
            }
        }

        if (myShowsList.size() > 4) {
            if (shouldShowAskRating()) {
                reportRatingViewAnalytics("False");
                showingRatingView = true;
                myShowsList.add(4, new RatingViewItem(""));
            } else {
                myShowsList.add(4, fbAds.get(0));
            }
        }

        if (myShowsList.size() >= 14 && fbAds.size() >= 2) {
            myShowsList.add(13, fbAds.get(1));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops the pull-to-refresh spinner; every rebuild calls it, and so does onRefresh when no
     * sync is started.
     */
    public void cancelPullToRefresh() {
        pullToRefresh.setRefreshing(false);
    }

    /**
     * Get watched shows from local db
     *
     * @param msgEvent event from the bus, or null when called directly
     */
    @com.squareup.otto.Subscribe
    public void getWatchedShowsFromDb(MessageEvent msgEvent) {
        // A null event means a direct call from onResume. A bus event rebuilds only when its
        // message equals RUN_CREATE_TRAKT_SHOWS, the value refreshAllWatchedShows passes to the
        // sync task.
        if (msgEvent != null && msgEvent.getMsgSent() != MediaGuideUtils.RUN_CREATE_TRAKT_SHOWS) {
            // only events with message 0 reload the list
            return;
        }
        cancelPullToRefresh();
        // The list is rebuilt from scratch, so the rating-card flag is reset too and
        // shouldShowAskRating may place the card again.
        myShowsList.clear();
        showingRatingView = false;
        SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
        int counter;
        RealmResults<TvShow> watchedShows = getWatchedShowsSorted();

        if (watchedShows.size() > 0) {
            myShowsList.add(new HeaderItem());
            // The tip card appears while the preference is true, and a preference that was never
            // written counts as true.
            if(settings.getBoolean(getString(R.string.my_show_tip_pref), true)) {
                myShowsList.add(new UpgradeDialogConfig(getString(R.string.hi_im_tip),
                        getString(R.string.shows_marked_as_watched_dialog_message),
                        getString(R.string.ok), false));
            }
            // Show rows follow the header and the optional tip, in the order getWatchedShowsSorted
            // returns them.
            for (counter = 0; counter < watchedShows.size(); counter++) {
                myShowsList.add(watchedShows.get(counter));
            } //for

            // While a request is in flight, the rebuild does no ad work; that request's callback
            // places the ads into this same list.
            if (gettingNativeAd == false) {
                // Cached banners take priority over cached native ads and over a new request, even
                // on the direct call from onResume.
                if (bannerAdList.size() > 0) {
                    //we have banner ad data waiting, go ahead and use that
                    addBannerAdToList(bannerAdList);
                } else if (nativeAdList.size() == 0 || msgEvent == null) {
                    // New ads are requested when no native ads are cached or on the direct call
                    // from onResume; both caches are cleared first so older ads are not reused.
                    gettingNativeAd = true;

                    nativeAdList.clear();
                    bannerAdList.clear();

                    // When the rating card is due, addRatingView inserts it now and the first ad
                    // request is skipped.
                    if (shouldShowAskRating()) {
                        gettingNativeAd = false;  //can make another ad request if necessary
                        addRatingView();
                    } else {
                        super.getNativeAd("YOUR_FB_PLACEMENT_ID_1", "Show", true);
                    }
                    // The second request is issued in both cases.
                    super.getNativeAd("YOUR_FB_PLACEMENT_ID_2", "Show", false);

                } else if (nativeAdList.size() > 0) {
                    /*
                    we have fb native ad data waiting, go ahead and use that
                     */
                    addToListAndNotify(nativeAdList);
                }
            }
        } else {
            // With no watched shows, the list holds only the header and a getting-started tip, and
            // no ads are requested.
            myShowsList.add(new HeaderItem());
            SharedPreferences settings2 = getActivity().getPreferences(Context.MODE_PRIVATE);
            if(settings2.getBoolean(getString(R.string.my_show_tip_pref), true)) {
                myShowsList.add(new UpgradeDialogConfig(getString(R.string.hi_lets_get_started),
                        getString(R.string.shows_you_have_watched_dialog_msg),
                        getString(R.string.ok), false));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Inserts the rating card at index 3, or at the end when the list has three rows or fewer. For
     * example, header, tip and five shows (7 rows) put it at index 3, while a header and one show
     * (2 rows) put it at index 2. This path reports "Premium True"; the ad-slot path reports
     * "Premium False".
     */
    private void addRatingView() {
        reportRatingViewAnalytics("True");
        showingRatingView = true;
        int addAt = myShowsList.size() <= 3 ? myShowsList.size() : 3;
        myShowsList.add(addAt, new RatingViewItem(""));
    }

    /**
     * Stores param1 in the fragment arguments under TMP_STRING, where onCreate reads it back into
     * mParam1; the system keeps the arguments when it re-creates the fragment.
     */
    public static MyShowsFragment newInstance(String param1) {
        Log.i("myshowsfragment", "newInstance() was called");
        MyShowsFragment frag = new MyShowsFragment();
        Bundle args = new Bundle();
        args.putString(TMP_STRING, param1);
        frag.setArguments(args);
        return frag;
    }

    private void reportRatingViewAnalytics(String premium) {
        Analytics.getInstance().triggerEvent(getActivity(), "RatingView", "Shown", "Premium " + premium);
    }

    public MyShowsFragment() {
        // Required empty public constructor
    }

    /**
     * Returns false while detached, since getActivity() is then null and the preferences cannot be
     * read, and while the list already holds the rating card, so an ad takes the next slot.
     */
    private boolean shouldShowAskRating() {
        if (!isAdded() || showingRatingView) {
            return false;
        }

        // True once five days have passed since the first start and the app was opened at least twice,
        // or when the upgrade was purchased
        SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
        // 5 days × 86,400,000 ms per day = 432,000,000 ms.
        long FIVE_DAYS = 432000000;  //5 days
        // A missing startFiveDays counts as the current time, so the difference is about zero and
        // five days have not passed.
        boolean fiveDaysPassed = (System.currentTimeMillis() - settings.getLong("startFiveDays", System.currentTimeMillis())) > FIVE_DAYS;
        boolean atLeastTwoOpens = settings.getInt("timesOpened", 0) >= 2;

        if ((atLeastTwoOpens && fiveDaysPassed) || MediaGuideUtils.HAS_PURCHASED_UPGRADE) {
            // Only if the user hasn't seen the rating request yet
            return !settings.getBoolean("seenAskRating", false);
        }

        return false;
    }

    /**
     * Forwards the scroll position from the bus to the superclass.
     */
    @com.squareup.otto.Subscribe
    public void updateScrollValueTo(ScrollState scrollState) {
        updateScrolledDistance(scrollState.getUpdateScrollTo());
    }

    /**
     * Handles plain String events on the bus. "updateListsAdapter" runs a full onRefresh,
     * including a sync, but only once the adapter exists.
     */
    @com.squareup.otto.Subscribe
    public void upateLists(String msg) {
        if (msg.equals("updateListsAdapter") && adapter != null) {
            onRefresh();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(TMP_STRING);
        }

    }

    /**
     * Builds a fresh list and adapter each time the view is created; onResume fills the list
     * later, since the lifecycle runs this method first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        super.totalAds = 2;
        super.onCreateView(inflater, container, savedInstanceState);
        Log.i("myshowsfragment", "onCreateView() was called");
        View rootView = inflater.inflate(R.layout.my_shows_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.shows_list);
        pullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.my_shows_swipe_refresh);
        pullToRefresh.setOnRefreshListener(this);

        // The spinner travels from 100 dp to 200 dp below the top, converted to pixels for this
        // screen.
        pullToRefresh.setProgressViewOffset(true, (int) DisplayUtils.densityPixelsToPixels(getActivity(), 100),
                (int) DisplayUtils.densityPixelsToPixels(getActivity(), 200));

        myShowsList = new ArrayList();
        reloadAds = new ArrayList();
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new MediaAdapter(myShowsList, getActivity(), R.layout.my_shows_fragment, true);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    /**
     * After unregistering, sync results posted while paused are not received; the direct rebuild
     * in onResume reloads from the database instead.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("myshowsfragment", "onPause() was called");
        BusProvider.getInstance().unregister(this);
        super.removeScrollListener(recyclerView);
    }

    @Override
    public void onRefresh() {
    	// The spinner is cancelled in getWatchedShowsFromDb once the sync is done.
    	if (checkMainViewState()) {
    		refreshAllWatchedShows();
    	} else {
    		// No sync is started, and otherwise only getWatchedShowsFromDb would stop the spinner,
    		// so it is stopped here.
    		cancelPullToRefresh();
    	}
    }

    /**
     * Registers on the bus before the direct rebuild with a null event. That null event makes the
     * rebuild request fresh ads unless banners are cached or a request is in flight.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("myshowsfragment", "onResume() was called");
        BusProvider.getInstance().register(this);
        super.initScrollListener(recyclerView);

        getWatchedShowsFromDb(null);

    }

    /**
     * Method to retrieve list of watched shows
     */
    protected void refreshAllWatchedShows() {
        // runWhat tells the task which sync to run; getWatchedShowsFromDb reloads when a
        // MessageEvent with the same value arrives.
        Bundle input = new Bundle();
        input.putInt("runWhat", MediaGuideUtils.RUN_CREATE_TRAKT_SHOWS);
        MediaGuideUtils.startApiTask(new TraktSyncTask(getActivity()), input);
    }

    /**
     * When this page becomes visible, turns on the FILTER_LIST toolbar item labelled "My Shows".
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            ToolbarToggleEvent.ToggleItem toggleViewEvent = new ToolbarToggleEvent.ToggleItem(MediaGuideUtils.FILTER_LIST, true, "My Shows");
            toggleToolbarItems(new ToolbarToggleEvent.ToggleItem[]{toggleViewEvent});
        }

    }

}
