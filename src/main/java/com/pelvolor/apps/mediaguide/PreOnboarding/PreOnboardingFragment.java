package com.pelvolor.apps.mediaguide.PreOnboarding;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelvolor.apps.mediaguide.R;

/**
 * One onboarding slide showing a title, a message and a looping demo video chosen by fragment
 * type. A still image for the same type replaces the video if playback fails.
 */
public class PreOnboardingFragment extends Fragment {
    private static final String FRAGMENT_TYPE = "fragmentType";
    private static final String FRAGMENT_TITLE = "fragmentTitle";
    private static final String FRAGMENT_MESSAGE = "fragmentMessage";
    /**
     * These values are matched in onCreateView's switch. A value outside 0..4 matches no case, so
     * no video path or fallback image is set.
     */
    public static final int DISCOVER = 0;
    public static final int PROGRESS = 1;
    public static final int CALENDAR = 2;
    public static final int STREAMING = 3;
    public static final int MOVIES = 4;

    private TextView title;
    private TextView message;
    private int fragmentType;
    private String fragmentTitle;
    private String fragmentMessage;
    private VideoView myVideo;
    private ImageView videoFailedImgView;
    private boolean shouldPrepare = true;

    public PreOnboardingFragment() {
    }

    /**
     * @return An instance of this fragment (enables passing arguments to the fragment from
     * the activity)
     */
    public static PreOnboardingFragment newInstance(int fragmentType, String fragmentTitle, String fragmentMessage) {
        // create the fragment
        PreOnboardingFragment fragment = new PreOnboardingFragment();
        // create a bundle of arguments to pass in to the fragment
        Bundle args = new Bundle();
        // put the passed in slide information in the argument bundle
        args.putInt(FRAGMENT_TYPE, fragmentType);
        args.putString(FRAGMENT_TITLE, fragmentTitle);
        args.putString(FRAGMENT_MESSAGE, fragmentMessage);
        // set the arguments of fragment to the bundle
        fragment.setArguments(args);
        // return the fragment
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from newInstance. Without them, fragmentType keeps its default 0
        // (DISCOVER) and the title and message stay null.
        if (getArguments() != null) {
            // get the passed in arguments and save them
            this.fragmentType = getArguments().getInt(FRAGMENT_TYPE);
            this.fragmentTitle = getArguments().getString(FRAGMENT_TITLE);
            this.fragmentMessage = getArguments().getString(FRAGMENT_MESSAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pre_onboarding, container, false);

        // save the title and message TextViews
        title = (TextView) view.findViewById(R.id.mi_title);
        title.setText(fragmentTitle);
        message = (TextView) view.findViewById(R.id.mi_description);
        message.setText(fragmentMessage);

        this.videoFailedImgView = (ImageView) view.findViewById(R.id.preonboarding_img_view);

        String videoPath = "";
        switch (this.fragmentType) {
            case DISCOVER:
                videoPath = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.discover_tab_demo;
                videoFailedImgView.setImageResource(R.drawable.discover_preonboarding_img);
                break;
            case PROGRESS:
                videoPath = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.season_progress;
                videoFailedImgView.setImageResource(R.drawable.progress_preonborading_img);
                break;
            case CALENDAR:
                videoPath = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.cal_demo;
                videoFailedImgView.setImageResource(R.drawable.cal_preonboarding_img);
                break;
            case STREAMING:
                videoPath = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.watch_content;
                videoFailedImgView.setImageResource(R.drawable.streaimin_preonboarding_img);
                break;
            case MOVIES:
                videoPath = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.coming_soon;
                videoFailedImgView.setImageResource(R.drawable.movies_preonboarding_img);
                break;
        }

        this.myVideo = (VideoView) view.findViewById(R.id.mi_video_view);

        Uri uri = Uri.parse(videoPath);
        this.myVideo.setVideoURI(uri);
        // on a loading, preparing or playback error, fall back to the still image
        this.myVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("myMediaplayer", "error!!!!!! what: " + what);

                // Stop only while playing, since an error can also arrive when the player
                // is not running.
                if (mp.isPlaying()) {
                    mp.stop();
                }

                PreOnboardingFragment.this.myVideo.setVisibility(View.GONE);
                PreOnboardingFragment.this.videoFailedImgView.setVisibility(View.VISIBLE);


                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and MediaPlayer does not go on to call a completion listener.
                return true;
            }
        });
        this.myVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.i("myMediaplayer", "Preparing media player");

                // Looping keeps the demo replaying for as long as the slide is on screen.
                mediaPlayer.setLooping(true);

                mediaPlayer.start();
            }
        });

        return view;
    }
}
