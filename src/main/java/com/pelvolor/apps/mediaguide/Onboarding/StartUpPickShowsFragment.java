/*
 * Lets the user mark shows or movies they have watched during onboarding; the "type" argument
 * chooses which. When the view is created, a background thread starts two service requests,
 * popular and trending. Their callbacks cache each result in Realm, add it to one shared adapter
 * list behind a header row, and swap the spinner for the list. The floating button then checks
 * Realm for any item flagged "watching". On the show screen it posts a movie picker on the bus and
 * saves step 4; on the movie screen it posts "main" to end onboarding.
 */
package com.pelvolor.apps.mediaguide.Onboarding;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.pelvolor.apps.mediaguide.DividerItemDecoration;
import com.pelvolor.apps.mediaguide.HeaderItem;
import com.pelvolor.apps.mediaguide.MediaListAdapter2;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.base.MediaBaseFragment;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.trakt.MovieDetails;
import com.pelvolor.apps.mediaguide.trakt.Show;
import com.pelvolor.apps.mediaguide.trakt.ShowWatchers;
import com.pelvolor.apps.mediaguide.trakt.WatchedMovie;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StartUpPickShowsFragment extends MediaBaseFragment implements View.OnClickListener {

    private MediaListAdapter2 bannerAdapter;

    private RecyclerView recyclerView;
    private ProgressBar spinner;

    /**
     * Raw list shared by reference with bannerAdapter; every fetch callback appends to it, and
     * index 0 holds the header once any item has been added.
     */
    private List myAdapterList;

    private String screenType;
    /**
     * SHOWS and MOVIE serve both as the "type" argument values and as the branches chosen in
     * onCreateView and onClick.
     */
    public static String SHOWS = "shows";
    public static String MOVIE = "movies";
    private static String TYPE = "type";

    private FloatingActionButton floatingActionButton;

    /**
     * The fragment is meant to be created here, because onCreateView and onClick call equals on
     * the type read from these arguments.
     */
    public static StartUpPickShowsFragment newInstance(String type)
    {
        StartUpPickShowsFragment fragment = new StartUpPickShowsFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    //cleared the given array list and add a new banner with a spinner spinning
    private void clearListAndShowSpinner()
    {
        //clear current list of shows being viewed and cancel out spinner
        if (myAdapterList != null && myAdapterList.size() > 0)
        {
            myAdapterList.clear();
            bannerAdapter.notifyDataSetChanged();
        }
        // Hides the list and shows the spinner even when the list was already empty.
        recyclerView.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
    }

    //replace the spinner with the list
    private void cancelSpinner()
    {
        spinner.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }


    //adds an item to the adapter's list
    private <T> void addItemToList(T item)
    {
        if (item != null ) {
            //add the new item and update that adapter
            Boolean addItem = true;

            // Only shows and cached movies are checked for duplicates, using the list's
            // equals-based contains; items of any other type are always appended. Example: when
            // popular and trending both return the same show, it is added once.
            if (item instanceof TvShow)
                addItem = !myAdapterList.contains(item);
            else if (item instanceof CachedMediaItem)
                addItem = !myAdapterList.contains(item);

            // Example: an empty list plus show A gives [header, A]; a later show B gives [header,
            // A, B].
            if (addItem) {
                // MediaListAdapter2 shows row 0 as its blank header.
                if (myAdapterList.size() == 0)
                    myAdapterList.add(new HeaderItem(""));
                myAdapterList.add(item);
                bannerAdapter.notifyDataSetChanged();
                // Each added item hides the spinner, so the list appears as soon as the first
                // result arrives.
                cancelSpinner();
            }
        }
    }

    public void getTrendingShows()
    {
        // Asks for "40" trending shows, page 1.
        MediaServiceFacade.getTrendingShows("40", 1, new Callback<List<ShowWatchers>>() {
            @Override
            public void success(List<ShowWatchers> apiTrendingShowList, Response response) {
                // Each callback opens its own Realm instance and closes it after the loop.
                Realm realm = Realm.getDefaultInstance();
                for(ShowWatchers apiShow : apiTrendingShowList)
                {
                    // Cached shows are matched by trakt id, so repeated fetches reuse the stored
                    // record instead of making another; each write runs in its own transaction.
                    TvShow show = realm.where(TvShow.class).equalTo("traktId", apiShow.getShow().getIds().getTrakt()).findFirst();
                    if(show == null)
                    {
                        realm.beginTransaction();
                        show = new TvShow(apiShow);
                        realm.copyToRealmOrUpdate(show);
                        realm.commitTransaction();
                    }
                    else if (show.getTvdbId() == 0) //for shows that were saved with out tvdbId before
                    {
                        realm.beginTransaction();
                        show.setTvdbId(apiShow.getShow().getTvdbId());
                        realm.copyToRealmOrUpdate(show);
                        realm.commitTransaction();
                    }
                    addItemToList(show);

                }
                realm.close();
                // Runs even when nothing was added, so an empty response leaves an empty, visible
                // list instead of a spinning one.
                cancelSpinner();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("apifail", "failed to get trending shows");
                // On failure the spinner is hidden, and whatever the other request added stays in
                // the list.
                cancelSpinner();
            }
        });
    }

    private void getTrendingMovies()
    {
        // Asks for "30" trending movies, page 1; movies already cached are reused as they are,
        // with no tvdbId backfill.
        MediaServiceFacade.getTrendingMovies("30", 1, new Callback<List<WatchedMovie>>() {
            @Override
            public void success(List<WatchedMovie> watchedMovies, Response response) {
                Realm realm = Realm.getDefaultInstance();
                for (WatchedMovie apiMovie : watchedMovies)
                {
                    CachedMediaItem cachedItem = realm.where(CachedMediaItem.class).equalTo("traktId", apiMovie.getMovie().getIds().getTrakt()).findFirst();
                    if (cachedItem == null)
                    {
                        realm.beginTransaction();
                        cachedItem = new CachedMediaItem(apiMovie);
                        realm.copyToRealmOrUpdate(cachedItem);
                        realm.commitTransaction();
                    }
                    addItemToList(cachedItem);
                }
                realm.close();
                cancelSpinner();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("apiFail", "getTrendingMovies() failed");
                cancelSpinner();
            }
        });
    }

    /**
     * Writes the same step key that the activity reads; apply writes it in the background.
     */
    private void setOnboardingAsViewed(int fragNumber)
    {
        SharedPreferences prefs = getActivity().getSharedPreferences("mainPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("currentFragment", fragNumber);
        editor.apply();
    }

    /**
     * Shows a dialog with a single button that only dismisses it.
     */
    private void showAlertView(String title, String message, String buttonText)
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertBuilder.create();
        alertBuilder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, screenType stays null, so the fragment must come from newInstance.
        if (getArguments() != null) {
            screenType = getArguments().getString(TYPE);
        }
        // Created once per fragment instance, before onCreateView hands it to the adapter.
        myAdapterList = new ArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_up_pick_shows_fragment, container, false);

        spinner = (ProgressBar) view.findViewById(R.id.spinner);
        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab_add_banner_shows);
        floatingActionButton.setOnClickListener(this);

        recyclerView = (RecyclerView )view.findViewById(R.id.start_up_shows_list);
        recyclerView.setHasFixedSize(true);
        //layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        //item decoration
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), null);
        recyclerView.addItemDecoration(itemDecoration);

        // The adapter holds this same list, so rows appear by appending to myAdapterList and
        // calling notifyDataSetChanged.
        bannerAdapter = new MediaListAdapter2(myAdapterList, getActivity());
        recyclerView.setAdapter(bannerAdapter);

        // Each screen type first shows an instruction dialog, then starts its two requests.
        if (screenType.equals(SHOWS)) {
            showAlertView(getString(R.string.watched_shows), getString(R.string.pick_watched_shows), getString(R.string.ok));
            //clear the list we start with, on the UI thread that lays it out
            myAdapterList.clear();
            // The thread only starts the two requests. Their callbacks can finish in either order,
            // so popular and trending items are listed by arrival, and addItemToList drops
            // duplicates.
            Thread getAdapterItems = new Thread(new Runnable() {
                @Override
                public void run() {
                    //get some shows to start the filtering on
                    getPopularShows();
                    getTrendingShows();
                }
            });
            getAdapterItems.start();
        }
        else if (screenType.equals(MOVIE)) {
            showAlertView(getString(R.string.watched_movies), getString(R.string.pick_watched_movies), getString(R.string.ok));

            //clear the list we start with, on the UI thread that lays it out
            myAdapterList.clear();
            Thread getAdapterItems = new Thread(new Runnable() {
                @Override
                public void run() {
                    //get some movies to start the filtering on
                    getPopularMovies();
                    getTrendingMovies();
                }
            });
            getAdapterItems.start();
        }

        //set up the floating action button's scroll hiding once the layout is done
        ViewTreeObserver vto = floatingActionButton.getViewTreeObserver();
        // The listener stays attached, so setUpFabForScrollHide runs after every layout pass, not
        // only the first.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setUpFabForScrollHide(floatingActionButton);
            }
        });

        return view;
    }

    // method call to retrieve popular movies from API
    private void getPopularMovies() {
        // Asks for "30" popular movies, page 1, cached by trakt id in the same way as the trending
        // movies.
        MediaServiceFacade.getPopularMovies("30", 1, new Callback<List<MovieDetails>>() {
            @Override
            public void success(List<MovieDetails> movieDetails, Response response) {
                Realm realm = Realm.getDefaultInstance();
                for (MovieDetails movie : movieDetails)
                {
                    CachedMediaItem cachedMedia = realm.where(CachedMediaItem.class).equalTo("traktId", movie.getIds().getTrakt()).findFirst();
                    if (cachedMedia == null)
                    {
                        realm.beginTransaction();
                        cachedMedia = new CachedMediaItem(movie);
                        realm.copyToRealmOrUpdate(cachedMedia);
                        realm.commitTransaction();
                    }
                    addItemToList(cachedMedia);
                }
                realm.close();
                cancelSpinner();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("blah", "failed on watched shows");
                cancelSpinner();
            }
        });
    }

    private void getPopularShows() {
        // Asks for 30 popular shows, page 1, with the same caching and tvdbId backfill as
        // getTrendingShows.
        MediaServiceFacade.getPopularShows(30, 1, new Callback<List<Show>>() {
            @Override
            public void success(List<Show> showDetails, Response response) {
                Log.i("blah", "Got the popular shows");
                Realm realm = Realm.getDefaultInstance();
                for (Show apiShow : showDetails) {
                    TvShow show = realm.where(TvShow.class).equalTo("traktId", apiShow.getTraktId()).findFirst();
                    if (show == null) {
                        realm.beginTransaction();
                        show = new TvShow(apiShow);
                        realm.copyToRealmOrUpdate(show);
                        realm.commitTransaction();
                    }
                    else if (show.getTvdbId() == 0) //for shows that were saved with out tvdbId before
                    {
                        realm.beginTransaction();
                        show.setTvdbId(apiShow.getTvdbId());
                        realm.copyToRealmOrUpdate(show);
                        realm.commitTransaction();
                    }
                    addItemToList(show);
                }
                realm.close();
                cancelSpinner();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("apifail", "failed to get popular shows");
                cancelSpinner();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Checks the whole Realm cache, not only this list, for an item flagged watching; the
        // Realm is closed after whichever branch runs.
        Realm showValidator = Realm.getDefaultInstance();
        if (screenType.equals(SHOWS))
        {
            TvShow tvShow = showValidator.where(TvShow.class).equalTo("watching", true).findFirst();
            if (tvShow == null)
            {
                showAlertView(getString(R.string.watched_shows), getString(R.string.pick_at_least_one_show), getString(R.string.ok));
            }
            else {
                // The bus hands this to the activity's doFragmentTransaction before the next line
                // runs, and that method saves step 3; the write of 4 that follows replaces it, so
                // a relaunch opens the movie picker.
                BusProvider.getInstance().post(StartUpPickShowsFragment.newInstance(StartUpPickShowsFragment.MOVIE));
                setOnboardingAsViewed(4);
            }
        }
        else if (screenType.equals(MOVIE))
        {
            CachedMediaItem movie = showValidator.where(CachedMediaItem.class).equalTo("watching", true).findFirst();
            if (movie == null)
            {
                showAlertView(getString(R.string.watched_movies), getString(R.string.pick_at_least_one_movie), getString(R.string.ok));
            }
            else {
                // On receiving "main", the activity saves step 6, starts the main activity and
                // finishes.
                BusProvider.getInstance().post("main");
            }
        }
        showValidator.close();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The base class's scroll listener is attached on resume and removed on pause, so it runs
        // only while the list is visible.
        super.removeScrollListener(recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        super.initScrollListener(recyclerView);
    }

}
