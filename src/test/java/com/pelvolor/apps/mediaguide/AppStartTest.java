/*
 * Starts the app's two entry activities under Robolectric. The onboarding launcher must forward a
 * fresh user to PreOnboardingScreens, and that intro must stay open once set up. MainActivity must
 * open with four tabs, the first one titled with my_shows_tab_title. Each test destroys the
 * controller it built before returning.
 */
package com.pelvolor.apps.mediaguide;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.pelvolor.apps.mediaguide.Onboarding.OnboardingActivity;
import com.pelvolor.apps.mediaguide.PreOnboarding.PreOnboardingScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheIntroFirst() {
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        // Takes the intent the launcher started and builds the intro from it, so the intro gets
        // the same extras.
        Intent next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PreOnboardingScreens.class.getName(), next.getComponent().getClassName());
        PreOnboardingScreens intro = Robolectric.buildActivity(PreOnboardingScreens.class, next).setup().get();
        assertFalse(intro.isFinishing());
        // the bus is one per process: a live activity would take later tests' events
        controller.pause().stop().destroy();
    }

    @Test
    public void mainActivityOpensWithItsTvTabs() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Runs the work posted to the main looper during setup before the tabs are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tabs);
        // Expects exactly four tabs; a change in the number of sections will fail here.
        assertEquals(4, tabs.getTabCount());
        assertEquals(main.getString(R.string.my_shows_tab_title), tabs.getTabAt(0).getText().toString());
        controller.pause().stop().destroy();
    }
}
