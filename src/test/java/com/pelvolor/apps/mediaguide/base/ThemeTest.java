/*
 * Checks that MainActivity takes its theme from the custom_theme preference and sets
 * MediaGuideUtils' static IS_DARK_THEME and CURRENT_THEME to match, first with the default and
 * then with theme "2".
 */
package com.pelvolor.apps.mediaguide.base;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The theme chosen by the custom_theme preference. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
    }

    @After
    public void tearDown() {
        // The green activity sets the static to false; it is restored so later tests start from
        // the dark default.
        MediaGuideUtils.IS_DARK_THEME = true;
        env.stop();
    }

    private static int primaryColour(MainActivity main) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, value.data holds the final colour rather than a reference to it.
        main.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void theChosenThemeIsApplied() {
        MainActivity byDefault = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0xFF212121, primaryColour(byDefault));
        assertTrue(MediaGuideUtils.IS_DARK_THEME);

        // commit writes at once, so the next activity reads theme "2" on creation.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("custom_theme", "2").commit();
        MainActivity green = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0xFF4CAF50, primaryColour(green));
        assertFalse(MediaGuideUtils.IS_DARK_THEME);
        assertEquals(2, MediaGuideUtils.CURRENT_THEME);
    }
}
