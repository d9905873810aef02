/*
 * Shows a scrollable calendar of episodes for shows the user is watching, grouped under day
 * headers with native or banner ads mixed in. getCalendarShows fetches aired episodes and keeps
 * only those whose show is stored locally and marked as watching. It passes each kept episode to
 * addShowToList, which appends headers, ads and the episode to calendarItems in the order they
 * arrive. calendarItems, scrollToIndex and hasShowsToday are shared across these calls, and both
 * ad insertion methods place ads relative to scrollToIndex. onCreateView must build the list,
 * layout manager and adapter before the first fetch, and the bus subscriptions are live only
 * between onResume and onPause.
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
import com.squareup.otto.Subscribe;
import com.pelvolor.apps.mediaguide.AdHolder;
import com.pelvolor.apps.mediaguide.HeaderItem;
import com.pelvolor.apps.mediaguide.MediaAdapter;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.ScrollState;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.trakt.AiredEpisode;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.DisplayUtils;

import io.realm.Realm;

import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CalendarFragment extends SortedShowsFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Null until onCreateView runs, which is what upateLists checks before reloading.
     */
    public MediaAdapter myAdapter;
    /**
     * Raw list holding HeaderItem, EpisodeInfo and ad objects in display order.
     */
    private List calendarItems;
    private RecyclerView recyclerView;
    /**
     * Index in calendarItems of the first item dated today or later, or 0 until one is found; it
     * also anchors where ads are inserted. getCalendarShows clears the list but leaves this field
     * and hasShowsToday unchanged, so later fetches keep the first index found.
     */
    private int scrollToIndex = 0;
    private boolean hasShowsToday;
    private String mParam1;
    private String mParam2;
    private Calendar todayCal;
    private SwipeRefreshLayout pullToRefresh;

    private final static int DAY = 2;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Factory method for a new instance of this fragment.
     * The parameters are not stored in its arguments.
     * @return A new instance of CalendarFragment.
     */
    public static CalendarFragment newInstance(String param1, String param2) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public CalendarFragment() {
        // Required empty public constructor
    }

    /**
     * Called on both success and failure so the spinner stops either way; pullToRefresh exists
     * only after onCreateView.
     */
    public void cancelPullToRefresh() {
        pullToRefresh.setRefreshing(false);
    }

    /**
     * Each successful response rebuilds calendarItems from scratch. Pull-to-refresh and the bus
     * event both reuse this path.
     */
    private void getCalendarShows() {
        MediaServiceFacade.getCalendarShows(7, 30, getActivity(), new Callback<List<AiredEpisode>>() {
            @Override
            public void success(List<AiredEpisode> calendarShows, Response response) {

                // One Realm instance serves every TvShow lookup in this response and is closed
                // once the loop ends.
                Realm realm = Realm.getDefaultInstance();

                calendarItems.clear();

                String previousDate = "";
                List episods = new ArrayList<>();

                for (AiredEpisode show : calendarShows) {
                    // Episodes whose show is missing locally, hidden, or not being watched are
                    // skipped without notice.
                    TvShow tvShow = realm.where(TvShow.class).equalTo("traktId", show.getShow().getTraktId())
                            .equalTo("hiddenOnApp", false).findFirst();

                    if (tvShow != null) {
                        if (tvShow.isWatching()) {
                            String actualShowTimeAiring = DateUtils.getShowTimeAiring(show.getFirst_aired(), tvShow.getTimeZoneAirs());
                            EpisodeInfo episode = new EpisodeInfo(show.getShow().getTitle(), show.getEpisode().getTitle(),
                                    tvShow.getCertification(), tvShow.getTraktId(), tvShow.getTmdbId(), show.getEpisode().getNumber(),
                                    show.getEpisode().getSeason(), tvShow.getNetwork(), actualShowTimeAiring, tvShow.getPosterThumb(),
                                    tvShow.getTimeZoneAirs());

                            // Fragment.getString in formatForHeader needs the fragment attached.
                            // previousDate advances only for episodes actually added, so day
                            // changes are measured against the last added episode.
                            if (isAdded()) {
                                addShowToList(episode, show.getFirst_aired(), previousDate);
                                previousDate = show.getFirst_aired();
                            }
                        }
                    }
                }

                realm.close();

                // The clear above is announced here too when no episode was kept.
                myAdapter.notifyDataSetChanged();
                cancelPullToRefresh();
                // Runs after the notify so the scroll targets the rebuilt list.
                scrollToIndex();
            }

            @Override
            public void failure(RetrofitError error) {
                // calendarItems is left untouched on failure, so the previous contents stay on
                // screen.
                Log.i("apifail", "failed on calendarShows");
                cancelPullToRefresh();
            }
        });
    }

    private String formatForHeader(String showTimeAiring) {
        // LocalDate.parse accepts only an ISO year-month-day string and throws
        // DateTimeParseException on anything else; LocalDate.now uses the device's default time
        // zone.
        LocalDate date = LocalDate.parse(showTimeAiring);

        if (date.isEqual(LocalDate.now())) {
            return getString(R.string.today);
        } else {
            return DateUtils.formatLocalDate(date, "EEEE, MMMM d");
        }
    }

    private void scrollToIndex() {
        // Puts the item just before scrollToIndex at the top with no offset, e.g. scrollToIndex 8
        // shows position 7 first; when scrollToIndex is still 0 the position passed is -1.
        linearLayoutManager.scrollToPositionWithOffset(scrollToIndex - 1, 0);
    }

    private void addDayHeader(String dateStr) {
        // The list exists only after onCreateView has run.
        if (calendarItems != null) {
            calendarItems.add(new HeaderItem(formatForHeader(dateStr)));
        }
    }

    private void addShowToList(EpisodeInfo episode, String currentDate, String previousDate){
        // The local-adjusted day string drives both header text and same-day comparison.
        String dateString = DateUtils.iso8601LocalAdjustedYearMonthDay(currentDate);

        // An empty list means this is the first kept episode of the fetch: a placeholder header
        // goes at 0, then ads, then the first day header. With scrollToIndex 0 and size 1, the
        // first ad lands at index 1, and the second and third are skipped because they need 14 and
        // 27 items.
        if (calendarItems.size() == 0) {
            calendarItems.add(new HeaderItem("Im a filler header"));

            if (nativeAdList.isEmpty()) {
                doAdStuff();
            } else {
                addToListAndNotify(nativeAdList);
            }

            addDayHeader(dateString);
        }

        // An empty previousDate marks the first episode, which already received its header above,
        // so the first episode never sets scrollToIndex.
        if (!previousDate.equals("")) {
            if (!hasShowsToday && scrollToIndex == 0) {
                if (DateUtils.isIso8601TodayOrAfterToday(currentDate)) {
                    hasShowsToday = true;
                    // Recorded before the day header is added, so when the day changes it points
                    // at that header, e.g. 8 items and a new day today gives scrollToIndex 8,
                    // header at 8, episode at 9.
                    scrollToIndex = calendarItems.size();
                }
            }

            String prevDate = DateUtils.iso8601LocalAdjustedYearMonthDay(previousDate);

            // Consecutive episodes on the same local day share one header.
            if (!prevDate.equals(dateString)) {
                addDayHeader(dateString);
            }
        }

        calendarItems.add(episode);
        // Notifies for each added episode, in addition to the notify after the loop.
        myAdapter.notifyDataSetChanged();
    }

    private void doAdStuff() {
        // Reuse already loaded banner ads, otherwise request three new native ads
        if (bannerAdList.size() > 0) {
            addBannerAdToList(bannerAdList);
        } else {
            // Both ad lists are emptied before the three new requests start.
            nativeAdList.clear();
            bannerAdList.clear();

            super.getNativeAd("FACEBOOK_PLACEMENT_ID_1", "Show", true);
            super.getNativeAd("FACEBOOK_PLACEMENT_ID_2", "Show", false);
            super.getNativeAd("FACEBOOK_PLACEMENT_ID_3", "Show", false);
        }
    }

    @Subscribe
    public void updateScrollValueTo(ScrollState scrollValueTo) {
        // Otto delivers ScrollState posts here only while the fragment is registered.
        updateScrolledDistance(scrollValueTo.getUpdateScrollTo());
    }

    @Override
    public void updateScrolledDistance(int scrolledDistance) {
        super.updateScrolledDistance(scrolledDistance);
    }

    @Subscribe
    public void upateLists(String updateAdapterString) {
        // Only this exact string triggers a reload; any other String posted on the bus is ignored.
        if (updateAdapterString.equals("updateListsAdapter")) {
            if (myAdapter != null) {
                getCalendarShows();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        totalAds = 3;
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shows_calendar, container, false);

        // Construct a time for the current time.
        todayCal = Calendar.getInstance();

        pullToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.calendar_pull_to_refresh);
        pullToRefresh.setOnRefreshListener(this);
        // The spinner's start and end offsets are 100dp and 200dp, converted to pixels.
        pullToRefresh.setProgressViewOffset(true, (int) DisplayUtils.densityPixelsToPixels(getActivity(), 100),
                (int) DisplayUtils.densityPixelsToPixels(getActivity(), 200));

        // A fresh list is created on each view creation, before the adapter that receives it.
        calendarItems = new ArrayList();

        // Grab the recyclerview, add a layout manager (which moves each item into position for
        // you), add an adapter (which binds the item to the view, and puts it in the layout)
        recyclerView = (RecyclerView) view.findViewById(R.id.shows_calendar);
        recyclerView.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        myAdapter = new MediaAdapter(calendarItems, getActivity(), R.layout.fragment_shows_calendar, true);
        recyclerView.setAdapter(myAdapter);

        // The fetch runs last because its callback uses myAdapter, linearLayoutManager and
        // pullToRefresh.
        getCalendarShows();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the register call in onResume; Otto throws if an object is unregistered without
        // being registered.
        BusProvider.getInstance().unregister(this);
        super.removeScrollListener(recyclerView);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses the same full rebuild as the initial load.
        getCalendarShows();
    }

    // Establish listeners, register with busProvider
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        super.initScrollListener(recyclerView);
    }

    @Override
    public void addBannerAdToList(List<AdHolder> bannerAds) {
        // Inserts up to three ads at scrollToIndex+1, +13 and +26, and each size check counts the
        // earlier insertion. With scrollToIndex 4 and 20 items, an ad goes in at 5 (size 21),
        // another at 17 (size 22), and the third is skipped because it needs 31.
        if (calendarItems.size() >= scrollToIndex + 1) {
            calendarItems.add((scrollToIndex + 1), bannerAds.get(0));
        }

        if (calendarItems.size() >= (scrollToIndex + 14) && bannerAds.size() >= 2) {
            calendarItems.add((scrollToIndex + 13), bannerAds.get(1));
        }

        if (calendarItems.size() >= (scrollToIndex + 27) && bannerAds.size() >= 3) {
            calendarItems.add((scrollToIndex + 26), bannerAds.get(2));
        }

        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void addToListAndNotify(List<NativeAd> nativeAd) {
        // An empty list returns before get(0); the placement offsets and size checks match
        // addBannerAdToList.
        if (nativeAd.isEmpty()) {
            return;
        }

        if (calendarItems.size() >= scrollToIndex + 1) {
            calendarItems.add((scrollToIndex + 1), nativeAd.get(0));
        }

        if (calendarItems.size() >= (scrollToIndex + 14) && nativeAd.size() >= 2) {
            calendarItems.add((scrollToIndex + 13), nativeAd.get(1));
        }

        if (calendarItems.size() >= (scrollToIndex + 27) && nativeAd.size() >= 3) {
            calendarItems.add((scrollToIndex + 26), nativeAd.get(2));
        }

        myAdapter.notifyDataSetChanged();
    }
}
