/*
 * Shows a TV show's detail page on top of DrillDownFragment, reading the show from Realm by
 * receivedTraktId and filling the header, the season dropdown, the episode list and the
 * related-shows row. onCreateView builds the adapters, renders any stored copy at once and
 * requests remote data. Each finished request comes back as a MessageEvent on the Otto bus, and
 * doneConstructingTraktShow then re-reads Realm and refreshes the matching section. The bus is
 * joined only between onResume and onPause. Season picks, watched changes and SeasonEvents all end
 * in setEpisodesList, which refills the shared episodeAdapterList for one season and updates the
 * season check box.
 */
package com.pelvolor.apps.mediaguide;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.squareup.otto.Subscribe;
import com.pelvolor.apps.mediaguide.trakt.Ids;
import com.pelvolor.apps.mediaguide.trakt.RatingsResponse;
import com.pelvolor.apps.mediaguide.trakt.WatchHistory;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MessageEvent;
import com.pelvolor.apps.mediaguide.events.SeasonEvent;
import com.pelvolor.apps.mediaguide.episodes.EpisodeSelection;
import com.pelvolor.apps.mediaguide.episodes.MediaItemAdapter;
import com.pelvolor.apps.mediaguide.model.EpisodeInfo;
import com.pelvolor.apps.mediaguide.model.SeasonInfo;
import com.pelvolor.apps.mediaguide.model.StreamingLink;
import com.pelvolor.apps.mediaguide.model.TraktIdRecord;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.model.WatchedEpisode;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;
import com.pelvolor.apps.mediaguide.util.StreamingServiceHelper;
import com.pelvolor.apps.mediaguide.util.TmdbImageLoader;
import com.pelvolor.apps.mediaguide.util.WatchedEpisodeHelper;

import io.realm.RealmResults;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

    /**
     * Acts as the season spinner's selection listener, so picking a season leads straight to
     * onItemSelected.
     */
    public class ShowDetailFragment extends DrillDownFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Refilled in place by setEpisodesList and never replaced, so it stays the instance given to
     * episodeAdapter in onCreateView, and notifyDataSetChanged redraws the new contents.
     */
    private List<EpisodeSelection> episodeAdapterList;
    private EpisodeAdapter episodeAdapter;
    private ArrayAdapter spinnerAdapter;
    /**
     * lastEpisodeSelected is the 1-based season last picked in the spinner, or -1 before any pick.
     * previousScrolledToPosition stops setEpisodesList from scrolling again to the index it
     * already scrolled to.
     */
    private int lastEpisodeSelected = -1, previousScrolledToPosition = 0;
    private List<TvShow> listOfRelatedShows;
    /**
     * Kept in a field so onDestroyView can remove the same listener instance it added.
     */
    private ViewTreeObserver.OnScrollChangedListener showcaseScrollListener;

    /**
     * Copies the element references from the Realm results into a new ArrayList. The EpisodeInfo
     * objects themselves are the same ones.
     */
    private List<EpisodeInfo> copyRealmResultsEpisodesToList(AbstractList<EpisodeInfo> list) {
        List<EpisodeInfo> tempList = new ArrayList<>();
        for (EpisodeInfo episode : list) {
            tempList.add(episode);
        }
        return tempList;

    }

    /**
     * turnOffGuidboxSpinners is passed through from setEpisodesList's nowAlsoUpdating flag.
     */
    private EpisodeSelection createEpisodeListItem(EpisodeInfo episode, boolean turnOffGuidboxSpinners) {
        // The owning show supplies the air time zone that EpisodeSelection is built with, together
        // with the streaming links filtered by StreamingServiceHelper.
        TvShow show = realm.where(TvShow.class).equalTo("traktId", episode.getShowTraktId()).findFirst();
        List<StreamingLink> eligibleServices = StreamingServiceHelper.findEligibleItems(realm, episode.getStreamingServiceDetailsRealmList());
        return new EpisodeSelection(episode, show.getTimeZoneAirs(), eligibleServices, turnOffGuidboxSpinners);
    }

    /**
     * With seasonNumber -1 the entry has no seasons array and names only the show. Any other value
     * adds one season stamped with the current UTC time, e.g. 2 gives one HistorySeason with
     * number 2.
     */
    private WatchHistory.HistoryShow createHistoryShow(TvShow show, int seasonNumber) {
        WatchHistory.HistoryShow historyShow = new WatchHistory.HistoryShow();

        if (seasonNumber != -1) {
            WatchHistory.HistoryShow.HistorySeason season = new WatchHistory.HistoryShow.HistorySeason();
            season.setWatched_at(DateUtils.getNowInUtcFormat());
            season.setNumber(seasonNumber);
            historyShow.setSeasons(new WatchHistory.HistoryShow.HistorySeason[]{season});
        }
        historyShow.setTitle(show.getTitle());
        historyShow.setYear(show.getYear());

        WatchHistory.HistoryIds ids = new WatchHistory.HistoryIds();
        ids.setImdb(show.getImdbId());
        ids.setSlug(show.getSlug());
        ids.setTrakt(show.getTraktId());
        ids.setTmdb(show.getTmdbId());
        historyShow.setIds(ids);

        return historyShow;
    }

    /**
     * Lets season updates through until a season is picked, then only for that season. For
     * example, after picking season 3, an update for season 2 returns false and setEpisodesList
     * ignores it.
     */
    private boolean doSeasonNumbersMatch(int seasonNum) {
        if (lastEpisodeSelected == -1 || lastEpisodeSelected == seasonNum) {
            return true;
        }
        return false;
    }

    private List<EpisodeInfo> getEpisodesFromDbForSeasonNum(int traktId, int seasonNum) {

        TvShow dbShow = realm.where(TvShow.class).equalTo("traktId", traktId).findFirst();
        // Filters the stored show's episodes to those whose seasonNumber equals the requested
        // season.
        RealmResults<EpisodeInfo> dbEpisodeResults = dbShow.getEpisodes().where().equalTo("seasonNumber", seasonNum).findAll();
        return copyRealmResultsEpisodesToList(dbEpisodeResults);
    }

    /**
     * Sets the season check box from the stored SeasonInfo. With episodeCount 10: aired 10 and
     * watched 10 shows it checked, aired 10 and watched 7 shows it unchecked, and aired 8 hides
     * it. An empty episode list leaves the box untouched.
     */
    private void handleSeasonCheckboxStatus(List<EpisodeInfo> localDbEpisodes, int episodesWatched) {
        if (localDbEpisodes.size() > 0) {
            // SeasonInfo stores showTraktId as a string, so the episode's numeric id is converted
            // with String.valueOf before matching.
            RealmResults<SeasonInfo> seasons = realm.where(SeasonInfo.class).equalTo("showTraktId", String.valueOf(localDbEpisodes.get(0).getShowTraktId()))
                    .equalTo("seasonNum", localDbEpisodes.get(0).getSeasonNumber()).findAll();
            if (seasons.size() > 0) {

                Log.i("season", "aired episodes = " + seasons.first().getAiredEpisodes());
                Log.i("season", "episode count = " + seasons.first().getEpisodeCount());
                int episodeCount = seasons.first().getEpisodeCount();
                int airedEpisodes = seasons.first().getAiredEpisodes();

                // Aired above the count (say 12 of 10) also shows the box, but always unchecked,
                // because the checked state needs aired, count and watched all equal.
                if (airedEpisodes >= episodeCount) {
                    if (airedEpisodes == episodeCount && airedEpisodes == episodesWatched) {
                        seasonWatchedCheckBox.setVisibility(View.VISIBLE);
                        seasonWatchedCheckBox.setChecked(true);
                    } else {
                        seasonWatchedCheckBox.setVisibility(View.VISIBLE);
                        seasonWatchedCheckBox.setChecked(false);
                    }
                } else {
                    seasonWatchedCheckBox.setVisibility(View.GONE);
                }
            } else {
                seasonWatchedCheckBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills every header view from the stored show and opens the episode list on the season the
     * user should watch next, scrolling to the watched position.
     */
    private void initShow(TvShow show) {

            setEpisodesList(show.getNextSeasonForMe(), false, true);
            episodesListVisible.setVisibility(View.VISIBLE);
            movieStreamingSection.setVisibility(View.GONE);
            relatedAdapterTitle.setText(R.string.related_shows);
            // hideSeasonDropDown stays true until GET_SINGLE_SHOW arrives. Until then the dropdown
            // and season box are hidden and the cast progress spinner is shown.
            if (hideSeasonDropDown) {
                episodeSpinner.setVisibility(View.GONE);
                castProgressSpinner.setVisibility(View.VISIBLE);
                seasonWatchedCheckBox.setVisibility(View.GONE);
            }
            updateEpisodeDropdown(show.getTotalSeasons(), show.getNextSeasonForMe());
            drillDownRating.setText(show.getCertification());
            drillDownTitle.setText(show.getTitle());
            drillDownRunTime.setText(String.valueOf(show.getRuntime()) + " " + getString(R.string.minute_shortend));
            drillDownOverview.setText(show.getOverview());
            drillDownImdbRating.setText(show.getImdbRating());
            drillDownTraktVotes.setText(DateUtils.formatStringWithCommas(show.getVotes()));
            drillDownImdbVotes.setText(DateUtils.formatStringWithCommas(show.getImdbVotes()));

            // Loads the fanart with theme-dependent placeholder and error images. TmdbImageLoader
            // receives the show's tmdb id, "tv" and BACKDROP as its listener arguments.
            com.bumptech.glide.Glide.with(getActivity())
                    .load(show.getFanartThumb())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                    .skipMemoryCache(false)
                    .centerCrop()
                    .placeholder(MediaGuideUtils.IS_DARK_THEME ? R.drawable.fanart_loading : R.drawable.fanart_loading_light)
                    .error(MediaGuideUtils.IS_DARK_THEME ? R.drawable.fanart_loading_no_image : R.drawable.fanart_loading_light_no_image)
                    .crossFade()
                    .listener(new TmdbImageLoader(show.getTmdbId(), "tv", TmdbImageLoader.BACKDROP, getActivity()))
                    .into(drillDownImageView);

            setGenre(show.getGenres());
            setFirstAired(show.getFirstAiredIso8601());
            // A stored rating of 0 means unrated, so the bar keeps its current value.
            if (show.getUserRating() != 0) {
                setRatingBarProgress(show.getUserRating());
            }
            // A missing or empty cast is requested remotely, and the GET_CAST event later loads
            // it. Otherwise the stored cast is shown directly.
            if (show.getCast() == null || show.getCast().size() == 0) {
                getCast(show.getTraktId());
            } else {
                loadCast(show.getCast());
            }
            watchedListCheckbox.setChecked(show.isWatchList());
    }

    /**
     * Resolves the stored related ids into shows from Realm and shows them in the horizontal row.
     * With no related ids, it only stops the related spinner.
     */
    private void loadRelatedShows() {
        TvShow tvShow = realm.where(TvShow.class).equalTo("traktId", receivedTraktId).findFirst();
        if (tvShow.getRelatedItems() == null || tvShow.getRelatedItems().isEmpty()) {
            turnRelatedSpinnerOff();
            return;
        }
        // Cleared in place for the same reason as episodeAdapterList, because
        // relatedHorizontalAdapter was built on this list.
        listOfRelatedShows.clear();
        for (TraktIdRecord showRec : tvShow.getRelatedItems()) {
            TvShow relatedShow = realm.where(TvShow.class).equalTo("traktId", showRec.getTraktId()).findFirst();
            // Related ids with no stored show are skipped. Taken together, the two hidden tests
            // keep exactly the shows whose isHiddenOnApp is false.
            if (relatedShow != null && !(relatedShow.isHiddenOnTrakt() && relatedShow.isHiddenOnApp()) && (!relatedShow.isHiddenOnApp())) {
                listOfRelatedShows.add(relatedShow);
            }
        }
        turnRelatedSpinnerOff();
        relatedHorizontalAdapter.notifyDataSetChanged();
    }

    /**
     * traktId is read back in onCreate. tmdbId is only read in onCreateView, when traktId is -1.
     */
    public static ShowDetailFragment newInstance(String type, int traktId, int tmdbId) {
        ShowDetailFragment fragment = new ShowDetailFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putInt("traktId", traktId);
        args.putInt("tmdbId", tmdbId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the list for one season from Realm and counts watched episodes by looking up each
     * episode's hashed key in WatchedEpisode. nowAlsoUpdating is forwarded to each item, and
     * scrollEpisodes allows the jump to the watched position.
     */
    private void setEpisodesList(int seasonNum, boolean nowAlsoUpdating, boolean scrollEpisodes) {
        // A result for a season other than the one picked in the spinner must not replace the list
        // the user is looking at.
        if (!doSeasonNumbersMatch(seasonNum)) {
            return;
        }
        List<EpisodeInfo> localDbEpisodes = getEpisodesFromDbForSeasonNum(receivedTraktId, seasonNum);
        episodeAdapterList.clear();
        int episodesWatched = 0;
        for (EpisodeInfo currentEpisode : localDbEpisodes) {

            WatchedEpisode wrappedEpisode = realm.where(WatchedEpisode.class)
                    .equalTo("watchedEpisode",
                            WatchedEpisodeHelper.getHashedEpisodeString(currentEpisode.getShowTraktId(),
                                    currentEpisode.getEpisodeNumber(), currentEpisode.getSeasonNumber())
                    ).findFirst();
            if (wrappedEpisode != null) {
                episodesWatched++;
            }
            episodeAdapterList.add(createEpisodeListItem(currentEpisode, nowAlsoUpdating));
        }

        episodeAdapter.notifyDataSetChanged();
        // Scrolls to index episodesWatched - 1. For example, 4 watched episodes scroll to index 3,
        // and a second call with the same count does not scroll again.
        if (previousScrolledToPosition != (episodesWatched - 1) && scrollEpisodes) {
            previousScrolledToPosition = episodesWatched - 1;
            episodesRecyclerView.scrollToPosition(episodesWatched - 1);
        }

        handleSeasonCheckboxStatus(localDbEpisodes, episodesWatched);
    }

    /**
     * Hides the list and the season box when the given season has no stored episodes, and shows
     * the list otherwise.
     */
    private void showNoEpisodesExist(int traktId, int seasonNum) {
        List<EpisodeInfo> localDbEpisodes = getEpisodesFromDbForSeasonNum(traktId, seasonNum);
        if (localDbEpisodes.size() > 0) {
            episodesRecyclerView.setVisibility(View.VISIBLE);
        } else {
            episodesRecyclerView.setVisibility(View.GONE);
            seasonWatchedCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles only the episode progress spinner and leaves the other loading views alone.
     */
    private void toggleEpisodeSpinnerOnly(boolean loading) {
        episodeProgressSpinner.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Updates the dropdown for seasons with a given number of seasons that
     * are generated into string format and displays what the user should watch next.
     *
     * @param totalSeasons    total number of seasons this show contains
     * @param nextSeasonForMe the current season the user has progress on
     *                        and the season they would watch next
     */
    private void updateEpisodeDropdown(int totalSeasons, int nextSeasonForMe) {
        // Labels are rebuilt only when the season count changes, so repeated calls with the same
        // total keep the adapter untouched. A total of 3 gives three labels, each ending in "1 of
        // 3" to "3 of 3" after the localized words.
        if (totalSeasons != allSeasons.size()) {
            allSeasons.clear();
            for (int i = 1; i <= totalSeasons; i++) {
                allSeasons.add(getString(R.string.season) + " " + i + " " + getString(R.string.of) + " " + totalSeasons);
            }
            spinnerAdapter.notifyDataSetChanged();
        }
        // Converts the 1-based season to the spinner's 0-based position, so season 2 selects
        // position 1.
        episodeSpinner.setSelection(nextSeasonForMe - 1);
    }

    @Override
    protected void addToHistory(int seasonNumber) {


        // -1 skips the local write and only refreshes progress. Otherwise the season is marked
        // watched and the show is flagged as watching inside one Realm transaction.
        if (seasonNumber != -1) {
            RealmResults<TvShow> query = realm.where(TvShow.class).equalTo("traktId", receivedTraktId).findAll();
            if (query.size() > 0 && query.first().getSeasons().size() != 0) {
                realm.beginTransaction();
                // getSeasons is indexed by seasonNumber - 1, so season 2 maps to index 1. This
                // treats the list as ordered from season 1.
                int correctSeason = seasonNumber - 1;
                query.first().getSeasons().get(correctSeason).setWatched(true);
                query.first().setWatching(true);
                realm.copyToRealmOrUpdate(query.first());
                realm.commitTransaction();
            }
        }
        // Shows the episode spinner while updateWatchedProgress runs. The result returns as an
        // UPDATE_WATCHED_PROGRESS event.
        toggleEpisodeSpinnerOnly(true);
        updateWatchedProgress(receivedTraktId, seasonNumber);
    }

    @Subscribe
    public void doneConstructingTraktShow(MessageEvent event) {
        TvShow tvShow = realm
                .where(TvShow.class)
                .equalTo("traktId", receivedTraktId)
                .findFirst();
        // Only message 4 may arrive before the show is stored locally, and message 2 when the show
        // could not be loaded. Every other case needs tvShow to be non-null.
        if (tvShow == null && event.getMsgSent() != MediaGuideUtils.GET_SINGLE_TMDB && event.getMsgSent() != MediaGuideUtils.GET_SINGLE_SHOW) {
            return;
        }
        switch (event.getMsgSent()) {
            // This message answers the tmdb-id lookup started in onCreateView. Its bundle carries
            // the resolved traktId, which replaces the -1 taken from the arguments.
            case MediaGuideUtils.GET_SINGLE_TMDB:
                if (event.getBundle() != null) {
                    receivedTraktId = event.getBundle().getInt("traktId");
                }
                if (receivedTraktId != 0) {
                    TvShow show = realm.where(TvShow.class).equalTo("traktId", receivedTraktId).findFirst();
                    if (show != null) {
                        initShow(show);
                        getRelated(receivedTraktId, SHOW);
                        loadCast(show.getCast());
                        shouldShowIndeterminateView(false);
                        return;
                    }
                }
                // Reached when no traktId came back or no show is stored under it.
                goBackWithMessage(getString(R.string.couldnt_find_sorry));
                break;
            case MediaGuideUtils.GET_SINGLE_SHOW:
                if (tvShow == null) {
                    goBackWithMessage(getString(R.string.couldnt_find_sorry));
                    break;
                }
                initShow(tvShow);

                episodesSection.setVisibility(View.VISIBLE);
                // Passes the total season count as the season number, so the list visibility
                // follows whether the last season has stored episodes.
                showNoEpisodesExist(tvShow.getTraktId(), tvShow.getTotalSeasons());
                loadCast(tvShow.getCast());
                // Related shows fetched before the show was stored could not be kept on it.
                if (tvShow.getRelatedItems().isEmpty()) {
                    getRelated(receivedTraktId, SHOW);
                }
                // The full show has arrived, so the dropdown and season box hidden by initShow are
                // revealed.
                hideSeasonDropDown = false;
                episodeSpinner.setVisibility(View.VISIBLE);
                seasonWatchedCheckBox.setVisibility(View.VISIBLE);
                shouldShowIndeterminateView(false);

                break;
            // Reopens the default Realm if it was closed before querying the fetched season. The
            // progress spinner is hidden even when setEpisodesList ignores a season that is no
            // longer selected.
            case MediaGuideUtils.RUN_GET_NEXT_SEASON:
                if (event.getBundle() != null) {
                    if (realm.isClosed()) {
                        realm = io.realm.Realm.getDefaultInstance();
                    }
                    int seasonNumber = event.getBundle().getInt("seasonNumber");
                    showNoEpisodesExist(tvShow.getTraktId(), seasonNumber);
                    setEpisodesList(seasonNumber, false, true);
                    toggleEpisodeSpinnerOnly(false);
                }
                break;
            case MediaGuideUtils.GET_SEASON_NUMS:
                updateEpisodeDropdown(tvShow.getTotalSeasons(), tvShow.getNextSeasonForMe());
                break;
            // lastTimeUpdating defaults to false when absent and is forwarded as the items'
            // spinner flag. This refresh never scrolls.
            case MediaGuideUtils.UPDATE_WATCHED_PROGRESS:
                if (event.getBundle() != null) {
                    boolean listNeedsUpdated = false;
                    if (event.getBundle().containsKey("lastTimeUpdating")) {
                        listNeedsUpdated = event.getBundle().getBoolean("lastTimeUpdating");
                    }
                    setEpisodesList(event.getBundle().getInt("seasonNumber"), listNeedsUpdated, false);
                }
                break;
            case MediaGuideUtils.GET_CAST:
                if (tvShow.getCast() == null) {
                    return;
                }
                loadCast(tvShow.getCast());
                break;
            case MediaGuideUtils.GET_RELATED_ITEMS:
                loadRelatedShows();
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes watched progress and the list for the season number the event carries, without
     * scrolling.
     */
    @Subscribe
    public void episodeWatchedStatusHasChanged(SeasonEvent event) {
        TvShow tvShow = realm.where(TvShow.class).equalTo("traktId", receivedTraktId).findFirst();
        updateWatchedProgress(tvShow.getTraktId(), event.getNum());
        setEpisodesList(event.getNum(), false, false);
    }

    @Override
    protected TvShow getDataModel() {
        // Returns null while the show is not yet stored locally.
        return realm.where(TvShow.class).equalTo("traktId", receivedTraktId).findFirst();
    }


    @Override
    protected String imdbRatingContainerClick() {
        // Returns the IMDb title URL when an IMDb id is stored. Otherwise it shows a toast and
        // returns an empty string.
        Analytics.getInstance().triggerEvent(getActivity(), "Show", "DrillDown", "Go to Imdb url rating pressed");
        TvShow tvShow = realm.where(TvShow.class).equalTo("traktId", receivedTraktId).findFirst();
        if (tvShow.getImdbId() != null && !tvShow.getImdbId().isEmpty()) {
            return "http://www.imdb.com/title/" + tvShow.getImdbId();
        } else {
            Toast.makeText(getActivity(), getString(R.string.cant_find_on_imdb), Toast.LENGTH_LONG).show();
            return "";
        }
    }

    @Override
    protected WatchHistory makeHistoryObject(int seasonNum) {
        TvShow tvShow = realm.where(TvShow.class).equalTo("traktId", receivedTraktId).findFirst();
        WatchHistory.HistoryShow historyShow = createHistoryShow(tvShow, seasonNum);
        // The payload holds only this show, with empty movie and episode arrays, and the season
        // part comes from createHistoryShow.
        return new WatchHistory(new WatchHistory.HistoryMovie[0], new WatchHistory.HistoryShow[]{historyShow}, new WatchHistory.HistoryEpisode[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().setScreenViewed(getActivity(), "Drilldown");
        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is absent.
            receivedTraktId = getArguments().getInt("traktId");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and binds the shared views that this method and
        // initShow then use.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        final TvShow showResults = realm.where(TvShow.class).equalTo("traktId", receivedTraktId).findFirst();

        //initialize the episodes list
        episodeAdapterList = new ArrayList<>();
        // Both lists must exist before initShow runs at the end of this method, because it fills
        // episodeAdapterList and the adapters are built on these instances.
        listOfRelatedShows = new ArrayList<>();
        watchedCheckbox.setVisibility(View.GONE);
        facebookShareBtn.setVisibility(View.GONE);


        //set up the adapter for the episodes
        episodeAdapter = new EpisodeAdapter(episodeAdapterList, getActivity());
        episodesRecyclerView.setAdapter(episodeAdapter);
        relatedHorizontalAdapter = new MediaItemAdapter<>(listOfRelatedShows, getActivity());
        relatedShowsRecyclerView.setAdapter(relatedHorizontalAdapter);

        //Season Spinner
        spinnerAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, allSeasons);
        episodeSpinner = (Spinner) view.findViewById(R.id.drill_down_episode_spinner);
        episodeSpinner.setOnItemSelectedListener(this);
        episodeSpinner.setAdapter(spinnerAdapter);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float ratingVal, boolean fromUser) {
                // Sends a rating only when it differs from the stored one, so restoring the saved
                // value does not send it again.
                if (ratingVal != getDataModel().getUserRating()) {
                    Ids ids = new Ids();
                    ids.setTrakt(receivedTraktId);
                    // The float rating is truncated to int, so 3.5 becomes 3. mediaTitle and
                    // mediaYear are only set when a stored show with seasons was found.
                    RatingsResponse.RatingItem ratingItem = new RatingsResponse.RatingItem((int) ratingVal, mediaTitle, mediaYear, ids);
                    RatingsResponse response = new RatingsResponse(new RatingsResponse.RatingItem[]{ratingItem}, SHOW);
                    rateMedia(response);
                }
            }
        });

        // -1 means the fragment was opened by tmdb id. The answer comes back as GET_SINGLE_TMDB,
        // with a progress view shown meanwhile.
        if (receivedTraktId == -1) {
            getByTmdbId(getArguments().getInt("tmdbId"), "show");
            shouldShowIndeterminateView(true);
        } else {
            if (showResults == null) {
                shouldShowIndeterminateView(true);
            }

            if (showResults != null && showResults.getTotalSeasons() != 0) {
                mediaYear = showResults.getYear();
                mediaTitle = showResults.getTitle();


            }
            // Requested even when a local copy exists. Completion arrives as GET_SINGLE_SHOW,
            // which re-renders the show.
            getShowInfo(receivedTraktId);

            // Stored related items decide the path: with them, related shows load from the
            // database; without them, they are requested remotely.
            if (showResults != null && showResults.getRelatedItems() != null && !showResults.getRelatedItems().isEmpty()) {
                loadRelatedShows();
            } else {
                getRelated(receivedTraktId, SHOW);
            }
        }



        // A stored copy is drawn at once so the page is not empty while the remote refresh runs.
        if (showResults != null) {
            initShow(showResults);
        }
        return view;

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Analytics.getInstance().triggerEvent(getActivity(), "Show", "DrillDown", "Selected Different Season");
        // Spinner positions are 0-based and seasons are 1-based, so position 0 is season 1. The
        // season is recorded before setEpisodesList so its match check passes.
        int seasonNum = i + 1;
        lastEpisodeSelected = seasonNum;
        setEpisodesList(seasonNum, false, true);
        toggleEpisodeSpinnerOnly(true);
        // Stored episodes appear at once, then the season is fetched and answered by
        // RUN_GET_NEXT_SEASON.
        startServiceToGetSeason(seasonNum, receivedTraktId);
        // Clears the box that setEpisodesList has just set and relabels it with the season number.
        // Later setEpisodesList calls from events set it again.
        seasonWatchedCheckBox.setChecked(false);
        seasonWatchedCheckBox.setText(getString(R.string.season) + " " + seasonNum + " " + getString(R.string.watched));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        Log.i("called", "blah");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Bus events posted while paused are not delivered here, and the views are refreshed again
        // from Realm after resume.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);


        // Shows the episode tips the first time the user scrolls past the related-shows title
        // while episodes are listed.
        mainScrollview.getViewTreeObserver().addOnScrollChangedListener(showcaseScrollListener = new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                int scrollY = mainScrollview.getScrollY(); // For ScrollView
                int[] mLocationOnScreen = new int[2];
                relatedAdapterTitle.getLocationOnScreen(mLocationOnScreen);
                // Subtracts the title's on-screen Y from the scroll offset. For example, a scroll
                // of 900 with the title at 700 gives 200, which triggers the tip.
                scrollY -= mLocationOnScreen[1];
                boolean episodeShowcaseShown = preferences.getBoolean("showcaseEpisodeWatched", false);
                if (scrollY > 0 && !episodeShowcaseShown && isAdded() && episodeAdapterList.size() > 0) {

                    // The preference is set before building the tip, so it appears only once even
                    // though scroll events keep firing.
                    updateShowcasePref("showcaseEpisodeWatched", true);
                    new com.github.amlcurran.showcaseview.ShowcaseView.Builder(getActivity())
                            .withMaterialShowcase()
                            .setStyle(R.style.CustomShowcaseTheme2)
                            .setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(episodesRecyclerView.findViewById(R.id.episode_watched_checkbox)))
                            .hideOnTouchOutside()
                            .setContentTitle(getActivity().getString(R.string.watched_episode_showcase_title))
                            .setContentText(getActivity().getString(R.string.watched_episode_showcase_text))
                            .setShowcaseEventListener(new OnShowcaseEventListener() {
                                @Override
                                public void onShowcaseViewDidHide(com.github.amlcurran.showcaseview.ShowcaseView showcaseView) {
                                    new com.github.amlcurran.showcaseview.ShowcaseView.Builder(getActivity())
                                            .withMaterialShowcase()
                                            .setStyle(R.style.CustomShowcaseTheme2)
                                            .setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(episodesRecyclerView.findViewById(R.id.streaming_service_first_item)))
                                            .hideOnTouchOutside()
                                            .setContentTitle(getString(R.string.streaming_services_showcase_title))
                                            .setContentText(getString(R.string.streaming_services_showcase_message))
                                            .build();
                                }

                                @Override
                                public void onShowcaseViewHide(com.github.amlcurran.showcaseview.ShowcaseView showcaseView) {

                                }

                                @Override
                                public void onShowcaseViewShow(com.github.amlcurran.showcaseview.ShowcaseView showcaseView) {

                                }

                                @Override
                                public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                                }
                            })
                            .build();


                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        // The listener sits on the window's observer, which outlives this view.
        mainScrollview.getViewTreeObserver().removeOnScrollChangedListener(showcaseScrollListener);
        super.onDestroyView();
    }

    @Override
    protected String playTrailer() {
        Analytics.getInstance().triggerEvent(getActivity(), "Show", "DrillDown", "Play Trailer Click");
        TvShow tvShow = realm.where(TvShow.class).equalTo("traktId", receivedTraktId).findFirst();

        // Returns the stored trailer URL. Without one it builds a search from trailerSearchBase,
        // the title after spaceToPlus, and "+trailer". With no stored show it returns an empty
        // string.
        if (tvShow != null) {
            String trailerUrl = tvShow.getTrailer();
            if (trailerUrl == null || trailerUrl.isEmpty()) {
                String searchString = tvShow.getTitle();
                String formattedSearchString = spaceToPlus(searchString);
                return trailerSearchBase + formattedSearchString + "+trailer";
            }
            return trailerUrl;
        }
        return "";
    }

    @Override
    protected void removeFromHistory(int seasonNumber) {
        // Works like addToHistory with the same seasonNumber - 1 index, but only clears the
        // season's watched flag and leaves the watching flag set.
        if (seasonNumber != -1) {
            RealmResults<TvShow> query = realm.where(TvShow.class).equalTo("traktId", receivedTraktId).findAll();
            if (query.size() > 0 && query.first().getSeasons().size() != 0) {
                realm.beginTransaction();
                int correctSeason = seasonNumber - 1;
                query.first().getSeasons().get(correctSeason).setWatched(false);
                realm.copyToRealmOrUpdate(query.first());
                realm.commitTransaction();
            }
        }

        toggleEpisodeSpinnerOnly(true);
        updateWatchedProgress(receivedTraktId, seasonNumber);
    }

    @Override
    protected void saveRatingBarProgress(int progress) {
        // Returns without writing when not attached, when realm is null, or when realm.isClosed() is
        // true.
        if (!isAdded() || realm == null || realm.isClosed()) {
            return;
        }
        // Writes the rating in a Realm transaction before moving the bar, so the rating listener
        // sees matching values and sends nothing.
        TvShow tvShow = realm.where(TvShow.class).equalTo("traktId", receivedTraktId).findFirst();
        realm.beginTransaction();
        tvShow.setUserRating(progress);
        realm.copyToRealmOrUpdate(tvShow);
        realm.commitTransaction();
        setRatingBarProgress(progress);
    }

    @Override
    protected void setOnWatchlist(boolean isChecked) {
        // Stores the watchlist flag on the local show in its own transaction.
        TvShow tvShow = realm.where(TvShow.class).equalTo("traktId", receivedTraktId).findFirst();
        realm.beginTransaction();
        tvShow.setWatchList(isChecked);
        realm.copyToRealmOrUpdate(tvShow);
        realm.commitTransaction();
    }

    @Override
    protected void setRatingBarProgress(int progress) {
        ratingBar.setProgress(progress);
    }

    /**
     * @return the trakt url of this show
     */
    @Override
    protected String traktRatingContainerClick() {
        // The URL is built from the stored slug, not the numeric trakt id.
        TvShow show = realm.where(TvShow.class).equalTo("traktId", receivedTraktId).findFirst();
        return "https://trakt.tv/shows/" + show.getSlug();
    }
}
