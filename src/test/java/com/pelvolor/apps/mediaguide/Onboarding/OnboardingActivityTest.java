/*
 * Walks the onboarding launcher through its steps under Robolectric. A new user is sent to the
 * intro, pages through its slides and returns to sign-in; a later start resumes there and can skip
 * to MainActivity. The step is kept in the "mainPrefs" preferences under "currentFragment": 1 at
 * sign-in, 4 on the movie picker, 6 after skipping. Either a saved step or a startSlideNum extra
 * decides which fragment fills onboarding_content_frame.
 */
package com.pelvolor.apps.mediaguide.Onboarding;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.MovieDrillDownFragment;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TestEnv;
import com.pelvolor.apps.mediaguide.PreOnboarding.PreOnboardingScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity to resumed and visible; a null intent leaves Robolectric to
        // supply a default one.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Fragment content(OnboardingActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.onboarding_content_frame);
    }

    private static int savedStep() {
        // -1 means no step has been saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("mainPrefs", Context.MODE_PRIVATE).getInt("currentFragment", -1);
    }

    @Test
    public void aNewUserPagesThroughTheIntroThenSkipsToTheMainScreen() {
        OnboardingActivity launcher = open(OnboardingActivity.class, null);
        Intent introIntent = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(PreOnboardingScreens.class.getName(), introIntent.getComponent().getClassName());

        PreOnboardingScreens intro = open(PreOnboardingScreens.class, introIntent);
        // a slide whose demo video can't be played shows its still image instead
        VideoView video = (VideoView) intro.findViewById(R.id.mi_video_view);
        // Calls the video's error listener directly, as a playback failure would, to check that
        // the still image is shown instead.
        Shadows.shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        assertEquals(View.VISIBLE, ((View) video.getParent()).findViewById(R.id.preonboarding_img_view).getVisibility());
        int slides = 0;
        // Each pass clicks the first Next or Done found; Next views are gathered first, so Done is
        // clicked only when no Next is found, and the click count must come to 5.
        while (!intro.isFinishing()) {
            ArrayList<View> next = new ArrayList<>();
            intro.getWindow().getDecorView().findViewsWithText(next, "Next", View.FIND_VIEWS_WITH_TEXT);
            intro.getWindow().getDecorView().findViewsWithText(next, "Done", View.FIND_VIEWS_WITH_TEXT);
            next.get(0).performClick();
            slides++;
        }
        assertEquals(5, slides);
        assertTrue(intro.isFinishing());
        // Robolectric does not carry the result over, so the intro's result code is handed back to
        // the launcher by hand.
        Shadows.shadowOf(launcher).receiveResult(introIntent, Shadows.shadowOf(intro).getResultCode(), null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(launcher) instanceof SignInUpFragment);
        // Step 1 is saved once sign-in shows, and the next start reads it.
        assertEquals(1, savedStep());

        // the next start resumes at the sign-in step
        OnboardingActivity again = open(OnboardingActivity.class, null);
        // No intro is started this time, because the saved step takes the launcher straight to
        // sign-in.
        assertNull(Shadows.shadowOf(again).getNextStartedActivity());
        assertTrue(content(again) instanceof SignInUpFragment);

        again.findViewById(R.id.skip_sign_up_btn).performClick();
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        // Skipping saves step 6, starts MainActivity and finishes the launcher.
        assertEquals(6, savedStep());
    }

    @Test
    public void theSavedStepOrTheStartSlideChoosesTheScreen() {
        // commit writes at once, so the activity built next reads step 4.
        RuntimeEnvironment.getApplication().getSharedPreferences("mainPrefs", Context.MODE_PRIVATE).edit().putInt("currentFragment", 4).commit();
        OnboardingActivity movies = open(OnboardingActivity.class, null);
        assertTrue(content(movies) instanceof StartUpPickShowsFragment);
        // The toolbar is hidden on the movie step and shown at sign-in, as checked at the end.
        assertEquals(View.GONE, movies.findViewById(R.id.onboarding_toolbar).getVisibility());
        assertEquals(4, savedStep());
        // a row opens the movie's details, and back returns to the picker
        RecyclerView list = (RecyclerView) movies.findViewById(R.id.start_up_shows_list);
        // Waits until there is at least one item row below the header.
        TestEnv.idleUntil(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(movies) instanceof MovieDrillDownFragment);
        // Back must pop the detail screen and return to the picker rather than finish the
        // activity.
        movies.onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(movies) instanceof StartUpPickShowsFragment);
        assertFalse(movies.isFinishing());

        // The startSlideNum extra of 1 opens sign-in even though the saved step was 4 above.
        OnboardingActivity signIn = open(OnboardingActivity.class, new Intent(RuntimeEnvironment.getApplication(), OnboardingActivity.class).putExtra("startSlideNum", 1));
        assertTrue(content(signIn) instanceof SignInUpFragment);
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.onboarding_toolbar).getVisibility());
    }
}
