/*
 * Shows a dialog listing a show's seasons, which expand into episode rows; ticking rows and
 * pressing save posts the ticked trakt ids as a MediaEntry. onResume registers with the bus, opens
 * Realm and requests the season numbers through TraktSyncTask. The GET_SEASON_NUMS reply reads the
 * TvShow from Realm and appends one row per season. A SeasonEvent with a positive number fetches
 * that season's episodes, which the RUN_GET_NEXT_SEASON reply inserts under the season row; a
 * negative number removes them again from Realm data without a request. onPause unregisters,
 * closes Realm and dismisses, so the bus handlers run only while Realm is open.
 */
package com.pelvolor.apps.mediaguide.quickwatch;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MediaEntry;
import com.pelvolor.apps.mediaguide.events.MessageEvent;
import com.pelvolor.apps.mediaguide.events.SeasonEvent;
import com.pelvolor.apps.mediaguide.model.EpisodeInfo;
import com.pelvolor.apps.mediaguide.model.SeasonInfo;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.util.DisplayUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;
import com.pelvolor.apps.mediaguide.TraktSyncTask;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickWatchDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Used as the int fragment argument and also, as a string, as the key in the sync task's
     * argument bundle.
     */
    private static final String TRAKT_ID = "traktId";

    private int mTraktId;

    private Button saveBtn;
    private RecyclerView recyclerView;
    private List<QuickWatchItem> quickWatchItems;
    private QuickWatchedAdapter adapter;
    private RelativeLayout loadingScreen;
    /**
     * Ticked items keyed by trakt id. Toggled by QuickWatchItem events and used to recompute every
     * row's checked flag.
     */
    private Map<Integer, QuickWatchItem> watchedItemsMap;

    private Realm realm;

    /**
     * Width is the screen width minus 30dp. Height is the screen height minus 30dp, or half the
     * screen when both the dialog and the new rows fit in half. For example, if 30dp is 90px on a
     * 1920px screen, half is 960; ten rows (900px) fit, but eleven (990px) give 1830px.
     */
    private void getAndSetWindowHeight(int itemCount) {
        float itemHeightInPixels = DisplayUtils.dpToPx(getActivity(), 30);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels - DisplayUtils.dpToPx(getActivity(), 30);

        int half = height / 2;
        int max = height - DisplayUtils.dpToPx(getActivity(), 30);
        // Use half the screen height while the dialog and its items still fit in it.
        if (getDialog().getWindow().getDecorView().getHeight() <= half && (itemHeightInPixels * itemCount) < half) {
            max = half;
        }

        getDialog().getWindow().setLayout(width, max);
    }

    /**
     * The loading screen shown here is hidden when the GET_SEASON_NUMS reply reaches
     * doneDoingAsyncTaskStuff.
     */
    private void getSeasons(int traktId) {

        loadingScreen.setVisibility(View.VISIBLE);

        Bundle task = new Bundle();
        Bundle args = new Bundle();
        args.putString(TRAKT_ID, String.valueOf(traktId));
        task.putInt("runWhat", MediaGuideUtils.GET_SEASON_NUMS);

        MediaGuideUtils.startApiTask(new TraktSyncTask(getActivity()), task, args);
    }

    public static QuickWatchDialog newInstance(int traktId) {

        QuickWatchDialog frag = new QuickWatchDialog();
        Bundle extras = new Bundle();
        extras.putInt(TRAKT_ID, traktId);
        frag.setArguments(extras);
        return frag;
    }

    /**
     * Episode rows carry seasonNum -1, so only season rows match the loop. The last match sets the
     * range start to the row after it, and the range length to the stored episode count. For
     * example, a season row at index 2 with 8 episodes removes 8 rows at index 3. The count
     * removed here has to equal the number of rows inserted on expansion, or neighbouring rows are
     * removed or left behind.
     */
    private void startServiceToGetEpisodes(int seasonNum, int traktId) {

        // A negative season number collapses that season's episodes.
        if (seasonNum < 0) {

            seasonNum *= -1;
            TvShow tvShow = realm.where(TvShow.class).equalTo("traktId", traktId).findFirst();

            if (tvShow != null) {
                SeasonInfo seasonInfo = tvShow.getSeasons().where().equalTo("showTraktId", String.valueOf(traktId)).equalTo("seasonNum", seasonNum).findFirst();
                int startIndex = 0;
                int endIndex = 0;
                for (int i = 0; i < quickWatchItems.size(); i++) {
                    if (quickWatchItems.get(i).getSeasonNum() == seasonNum) {
                        quickWatchItems.get(i).setShowingChildren(false);
                        startIndex = i + 1;
                        endIndex = startIndex + seasonInfo.getEpisodeCount();
                    }
                }

                while (startIndex < endIndex) {
                    endIndex--;
                    quickWatchItems.remove(startIndex);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            // The reply arrives as RUN_GET_NEXT_SEASON with "seasonNumber" in its bundle, which
            // the handler uses to find where to insert.
            loadingScreen.setVisibility(View.VISIBLE);

            Bundle task = new Bundle();
            Bundle args = new Bundle();
            args.putString(TRAKT_ID, String.valueOf(traktId));
            args.putInt("seasonNumber", seasonNum);
            task.putInt("runWhat", MediaGuideUtils.RUN_GET_NEXT_SEASON);

            MediaGuideUtils.startApiTask(new TraktSyncTask(getActivity()), task, args);
        }
    }

    /**
     * Each row is checked exactly when its trakt id is in watchedItemsMap. Every other row is
     * cleared, then the whole list is redrawn.
     */
    private void updateCheckBoxesInList() {

        for (QuickWatchItem item : quickWatchItems) {
            boolean isChecked = false;
            if (watchedItemsMap.containsKey(item.getTraktId())) {
                QuickWatchItem quickWatchItem = watchedItemsMap.get(item.getTraktId());
                isChecked = true;
            }
            item.setChecked(isChecked);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Dispatches on the task id of the reply. Whatever the id, the loading screen is hidden at the
     * end.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void doneDoingAsyncTaskStuff(MessageEvent event) {

        switch (event.getMsgSent()) {
            case MediaGuideUtils.RUN_GET_NEXT_SEASON:

                if (event.getBundle() != null) {
                    int seasonNum = event.getBundle().getInt("seasonNumber");
                    int startIndex = 0;

                    // Episodes are looked up by the dialog's own show id, not the id from the
                    // event. An empty result leaves the list and the window size unchanged.
                    RealmResults list = realm.where(EpisodeInfo.class).equalTo("showTraktId", mTraktId).equalTo("seasonNumber", seasonNum).findAll();
                    if(list.size() > 0) {
                        // Only the first season row with this number is marked expanded, and it
                        // sets the insertion point.
                        for (int i = 0; i < quickWatchItems.size(); i++) {
                            if (quickWatchItems.get(i).getSeasonNum() == seasonNum) {
                                quickWatchItems.get(i).setShowingChildren(true);
                                startIndex = i + 1;
                                break;
                            }
                        }

                        // Offset i keeps query order. For example, a season row at index 1 with
                        // three episodes places them at indexes 2, 3 and 4. New rows start
                        // unchecked even if their id is already in watchedItemsMap.
                        for (int i = 0; i < list.size(); i++) {
                            int traktId = ((EpisodeInfo) list.get(i)).getTraktId();
                            String title = ((EpisodeInfo) list.get(i)).getEpisodeTitle();
                            int episodeNum = ((EpisodeInfo) list.get(i)).getEpisodeNumber();
                            quickWatchItems.add(startIndex + i, new QuickWatchItem(traktId, title, false, false, -1, episodeNum));
                        }

                        // The window is sized from this season's episode count alone, not from the
                        // total number of rows.
                        getAndSetWindowHeight(list.size());
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            case MediaGuideUtils.GET_SEASON_NUMS:

                TvShow show = realm.where(TvShow.class).equalTo("traktId", mTraktId).findFirst();

                // Season titles and numbers come from the list position plus one, not from a
                // stored season number, and the rows are appended after any existing ones.
                for (int i = 0; i < show.getSeasons().size(); i++) {

                    int traktId = show.getSeasons().get(i).getTraktId();
                    String title = getString(R.string.season_txt) + (i + 1);
                    quickWatchItems.add(new QuickWatchItem(traktId, title, true, false, i + 1, -1));
                }

                adapter.notifyDataSetChanged();
                getAndSetWindowHeight(show.getTotalSeasons());
                break;
        }

        loadingScreen.setVisibility(View.GONE);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void getEpisodesForSeason(SeasonEvent event) {
        startServiceToGetEpisodes(event.getNum(), mTraktId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The map's keys are copied into a new list before posting. The dialog is then
            // dismissed and the toast is shown from the activity.
            case R.id.quick_watch_save_btn:

                ArrayList keys = new ArrayList(watchedItemsMap.keySet());
                BusProvider.getInstance().post(new MediaEntry(keys, true));
                dismiss();
                Toast.makeText(getActivity(), R.string.adding_show_to_my_shows, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mTraktId stays 0.
        if (getArguments() != null) {
            mTraktId = getArguments().getInt(TRAKT_ID);
        }
        // The map is created once per fragment instance, so ticks are kept if the view is rebuilt.
        watchedItemsMap = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mRootView = inflater.inflate(R.layout.fragment_quick_watched, container, false);

        saveBtn = (Button) mRootView.findViewById(R.id.quick_watch_save_btn);
        saveBtn.setOnClickListener(this);

        loadingScreen = (RelativeLayout) mRootView.findViewById(R.id.quick_watch_loading_screen);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.quick_watch_recyclervew);

        // This list is handed to the adapter; every later insert or removal is made on it and
        // followed by notifyDataSetChanged.
        quickWatchItems = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new QuickWatchedAdapter(quickWatchItems, getActivity());

        recyclerView.setAdapter(adapter);
        return mRootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering before closing Realm stops bus handlers from querying a closed instance.
        BusProvider.getInstance().unregister(this);
        if (realm != null) {
            realm.close();
        }
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        BusProvider.getInstance().register(this);
        // A Realm closed in onPause is reopened here, before getSeasons posts a request whose
        // reply reads from it.
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        getSeasons(mTraktId);
    }

    /**
     * Posting the same item twice unticks it, because membership by trakt id is toggled, not set.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void removeOrAddItemAsWatched(QuickWatchItem item) {

        if (watchedItemsMap.containsKey(item.getTraktId())) {
            watchedItemsMap.remove(item.getTraktId());
        } else {
            watchedItemsMap.put(item.getTraktId(), item);
        }

        updateCheckBoxesInList();
    }
}
