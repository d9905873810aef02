/*
 * Offers sign-in or skip at the start of onboarding and hands the choice to the hosting activity
 * over the Otto bus. Sign-in posts a new TabFragment, which the activity swaps into its content
 * frame. Skip posts the string "main", which ends onboarding. The fragment registers with the bus
 * only between onResume and onPause.
 */
package com.pelvolor.apps.mediaguide.Onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvolor.apps.mediaguide.Analytics;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.TabFragment;
import com.pelvolor.apps.mediaguide.events.BusProvider;

public class SignInUpFragment extends Fragment implements View.OnClickListener {

    private Button signInBtn;
    private Button skipBtn;

    /**
     * Returns a new fragment on each call; nothing is shared between calls.
     */
    public static SignInUpFragment getInstance()
    {
        return new SignInUpFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Writes the same "currentFragment" step that the activity reads at launch, using apply, so
     * the disk write completes in the background.
     */
    private void setOnboardingAsViewed(int fragNumber)
    {
        SharedPreferences prefs = getActivity().getSharedPreferences("mainPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("currentFragment", fragNumber);
        editor.apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_in_up, container, false);

        signInBtn = (Button)view.findViewById(R.id.sign_in_btn);
        signInBtn.setOnClickListener(this);
        skipBtn = (Button)view.findViewById(R.id.skip_sign_up_btn);
        skipBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            //take the user to the sign in screen
            case R.id.sign_in_btn:
                Analytics.getInstance().triggerEvent(getActivity(), "Onboarding", "Sign Up", "Pressed Sign in");
                // The bus delivers this by its Fragment type to the activity's
                // doFragmentTransaction, which stacks the tab under "signIn".
                BusProvider.getInstance().post(TabFragment.newInstance());
                break;

            //go straight to the main activity
            case R.id.skip_sign_up_btn:
                Analytics.getInstance().triggerEvent(getActivity(), "Onboarding", "Sign Up", "Pressed Skip");
                // handleStringEvent compares the string's content with equals, not its identity,
                // then saves step 6 and starts the main activity.
                BusProvider.getInstance().post(new String("main"));
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //unregister BUS
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //register BUS
        BusProvider.getInstance().register(this);
    }
}
