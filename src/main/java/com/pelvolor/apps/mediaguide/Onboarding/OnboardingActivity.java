/*
 * Drives the onboarding flow inside one content frame and keeps progress in the "currentFragment"
 * integer of the "mainPrefs" preferences, so a relaunch resumes where the user stopped. While the
 * activity is resumed, fragments and string commands reach it through the Otto bus. Posted
 * fragments go to doFragmentTransaction, which swaps them in and records a step number. Strings go
 * to handleStringEvent, which opens the pre-onboarding screens, goes back, or ends onboarding. On
 * create, an optional start slide from the intent replaces the stored step, and startTheRightSlide
 * maps that step to a screen.
 */
package com.pelvolor.apps.mediaguide.Onboarding;

import android.support.v4.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;
import com.pelvolor.apps.mediaguide.AnalyticsEvent;
import com.pelvolor.apps.mediaguide.Analytics;
import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.PreOnboarding.PreOnboardingScreens;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.base.BaseMediaActivity;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MediaEntry;

public class OnboardingActivity extends BaseMediaActivity {

    /**
     * Simple class name of the last fragment matched in doFragmentTransaction, sent to analytics
     * as the screen name; it stays null until the first match.
     */
    private String currentFrag;
    private Toolbar toolbar;
    /**
     * Start slide read from the launching intent; -1 means the extra was absent and the stored
     * step is kept.
     */
    private int intentExtraStartSlideNum = -1;
    private String oauthCode = "";

    private FrameLayout mainFrame;
    private FrameLayout contentframe;

    /**
     * Returns the app's versionName, or "0" when the package lookup throws NameNotFoundException.
     */
    private String getVersionNum() {
        String versionNum = "0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionNum = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionNum;
    }

    private void hideToolbar(boolean shouldHide)
    {
        toolbar.setVisibility(shouldHide ? View.GONE : View.VISIBLE);
    }

    //start the slide that we last time opened
    private void startTheRightSlide()
    {
        // Maps the stored step to a screen: 0 opens the pre-onboarding activity, 1 the sign-in
        // fragment, 3 and 4 the show and movie pickers, and any other value, such as 5 or 6, goes
        // to the main activity. A value of 2 opens nothing and leaves the toolbar unchanged.
        // Example: after the show picker's button saves 4, a relaunch lands on the movie picker.
        SharedPreferences prefs = getSharedPreferences("mainPrefs", Context.MODE_PRIVATE);
        int currentSlide = prefs.getInt("currentFragment", 0);
        switch (currentSlide)
        {
            case 0:
                hideToolbar(false);
                handleStringEvent("preOnboarding");
                break;

            case 1:
                hideToolbar(false);
                SignInUpFragment signInUpFragment = SignInUpFragment.getInstance();
                doFragmentTransaction(signInUpFragment);
                break;

            case 2:
                break;

            case 3:
                hideToolbar(true);
                StartUpPickShowsFragment showTab = StartUpPickShowsFragment.newInstance(StartUpPickShowsFragment.SHOWS);
                doFragmentTransaction(showTab);
                break;

            case 4:
                hideToolbar(true);
                StartUpPickShowsFragment movieTab = StartUpPickShowsFragment.newInstance(StartUpPickShowsFragment.MOVIE);
                doFragmentTransaction(movieTab);
                // The picker's transaction saves 3 for both types.
                updateCurrentFragmentPref(4);
                break;

            default:
                hideToolbar(false);
                handleStringEvent("main");
                break;
        }
    }

    //update the preference with the latest screen
    private void updateCurrentFragmentPref(int newFragNumber)
    {
        // Writes with commit, so the new step is stored before this method returns.
        SharedPreferences prefs = getSharedPreferences("mainPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("currentFragment", newFragNumber);
        editor.commit();
    }

    /**
     * Called directly and by the bus for any posted Fragment. The fragment's simple class name
     * selects the step number, toolbar state and back-stack handling, so a renamed fragment class
     * falls into the default branch.
     */
    @Override
    @Subscribe
    public void doFragmentTransaction(Fragment nextFrag)
    {
        //change for activity fragments
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.onboarding_content_frame, nextFrag);
        switch (nextFrag.getClass().getSimpleName())
        {
            case "SignInUpFragment":
                currentFrag = "SignInUpFragment";
                updateCurrentFragmentPref(1);
                hideToolbar(false);
                break;

            case "TabFragment":
                currentFrag = "TabFragment";
                updateCurrentFragmentPref(1);
                // The sign-in tab is pushed under the name "signIn", so back returns to the
                // sign-in fragment.
                transaction.addToBackStack("signIn");
                hideToolbar(true);
                break;

            case "StartUpPickShowsFragment":
                currentFrag = "StartUpPickShowsFragment";
                updateCurrentFragmentPref(3);
                // Pops the "signIn" entry and everything above it, so back from a picker cannot
                // return to the sign-in tab.
                getSupportFragmentManager().popBackStack("signIn", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                hideToolbar(true);
                break;

            case "FillerScreen":
                currentFrag = "FillerScreen";
                updateCurrentFragmentPref(5);
                getSupportFragmentManager().popBackStack("signIn", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                hideToolbar(true);
                break;

            // currentFrag is not updated in this branch, so the analytics call below reports the
            // previous screen's name.
            default:
                // Details opened from a picker: back returns to it.
                transaction.addToBackStack(null);
                break;
        }

        //tracking
        Analytics.getInstance().setScreenViewed(OnboardingActivity.this, currentFrag);

        // Commits even if the activity's state has already been saved, instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    //handler for updated data
    @Override
    @Subscribe
    public void getMediaData(MediaEntry results)
    {
        // Carries its own @Subscribe so MediaEntry events posted on the bus reach this activity;
        // the base class does the handling.
        super.getMediaData(results);
    }

    //handler for the string events posted to this activity
    @Subscribe
    public void handleStringEvent(String data)
    {
        //if we are done with the on-boarding, lets start the main activity.
        if (data.equals("main"))
        {
            // Step 6 falls into the default case of startTheRightSlide, so later launches go
            // straight to the main activity; finish closes onboarding, so back from the main
            // activity does not return here.
            updateCurrentFragmentPref(6);
            Intent goMain = new Intent(OnboardingActivity.this, MainActivity.class);
            startActivity(goMain);
            finish();

        }
        else if (data.equals("preOnboarding"))
        {
            Intent goToPreOnboarding = new Intent(OnboardingActivity.this, PreOnboardingScreens.class);
            // Request code 1111 is matched in onActivityResult to continue with sign-in.
            startActivityForResult(goToPreOnboarding, 1111);
        }

        //bring back to previous fragment
        if (data.equals("back"))
        {
            //don't attempt this if we're going to break the activity
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                super.onBackPressed();
        }
    }

    //coming back from the pre-onboarding screens
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any return from the pre-onboarding screens sets the
        // step to 1 and opens the sign-in fragment.
        if (requestCode == 1111)
        {
            updateCurrentFragmentPref(1);
            startTheRightSlide();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        toolbar = (Toolbar) findViewById(R.id.onboarding_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mainFrame = (FrameLayout)findViewById(R.id.main_frame);
        contentframe = (FrameLayout)findViewById(R.id.onboarding_content_frame);

        // Example: an extra startSlideNum of 3 is saved as the step, so startTheRightSlide opens
        // the show picker; without the extra, the saved step is used.
        if (getIntent().getExtras()!= null)
        {
            Bundle bundle = getIntent().getExtras();
            intentExtraStartSlideNum = bundle.getInt("startSlideNum", -1);
            if (intentExtraStartSlideNum != -1) {
                updateCurrentFragmentPref(intentExtraStartSlideNum);
            }
        }
        startTheRightSlide();
    }


    @Override
    protected void onPause() {
        // While paused, fragments and strings posted on the bus are not delivered to this
        // activity.
        super.onPause();
        //unregister BUS
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        // Registration lasts from resume to pause only, matching the unregister in onPause.
        super.onResume();
        //register BUS
        BusProvider.getInstance().register(this);
    }

    /**
     * Every AnalyticsEvent reports the same single GuideBox quota event, whatever the event
     * carries.
     */
    @Subscribe
    public void sendGuideBoxAnalytics(AnalyticsEvent event)
    {
        //track that an access of the guidebox API has occurred
        gaReportEvent("GuideBox", "quota", "");
    }
}
