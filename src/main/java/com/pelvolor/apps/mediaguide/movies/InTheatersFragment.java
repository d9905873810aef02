package com.pelvolor.apps.mediaguide.movies;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.ads.NativeAd;
import com.squareup.otto.Subscribe;
import com.pelvolor.apps.mediaguide.AdHolder;
import com.pelvolor.apps.mediaguide.DividerItemDecoration;
import com.pelvolor.apps.mediaguide.EmptyPlaceholder;
import com.pelvolor.apps.mediaguide.HeaderItem;
import com.pelvolor.apps.mediaguide.MediaAdapter;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TraktSyncTask;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MessageEvent;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists movies currently in theaters, loaded page by page.
 * Use the {@link InTheatersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InTheatersFragment extends BaseListFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public MediaAdapter adapter;

    private String mParam1;
    private String mParam2;

    /**
     * The last page requested. It is advanced by getNextPage and kept across view recreation.
     */
    private int currentPage = 1;

    private List theaterMoviesList;

    private RecyclerView recyclerView;
    private ProgressBar loadingSpinner;

    /**
     * The Bundle of the last page request; the task posts it back with its result. Results asked
     * for by another instance, such as one the pager has since destroyed, are not this list's.
     */
    private Bundle pageRequest;


    /**
     * Only page 1 shows the full-screen spinner. Later pages rely on the EmptyPlaceholder footer
     * appended with each page.
     */
    private void getTheaterMovies(String pageNum) {
        if(pageNum.equals("1"))
            loadingSpinner.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        Bundle argsBundle = new Bundle();
        argsBundle.putString("pageNum", pageNum);
        // 9 marks this request. doneConstructingTraktAccount ignores any event whose getMsgSent()
        // is not 9 or that does not carry this Bundle.
        bundle.putInt("runWhat", MediaGuideUtils.GET_MOVIES_IN_THEATER);
        pageRequest = bundle;

        MediaGuideUtils.startApiTask(new TraktSyncTask(getActivity()), bundle, argsBundle);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InTheatersFragment.
     */
    public static InTheatersFragment newInstance(String param1, String param2) {
        InTheatersFragment fragment = new InTheatersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public InTheatersFragment() {
        // Required empty public constructor
    }

    public void getMediaData(Object data) {

    }

    @Override
    public void addToListAndNotify(List<NativeAd> adValues) {
        if (adValues.isEmpty()) {
            return;
        }

        if (theaterMoviesList.size() < 4)
            theaterMoviesList.add(adValues.get(0));

        if (theaterMoviesList.size() > 4) //if list is bigger than what has been filled with native ads, add
            theaterMoviesList.add(4, adValues.get(0));

        if (theaterMoviesList.size() >= 14 && adValues.size() >= 2) //if list is bigger than what has been filled with native ads, add
            theaterMoviesList.add(13, adValues.get(1));

        adapter.notifyDataSetChanged();
    }

    @Override
    public void addBannerAdToList(List<AdHolder> adValues) {
        //if the list is bigger than what has been filled with banner ads, add placeholders
        if (theaterMoviesList.size() < 4 && adValues.size() > 0)
            theaterMoviesList.add(adValues.get(0));

        if (theaterMoviesList.size() > 4 && adValues.size() > 0)
            theaterMoviesList.add(4, adValues.get(0));

        if (theaterMoviesList.size() >= 14 && adValues.size() > 1)
            theaterMoviesList.add(13, adValues.get(1));

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        totalAds = 2;
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_movies_in_theater, container, false);
        loadingSpinner = (ProgressBar) view.findViewById(R.id.spinner);

        // The list outlives the view, so loading starts only when nothing has been loaded yet.
        if (theaterMoviesList == null || theaterMoviesList.isEmpty()) {
            theaterMoviesList = new ArrayList();
            getTheaterMovies(String.valueOf(currentPage));
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.popular_movies_list);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));

        // The adapter wraps the same list that the event handler appends to.
        adapter = new MediaAdapter(theaterMoviesList, getActivity(), R.layout.fragment_movies_in_theater, true);
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Handles one page result by appending cached items for the returned trakt ids, then a footer
     * cell.
     */
    @Subscribe
    public void doneConstructingTraktAccount(MessageEvent messageEvent) {
        if (messageEvent.getMsgSent() != MediaGuideUtils.GET_MOVIES_IN_THEATER || messageEvent.getBundle() != pageRequest)
            return;

        // This runs before the page's items are appended, and a new EmptyPlaceholder is added
        // after them.
        removePaginationCell(currentPage, theaterMoviesList, adapter.getItemCount());

        if (messageEvent.getBundle() != null) {
            ArrayList<Integer> traktIds = messageEvent.getBundle().getIntegerArrayList("inTheaters");
            if (traktIds == null) {
                loadingSpinner.setVisibility(View.GONE);
                isPageLoading = false;
                return;
            }

            // This instance is opened here and closed at the end of the bundle branch.
            Realm realm = Realm.getDefaultInstance();

            if (theaterMoviesList.isEmpty())
                theaterMoviesList.add(new HeaderItem());

            for (Integer traktId : traktIds) {
                CachedMediaItem item = realm.where(CachedMediaItem.class).equalTo("traktId", traktId).findFirst();

                // Ids with no cached item are skipped.
                if (item != null)
                    theaterMoviesList.add(item);
            }

            theaterMoviesList.add(new EmptyPlaceholder());

            // Ads are placed or requested only for the first page.
            if (currentPage == 1) {
                if (bannerAdList.size() > 0)
                    addBannerAdToList(bannerAdList);
                else if (nativeAdList.isEmpty()){
                    nativeAdList.clear();
                    bannerAdList.clear();
                    super.getNativeAd("YOUR_FB_PLACEMENT_ID_3", "Movie", true);
                    super.getNativeAd("YOUR_FB_PLACEMENT_ID_4", "Movie", false);
                }
            }

            realm.close();

            loadingSpinner.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

        // Reset after every answer to this list's request.
        isPageLoading = false;
    }

    @Override
    protected void getNextPage() {
        // Set before the request, and cleared by doneConstructingTraktAccount.
        isPageLoading = true;
        currentPage++;
        getTheaterMovies(String.valueOf(currentPage));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Subscribe
    public void upateLists(String action) {
        if (action.equals("updateListsAdapter") && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        super.removeScrollListener(recyclerView);
        // Paired with the BusProvider call in onResume.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        super.initScrollListener(recyclerView);
        BusProvider.getInstance().register(this);
    }
}
