package com.pelvolor.apps.mediaguide.movies;

import android.app.Activity;

import com.pelvolor.apps.mediaguide.TopBarScrollListener;
import com.pelvolor.apps.mediaguide.base.MediaBaseFragment;

/**
 * Base of the movie tabs. The hosting activity moves the top bars as the list scrolls.
 */
public abstract class BaseListFragment extends MediaBaseFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        animateViewsCallback = (TopBarScrollListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        animateViewsCallback = null;
    }
}
