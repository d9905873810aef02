/*
 * Shows the user's watched movies in a RecyclerView: Realm CachedMediaItem rows with watching
 * true, under a header, with native or banner ads spliced in at fixed positions. onCreate may
 * start a TraktSyncTask. The list is rebuilt from the database on a MessageEvent carrying
 * RUN_CREATE_TRAKT_MOVIES, on pull-to-refresh, or on an "updateListsAdapter" string. Bus
 * subscriptions last only from onResume to onPause, and myMoviesList is shared with the adapter,
 * so each change ends with notifyDataSetChanged.
 */
package com.pelvolor.apps.mediaguide.movies;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAd;
import com.squareup.otto.Subscribe;
import com.pelvolor.apps.mediaguide.AdHolder;
import com.pelvolor.apps.mediaguide.DividerItemDecoration;
import com.pelvolor.apps.mediaguide.HeaderItem;
import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.MediaAdapter;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TraktSyncTask;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MessageEvent;
import com.pelvolor.apps.mediaguide.events.SearchEvent;
import com.pelvolor.apps.mediaguide.events.ToolbarToggleEvent;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.util.DisplayUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import io.realm.Case;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class MyMoviesFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener {

	public static MyMoviesFragment newInstance() {
		Log.i("myshowsfragment", "newInstance() was called");
		MyMoviesFragment fragment = new MyMoviesFragment();
		Bundle args = new Bundle();
		args.putString(TMP_STRING, "tmpString");
		fragment.setArguments(args);
		return fragment;
	}

	public MediaAdapter							adapter;
	public SwipeRefreshLayout					pullToRefresh;
	private static final String					TMP_STRING	= "hello";
	private String								mParam1;
	private Button								traktSignUp;
	private List								myMoviesList;
	private RelativeLayout						signInLayout;
	private RecyclerView						recyclerView;

	/**
	 * True while native ads are being requested; it blocks a second request until
	 * addToListAndNotify or addBannerAdToList clears it.
	 */
	private boolean								gettingAd	= false;

	public MyMoviesFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(TMP_STRING);
		}

		// The Trakt sync runs only when checkMainViewState returns true, and its result reaches
		// the list later through getWatchedMoviesFromDb.
		boolean canView = super.checkMainViewState();
		if (canView) {
			updateMovies();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		totalAds = 2;
		super.onCreateView(inflater, container, savedInstanceState);
		Log.i("myshowsfragment", "onCreateView() was called");
		View view = inflater.inflate(R.layout.my_movies_fragment, container, false);

		traktSignUp = (Button) view.findViewById(R.id.btn_try_trakt);
		traktSignUp.setOnClickListener(this);

		signInLayout = (RelativeLayout) view.findViewById(R.id.my_movies_not_logged_in);

		recyclerView = (RecyclerView) view.findViewById(R.id.watched_movie_list);
		pullToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.my_movies_swipe_refresh);
		pullToRefresh.setOnRefreshListener(this);
		// Makes the refresh spinner start at 100dp and end at 200dp, converted to pixels for the
		// screen density.
		pullToRefresh.setProgressViewOffset(true, (int) DisplayUtils.densityPixelsToPixels(getActivity(), 100),
							(int) DisplayUtils.densityPixelsToPixels(getActivity(), 200));

		myMoviesList = new ArrayList();

		recyclerView.setHasFixedSize(true);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));

		// The adapter holds this same list instance, so each later clear or add must be followed
		// by notifyDataSetChanged to redraw.
		adapter = new MediaAdapter(myMoviesList, getActivity(), R.layout.my_movies_fragment, true);
		recyclerView.setAdapter(adapter);

		super.initScrollListener(recyclerView);

		getWatchedMoviesFromDb(null);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void onRefresh() {
		getWatchedMoviesFromDb(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		BusProvider.getInstance().register(this);
	}

	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Shows the search bar while this page is visible and hides it otherwise, tagging the
		// toggle with "my_movies".
		toggleToolbarItems(new ToolbarToggleEvent.ToggleItem[] { new ToolbarToggleEvent.ToggleItem(MediaGuideUtils.SEARCH_BAR, isVisibleToUser, "my_movies") });
	}

	@Subscribe
	public void upateLists(String whatToGet) {
		// Only the "updateListsAdapter" string triggers a reload, and only after onCreateView has
		// created the adapter; other strings posted on the bus are ignored.
		if (whatToGet.equals("updateListsAdapter")) {
			if (adapter != null) {
				getWatchedMoviesFromDb(null);
			}
		}
	}

	private void updateMovies() {
		((MainActivity) getActivity()).startIndeterminateBar();

		Bundle bundle = new Bundle();
		// runWhat selects the task's job; getWatchedMoviesFromDb reloads when a MessageEvent
		// carries this same code.
		bundle.putInt("runWhat", MediaGuideUtils.RUN_CREATE_TRAKT_MOVIES);

		TraktSyncTask movieContract = new TraktSyncTask(getActivity());

		MediaGuideUtils.startApiTask(movieContract, bundle);
	}

	@Subscribe
	public void getWatchedMoviesFromDb(MessageEvent msg) {
		// A null msg means a direct call from view creation or refresh; otherwise only
		// RUN_CREATE_TRAKT_MOVIES messages rebuild the list.
		if ((msg == null) || (msg.getMsgSent() == MediaGuideUtils.RUN_CREATE_TRAKT_MOVIES)) {

			myMoviesList.clear();

			RealmResults<CachedMediaItem> watchedMoviesData = realm.where(CachedMediaItem.class)
																.equalTo("watching", true)
																.sort(new String[] { "title" }, new Sort[] { Sort.ASCENDING })
																.findAll();

			// An empty result adds no header and requests no ads, leaving the list empty.
			if (watchedMoviesData.size() > 0) {
				myMoviesList.add(new HeaderItem());
				for (CachedMediaItem item : watchedMoviesData) {
					myMoviesList.add(item);
				}

				// Uses cached banner ads first, then cached native ads, but native ads only on
				// bus-driven reloads (msg not null); otherwise it clears both caches and requests
				// two fresh native ads.
				if (!gettingAd) {
					if (bannerAdList.size() > 0) {
						addBannerAdToList(bannerAdList);
					} else if (nativeAdList.size() != 0 && msg != null) {
						addToListAndNotify(nativeAdList);
					} else {
						gettingAd = true;
						nativeAdList.clear();
						bannerAdList.clear();

						/** facebook native ad */
						super.getNativeAd("YOUR_FACEBOOK_PLACEMENT_ID_1", "Movie", true);
						super.getNativeAd("YOUR_FACEBOOK_PLACEMENT_ID_2", "Movie", false);
					}
				}
			}

			adapter.notifyDataSetChanged();
			pullToRefresh.setRefreshing(false);
		}
	}

	@Override
	public void addToListAndNotify(List<NativeAd> fbAdList) {
		gettingAd = false;

		// gettingAd is reset before this early return so that a later reload can request ads
		// again.
		if (fbAdList.isEmpty()) {
			return;
		}

		if (myMoviesList.size() < 4) {
			myMoviesList.add(fbAdList.get(0));
		}

		if (myMoviesList.size() > 4) {
			myMoviesList.add(4, fbAdList.get(0));
		}

		if (myMoviesList.size() >= 14 && fbAdList.size() >= 2) {
			myMoviesList.add(13, fbAdList.get(1));
		}

		adapter.notifyDataSetChanged();
	}

	@Subscribe
	public void searchForShow(SearchEvent event) {
		String s = event.getQuery();

		RealmResults<CachedMediaItem> watchedMoviesData;
		// An empty query restores the full list sorted by title; otherwise titles are matched
		// case-insensitively as substrings, without the title sort.
		if (s.isEmpty()) {
			watchedMoviesData =
								realm.where(CachedMediaItem.class).equalTo("watching", true).sort(new String[] { "title" }, new Sort[] { Sort.ASCENDING }).findAll();
		} else {
			watchedMoviesData =
								realm.where(CachedMediaItem.class).contains("title", s, Case.INSENSITIVE).equalTo("watching", true).findAll();
		}

		myMoviesList.clear();
		// The header is added even when nothing matches, and no ads go into search results.
		myMoviesList.add(new HeaderItem());

		for (CachedMediaItem item : watchedMoviesData) {
			myMoviesList.add(item);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void addBannerAdToList(List<AdHolder> fbAdList) {
		gettingAd = false;

		if (myMoviesList.size() < 4 && fbAdList.size() > 0) {
			myMoviesList.add(fbAdList.get(0));
		}

		if (myMoviesList.size() > 4 && fbAdList.size() > 0) {
			myMoviesList.add(4, fbAdList.get(0));
		}

		if (myMoviesList.size() >= 14 && fbAdList.size() > 1) {
			myMoviesList.add(13, fbAdList.get(1));
		}
		adapter.notifyDataSetChanged();
	}

}
