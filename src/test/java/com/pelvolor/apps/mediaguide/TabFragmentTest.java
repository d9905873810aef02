/*
 * Tests Trakt sign-in through TabFragment, both from OnboardingActivity's own start and from
 * MainActivity's sign-in tab. authorize acts as the browser: it clicks sign in, fetches the
 * authorize URL from the test server without following redirects, and passes the 302's Location to
 * handleRedirect. Results are read from the AuthToken and UserProfile rows in Realm, the fragment
 * in onboarding_content_frame, and the "currentFragment" value in "mainPrefs", which setUp sets to
 * 1 so a later value shows where sign-in moved the app.
 */
package com.pelvolor.apps.mediaguide;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.pelvolor.apps.mediaguide.Onboarding.OnboardingActivity;
import com.pelvolor.apps.mediaguide.Onboarding.SignInUpFragment;
import com.pelvolor.apps.mediaguide.Onboarding.StartUpPickShowsFragment;
import com.pelvolor.apps.mediaguide.episodes.MyShowsFragment;
import com.pelvolor.apps.mediaguide.model.AuthToken;
import com.pelvolor.apps.mediaguide.model.UserProfile;
import com.pelvolor.apps.mediaguide.trakt.TraktConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class TabFragmentTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        // commit writes at once, so the value is in place before any activity built later reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("mainPrefs", Context.MODE_PRIVATE).edit().putInt("currentFragment", 1).commit();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Fragment content(OnboardingActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.onboarding_content_frame);
    }

    /** Plays the browser: asks the stand-in's authorize page and hands its redirect to the app. */
    private static void authorize(OnboardingActivity activity) throws Exception {
        activity.findViewById(R.id.sign_in_btn).performClick();
        // Runs the fragment change the click queued, so content then returns the TabFragment.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        HttpURLConnection page = (HttpURLConnection) new URL(TabFragment.getAuthorizeUrl()).openConnection();
        // The 302 must be read, not followed: its Location carries the redirect with the code the
        // app exchanges.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        ((TabFragment) content(activity)).handleRedirect(Uri.parse(page.getHeaderField("Location")));
    }

    private static AuthToken storedToken() {
        return Realm.getDefaultInstance().where(AuthToken.class).findFirst();
    }

    @Test
    public void signInStoresTheTokenAndProfileThenOpensTheShowPicker() throws Exception {
        OnboardingActivity activity = open(OnboardingActivity.class, null);
        activity.findViewById(R.id.sign_in_btn).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof TabFragment);
        // Back returns to SignInUpFragment, so the TabFragment was added on top of it in the back
        // stack.
        activity.onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof SignInUpFragment);

        authorize(activity);
        TestEnv.idleUntil(() -> content(activity) instanceof StartUpPickShowsFragment);
        assertNotNull(storedToken());
        UserProfile profile = Realm.getDefaultInstance().where(UserProfile.class).findFirst();
        assertEquals("demo", profile.getUserName());
        assertEquals("demo", profile.getUserSlug());
        // Sign-in clears the back stack, so back does not lead to the sign-in screens.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Moved from 1, set in setUp, to 3.
        assertEquals(3, activity.getSharedPreferences("mainPrefs", Context.MODE_PRIVATE).getInt("currentFragment", -1));
    }

    @Test
    public void signInFromTheMainScreenShowsTheAccountTabs() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // A profile of type "trakt" with a name but no slug, plus currentFragment 6, puts main
        // where the sign-in tab button shows.
        realm.beginTransaction();
        UserProfile old = new UserProfile();
        old.setType("trakt");
        old.setUserName("someone");
        realm.copyToRealmOrUpdate(old);
        realm.commitTransaction();
        RuntimeEnvironment.getApplication().getSharedPreferences("mainPrefs", Context.MODE_PRIVATE).edit().putInt("currentFragment", 6).commit();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.sign_in_tab_btn).performClick();
        // The click starts the onboarding screen; its intent is taken from the shadow and used to
        // build that activity.
        Intent signIn = Shadows.shadowOf(main.get()).getNextStartedActivity();
        // Paused while onboarding runs, as when another activity covers it, and resumed
        // afterwards.
        main.pause();

        OnboardingActivity onboarding = open(OnboardingActivity.class, signIn);
        authorize(onboarding);
        TestEnv.idleUntil(onboarding::isFinishing);
        // The old profile now carries the signed-in user's slug.
        assertEquals("demo", Realm.getDefaultInstance().where(UserProfile.class).findFirst().getUserSlug());

        main.resume();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // After resuming, none of main's pages may be the sign-in button and one must be
        // MyShowsFragment.
        boolean myShows = false;
        for (Fragment page : main.get().getSupportFragmentManager().getFragments()) {
            assertFalse(page instanceof SignInButtonFragment);
            myShows |= page instanceof MyShowsFragment;
        }
        assertTrue(myShows);
    }

    @Test
    public void aRefusedCodeStoresNoToken() {
        OnboardingActivity activity = open(OnboardingActivity.class, null);
        activity.findViewById(R.id.sign_in_btn).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TabFragment trakt = (TabFragment) content(activity);

        // A code the server never issued, so the token exchange fails.
        trakt.handleRedirect(Uri.parse(TraktConfig.oAuthRedirect + "?code=not-issued"));
        TestEnv.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(storedToken());
        // The same TabFragment stays in place.
        assertSame(trakt, content(activity));
    }
}
