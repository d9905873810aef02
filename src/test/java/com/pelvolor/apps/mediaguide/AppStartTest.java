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

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheIntroFirst() {
        OnboardingActivity launcher = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(PreOnboardingScreens.class.getName(), next.getComponent().getClassName());
        PreOnboardingScreens intro = Robolectric.buildActivity(PreOnboardingScreens.class, next).setup().get();
        assertFalse(intro.isFinishing());
    }

    @Test
    public void mainActivityOpensWithItsTvTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals(main.getString(R.string.my_shows_tab_title), tabs.getTabAt(0).getText().toString());
    }
}
