/*
 * Lists the DVD releases reported by the service for a window that starts on the first day of the
 * current month. Each time the view is created, the list is wired to a MediaAdapter and one
 * request is sent. A successful reply rebuilds the list as a header followed by one cached item
 * per release. An item is stored in Realm only when no row with its trakt id exists yet. A failed
 * request leaves the list unchanged, and native ads handed to this fragment are dropped.
 */
package com.pelvolor.apps.mediaguide.movies;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.squareup.otto.Subscribe;
import com.pelvolor.apps.mediaguide.DividerItemDecoration;
import com.pelvolor.apps.mediaguide.HeaderItem;
import com.pelvolor.apps.mediaguide.MediaAdapter;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.trakt.ReleaseInfo;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists movies released on DVD this month.
 * Use the {@link DvdFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DvdFragment extends BaseListFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public MediaAdapter adapter;

    private String mParam1;
    private String mParam2;

    /**
     * The adapter reads this same list, so the callback edits it and then notifies the adapter.
     */
    private List movieList;

    private RecyclerView recyclerView;


    private void doDvdApiCall() {

        Calendar date = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1.
        String today = String.format(java.util.Locale.US, "%d-%02d-01", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1);

        // The start date and "30" are both passed as strings.
        MediaServiceFacade.getDvds(today, "30", new Callback<List<ReleaseInfo>>() {
            @Override
            public void success(List<ReleaseInfo> releases, Response response) {
                // Clearing the list and adding the header again on each success means the list is
                // replaced, never appended to, when the view is recreated and the request repeats.
                movieList.clear();
                movieList.add(new HeaderItem(""));
                for(ReleaseInfo releaseInfo: releases) {
                    CachedMediaItem movie = realm.where(CachedMediaItem.class)
                            .equalTo("traktId", Integer.valueOf(releaseInfo.getMovie().getIds().getTrakt())).findFirst();

                    // An existing cached row is reused as it is, without being updated from the
                    // new release data. Only missing rows are created.
                    if(movie == null) {
                        movie = new CachedMediaItem(releaseInfo.getMovie());
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(movie);
                        realm.commitTransaction();
                    }

                    movieList.add(movie);
                }

                adapter.notifyDataSetChanged();

            }

            // On failure nothing changes, so on a first load the list stays empty.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DvdFragment.
     */
    public static DvdFragment newInstance(String param1, String param2) {
        DvdFragment fragment = new DvdFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DvdFragment() {
        // Required empty public constructor
    }

    /**
     * Native ads delivered here are ignored, so this list never shows them.
     */
    @Override
    public void addToListAndNotify(List<NativeAd> adValues) {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The list exists before onCreateView passes it to the adapter.
        movieList = new ArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_movies_dvds, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.popular_movies_list);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));

        adapter = new MediaAdapter(movieList, getActivity(), R.layout.fragment_movies_dvds, true);
        recyclerView.setAdapter(adapter);

        // The request is sent after the adapter is set, so the reply can notify it.
        doDvdApiCall();

        return view;
    }

    /**
     * Only the "updateListsAdapter" string refreshes the list, and the null check covers a post
     * that arrives before the view exists.
     */
    @Subscribe
    public void upateLists(String action) {
        if (action.equals("updateListsAdapter") && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
