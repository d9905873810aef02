// Stand-in for material-intro's FragmentSlide: one intro page, a fragment on a background colour.
package com.heinrichreimersoftware.materialintro.slide;

import android.support.v4.app.Fragment;

public class FragmentSlide {

    private final Fragment fragment;
    private final int background;
    private final int backgroundDark;

    private FragmentSlide(Builder builder) {
        fragment = builder.fragment;
        background = builder.background;
        backgroundDark = builder.backgroundDark;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getBackground() {
        return background;
    }

    public int getBackgroundDark() {
        return backgroundDark;
    }

    public static class Builder {

        private Fragment fragment;
        private int background;
        private int backgroundDark;

        public Builder background(int backgroundColorRes) {
            background = backgroundColorRes;
            return this;
        }

        public Builder backgroundDark(int backgroundDarkColorRes) {
            backgroundDark = backgroundDarkColorRes;
            return this;
        }

        public Builder fragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        /**
         * This stub's build() accepts a missing fragment or background, unlike material-intro's
         * builder, which throws IllegalArgumentException unless both are set.
         */
        public FragmentSlide build() {
            return new FragmentSlide(this);
        }
    }
}
