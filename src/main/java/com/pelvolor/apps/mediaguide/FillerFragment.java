/*
 * Builds a screen from string resource ids passed as newInstance arguments. onCreate resolves the
 * ids to strings, and onCreateView inflates the layout, fills the title, message and button, and
 * routes both buttons to onClick. The go button posts a new SecureRandom object on the BusProvider
 * bus, leaving the reaction to whatever subscribes to that type, and the no-thanks button acts
 * like the back key. When the custom-background flag is false, the button text is used as a format
 * string filled with MainActivity.upgradePrice; when it is true, the text is used as is and
 * no-thanks is invisible.
 */
package com.pelvolor.apps.mediaguide;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.base.MediaBaseFragment;
import com.pelvolor.apps.mediaguide.events.BusProvider;

import java.security.SecureRandom;
import java.util.List;

/**
 * <p>
 *     Filler screen showing a title, a message and an action button, with an optional
 *     "no thanks" button that closes it.
 * </p>
 *
 */
public class FillerFragment extends MediaBaseFragment implements View.OnClickListener {

    /**
     * Argument keys; newInstance writes them and onCreate reads them back with the same key.
     */
    private static final String TITLE_TEXT = "title";
    private static final String MESSAGE_TEXT = "message";
    private static final String BTN_TXT = "Button";
    private static final String SET_BG = "setBg";

    private RelativeLayout wrapperLayout;
    private TextView title;
    private TextView subText;
    private Button noThanksBtn;
    private Button goBtn;

    private String messagePassedIn;
    private String titlePassedIn;
    private String btnTxtPassedIn;
    private boolean isCustomBg;

    /**
     * title, message and button must be string resource ids, because onCreate resolves them with
     * getString, which throws Resources.NotFoundException for an unknown id.
     */
    public static FillerFragment newInstance(final int title, final int message, final int button,
                                             final boolean customBg){
        final FillerFragment frag = new FillerFragment();
        final Bundle b = new Bundle();
        b.putInt(MESSAGE_TEXT, message);
        b.putInt(TITLE_TEXT, title);
        b.putInt(BTN_TXT, button);
        b.putBoolean(SET_BG, customBg);
        frag.setArguments(b);
        return frag;
    }

    /**
     * Empty override: native ads handed to this screen are ignored.
     */
    @Override
    public void addToListAndNotify(List<com.facebook.ads.NativeAd> mItems) {

    }

    /**
     * A method to get a color from a theme attribute
     *
     * @param context Context...how else?
     * @param attributeId The theme attribute id associated to a theme color
     * @return The integer value of the color
     */
    public int getColorByAttributeId(Context context, int attributeId)
    {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // The true flag follows attribute references to their final value. If the attribute is not
        // found, data keeps the TypedValue default of 0.
        theme.resolveAttribute(attributeId, typedValue, true);
        return typedValue.data;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.filler_go_btn:
                final SecureRandom random = new SecureRandom();
                // Only the object's type carries meaning here; any bus subscriber for SecureRandom
                // receives it.
                BusProvider.getInstance().post(random);
                break;
            case R.id.filler_no_thanks_btn:
                // Needs the fragment to be attached, otherwise getActivity returns null.
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the three strings stay null and isCustomBg stays false, which
        // onCreateView does not handle, so create the fragment through newInstance.
        if (getArguments() != null) {
            messagePassedIn = getResources().getString(getArguments().getInt(MESSAGE_TEXT));
            titlePassedIn = getResources().getString(getArguments().getInt(TITLE_TEXT));
            btnTxtPassedIn = getResources().getString(getArguments().getInt(BTN_TXT));
            isCustomBg = getArguments().getBoolean(SET_BG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filler_screen, container, false);
        wrapperLayout = (RelativeLayout)rootView.findViewById(R.id.filler_relative_layout);
        title = (TextView)rootView.findViewById(R.id.filler_title);
        subText = (TextView)rootView.findViewById(R.id.filler_subtext);
        noThanksBtn = (Button)rootView.findViewById(R.id.filler_no_thanks_btn);
        noThanksBtn.setOnClickListener(this);
        goBtn = (Button)rootView.findViewById(R.id.filler_go_btn);
        goBtn.setText(btnTxtPassedIn);
        goBtn.setOnClickListener(FillerFragment.this);

        title.setText(titlePassedIn);
        subText.setText(messagePassedIn);

        if (isCustomBg) {
            wrapperLayout.setBackgroundResource(0);
            // INVISIBLE keeps the button's space, so the layout does not shift.
            noThanksBtn.setVisibility(View.INVISIBLE);
            goBtn.setText(btnTxtPassedIn);
        }
        else {
            wrapperLayout.setBackgroundResource(0);
            noThanksBtn.setVisibility(View.VISIBLE);
            // Example: a button string "Upgrade for %s" with upgradePrice "0.99" shows "Upgrade
            // for 0.99".
            goBtn.setText(String.format(btnTxtPassedIn, MainActivity.upgradePrice));
        }

        return rootView;
    }
}
