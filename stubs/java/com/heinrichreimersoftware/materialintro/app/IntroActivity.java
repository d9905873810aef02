// Stand-in for material-intro's IntroActivity: pages through the added fragment slides in a ViewPager built in code; "next" on the last slide finishes with RESULT_OK, back on the first with RESULT_CANCELED, and skip (when enabled) jumps to the last slide.
package com.heinrichreimersoftware.materialintro.app;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.heinrichreimersoftware.materialintro.slide.FragmentSlide;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {

    private final List<FragmentSlide> slides = new ArrayList<>();
    private LinearLayout root;
    private ViewPager pager;
    private Button skipButton;
    private Button nextButton;
    private boolean skipEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position).getFragment();
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateViews();
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(slides.size() - 1);
            }
        });
        buttons.addView(skipButton);
        buttons.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1f));
        nextButton = new Button(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances without asking the slide whether moving on is allowed; material-intro
                // checks the slide's canGoForward first.
                int current = pager.getCurrentItem();
                if (current < slides.size() - 1) {
                    pager.setCurrentItem(current + 1);
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
        buttons.addView(nextButton);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        updateViews();
    }

    public boolean addSlide(FragmentSlide slide) {
        boolean added = slides.add(slide);
        pager.getAdapter().notifyDataSetChanged();
        updateViews();
        return added;
    }

    public void setSkipEnabled(boolean skipEnabled) {
        this.skipEnabled = skipEnabled;
        updateViews();
    }

    @Override
    public void onBackPressed() {
        // Steps back without consulting the slide's canGoBackward, which material-intro checks
        // before leaving a slide.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    private void updateViews() {
        int current = pager.getCurrentItem();
        boolean last = current >= slides.size() - 1;
        skipButton.setVisibility(skipEnabled && !last ? View.VISIBLE : View.GONE);
        nextButton.setText(last ? "Done" : "Next");
        if (current < slides.size()) {
            FragmentSlide slide = slides.get(current);
            root.setBackgroundColor(ContextCompat.getColor(this, slide.getBackground()));
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, slide.getBackgroundDark()));
            }
        }
    }
}
