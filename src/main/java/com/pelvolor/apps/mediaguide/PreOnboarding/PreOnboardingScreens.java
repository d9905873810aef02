/*
 * Builds a five-page introduction on material-intro's IntroActivity, where each page is a
 * FragmentSlide wrapping a PreOnboardingFragment. The type constant passed to newInstance picks
 * which demo video and fallback image the fragment shows. The string resource gives the page
 * title, and the message argument is empty on every page. Pages appear in the order they are added
 * in onCreate.
 */
package com.pelvolor.apps.mediaguide.PreOnboarding;

import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.FragmentSlide;
import com.pelvolor.apps.mediaguide.R;

public class PreOnboardingScreens extends IntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each slide gets a light and a dark shade of one color family. The empty third argument
        // leaves the fragment's description TextView blank, so only the title and video carry the
        // content.
        addSlide(new FragmentSlide.Builder()
                .background(R.color.md_deep_purple_500)
                .backgroundDark(R.color.md_deep_purple_800)
                .fragment(
                        PreOnboardingFragment.newInstance(PreOnboardingFragment.DISCOVER,
                                getString(R.string.discover_tab_title),
                                "")
                )
                .build());
        addSlide(new FragmentSlide.Builder()
                .background(R.color.md_deep_orange_500)
                .backgroundDark(R.color.md_deep_orange_800)
                .fragment(
                        PreOnboardingFragment.newInstance(PreOnboardingFragment.PROGRESS,
                                getString(R.string.season_progress),
                                "")
                )
                .build());


        // Every slide's type constant has a matching case in PreOnboardingFragment's switch. A
        // type outside 0 to 4 would leave its video path empty, so the error listener would swap
        // in the image view with no image set.
        addSlide(new FragmentSlide.Builder()
                .background(R.color.md_green_500)
                .backgroundDark(R.color.md_green_800)
                .fragment(
                        PreOnboardingFragment.newInstance(PreOnboardingFragment.CALENDAR,
                                getString(R.string.calendar_tab_title),
                                "")
                )
                .build());

        addSlide(new FragmentSlide.Builder()
                .background(R.color.md_yellow_600)
                .backgroundDark(R.color.md_yellow_800)
                .fragment(
                        PreOnboardingFragment.newInstance(PreOnboardingFragment.STREAMING,
                                getString(R.string.watching_content),
                                "")
                )
                .build());

        addSlide(new FragmentSlide.Builder()
                .background(R.color.md_light_blue_700)
                .backgroundDark(R.color.md_light_blue_900)
                .fragment(
                        PreOnboardingFragment.newInstance(PreOnboardingFragment.MOVIES,
                                getString(R.string.movies_theater_coming_soon),
                                "")
                )
                .build());

        // Skipping is turned off, so the intro shows no control to jump straight past the
        // remaining slides.
        setSkipEnabled(false);
    }

}
