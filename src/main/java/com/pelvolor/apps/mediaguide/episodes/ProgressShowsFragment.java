/*
 * Lists the user's watched shows with ads mixed in, and refreshes each show's watch progress from
 * a remote service. queryDbForWatchedShows rebuilds progressList from the sorted shows in the
 * local database. It feeds each show through addShowToList, which strips ads, adds the header and
 * visible shows, and then requests new ads or reinserts cached ones. With makeApiCall set, one
 * progress request per show is issued; each answer writes into the Realm record, replaces the
 * show's row and stops the refresh spinner. Bus events arrive between onStart and onStop, and
 * "updateListsAdapter" rebuilds without network calls.
 */
package com.pelvolor.apps.mediaguide.episodes;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.pelvolor.apps.mediaguide.AdHolder;
import com.pelvolor.apps.mediaguide.Analytics;
import com.pelvolor.apps.mediaguide.DividerItemDecoration;
import com.pelvolor.apps.mediaguide.HeaderItem;
import com.pelvolor.apps.mediaguide.MediaAdapter;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.ScrollState;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.trakt.ShowProgress;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.ToolbarToggleEvent;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.DisplayUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProgressShowsFragment extends SortedShowsFragment
    implements SwipeRefreshLayout.OnRefreshListener{

    private final long ONE_DAY_MILLI = 86400000;
    /**
     * doAdStuff sets this flag and placing ads clears it; while it is set, addShowToList leaves ad
     * reinsertion to the pending callbacks.
     */
    private boolean gettingFacebookAds;
    private int apiRequestsIssued = 0;

    private static final String TMP_STRING = "param1";

    public MediaAdapter adapter;

    private SwipeRefreshLayout pullToRefresh;

    private List progressList;

    private List<TvShow> showsTmpList;
    private RecyclerView recyclerView;
    /**
     * When true, the next show that grows the list past two rows triggers a fresh ad request. It
     * is set on view creation and on pull to refresh, and cleared once used.
     */
    private boolean shouldGetNewAds = true;

    private String mParam1;

    /**
     * Stores param1 in the arguments under TMP_STRING for onCreate to read back into mParam1.
     */
    public static ProgressShowsFragment newInstance(String param1) {
        ProgressShowsFragment fragment = new ProgressShowsFragment();
        Bundle args = new Bundle();
        args.putString(TMP_STRING, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public ProgressShowsFragment() {
        // Required empty public constructor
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
        // Inflate the layout for this fragment
        super.totalAds = 2;
        super.onCreateView(inflater, container, savedInstanceState);
        // Each new view starts with a fresh ad request.
        shouldGetNewAds = true;
        View rootView = inflater.inflate(R.layout.progress_shows_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.progress_list);
        pullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.progress_pull_to_refresh);
        pullToRefresh.setOnRefreshListener(this);

        pullToRefresh.setProgressViewOffset(true, (int) DisplayUtils.densityPixelsToPixels(getActivity(), 100),
                (int) DisplayUtils.densityPixelsToPixels(getActivity(), 200));

        progressList = new ArrayList();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        adapter = new MediaAdapter(progressList, getActivity(), R.layout.progress_shows_fragment, true);
        recyclerView.setAdapter(adapter);
        // The first fill also fetches progress for every watched show.
        queryDbForWatchedShows(true);
        return rootView;
    }

    /**
     * Rebuilds the list from the database. With makeApiCall, each show also gets an asynchronous
     * progress request, whose answer later updates that row through setShowInList.
     */
    private void queryDbForWatchedShows(boolean makeApiCall) {
        /*
        we're taking in a boolean to decide whether or not to make the API call to get
        updated show progress
         */
        showsTmpList = new ArrayList<>();
        progressList.clear();
        Realm realm = Realm.getDefaultInstance();
        RealmResults<TvShow> watchedShows = getWatchedShowsSorted();

        if (watchedShows.size() > 0) {
            for (TvShow show : watchedShows) {
                if (makeApiCall) {
                    // The request is issued before the show is added. Its answer can only replace
                    // a row that is in the list by then, since setShowInList ignores shows it
                    // cannot find.
                    getWatchedProgress(show.getTraktId());
                }
                addShowToList(show);
            }
        } else {
            // No show means no request whose answer would stop a pull to refresh, and no row
            // that would announce the cleared list.
            cancelPullToRefresh();
            adapter.notifyDataSetChanged();
        }
        realm.close();
    }

    /**
     * Called once per show, so ads are stripped and placed again on every call, which keeps them
     * at their slot indexes as the list grows. A hidden show adds no row but still passes through
     * the ad step.
     */
    private void addShowToList(TvShow show) {
        checkRemoveAd();

        // After clearing and stripping ads, an empty list means this is the first show of the
        // rebuild.
        if (progressList.size() == 0) {
            // placeholder header as the first row
            progressList.add(new HeaderItem("Im a filler header"));
        }

        if(!show.isHiddenOnApp()) {
            progressList.add(show);
        }

        // More than two rows means the header plus at least two visible shows, since ads were just
        // removed.
        if(progressList.size() > 2) {
            // On the first qualifying show after view creation or a refresh, new ads are
            // requested.
            if (shouldGetNewAds) {
                shouldGetNewAds = false;
                doAdStuff();
            } else if (!gettingFacebookAds) {
                if (nativeAdList.size() > 0) {
                    addToListAndNotify(nativeAdList);
                } else {
                    addBannerAdToList(bannerAdList);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the same slots as the native-ad path: append when under 4 rows, insert at index 4 when
     * over 4 rows, and place a second banner at index 13 when there are at least 14 rows and two
     * banners. For example, 13 rows grow to 14 after the first insert.
     */
    @Override
    public void addBannerAdToList(List<AdHolder> banner) {
        if (progressList.size() < 4 && banner.size() > 0) {
            progressList.add(banner.get(0));
        }

        if (progressList.size() > 4 && banner.size() > 0) {
            progressList.add(4, banner.get(0));
        }

        if (progressList.size() >= 14 && banner.size() > 1) {
            progressList.add(13, banner.get(1));
        }

        adapter.notifyDataSetChanged();
        // Clearing the flag even when nothing fit lets later addShowToList calls reinsert these
        // banners as the list grows.
        gettingFacebookAds = false;
    }

    @Override
    public void addToListAndNotify(List<NativeAd> fbAds) {
        // An empty list returns before gettingFacebookAds is cleared, so the flag stays as it was.
        if (fbAds.isEmpty())
            return;

        if (progressList.size() < 4) {
            progressList.add(fbAds.get(0));
        }

        if (progressList.size() > 4) {
            progressList.add(4, fbAds.get(0));
        }

        if (progressList.size() >= 14 && fbAds.size() >= 2) {
            progressList.add(13, fbAds.get(1));
        }
        adapter.notifyDataSetChanged();
        gettingFacebookAds = false;
    }

    /**
     * Clears both ad caches and marks a request as pending before asking for two native ads, so
     * addShowToList stops reinserting the old ones in the meantime.
     */
    private void doAdStuff() {
        nativeAdList.clear();
        bannerAdList.clear();
        gettingFacebookAds = true;
        try {
            if (bannerAdList.size() > 0) {
                //we have banner ad data waiting, go ahead and use that
                addBannerAdToList(bannerAdList);
            } else{
                super.getNativeAd("YOUR_FB_PLACEMENT_ID_3", "Show", true);
                super.getNativeAd("YOUR_FB_PLACEMENT_ID_4", "Show", false);
            }
        } catch (Exception e) {
            // Reporting needs the activity, which is null while the fragment is detached.
            if(isAdded()) {
                Analytics.getInstance().triggerException(getActivity(),
                        "super.getNativeAd() for progressShows threw " + e.getMessage(), false);
            }
        }
    }

    /**
     * Fetches progress for one show by its traktId; the callback looks the show up again in a
     * Realm it opens and closes itself.
     */
    private void getWatchedProgress(final int traktId) {
        MediaServiceFacade.getShowsWatchedProgress(getActivity(), traktId, new Callback<ShowProgress>() {
            @Override
            public void failure(RetrofitError error) {
                Log.i("apifail", "show progress api failed");
                // Every answer, success or failure, stops the spinner, so the spinner ends with
                // the first request to return, not the last.
                if (isAdded()) {
                    shouldCancelPullToRefresh();
                }
            }

            @Override
            public void success(ShowProgress progress, Response response) {
                Realm realm = Realm.getDefaultInstance();
                TvShow show;
                RealmResults<TvShow> results = realm.where(TvShow.class)
                        .equalTo("traktId", traktId).findAll();
                // A show no longer in the database is skipped, but the spinner is still stopped.
                if (results.size() > 0) {
                    realm.beginTransaction();
                    show = results.first();
                    show.setCompletedEpisodes(progress.getCompleted());
                    show.setAiredEpisodes(Integer.valueOf(progress.getAired()));
                    // This value is used when the answer has no next episode; a known next episode
                    // overwrites it just below.
                    show.setNextAirsTimeStampForMe(10000000000000L);  //far-future default when no next episode is known
                    if(progress.getNext_episode() != null) {
                        show.setNextEpisodeForMe(progress.getNext_episode().getNumber());
                        show.setNextSeasonForMe(progress.getNext_episode().getSeason());
                        show.setNextEpisodeTitleForMe(progress.getNext_episode().getTitle());
                        show.setNextAirsIso8601ForMe(progress.getNext_episode().getFirst_aired());
                        show.setNextAirsTimeStampForMe(DateUtils.getIso8601AsMilli(progress
                                .getNext_episode().getFirst_aired()));
                    }
                    // Writes the updated record inside the open transaction before the row is
                    // replaced.
                    realm.copyToRealmOrUpdate(show);
                    realm.commitTransaction();
                    setShowInList(show);
                }

                if (isAdded()) {
                    shouldCancelPullToRefresh();
                }
                realm.close();
            }
        });
    }

    /**
     * Replaces the show's entry in the list, or removes it if the show is hidden.
     * @param show -database object representing show that was watched
     */
    private void setShowInList(TvShow show) {
        // Finds the show with contains and indexOf, which rely on TvShow's equals. A show not in
        // the list changes nothing, but the list is still redrawn.
        int show_position;
        if(progressList.size() > 0 && progressList.contains(show)) {
            show_position = progressList.indexOf(show);

            // A show hidden since the list was built loses its row.
            if(show.isHiddenOnApp()) {
                progressList.remove(show_position);
            } else {
                progressList.set(show_position, show);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the spinner stop to the main thread; callers check isAdded first because getActivity
     * is null while the fragment is detached.
     */
    private void shouldCancelPullToRefresh() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelPullToRefresh();
            }
        });
    }

    private void cancelPullToRefresh() {
        pullToRefresh.setRefreshing(false);
    }

    private void checkRemoveAd() {
        // Walks backwards so that removing an item does not shift the indexes still to be visited;
        // for example, removing index 4 leaves indexes 0 to 3 unchanged.
        for (int listIndex = progressList.size() - 1; listIndex >= 0; listIndex--) {
            // remove ad items from the list
            if (progressList.get(listIndex) instanceof NativeAd
                    || progressList.get(listIndex) instanceof AdHolder) {
                progressList.remove(listIndex);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Bus events arrive between onStart and onStop, while the scroll listener follows onResume and
     * onPause.
     */
    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        super.removeScrollListener(recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        super.initScrollListener(recyclerView);
    }

    /**
     * Forwards the scroll position from the bus to the superclass.
     */
    @com.squareup.otto.Subscribe
    public void updateScrollValueTo(ScrollState scrollState) {
        updateScrolledDistance(scrollState.getUpdateScrollTo());
    }

    /**
     * Rebuilds from the database only, with no progress requests; cached ads are reinserted unless
     * shouldGetNewAds is still set.
     */
    @com.squareup.otto.Subscribe
    public void upateLists(String msg) {
        if (msg.equals("updateListsAdapter") && adapter != null) {
            queryDbForWatchedShows(false);
        }
    }

    /**
     * Forces a fresh ad request and progress requests for every show; the spinner stops on the
     * first answer, or at once when there are no shows.
     */
    @Override
    public void onRefresh() {
        shouldGetNewAds = true;
        queryDbForWatchedShows(true);
    }

    /**
     * When this page becomes visible, turns on the FILTER_LIST toolbar item labelled "Progress".
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            ToolbarToggleEvent.ToggleItem toggleViewEvent = new ToolbarToggleEvent.ToggleItem(MediaGuideUtils.FILTER_LIST, true, "Progress");
            toggleToolbarItems(new ToolbarToggleEvent.ToggleItem[]{toggleViewEvent});
        }

    }


}
