/*
 * Builds a discover screen around a ViewPager carousel of media items, with a progress spinner
 * shown while data loads. onCreate reads the discover type from the arguments and creates the item
 * lists. onCreateView hands pagerListItems to a CarouselAdapter and starts a most-watched request,
 * whose GET_MOST_WATCHED MessageEvent is handled by doneRunningTask through the Otto bus. That
 * handler looks items up in the Realm instance opened in onResume. onResume registers with the bus
 * and opens realm, and onPause unregisters and closes it, so realm lookups in handlers depend on
 * running between those two calls.
 */
package com.pelvolor.apps.mediaguide.carousel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.squareup.otto.Subscribe;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TraktSyncTask;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.episodes.MediaItemAdapter;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MessageEvent;
import com.pelvolor.apps.mediaguide.events.TransformConfig;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.trakt.AiredEpisode;
import com.pelvolor.apps.mediaguide.trakt.Show;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.DisplayUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DiscoverSplashFragment extends Fragment {

  /**
   * Argument key under which newInstance stores the discover type and onCreate reads it back.
   */
  private static final String SPLASH_TYPE = "type";

  private RecyclerView topRecyclerView;

  private RecyclerView bottomRecyclerView;

  private ViewPager carousel;

  private CarouselAdapter viewPagerAdapter;

  private MediaItemAdapter topHorizontalAdapter;

  private MediaItemAdapter bottomHorizontalAdapter;

  /**
   * The same list object is given to CarouselAdapter in onCreateView; every fill path clears and
   * refills it in place and then calls notifyDataSetChanged.
   */
  private List pagerListItems;

  private List topHorizontalScrollItems;

  private List bottomHorizontalScrollItems;

  private ProgressBar spinner;

  /**
   * Discover type from the fragment arguments; it stays 0 when there are no arguments.
   * doneRunningTask compares it with MediaGuideUtils.SHOW to choose TvShow or CachedMediaItem
   * lookups, and it is sent along with the most-watched request.
   */
  private int mSplashType;

  /**
   * Opened in onResume and closed in onPause; handlers that query it rely on that window.
   */
  private Realm realm;

  /**
   * Kept in a field so manuallyCallTransformer can apply the same transformer the ViewPager was
   * given.
   */
  private CarouselPageTransformer carouselPageTransformer;

  /**
   * A season window: calendar year, zero-based start month in Calendar.MONTH terms, and the total
   * day count of its four months, used as the start date and length of the new-shows request.
   */
  private static class PremierSeason {
    public int year;
    public int startMonth;
    public int daysToGet;

    public PremierSeason() {}

    public PremierSeason(int year, int startMonth, int daysToGet) {
      this.year = year;
      this.startMonth = startMonth;
      this.daysToGet = daysToGet;
    }
  }

  /**
   * Returns the stored show with this show's traktId. When none matches, a new TvShow is built
   * from show, passed to realm between beginTransaction() and commitTransaction(), and returned.
   */
  private TvShow checkIfExistsInDB(Show show) {
    TvShow appShow = realm.where(TvShow.class).equalTo("traktId", show.getTraktId()).findFirst();
    if (appShow == null) {
      appShow = new TvShow(show);
      realm.beginTransaction();
      realm.copyToRealmOrUpdate(appShow);
      realm.commitTransaction();
    }
    return appShow;
  }

  /**
   * Maps the current month to one of three four-month windows. roll() changes only the month field
   * and never carries into the year. For example, in November (10) it rolls by -2 to September (8)
   * in the same year, and daysToGet is the sum for months 8 to 11: 30+31+30+31=122.
   */
  private PremierSeason determinePremierSeason() {
    final Calendar today = Calendar.getInstance();
    final PremierSeason premierSeason;
    int currentMonth = today.get(Calendar.MONTH);

    if (currentMonth >= 0 && currentMonth <= 3) {
      // January to April
      today.roll(Calendar.MONTH, 0 - currentMonth);
      premierSeason = new PremierSeason(today.get(Calendar.YEAR), today.get(Calendar.MONTH), getMonthDaysForPeriod(0, 3));
    } else if (currentMonth >= 4 && currentMonth <= 7) {
      // May to August
      today.roll(Calendar.MONTH, 4 - currentMonth);
      premierSeason = new PremierSeason(today.get(Calendar.YEAR), today.get(Calendar.MONTH), getMonthDaysForPeriod(4, 7));
    } else {
      // September to December
      today.roll(Calendar.MONTH, 8 - currentMonth);
      premierSeason = new PremierSeason(today.get(Calendar.YEAR), today.get(Calendar.MONTH), getMonthDaysForPeriod(8, 11));
    }
    return premierSeason;
  }

  /**
   * Width of the page area inside the carousel's horizontal padding, which onCreateView sets to
   * 100dp on each side, so this is the measured width minus 200dp in pixels.
   */
  private int getClientWidth() {
    return carousel.getMeasuredWidth()
        - carousel.getPaddingLeft()
        - carousel.getPaddingRight();
  }

  /**
   * Sums the real length of each month from startMonth to endMonth inclusive in the current year,
   * so February counts 28 or 29. For example, 0 to 3 in a non-leap year gives 31+28+31+30=120.
   */
  private int getMonthDaysForPeriod(int startMonth, int endMonth) {
    Calendar cal = Calendar.getInstance();
    // Day 1, so setting a shorter month never rolls over into the next one.
    cal.set(Calendar.DAY_OF_MONTH, 1);
    int daysSum = 0;

    for (int i = startMonth; i <= endMonth; i++) {
      cal.set(Calendar.MONTH, i);
      daysSum += cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
    return daysSum;
  }

  private void getMonthPremiers() {
    PremierSeason premierSeason = determinePremierSeason();
    // Requests shows airing from the first day of the season window for daysToGet days; on success
    // the carousel list is replaced.
    MediaServiceFacade.getNewShows(DateUtils.Iso8601DateWithStartingDate(premierSeason.year,
        premierSeason.startMonth), premierSeason.daysToGet, new Callback<List<AiredEpisode>>() {
      @Override
      public void success(List<AiredEpisode> episodes, Response response) {
        pagerListItems.clear();

        // Keeps only episodes whose show air timezone contains "America". Each show goes through
        // checkIfExistsInDB, so every show added to the carousel also exists in realm.
        for (AiredEpisode episode : episodes) {
          if (episode.getShow().getAirs().getTimezone().contains("America")
              && !episode.getShow().getAirs().getTimezone().isEmpty()) {
            final TvShow appShow = checkIfExistsInDB(episode.getShow());
            pagerListItems.add(appShow);
          }
        }
        viewPagerAdapter.notifyDataSetChanged();
      }

      @Override
      public void failure(RetrofitError retrofitError) {
      }
    });
  }

  /**
   * Shows the spinner and starts a TraktSyncTask with runWhat GET_MOST_WATCHED and the discover
   * type in options; doneRunningTask handles the MessageEvent whose message is GET_MOST_WATCHED.
   */
  private void getMostWatched() {
    shouldHideSpinner(false);
    Bundle b = new Bundle();
    Bundle options = new Bundle();
    options.putInt("type", mSplashType);
    b.putInt("runWhat", MediaGuideUtils.GET_MOST_WATCHED);
    MediaGuideUtils.startApiTask(new TraktSyncTask(getActivity()), b, options);
  }

  /**
   * Stores the type in the fragment arguments, which Android keeps when it recreates the fragment,
   * instead of passing it to a constructor.
   */
  public static DiscoverSplashFragment newInstance(int discoverDataType) {
    DiscoverSplashFragment splashFragment = new DiscoverSplashFragment();
    Bundle args = new Bundle();
    args.putInt(SPLASH_TYPE, discoverDataType);
    splashFragment.setArguments(args);

    return splashFragment;
  }

  /**
   * Copies the first 20 stored TvShows into the carousel list only when more than 20 exist; with
   * 20 or fewer nothing is added. It queries its own default Realm instance, not the realm field.
   */
  private void populateFakeCarousel() {
    RealmResults realmResults = Realm.getDefaultInstance().where(TvShow.class).findAll();
    if (realmResults.size() > 20) {
      for (int i = 0; i < 20; i++) {
        pagerListItems.add(realmResults.get(i));
      }
    }
  }

  private void shouldHideSpinner(boolean hide) {
    if (hide) {
      spinner.setVisibility(View.GONE);
    } else {
      spinner.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Events without a bundle are ignored. For GET_MOST_WATCHED the list is rebuilt in the order of
   * the returned ids, each looked up by traktId. An id with no stored match adds a null entry. The
   * spinner is hidden and the adapter notified only when the id list is non-empty, so an empty
   * result leaves the spinner showing.
   */
  @Subscribe
  public void doneRunningTask(MessageEvent event)
  {
    if (event.getBundle() == null) return;

    switch(event.getMsgSent()) {
      case MediaGuideUtils.GET_MOST_WATCHED:
        pagerListItems.clear();

        ArrayList<Integer> mostWatchedIds = event.getBundle().getIntegerArrayList("mostWatchedList");
        if (mostWatchedIds != null && mostWatchedIds.size() > 0)
        {
          for (int item : mostWatchedIds)
          {
            // Type 1 looks up shows, anything else looks up movies
            RealmModel media = (mSplashType == MediaGuideUtils.SHOW)
                ? realm.where(TvShow.class).equalTo("traktId", item).findFirst()
                : realm.where(CachedMediaItem.class).equalTo("traktId", item).findFirst();
            pagerListItems.add(media);
          }
          shouldHideSpinner(true);
          viewPagerAdapter.notifyDataSetChanged();
        }
        break;
    }
  }

  /**
   * Runs the page transformer on request from the bus, outside of a scroll. Each non-decor page's
   * position is (child left − scrollX) / client width. For example, a page at left 1000px with
   * scrollX 500 and client width 500 gets 1.0, one full page to the right.
   */
  @Subscribe
  public void manuallyCallTransformer(TransformConfig event) {
    if (carousel != null && viewPagerAdapter != null) {
      final int scrollAmount = carousel.getScrollX();
      final int childCount = carousel.getChildCount();
      for (int i = 0; i < childCount; i++) {
        final View child = carousel.getChildAt(i);
        final ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();

        if (lp.isDecor) {
          // This isn't a real child, skip it
          continue;
        }
        // Work out the fraction we've moved from the center
        final float transformPos = (float) (child.getLeft() - scrollAmount)
            / getClientWidth();

        if (carouselPageTransformer != null) {
          carouselPageTransformer.transformPage(child, transformPos);
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      mSplashType = getArguments().getInt(SPLASH_TYPE);
    }

    // Created here, before onCreateView hands pagerListItems to the adapter and before any bus
    // handler can fill it.
    pagerListItems = new ArrayList();
    topHorizontalScrollItems = new ArrayList();
    bottomHorizontalScrollItems = new ArrayList();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragRootView = inflater.inflate(R.layout.fragment_discover_splash_screen, container, false);

    viewPagerAdapter = new CarouselAdapter(getActivity(), pagerListItems);
    spinner = (ProgressBar) fragRootView.findViewById(R.id.splash_screen_spinner);
    carousel = (ViewPager) fragRootView.findViewById(R.id.carousel_viewpager);
    // Turning clipToPadding off lets neighbouring pages show inside the 100dp side padding, with a
    // 5px margin between pages.
    carousel.setClipToPadding(false);
    carousel.setPadding(DisplayUtils.dpToPx(getActivity(), 100), 0, DisplayUtils.dpToPx(getActivity(), 100), 0);
    carousel.setPageMargin(5);
    carousel.setAdapter(viewPagerAdapter);

    carouselPageTransformer = new CarouselPageTransformer();
    // The true argument makes the ViewPager draw its children in reverse order.
    carousel.setPageTransformer(true, carouselPageTransformer);

    // Runs on every view creation, so a recreated view issues a new request.
    getMostWatched();

    return fragRootView;
  }

  @Override
  public void onPause() {
    super.onPause();

    // Unregistered before realm is closed, so bus handlers stop arriving once realm can no longer
    // be queried.
    BusProvider.getInstance().unregister(this);

    if (realm != null) {
      realm.close();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    BusProvider.getInstance().register(this);

    // Reopens only when there is no instance yet or the previous one was closed in onPause.
    if (realm == null || realm.isClosed()) {
      realm = Realm.getDefaultInstance();
    }
  }
}
