/*
 * Shows a single sign-in button. Tapping it logs an analytics event and opens OnboardingActivity
 * with startSlideNum set to 1, so onboarding starts at the sign-in slide instead of the first one.
 */
package com.pelvolor.apps.mediaguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvolor.apps.mediaguide.Onboarding.OnboardingActivity;

/**
 * Stands in for an account-only tab while no bearer token is stored. Its button reopens the
 * onboarding at the sign-in slide.
 */
public class SignInButtonFragment extends Fragment implements View.OnClickListener {

    private static final String POSITION = "position";

    /**
     * position is kept in the fragment arguments because the framework restores argument bundles
     * when it recreates the fragment.
     */
    public static SignInButtonFragment newInstance(String position) {
        SignInButtonFragment fragment = new SignInButtonFragment();
        Bundle args = new Bundle();
        args.putString(POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in_button, container, false);
        Button signInBtn = (Button) view.findViewById(R.id.sign_in_tab_btn);
        signInBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The event is sent before the activity starts, so each press is counted even if the
        // launch is cancelled.
        Analytics.getInstance().triggerEvent(getActivity(), "Main", "Sign In Tab", "Pressed Sign in");
        Intent signIn = new Intent(getActivity(), OnboardingActivity.class);
        // TabFragment checks this extra. Any value other than -1 makes it finish the activity
        // after sign-in and return to the main screen, instead of continuing with the show picker.
        signIn.putExtra("startSlideNum", 1);
        startActivity(signIn);
    }
}
