/*
 * Shows upcoming movies after fetching every page of them into Realm and then rebuilding the list
 * from what was stored. Creating the view shows a spinner and requests page 1. Each successful
 * page is filtered and written to Realm, and the next page is requested in turn, for at most ten
 * pages. When paging ends, or a request fails, the list is rebuilt from Realm: a header, then the
 * movies that are still to be released. Adding the first movie also places ads at fixed list
 * positions. While started, the fragment listens on the bus and refreshes the adapter.
 */
package com.pelvolor.apps.mediaguide.movies;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.ads.NativeAd;
import com.squareup.otto.Subscribe;
import com.pelvolor.apps.mediaguide.AdHolder;
import com.pelvolor.apps.mediaguide.DividerItemDecoration;
import com.pelvolor.apps.mediaguide.HeaderItem;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.api.movies.MovieList;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.model.Movie;

import io.realm.Sort;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists upcoming movies.
 * Use the {@link ComingSoonFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ComingSoonFragment extends BaseListFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private MovieListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Holds a mix of HeaderItem, Movie and ad objects. onCreateView gives this same list to the
     * adapter, so editing it and then calling notifyDataSetChanged updates the screen.
     */
    private List mAdapterList;

    private ProgressBar comingSoonSpinner;

    /**
     * Rebuilds the whole adapter list from stored movies. It runs once, after the last page has
     * been stored or a page has failed.
     */
    private void addAllMoviesToAdapterList() {
        // Clearing the list first means addItemToList sees size 0 and puts the header back at
        // index 0.
        mAdapterList.clear();

        // Rows with an empty posterPath are left out. Rows are sorted by popularity, highest
        // first, and equal popularity is ordered by earliest release date.
        RealmResults movieResults = realm.where(Movie.class).notEqualTo("posterPath", "")
                .sort("popularity", Sort.DESCENDING, "releaseDate", Sort.ASCENDING).findAll();

        if(movieResults.size() > 0) {
            for(int i = 0; i < movieResults.size(); i++) {
                // Only release dates strictly after today are kept, so a movie released today is
                // not listed.
                if(org.threeten.bp.LocalDate.parse(((Movie) movieResults.get(i)).getReleaseDate()).isAfter(org.threeten.bp.LocalDate.now())) {
                    addItemToList(movieResults.get(i));
                }
            }
        }

        // The adapter is notified once, after the whole rebuild rather than for each item.
        adapter.notifyDataSetChanged();
        comingSoonSpinner.setVisibility(View.GONE);
    }


    /**
     * An empty list gets a header first, and only Movie items are then appended. For example, the
     * first call turns [] into [header, movie], so the size becomes 2 and ads are requested.
     */
    private <T> void addItemToList(T item) {
        if (mAdapterList.size() == 0) {
            HeaderItem headerItem = new HeaderItem("Im a filler header");
            mAdapterList.add(headerItem);
        }

        if(item instanceof Movie) {
            mAdapterList.add(item);

            // request ads once the first movie has been added after the header
            if(mAdapterList.size() == 2) {
                // The size is 2 only right after the first movie is added, so this runs once for
                // each rebuild.
                doAdStuff();
            }
        }
    }

    /**
     * Cached banner ads are used before cached native ads. When neither is cached, both lists are
     * cleared and two native ads are requested through the base class, the first with true and the
     * second with false.
     */
    private void doAdStuff() {
        if(bannerAdList.size() > 0) {
            addBannerAdToList(bannerAdList);
        } else if(nativeAdList.size() > 0) {
            addToListAndNotify(nativeAdList);
        } else {
            nativeAdList.clear();
            bannerAdList.clear();
            super.getNativeAd("YOUR_FB_PLACEMENT_ID_1", "Movie", true);
            super.getNativeAd("YOUR_FB_PLACEMENT_ID_2", "Movie", false);
        }
    }

    /**
     * Each success asks for the next page from inside its own callback, so pages are fetched one
     * after another, never in parallel.
     */
    public void getUpcomingMovies(int pageNum) {
        MediaServiceFacade.getUpcomingMovies(String.valueOf(pageNum), new Callback<MovieList>() {
            @Override
            public void success(MovieList movieList, Response response) {
                // getString below needs the fragment to be attached. A response that arrives after
                // detaching is dropped.
                if(!isAdded()) return;

                // A fresh run starting at page 1 removes every stored Movie, so rows from an
                // earlier run cannot show up again.
                if(movieList.getPage() == 1) {//if fresh call, clear old
                    realm.beginTransaction();
                    realm.delete(Movie.class);
                    realm.commitTransaction();
                }

                String fWord = getString(R.string.fWord);
                String pWord = getString(R.string.porn);
                String sWord = getString(R.string.sex);

                String[] disallowedWords = new String[]{fWord, pWord, sWord};

                // The title is lowercased and must equal one of the three words in full to be
                // dropped. A title that only contains one of the words is kept.
                for(MovieList.MovieResponse movieResponse: movieList.getResults()) {
                    boolean disallowed = false;
                    for(String word: disallowedWords) {
                        if(movieResponse.getTitle().toLowerCase().equals(word))
                            disallowed = true;
                    }
                    if(!movieResponse.isAdult() && !disallowed) {
                        // Each movie is written in its own transaction. copyToRealmOrUpdate
                        // updates an existing row, so a movie that appears on two pages is stored
                        // once.
                        realm.beginTransaction();
                        Movie movie = new Movie(movieResponse);
                        realm.copyToRealmOrUpdate(movie);
                        realm.commitTransaction();
                    }
                }

                // Paging stops at the last page or at page 10. With 25 total pages, pages 1 to 10
                // are fetched and page 10 triggers the rebuild; with 3 total pages, page 3 does.
                if(movieList.getTotal_pages() > movieList.getPage() && movieList.getPage() < 10) {
                    getUpcomingMovies(movieList.getPage() + 1);
                } else{
                    addAllMoviesToAdapterList();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("apifail", "getUpcomingMovies failed");
                // Paging ends here too: the movies stored so far are shown and the spinner hidden.
                if(isAdded()) addAllMoviesToAdapterList();
            }
        });
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ComingSoonFragment.
     */
    public static ComingSoonFragment newInstance(String param1, String param2) {
        ComingSoonFragment fragment = new ComingSoonFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ComingSoonFragment() {
        // Required empty public constructor
    }

    public void getMediaData(Object data) {

    }

    @Override
    public void addToListAndNotify(List<NativeAd> adValues) {
        if (adValues.isEmpty()){
            return;
        }

        // An ad list shorter than 4 items gets the first ad appended. A longer list gets it
        // inserted at index 4. The second ad goes in at index 13, counted after the first insert.
        // For example, 20 items become 21 after the first insert and 22 after the second.
        if(mAdapterList.size() < 4)
            mAdapterList.add(adValues.get(0));

        if(mAdapterList.size() > 4) //if list is bigger than what has been filled with native ads, add
            mAdapterList.add(4, adValues.get(0));

        if(mAdapterList.size() >= 14 && adValues.size() >= 2) //if list is bigger than what has been filled with native ads, add
            mAdapterList.add(13, adValues.get(1));

        adapter.notifyDataSetChanged();
    }

    @Override
    public void addBannerAdToList(List<AdHolder> adValues) {
        // Works like the native ad placement, but each insert first checks that the banner list is
        // long enough to have that entry.
        if(mAdapterList.size() < 4 && adValues.size() > 0) //if list is shorter than the first ad slot, append
            mAdapterList.add(adValues.get(0));

        if(mAdapterList.size() > 4 && adValues.size() > 0) //if list is bigger than the first ad slot, insert
            mAdapterList.add(4, adValues.get(0));

        if(mAdapterList.size() >= 14 && adValues.size() > 1) //if list reaches the second ad slot, insert
            mAdapterList.add(13, adValues.get(1));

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

        // The list is created here, before onCreateView passes it to the adapter.
        mAdapterList = new ArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The ad count is set before the base class's onCreateView runs.
        totalAds = 2;
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_movies_coming_soon, container, false);

        comingSoonSpinner = (ProgressBar) view.findViewById(R.id.coming_soon_spinner);

        recyclerView = (RecyclerView) view.findViewById(R.id.popular_movies_list);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));

        adapter = new MovieListAdapter(getActivity(), mAdapterList);
        recyclerView.setAdapter(adapter);


        // The spinner stays visible until addAllMoviesToAdapterList hides it, after the last page
        // or a failure.
        comingSoonSpinner.setVisibility(View.VISIBLE);
        getUpcomingMovies(1);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Any string posted on the bus reaches this method, but only "updateListsAdapter" refreshes
     * the adapter. The adapter != null check allows for a post that arrives before the view is
     * created.
     */
    @Subscribe
    public void upateLists(String action) {
        if (action.equals("updateListsAdapter") && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment receives bus events only between onStart and onStop.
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
        // The scroll listener is removed on pause and attached again on resume, so it is active
        // only while the fragment is resumed.
        super.removeScrollListener(recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        super.initScrollListener(recyclerView);
    }
}
