/*
 * Drives the upgrade offer in MainActivity: openOffer clicks the toolbar's upgrade item, which
 * puts a FillerFragment in main_overlay_frame, and its go button starts a purchase through
 * BillingClient. deliverOwnedUpgrade skips the store and calls the activity's onPurchasesUpdated
 * with an owned upgrade. Outcomes are read from MediaGuideUtils.HAS_PURCHASED_UPGRADE, the upgrade
 * preference file, the menu item's visibility, sent broadcasts and the My Shows rows.
 */
package com.pelvolor.apps.mediaguide;

import static org.junit.Assert.*;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.facebook.ads.NativeAd;
import com.pelvolor.apps.mediaguide.base.AdsTest;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** The upgrade offer and its purchase through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
    }

    @After
    public void tearDown() {
        // A static flag outlives the test, so it is cleared before the next one starts.
        MediaGuideUtils.HAS_PURCHASED_UPGRADE = false;
        env.stop();
    }

    private static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a condition that always holds, idleUntil runs the main looper exactly once.
        TestEnv.idleUntil(() -> true);
        return main;
    }

    /** Opens the offer from the menu as a user does and returns it. */
    private static FillerFragment openOffer(MainActivity main) {
        Shadows.shadowOf(main).clickMenuItem(R.id.main_menu_upgrade);
        TestEnv.idleUntil(() -> true);
        return (FillerFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_overlay_frame);
    }

    /** The store's answer to a paid purchase, which the stand-in never gives: the upgrade, owned, handed to the app's listener. */
    public static void deliverOwnedUpgrade(MainActivity main) {
        try {
            // BillingResponse.OK with a single purchase whose JSON names UPGRADE_SKU and
            // purchaseState 0.
            main.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(
                    new Purchase("{\"productId\":\"" + MediaGuideUtils.UPGRADE_SKU + "\",\"purchaseState\":0}", "signature")));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean upgradeItemVisible(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.main_menu_upgrade).isVisible();
    }

    private static boolean widgetTrialUnlocked(MainActivity main) {
        // The widget's unlock lives in its own preference file, false until the upgrade is owned.
        return main.getSharedPreferences(MediaGuideUtils.UPGRADE_PREF_FILENAME, Context.MODE_PRIVATE)
                .getBoolean(MediaGuideUtils.UPGRADE_PREF, false);
    }

    @Test
    public void anUnpaidPurchaseUnlocksNothingAndTellsTheUser() {
        MainActivity main = openMain();
        FillerFragment offer = openOffer(main);

        assertEquals(main.getString(R.string.upgrade_title), ((TextView) offer.getView().findViewById(R.id.filler_title)).getText().toString());
        Button go = (Button) offer.getView().findViewById(R.id.filler_go_btn);
        // The label is "Upgrade " followed by the price the billing client reports.
        assertEquals("Upgrade " + BillingClient.STAND_IN_PRICE, go.getText().toString());

        go.performClick();
        TestEnv.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // An unpaid purchase ends in the generic error toast, leaves every unlock off and keeps
        // the offer open.
        assertEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(MediaGuideUtils.HAS_PURCHASED_UPGRADE);
        assertFalse(widgetTrialUnlocked(main));
        assertTrue(upgradeItemVisible(main));
        assertSame(offer, main.getSupportFragmentManager().findFragmentById(R.id.main_overlay_frame));

        offer.getView().findViewById(R.id.filler_no_thanks_btn).performClick();
        TestEnv.idleUntil(() -> true);
        // "No thanks" closes the offer and empties the overlay frame.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.main_overlay_frame));
    }

    @Test
    public void anOwnedUpgradeRemovesAdsAndUnlocksTheWidgetAndRatingCard() {
        MainActivity main = openMain();
        openOffer(main);
        deliverOwnedUpgrade(main);
        TestEnv.idleUntil(() -> true);

        // The owned upgrade closes the offer and hides the menu item.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.main_overlay_frame));
        assertFalse(upgradeItemVisible(main));
        assertTrue(widgetTrialUnlocked(main));
        boolean widgetUpdated = false;
        // The app must have sent at least one widget update broadcast.
        for (Intent sent : Shadows.shadowOf(main.getApplication()).getBroadcastIntents()) {
            widgetUpdated |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction());
        }
        assertTrue(widgetUpdated);

        // My Shows: no ad rows, and the rating card at once instead of after five days
        env.signIn("demo");
        // Sign-in and six watched shows are stored before a second MainActivity opens, so My Shows
        // builds its rows with the upgrade already owned.
        AdsTest.storeWatchedShows(6);
        MainActivity next = openMain();
        List<?> rows = AdsTest.myShows(next).adapter.getAdapterData();
        assertTrue(rows.get(3) instanceof RatingViewItem);
        for (Object row : rows) {
            // No row may be an ad, either a NativeAd or an AdHolder.
            assertFalse(row instanceof NativeAd || row instanceof AdHolder);
        }
    }
}
