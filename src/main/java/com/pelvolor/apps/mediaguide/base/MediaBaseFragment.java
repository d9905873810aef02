/*
 * Serves as the base for list fragments: a per-fragment Realm instance, ad loading with banner
 * fallback, scroll-driven hiding of the top bars and an optional floating button, and splash child
 * fragments. The Realm is opened in onCreate, reopened in onResume if closed and closed in
 * onDestroy. Native ad requests raise adWaitingCount, and native loads plus finished fallback
 * banners are counted against totalAds; when they reach it, the lists go to the addToListAndNotify
 * or addBannerAdToList hooks, which are empty here. The listener from initScrollListener moves the
 * bars and button and calls the getNextPage hook at the list's end. onCreateView must run before
 * ads arrive, as it creates both ad lists.
 */
package com.pelvolor.apps.mediaguide.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelvolor.apps.mediaguide.AdHolder;
import com.pelvolor.apps.mediaguide.Analytics;
import com.pelvolor.apps.mediaguide.EmptyPlaceholder;
import com.pelvolor.apps.mediaguide.TopBarScrollListener;
import com.pelvolor.apps.mediaguide.carousel.DiscoverSplashFragment;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.ToolbarToggleEvent;
import com.pelvolor.apps.mediaguide.model.AuthToken;
import com.pelvolor.apps.mediaguide.util.DisplayUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import io.realm.Case;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaBaseFragment extends Fragment {
    /**
     * Pixel height of the theme's actionBarSize, filled by getToolBarHeight; it stays 0 if the
     * attribute does not resolve, and it is the upper bound for scrolledDistance.
     */
    private int actionBarHeight;

    /**
     * Receives the new top bar offset each time it changes; the scroll listener skips the call
     * when this is null, and onDestroy sets it to null.
     */
    public TopBarScrollListener animateViewsCallback;

    protected List<AdHolder> bannerAdList;
    /**
     * Current downward offset of the floating button from its starting Y, kept between 0 and
     * maxFabScroll.
     */
    private float fabScrolledDistance;
    protected boolean isPageLoading;
    private int maxFabScroll;
    protected List<NativeAd> nativeAdList;
    private View passedInFabBtn;

    protected Realm realm;
    private RecyclerView.OnScrollListener scrollListener;
    protected FrameLayout splashContentFrameLayout;

    /**
     * Number of ad slots the lists expect; nothing in this class assigns it beyond the initial 0,
     * and both ad listeners compare their counts against it.
     */
    public int totalAds = 0;
    protected boolean showingRatingView = false;
    /**
     * Offset handed to the top bar callback, kept between 0 and actionBarHeight: it grows when
     * scrolling down and shrinks when scrolling up.
     */
    public int scrolledDistance = 0;
    /**
     * -1 marks that the button's starting position has not been captured yet, so only the first
     * setUpFabForScrollHide call records it.
     */
    private float fabStartingYPos = -1;
    /**
     * Raised once per native request and lowered on each native load and each banner fallback; its
     * value picks the banner unit. With three requests outstanding, the first failure gets unit 1,
     * the next unit 2 and the last unit 3. If one native loaded first, the count is 2 and the
     * first failure gets unit 2.
     */
    int adWaitingCount = 0;
    /**
     * Counts banners that finished, whether loaded or failed; reset to 0 with the lists in
     * onCreateView.
     */
    private int bothBannersLoaded = 0;

    /**
     * Shared by every fallback banner. Loads and failures both count toward totalAds, together with
     * the native ads that loaded, and the banner list is handed over once that total is reached.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            bothBannersLoaded++;
            // Example with totalAds 3: two natives loaded and this is the first banner to finish,
            // so 1 + 2 == 3 and the banners are handed over.
            if (bannerAdList != null && bothBannersLoaded + nativeAdList.size() == totalAds) {
                addBannerAdToList(bannerAdList);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            bothBannersLoaded++;
            if (bothBannersLoaded + nativeAdList.size() == totalAds) {
                addBannerAdToList(bannerAdList);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    };

    /**
     * Converts the theme dimension to pixels using the current display metrics; needs the fragment
     * attached, since it reads the activity's theme.
     */
    private void getToolBarHeight() {
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(
                android.R.attr.actionBarSize,
                tv,
                true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
    }

    /**
     * Hook for placing banners into the list; empty here, so banners are only shown if a subclass
     * overrides it.
     */
    public void addBannerAdToList(List<AdHolder> bannerAdsToNotifyList) {
    }

    /**
     * Creates the banner chosen by adWaitingCount, starts its request and adds it to bannerAdList
     * at once, before it has loaded; the shared adListener then counts its result.
     */
    public void addBannerAdToNotifyList() {
        AdView adView;

        if (adWaitingCount == 3) {
            adWaitingCount--;

            adView = new AdView(getActivity());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID_1");
            adView.loadAd(new AdRequest.Builder().build());

            this.bannerAdList.add(new AdHolder("YOUR_BANNER_AD_UNIT_ID_1", adView));
        } else if (adWaitingCount == 2) {
            adWaitingCount--;

            adView = new AdView(getActivity());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID_2");
            adView.loadAd(new AdRequest.Builder().build());

            this.bannerAdList.add(new AdHolder("YOUR_BANNER_AD_UNIT_ID_2", adView));
        } else if (adWaitingCount == 1) {
            adWaitingCount--;

            adView = new AdView(getActivity());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID_3");
            adView.loadAd(new AdRequest.Builder().build());

            this.bannerAdList.add(new AdHolder("YOUR_BANNER_AD_UNIT_ID_3", adView));
        } else {
            return;
        }

        adView.setAdListener(adListener);
    }

    /**
     * Hook that receives the native ads once all totalAds of them have loaded; empty here.
     */
    public void addToListAndNotify(List<NativeAd> nativeAdList) {
    }

    /**
     * Uses its own Realm instance rather than the member one and closes it before returning, so it
     * does not depend on the fragment's lifecycle; true when at least one AuthToken has token_type
     * "bearer" in any letter case.
     */
    public boolean checkMainViewState() {
        Log.i("myshowsfragment", "checkMainViewState() was called");
        Realm tempRealm = Realm.getDefaultInstance();
        boolean result = tempRealm.where(AuthToken.class).equalTo("token_type", "bearer", Case.INSENSITIVE).findAll().size() > 0;
        tempRealm.close();

        return result;
    }

    /**
     * Replaces whatever the container holds; commit schedules the change rather than running it at
     * once.
     */
    protected void doChildFragTransaction(Fragment newFragment, int layoutResId) {
        this.getChildFragmentManager().beginTransaction().replace(layoutResId, newFragment).commit();
    }

    /**
     * Returns at once after an upgrade purchase, leaving all ad counters untouched.
     */
    public void getNativeAd(String placementId, final String type, boolean onStartOnly) {
        if (MediaGuideUtils.HAS_PURCHASED_UPGRADE) return;

        final NativeAd nativeAd = new NativeAd(getActivity(), placementId);
        // Raised before the request starts, so the load and error callbacks always find it already
        // counted.
        adWaitingCount++;
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Lowered before the identity check, so a callback for another ad still reduces
                // the count.
                adWaitingCount--;

                if (ad != nativeAd) {
                    return;
                }

                // add analytics
                Analytics.getInstance().triggerEvent(getActivity(), type, "Ads", "Ad Loaded");

                nativeAdList.add(nativeAd);

                // once all expected ads have loaded, hand the list over; when fallback banners
                // answered the rest, the banners are handed over, as the lists prefer them
                if (nativeAdList.size() == totalAds) {
                    addToListAndNotify(nativeAdList);
                } else if (nativeAdList.size() + bothBannersLoaded == totalAds) {
                    addBannerAdToList(bannerAdList);
                }

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                // Runs only while attached, because the analytics call and the banner fallback
                // both need the activity.
                if (isAdded()) {
                    switch (error.getErrorCode()) {
                        case 1000:
                            Analytics.getInstance().triggerEvent(getActivity(), type, "Ads", "Network Error");
                            break;
                        case 1001:
                            Analytics.getInstance().triggerEvent(getActivity(), type, "Ads", "No Fill");
                            break;
                        case 1002:
                            Analytics.getInstance().triggerEvent(getActivity(), type, "Ads", "Ad load too frequently");
                            break;
                        case 2000:
                            Analytics.getInstance().triggerEvent(getActivity(), type, "Ads", "Server Error");
                            break;
                        case 2001:
                            Analytics.getInstance().triggerEvent(getActivity(), type, "Ads", "Internal Error");
                            break;
                        // Error codes not listed here log nothing and get no banner, and
                        // adWaitingCount keeps this request counted.
                        default:
                            return;
                    }
                    // fall back to a banner ad
                    addBannerAdToNotifyList();
                }
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Analytics.getInstance().triggerEvent(getActivity(), type, "Ads", "Ad was clicked");
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    protected void getNextPage() {
    }

    /**
     * Reads the toolbar height first so the clamps below use it, and keeps the listener in a field
     * so removeScrollListener can detach the same instance.
     */
    public void initScrollListener(final RecyclerView recyclerView) {
        getToolBarHeight();

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down, so animate views up
                if (dy > 0 && scrolledDistance <= actionBarHeight) {
                    // Example: actionBarHeight 168, scrolledDistance 150, dy 30 gives 180, which
                    // is clamped to 168.
                    if (scrolledDistance + dy > actionBarHeight) {
                        scrolledDistance = actionBarHeight;
                    } else {
                        scrolledDistance += dy;
                    }

                    if (MediaBaseFragment.this.animateViewsCallback != null) {
                        MediaBaseFragment.this.animateViewsCallback.scrollTopBarsUpAndDown(scrolledDistance);
                    }
                }

                // Scrolling up, so animate views down
                if (dy < 0 && scrolledDistance > 0 && scrolledDistance <= actionBarHeight) {
                    // Example: scrolledDistance 20, dy -35 would give -15, so it is set to 0.
                    if (scrolledDistance + dy < 0) {
                        scrolledDistance = 0;
                    } else {
                        scrolledDistance += dy;
                    }

                    if (animateViewsCallback != null) {
                        animateViewsCallback.scrollTopBarsUpAndDown(scrolledDistance);
                    }
                }

                // If there is a floating action button passed in, we change its position
                if (passedInFabBtn != null) {
                    updateFabPosition(dy);
                }

                // The cast requires the RecyclerView to use a LinearLayoutManager or a subclass of
                // it.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Check to see if we are querying for new data
                if (isPageLoading) {
                    return;
                }

                int totalCount = recyclerView.getAdapter().getItemCount();
                int next = layoutManager.findLastVisibleItemPosition() + 1;

                // check to see if the last visible item is at the end of the data set
                if (next < totalCount) {
                    return;
                }

                // Here next is at least totalCount, and the remainder is 0 when next is a whole
                // multiple of it, e.g. 20 / 20 = 1.0. With an empty adapter, no item is visible,
                // so next is 0 and 0.0 / 0 is NaN, which never equals 0, so no page is requested.
                if (((layoutManager.findLastVisibleItemPosition() + 1.0) / totalCount % 1.0) == 0) {
                    // Set before getNextPage so later scroll events skip paging; nothing in this
                    // class clears it, so no further page is requested until other code resets it.
                    isPageLoading = true;
                    getNextPage();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here for the fragment's whole life and closed in onDestroy.
        this.realm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated for each new view, so ads gathered for an earlier view are dropped, and their
        // banners no longer count.
        nativeAdList = new ArrayList<>();
        bannerAdList = new ArrayList<>();
        bothBannersLoaded = 0;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same guard as onResume, so close is skipped when isClosed() is already true.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        Log.i("glidemem", "clearing memory");
        // Clears Glide's in-memory image cache for the app when the fragment is destroyed.
        Glide.get(getActivity()).clearMemory();
        Log.i("glidemem", "memory is cleared");
        animateViewsCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // realm is replaced only when it is null or isClosed() is true. Otherwise the instance from
        // onCreate is kept.
        if (realm == null || realm.isClosed()) {
            this.realm = Realm.getDefaultInstance();
        }
    }

    /**
     * Example: [A, P, B, P] with P placeholders gives indexes [1, 3]; on page 2, index 3 then 1
     * are removed, leaving [A, B]. On page 1 the list is left as it is.
     */
    protected void removePaginationCell(int page, List dataSet, int lastPage) {
        List<Integer> indexesToRemove = new ArrayList<>();

        for (int i = 0; i < dataSet.size(); i++) {
            if (dataSet.get(i) instanceof EmptyPlaceholder) {
                indexesToRemove.add(i);
            }
        }

        if (page > 1) {
            // remove the placeholder cells, the last first, so the earlier indexes stay valid
            for (int i = indexesToRemove.size() - 1; i >= 0; i--) {
                // intValue selects remove by position; passing the Integer would call
                // remove(Object) and look for an equal element instead.
                dataSet.remove(indexesToRemove.get(i).intValue());
            }
        }
    }

    public void removeScrollListener(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * Removes every child fragment the child manager holds, not only the splash, in one
     * transaction.
     */
    protected void removeSplashScreen() {
        List<Fragment> fragmentsTOBeRemoved = getChildFragmentManager().getFragments();

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        for (Fragment fragment : fragmentsTOBeRemoved) {
            ft.remove(fragment);
        }

        ft.commit();
    }

    /**
     * Recursive: each step after the first moves by -5 until scrolledDistance reaches 0, e.g. 12
     * goes to 7, then 2, then 0 and stops. A positive argument does nothing. When it does move, it
     * calls animateViewsCallback without a null check, so the callback must be set.
     */
    public void scrollTopBarsDown(int scrollConstant) {
        // Scrolling up, so animate views down
        if (scrollConstant < 0 && scrolledDistance > 0 && scrolledDistance <= actionBarHeight) {
            if (scrolledDistance + scrollConstant < 0) {
                scrolledDistance = 0;
            } else {
                scrolledDistance += scrollConstant;
            }

            animateViewsCallback.scrollTopBarsUpAndDown(scrolledDistance);

            // keep stepping down until the top bars are fully shown
            scrollTopBarsDown(-5);
        }

    }

    /**
     * The button reference is replaced on every call, but the start position and maximum come only
     * from the first call. The margin value plus 70 is passed to dpToPx as a dp amount; if the
     * fragment is not attached, maxFabScroll stays 0 and the button does not move.
     */
    public void setUpFabForScrollHide(View fab) {
        passedInFabBtn = fab;

        if (fabStartingYPos == -1) {
            // we need to set the main values needed for fab scrolling
            fabStartingYPos = passedInFabBtn.getY();
            int bottomMargin = ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).bottomMargin + 70;
            if (isAdded()) {
                maxFabScroll = DisplayUtils.dpToPx(getActivity(), bottomMargin);
            }
        }
    }

    public void showAlertDialog(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        alert.show();
    }

    /**
     * Requires splashContentFrameLayout to have been assigned, since it is used without a check.
     */
    protected void showSplash(boolean show) {
        this.splashContentFrameLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The splash fragment is placed into splashLayoutId even when show is false; show only sets
     * the container's visibility.
     */
    protected void showSplash(boolean show, int splashInstructionType, int splashLayoutId) {
        DiscoverSplashFragment singleSection = DiscoverSplashFragment.newInstance(splashInstructionType);
        this.doChildFragTransaction(singleSection, splashLayoutId);
        this.showSplash(show);
    }

    /**
     * Posts one event carrying all the given items on the shared bus.
     */
    protected void toggleToolbarItems(ToolbarToggleEvent.ToggleItem... itemsToToggleArray) {
        BusProvider.getInstance().post(new ToolbarToggleEvent(itemsToToggleArray));
    }

    /*
    ************************************
    ** Handles shifting the floating
    ** action button down out of view
    ** when scrolling down, and back up
    ** when scrolling up.
    ************************************
    */
    public void updateFabPosition(float dy) {
        // Scrolling down, so move the button down
        if (dy > 0 && fabScrolledDistance <= maxFabScroll) {
            // Example: maxFabScroll 200, fabScrolledDistance 190, dy 25 gives 215, clamped to 200,
            // so the button sits 200 px below its start.
            if (fabScrolledDistance + dy > maxFabScroll) {
                fabScrolledDistance = maxFabScroll;
            } else {
                fabScrolledDistance += dy;
            }

            passedInFabBtn.setY(fabScrolledDistance + fabStartingYPos);
        }

        // Scrolling up, so move the button back up
        if (dy < 0 && fabScrolledDistance > 0 && fabScrolledDistance <= maxFabScroll) {
            // Example: fabScrolledDistance 10, dy -30 would give -20, so the button returns
            // exactly to its starting Y.
            if (fabScrolledDistance + dy < 0) {
                fabScrolledDistance = 0;
            } else {
                fabScrolledDistance += dy;
            }

            passedInFabBtn.setY(fabScrolledDistance + fabStartingYPos);
        }
    }

    /**
     * Lets outside code set the top bar offset directly; the value is not clamped here.
     */
    public void updateScrolledDistance(int scrolledDistance) {
        this.scrolledDistance = scrolledDistance;
    }
}
