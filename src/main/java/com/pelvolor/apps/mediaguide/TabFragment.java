/*
 * Runs the Trakt OAuth code flow in an embedded web view, then moves onboarding forward.
 * onCreateView loads the authorize URL and catches the redirect. handleRedirect exchanges the code
 * through MediaServiceFacade, storeToken replaces any stored AuthToken in Realm, and a
 * TraktSyncTask then fetches the user profile. When that task's MessageEvent arrives on the Otto
 * bus, userInfoStored either finishes the activity or posts the next onboarding fragment. The
 * fragment is subscribed only between onResume and onPause, and Otto does not queue events, so a
 * completion posted while paused is not seen.
 */
package com.pelvolor.apps.mediaguide;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelvolor.apps.mediaguide.Onboarding.StartUpPickShowsFragment;
import com.pelvolor.apps.mediaguide.api.AccessTokenResponse;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MessageEvent;
import com.pelvolor.apps.mediaguide.model.AuthToken;
import com.pelvolor.apps.mediaguide.trakt.TokenRequest;
import com.pelvolor.apps.mediaguide.trakt.TraktConfig;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;
import com.squareup.otto.Subscribe;

import io.realm.Realm;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The Trakt sign-in step: a web view shows Trakt's authorize page, and the code in the redirect
 * is exchanged for the bearer token that every signed-in call uses.
 */
public class TabFragment extends Fragment {

    /**
     * TraktSyncTask job that stores the signed-in user's settings as the UserProfile.
     */
    public static final int GET_USER_INFO = 10;

    private WebView webView;
    /**
     * Stops the same code from being exchanged twice if the redirect fires more than once. It is
     * set before the request and cleared only on failure, so after a success any later redirects
     * are ignored.
     */
    private boolean exchangingCode = false;

    public static TabFragment newInstance() {
        TabFragment fragment = new TabFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static String getAuthorizeUrl() {
        return TraktConfig.traktEndpoint + "/oauth/authorize?response_type=code&client_id=" + TraktConfig.traktClientId
                + "&redirect_uri=" + Uri.encode(TraktConfig.oAuthRedirect);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the redirect is taken over. Returning true keeps the web view from trying
                // to load the custom scheme, while every other URL loads normally because the
                // method returns false.
                if (url.startsWith(TraktConfig.oAuthRedirect)) {
                    handleRedirect(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getAuthorizeUrl());
        return webView;
    }

    /**
     * Takes the redirect that Trakt's authorize page sends back (mediaguide://logincallback?code=...)
     * and exchanges its code for a token.
     */
    public void handleRedirect(Uri redirect) {
        String code = redirect.getQueryParameter("code");
        // A redirect without a code, such as an error redirect, shows a toast and leaves the page
        // as it is.
        if (code == null || code.isEmpty()) {
            Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        if (exchangingCode) {
            return;
        }
        exchangingCode = true;

        // The exchange is asynchronous. Either callback may run after the fragment has left its
        // activity.
        MediaServiceFacade.getTraktAccessToken(new TokenRequest(code, null, "authorization_code"), new Callback<AccessTokenResponse>() {
            @Override
            public void success(AccessTokenResponse accessTokenResponse, Response response) {
                // The token is stored before the sync task starts, because ServiceFactory reads
                // the bearer token from Realm when it builds an authenticated service.
                storeToken(accessTokenResponse);
                Analytics.getInstance().triggerEvent(getActivity(), "Onboarding", "Sign In", "Signed in to Trakt");

                Bundle apiBundle = new Bundle();
                // GET_USER_INFO tells the task which job to run. The same number comes back in the
                // MessageEvent that userInfoStored waits for.
                apiBundle.putInt("runWhat", GET_USER_INFO);
                // The task gets the application context, so it does not keep the activity alive.
                MediaGuideUtils.startApiTask(new TraktSyncTask(getActivity().getApplicationContext()), apiBundle);
            }

            @Override
            public void failure(RetrofitError error) {
                // Cleared so that a new code from the reloaded page can be exchanged.
                exchangingCode = false;
                // Once the fragment is detached, getActivity() returns null, so no UI is touched.
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    // Reloading the authorize page lets the user try again.
                    webView.loadUrl(getAuthorizeUrl());
                }
            }
        });
    }

    private void storeToken(AccessTokenResponse accessTokenResponse) {
        AuthToken authToken = new AuthToken(accessTokenResponse.getAccess_token(), "bearer",
                accessTokenResponse.getExpires_in(), accessTokenResponse.getRefresh_token(),
                accessTokenResponse.getScope(), accessTokenResponse.getCreated_at());

        // Uses the default configuration set in MyApplicationClass.onCreate.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Only one account is signed in at a time.
        realm.delete(AuthToken.class);
        // copyToRealmOrUpdate replaces a row with the same access_token instead of failing on the
        // primary key.
        realm.copyToRealmOrUpdate(authToken);
        realm.commitTransaction();
        // Each getDefaultInstance call must be matched by close on the same thread, or the
        // instance stays open.
        realm.close();
    }

    @Subscribe
    public void userInfoStored(MessageEvent event) {
        // Other tasks post MessageEvents on the bus too. Only the user-info job counts, and a
        // detached fragment ignores it.
        if (event.getMsgSent() != GET_USER_INFO || !isAdded()) {
            return;
        }
        // Started from the main screen's sign-in tab: go back there, and keep the saved step
        // pointing at the main screen.
        if (getActivity().getIntent().getIntExtra("startSlideNum", -1) != -1) {
            getActivity().getSharedPreferences(MediaGuideUtils.GLOBAL_PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .putInt(MediaGuideUtils.FRAG_NUMBER, 6)
                    .apply();
            getActivity().finish();
        } else {
            // Otherwise onboarding continues: posting the new fragment lets whichever bus
            // subscriber handles it show the show picker next.
            BusProvider.getInstance().post(StartUpPickShowsFragment.newInstance(StartUpPickShowsFragment.SHOWS));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the fragment is never left registered after it leaves the
        // screen.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }
}
