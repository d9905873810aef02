package com.pelvolor.apps.mediaguide.carousel;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvolor.apps.mediaguide.R;

/**
 * Pages away from center turn 20 degrees per page offset, shrink by 30% per page and get a black
 * overlay that darkens with distance.
 */
public class CarouselPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;
    private static final float PAGE_CENTER = 0f;
    private float positionAdjustment = 0;
    private boolean firstRun = true;

    @SuppressWarnings("unused")
    private static final int PAGE_RIGHT = 1;
    @SuppressWarnings("unused")
    private static final int PAGE_LEFT = -1;


    @Override
    public void transformPage(View view, float position) {

        // Record the starting offset so later positions are relative to it.
        if (firstRun) {
            // The offset stays fixed once a non-zero position is seen. If the first such call is
            // for a page at 1.0, every later position is shifted by -1.
            if (position != PAGE_CENTER) {
                firstRun = false;
            }
            positionAdjustment = position;
        }
        float newPos = position - positionAdjustment;
        View overlay = view.findViewById(R.id.carousel_card_overlay);
        int overlayColor;

        // Compare as an integer percentage so tiny offsets count as centered. A centred page is
        // set flat and full size, whatever an earlier offset left on it.
        if((int) (newPos * 100) == PAGE_CENTER) {
            view.setRotationY(0);
            view.setScaleX(1);
            view.setScaleY(1);
            overlayColor = Color.argb(0, 0, 0, 0);
        } else if(newPos < PAGE_CENTER) {

            // This equals 1 - 0.3 * |newPos|. At -0.5 the page scales to 0.85, turns -10 degrees
            // and gets overlay alpha 75.
            final float scale = 0.3f * newPos + 1;

            //Rotate View
            view.setRotationY(20 * newPos);

            //Scale View
            view.setScaleX(scale);
            view.setScaleY(scale);

            // Alpha grows by 150 per page of offset and reaches the 255 cap at 1.7 pages.
            int colorAlpha = (int) (Math.abs(newPos) * 150);
            if (colorAlpha > 255) {
                colorAlpha = 255;
            }
            overlayColor = Color.argb(colorAlpha, 0, 0, 0);
        } else if(newPos > PAGE_CENTER) {
            // Rotate View
            view.setRotationY(20 * newPos);
            // Scale View
            float scale = 1 - 0.3f * newPos;
            view.setScaleX(scale);
            view.setScaleY(scale);

            int colorAlpha = (int) (Math.abs(newPos) * 150);
            if (colorAlpha > 255) {
                colorAlpha = 255;
            }
            overlayColor = Color.argb(colorAlpha, 0, 0, 0);
        } else {
            return;
        }

        overlay.setBackgroundColor(overlayColor);
    }
}
