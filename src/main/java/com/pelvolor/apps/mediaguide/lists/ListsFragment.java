/*
 * Shows a scrolling page of lists: a sticky "My Lists" header, three built-in lists whose item
 * counts come from the local Realm database, lists found by a text search, and up to two ads mixed
 * in. All these rows share one untyped list that the adapter renders directly, so each change is
 * followed by notifyDataSetChanged. onCreateView must run first, since it creates the list,
 * adapter and views the other methods use. Pull-to-refresh rebuilds only the header and built-in
 * lists, and both ad callbacks clear the pending-ad flag before inserting ads at fixed positions.
 */
package com.pelvolor.apps.mediaguide.lists;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.facebook.ads.NativeAd;
import com.pelvolor.apps.mediaguide.AdHolder;
import com.pelvolor.apps.mediaguide.DividerItemDecoration;
import com.pelvolor.apps.mediaguide.ListHeader;
import com.pelvolor.apps.mediaguide.MediaAdapter;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.trakt.ListEntry;
import com.pelvolor.apps.mediaguide.episodes.SortedShowsFragment;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TraktList;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.model.UserProfile;
import com.pelvolor.apps.mediaguide.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListsFragment extends SortedShowsFragment implements SwipeRefreshLayout.OnRefreshListener  {

    public MediaAdapter adapter;
    /**
     * Holds ListHeader, TraktList, AdHolder and NativeAd rows together; the adapter renders this
     * same instance, so it is changed in place and not replaced after onCreateView.
     */
    private List listOfLists;
    private SwipeRefreshLayout pullToRefresh;
    private RecyclerView recyclerView;
    /**
     * Checked by doAdStuff to skip a new request; both ad callbacks set it back to false.
     */
    private boolean gettingNativeAd;

    /**
     * Reuses an already loaded banner ad if there is one; otherwise it empties both inherited ad
     * caches and asks the superclass for two native ads, one per placement.
     */
    private void doAdStuff() {
        if (!gettingNativeAd) {
            if (bannerAdList.size() > 0) {
                addBannerAdToList(bannerAdList);
            } else {
                nativeAdList.clear();
                bannerAdList.clear();
                super.getNativeAd("FB_PLACEMENT_ID_1", "Show", true);
                super.getNativeAd("FB_PLACEMENT_ID_2", "Show", false);
            }
        }
    }

    // Builds the built-in lists with the number of stored shows and items flagged for each
    private void generateFakeItemsForList() {
        String[] whatItems = {"Watch List", "Collection", "Hidden Items"};

        listOfLists.add(new ListHeader("My Lists"));

        for (String item : whatItems) {

            // Shows and cached items are counted separately and summed, so one list's total spans
            // both kinds of media.
            long total = 0;
            switch (item) {
                case "Watch List":
                    total += realm.where(TvShow.class).equalTo("watchList", true).count();
                    total += realm.where(CachedMediaItem.class).equalTo("onWatchList", true).count();
                    break;

                case "Collection":
                    total += realm.where(TvShow.class).equalTo("inCollection", true).count();
                    total += realm.where(CachedMediaItem.class).equalTo("inCollection", true).count();
                    break;

                case "Hidden Items":
                    // The or() counts a row flagged hidden on both the app and Trakt only once.
                    total += realm.where(TvShow.class).equalTo("hiddenOnApp", true).or()
                            .equalTo("hiddenOnTrakt", true).count();
                    total += realm.where(CachedMediaItem.class).equalTo("hiddenOnApp", true).or()
                            .equalTo("hiddenOnTrakt", true).count();
                    break;
            }

            TraktList newList = new TraktList();
            newList.setItemName(item);
            newList.setLikes(0);
            // The long count is narrowed to int for the model.
            newList.setItemCount((int)total);
            // Each built-in list shows the first stored profile's avatar; with no profile the
            // avatar stays unset.
            UserProfile profile = realm.where(UserProfile.class).findFirst();
            if (profile != null)
                newList.setAvatar(profile.getAvatar());
            listOfLists.add(newList);
        }
        adapter.notifyDataSetChanged();
    }


    public static ListsFragment newInstance() {
        return new ListsFragment();
    }

    /**
     * Results arrive asynchronously and are appended after whatever rows are already in
     * listOfLists, in response order.
     */
    private void searchForLists(String query) {

        MediaServiceFacade.searchByText(query, "list", "30", "",
                "full", new Callback<List<ListEntry>>() {

            @Override
            public void success(List<ListEntry> listEntries, Response response) {
                TraktList newList;
                for (ListEntry item : listEntries) {
                    // Stored lists are matched by Trakt id, so a repeat search refreshes their
                    // counts instead of storing a second copy.
                    newList = realm.where(TraktList.class).equalTo("trakt", item.getList().getIds().getTrakt()).findFirst();
                    if (newList == null) {
                        // A new list with zero items is neither stored nor shown, but an already
                        // stored list is shown even if its count is now zero.
                        if (item.getList().getItem_count() == 0)
                            continue;
                        newList = new TraktList(item);
                        // Realm writes must happen inside a transaction.
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(newList);
                        realm.commitTransaction();
                    } else {
                        // The stored object is managed by Realm, so its setters must run inside
                        // the transaction.
                        realm.beginTransaction();
                        newList.setItemCount(item.getList().getItem_count());
                        newList.setLikes(item.getList().getLikes());
                        newList.setCommentCount(item.getList().getComment_count());
                        realm.copyToRealmOrUpdate(newList);
                        realm.commitTransaction();
                    }
                    listOfLists.add(newList);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure nothing is added and the adapter is not notified.
                Log.i("ApiFail", "searchForLists() api failed");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Two ad slots, matching the two placements requested in doAdStuff and the insert
        // positions 3 and 13; set before super.onCreateView so the value is already in place
        // during the superclass's setup.
        totalAds = 2;
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_lists, container, false);
        // Created before the adapter, which renders this same list.
        listOfLists = new ArrayList<>();

        Toolbar myToolbar = view.findViewById(R.id.myListToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolbar.setTitle(R.string.lists);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is left to whatever listens for "back" on the bus.
                BusProvider.getInstance().post("back");
            }
        });

        adapter = new MediaAdapter<>(listOfLists, getActivity(), R.layout.fragment_lists, false);
        // Takes the adapter so it can ask which rows are sticky headers to pin at the top.
        StickyLayoutManager layoutManager = new StickyLayoutManager(getActivity(), adapter);

        recyclerView = view.findViewById(R.id.lists_recyclerviewf);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // A 72dp divider inset, converted to pixels for this screen's density.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null,
                (int) DisplayUtils.densityPixelsToPixels(getActivity(), 72f)));
        recyclerView.setAdapter(adapter);
        pullToRefresh = view.findViewById(R.id.lists_pull_to_refresh);
        pullToRefresh.setOnRefreshListener(this);

        // Fills the list synchronously, so the first layout already shows the header and three
        // built-in rows.
        generateFakeItemsForList();
        return view;
    }

    @Override
    public void addBannerAdToList(List<AdHolder> list) {
        // Cleared first, so a later doAdStuff call can request again even when no ad is inserted.
        gettingNativeAd = false;

        if (listOfLists.size() < 4 && list.size() > 0)
            listOfLists.add(list.get(0));
        // After generateFakeItemsForList there are four rows (header plus three lists), so index 3
        // puts the first ad just before "Hidden Items".
        if (listOfLists.size() >= 4 && list.size() > 0)
            listOfLists.add(3, list.get(0));
        // The second ad needs at least 14 rows, which only happens once search results have been
        // added.
        if (listOfLists.size() >= 14 && list.size() > 1)
            listOfLists.add(13, list.get(1));

        adapter.notifyDataSetChanged();
    }

    @Override
    public void addToListAndNotify(List<NativeAd> list) {
        gettingNativeAd = false;

        // With no ads the list and adapter are left untouched.
        if (list.isEmpty())
            return;

        if (listOfLists.size() < 4)
            listOfLists.add(list.get(0));
        if (listOfLists.size() >= 4)
            listOfLists.add(3, list.get(0));
        if (listOfLists.size() >= 14 && list.size() >= 2)
            listOfLists.add(13, list.get(1));

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {

        // Also drops search results and ads; only the header and the three built-in lists come
        // back.
        listOfLists.clear();
        generateFakeItemsForList();
        // The rebuild is synchronous, so the spinner can be stopped at once.
        cancelPullToRefresh();
    }

    public void cancelPullToRefresh() {
        pullToRefresh.setRefreshing(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started and unregistered in onStop, so bus events are not
        // delivered to a stopped fragment.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
