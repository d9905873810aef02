/*
 * Holds the widgets of one episode row and the state that binding code sets through its setters:
 * the EpisodeInfo and three pairs of streaming and download links. Binding code fills the views
 * through the getters; this class reads only episode and the link fields, and only when handling
 * input. A checkbox change is compared with Realm's WatchedEpisode records through hashExists, and
 * a MediaEntry is posted only when the new state disagrees with the stored one, so setting the
 * checkbox to match storage posts nothing. onClick tells taps apart by view id, builds a
 * MediaEntry or MediaDetails and posts it on the BusProvider bus.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.MediaDetails;
import com.pelvolor.apps.mediaguide.events.MediaEntry;
import com.pelvolor.apps.mediaguide.model.EpisodeInfo;
import com.pelvolor.apps.mediaguide.model.WatchedEpisode;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.WatchedEpisodeHelper;

import io.realm.Realm;

/**
 * Row for one episode: title, art, watched state, release date, overview and up to three streaming
 * sources. It listens on the whole row, the share button, the "view more" text and each source
 * slot, and turns clicks and checkbox changes into events passed to post on the BusProvider instance.
 */
public class EpisodeViewHolder extends BaseViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView mediaTitle;
    private ImageView episodeArt;
    private ImageView seenCheckmark;
    private CheckBox watchedCheckbox;
    private TextView episodeReleaseDate;
    private TextView episodeOverview;
    private ImageView facebookShare;
    /**
     * sourcesContainer, sourcesDontExistContainer, sourcesSpinner and noSourcesTxt are only looked
     * up here and handed out by getters; nothing in this class changes what they show.
     */
    private LinearLayout sourcesContainer;
    private RelativeLayout sourcesDontExistContainer;
    private ProgressBar sourcesSpinner;
    private TextView noSourcesTxt;

    /**
     * Row data read by onCheckedChanged and onClick; while it is null the checkbox handler does
     * nothing, but a row or "view more" tap calls its getters and needs it set.
     */
    private EpisodeInfo episode;

    /**
     * Slot views are named first, second and third throughout: a slot's logo, logo text, two
     * labels, container and link pair all belong to the same position.
     */
    private ImageView firstItemLogo;
    private ImageView secondItemLogo;
    private ImageView thirdItemLogo;
    private TextView firstItemLogoText;
    private TextView secondItemLogoText;
    private TextView thirdItemLogoText;
    private TextView viewMoreStreamingServices;

    private TextView streamingOneLblOne;
    private TextView streamingOneLblTwo;
    private TextView streamingTwoLblOne;
    private TextView streamingTwoLblTwo;
    private TextView streamingThreeLblOne;
    private TextView streamingThreeLblTwo;

    private LinearLayout firstStreamingItem;
    private LinearLayout secondStreamingItem;
    private LinearLayout thirdStreamingItem;

    /**
     * A null or empty streaming link makes the matching slot's tap return without posting.
     */
    private String firstStreamingLink;
    private String secondStreamingLink;
    private String thirdStreamingLink;

    /**
     * Sent with the streaming link of the same slot; unlike it, never checked for null or empty.
     */
    private String firstDownloadLink;
    private String secondDownloadLink;
    private String thirdDownloadLink;

    public EpisodeViewHolder(View itemView, Context context) {
        super(itemView, context);
        // The row, the share button, the view-more text and the three slot containers all use this
        // one listener, and onClick tells them apart by id.
        itemView.setOnClickListener(this);

        mediaTitle = (TextView) itemView.findViewById(R.id.episode_title);
        episodeArt = (ImageView) itemView.findViewById(R.id.episode_image);
        seenCheckmark = (ImageView) itemView.findViewById(R.id.episode_seen_checkmark);

        watchedCheckbox = (CheckBox) itemView.findViewById(R.id.episode_watched_checkbox);
        // A CompoundButton calls this listener when setChecked changes its state from code too,
        // not only on a user tap, which is why onCheckedChanged compares with stored state before
        // posting.
        watchedCheckbox.setOnCheckedChangeListener(this);

        episodeReleaseDate = (TextView) itemView.findViewById(R.id.episode_coming_soon_release_date);
        episodeOverview = (TextView) itemView.findViewById(R.id.episode_overview);
        facebookShare = (ImageView) itemView.findViewById(R.id.facebook_share_btn);
        facebookShare.setOnClickListener(this);
        sourcesContainer = (LinearLayout) itemView.findViewById(R.id.episode_streaming_sources_container);
        sourcesDontExistContainer = (RelativeLayout) itemView.findViewById(R.id.episode_streaming_sources_spinner_container);
        sourcesSpinner = (ProgressBar) itemView.findViewById(R.id.episode_streaming_sources_spinner);
        noSourcesTxt = (TextView) itemView.findViewById(R.id.episode_streaming_no_sources_txt);

        firstItemLogo = (ImageView) itemView.findViewById(R.id.first_item_imageview);
        secondItemLogo = (ImageView) itemView.findViewById(R.id.second_item_imageview);
        thirdItemLogo = (ImageView) itemView.findViewById(R.id.third_item_imageview);
        firstItemLogoText = (TextView) itemView.findViewById(R.id.first_item_textview);
        secondItemLogoText = (TextView) itemView.findViewById(R.id.second_item_textview);
        thirdItemLogoText = (TextView) itemView.findViewById(R.id.third_item_textview);
        viewMoreStreamingServices = (TextView) itemView.findViewById(R.id.view_more_streaming_services);
        // Its id has no case in onClick, so it falls to the default branch and posts the same
        // MediaDetails as a tap on the row.
        viewMoreStreamingServices.setOnClickListener(this);

        streamingOneLblOne = (TextView) itemView.findViewById(R.id.first_item_first_label);
        streamingOneLblTwo = (TextView) itemView.findViewById(R.id.first_item_second_label);
        streamingTwoLblOne = (TextView) itemView.findViewById(R.id.second_item_first_label);
        streamingTwoLblTwo = (TextView) itemView.findViewById(R.id.second_item_second_label);
        streamingThreeLblOne = (TextView) itemView.findViewById(R.id.third_item_first_label);
        streamingThreeLblTwo = (TextView) itemView.findViewById(R.id.third_item_second_label);

        firstStreamingItem = (LinearLayout) itemView.findViewById(R.id.streaming_service_first_item);
        firstStreamingItem.setOnClickListener(this);
        secondStreamingItem = (LinearLayout) itemView.findViewById(R.id.streaming_service_second_item);
        secondStreamingItem.setOnClickListener(this);
        thirdStreamingItem = (LinearLayout) itemView.findViewById(R.id.streaming_service_third_item);
        thirdStreamingItem.setOnClickListener(this);

    }

    /**
     * Looks up a WatchedEpisode whose watchedEpisode field equals the hash WatchedEpisodeHelper
     * builds from show id, episode number and season number, in that argument order, which both
     * callers follow. Only a boolean leaves the method, because the Realm is closed before
     * returning and an object found through it can no longer be read after that.
     */
    private boolean hashExists(int showId, int episodeNumber, int seasonNumber) {
        boolean exists = false;
        Realm realm = Realm.getDefaultInstance();

        String hashedEpisodeString = WatchedEpisodeHelper.getHashedEpisodeString(showId,
                episodeNumber, seasonNumber);
        WatchedEpisode watchedEpisode = realm.where(WatchedEpisode.class).equalTo("watchedEpisode", hashedEpisodeString).findFirst();
        if (watchedEpisode != null) {
            exists = true;
        }
        // Pairs with the getDefaultInstance call above, as Realm counts open instances and each
        // one needs its own close.
        realm.close();

        return exists;
    }

    /**
     * Posts only when the checkbox disagrees with storage: checked with no stored record posts
     * isChecked true, unchecked with a record posts false, and checked with a record or unchecked
     * without one returns silently.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (episode == null) {
            return;
        }

        MediaEntry mediaEntry = new MediaEntry(episode, false);
        if (isChecked) {
            if (hashExists(episode.getShowTraktId(), episode.getEpisodeNumber(),
                    episode.getSeasonNumber())) {
                return;
            }
            mediaEntry.setIsChecked(true);
        } else {
            if (!hashExists(episode.getShowTraktId(), episode.getEpisodeNumber(),
                    episode.getSeasonNumber())) {
                return;
            }
            mediaEntry.setIsChecked(false);
        }

        BusProvider.getInstance().post(mediaEntry);
    }

    /**
     * Every case assigns both bus and event before the single post at the end; the three slot
     * cases instead return early when their link is null or empty.
     */
    @Override
    public void onClick(View v) {
        Object event;
        com.squareup.otto.Bus bus;
        switch (v.getId()) {
            case R.id.facebook_share_btn:
                bus = BusProvider.getInstance();
                // The share event carries no links, unlike the slot events built with the longer
                // MediaEntry constructor.
                event = new MediaEntry(true, episode, false);
                break;
            case R.id.streaming_service_first_item:
                // Logged before the link check, so a tap on an empty first slot is still logged;
                // the second and third slots log nothing.
                Log.i("streamclick", "first streaming item was clicked");
                if (firstStreamingLink == null || firstStreamingLink.equals("")) {
                    return;
                }
                bus = BusProvider.getInstance();
                // Pairs the first streaming link with the first download link, which may be null
                // here.
                event = new MediaEntry(true, episode, false, firstStreamingLink, firstDownloadLink);
                break;
            case R.id.streaming_service_second_item:
                if (secondStreamingLink == null || secondStreamingLink.equals("")) {
                    return;
                }
                bus = BusProvider.getInstance();
                event = new MediaEntry(true, episode, false, secondStreamingLink, secondDownloadLink);
                break;
            case R.id.streaming_service_third_item:
                if (thirdStreamingLink == null || thirdStreamingLink.equals("")) {
                    return;
                }
                bus = BusProvider.getInstance();
                event = new MediaEntry(true, episode, false, thirdStreamingLink, thirdDownloadLink);
                break;
            default:
                Log.i("streamclick", "view holder was clicked");
                bus = BusProvider.getInstance();
                // The title is season, "x", episode number, a space and the episode title: season
                // 2, episode 5, "Pilot" gives "2x5 Pilot". The air-date text is the air_date
                // string resource with the formatted first-aired date appended, with no separator
                // added here.
                event = new MediaDetails(episode.getSeasonNumber() + "x" +
                        episode.getEpisodeNumber() + " " + episode.getEpisodeTitle(),
                        episode.getOverView(),
                        true, episode.getEpisodeImageThumb(),
                        v.getContext().getResources().getString(R.string.air_date) +
                                DateUtils.formatStringDate(episode.getFirstAired()),
                        episode);
        }

        bus.post(event);
    }

    public EpisodeInfo getEpisode() {
        return episode;
    }

    public ImageView getEpisodeArt() {
        return episodeArt;
    }

    public TextView getEpisodeOverview() {
        return episodeOverview;
    }

    public TextView getEpisodeReleaseDate() {
        return episodeReleaseDate;
    }

    public ImageView getFacebookShare() {
        return facebookShare;
    }

    public String getFirstDownloadLink() {
        return firstDownloadLink;
    }

    public ImageView getFirstItemLogo() {
        return firstItemLogo;
    }

    public TextView getFirstItemLogoText() {
        return firstItemLogoText;
    }

    public LinearLayout getFirstStreamingItem() {
        return firstStreamingItem;
    }

    public String getFirstStreamingLink() {
        return firstStreamingLink;
    }

    public TextView getMediaTitle() {
        return mediaTitle;
    }

    public TextView getNoSourcesTxt() {
        return noSourcesTxt;
    }

    public String getSecondDownloadLink() {
        return secondDownloadLink;
    }

    public ImageView getSecondItemLogo() {
        return secondItemLogo;
    }

    public TextView getSecondItemLogoText() {
        return secondItemLogoText;
    }

    public LinearLayout getSecondStreamingItem() {
        return secondStreamingItem;
    }

    public String getSecondStreamingLink() {
        return secondStreamingLink;
    }

    public ImageView getSeenCheckmark() {
        return seenCheckmark;
    }

    public LinearLayout getSourcesContainer() {
        return sourcesContainer;
    }

    public RelativeLayout getSourcesDontExistContainer() {
        return sourcesDontExistContainer;
    }

    public ProgressBar getSourcesSpinner() {
        return sourcesSpinner;
    }

    public TextView getStreamingOneLblOne() { return streamingOneLblOne; }

    public TextView getStreamingOneLblTwo() {
        return streamingOneLblTwo;
    }

    public TextView getStreamingThreeLblOne() {
        return streamingThreeLblOne;
    }

    public TextView getStreamingThreeLblTwo() {
        return streamingThreeLblTwo;
    }

    public TextView getStreamingTwoLblOne() {
        return streamingTwoLblOne;
    }

    public TextView getStreamingTwoLblTwo() {
        return streamingTwoLblTwo;
    }

    public String getThirdDownloadLink() {
        return thirdDownloadLink;
    }

    public ImageView getThirdItemLogo() {
        return thirdItemLogo;
    }

    public TextView getThirdItemLogoText() {
        return thirdItemLogoText;
    }

    public LinearLayout getThirdStreamingItem() {
        return thirdStreamingItem;
    }

    public String getThirdStreamingLink() {
        return thirdStreamingLink;
    }

    public TextView getViewMoreStreamingServices() {
        return viewMoreStreamingServices;
    }

    public CheckBox getWatchedCheckbox() {
        return watchedCheckbox;
    }

    /**
     * Set on every bind; the checkbox guard and all events use whatever episode is stored here at
     * the moment of the change or tap.
     */
    public void setEpisode(EpisodeInfo episode) {
        this.episode = episode;
    }

    public void setEpisodeArt(ImageView episodeArt) {
        this.episodeArt = episodeArt;
    }

    public void setEpisodeOverview(TextView episodeOverview) {
        this.episodeOverview = episodeOverview;
    }

    public void setEpisodeReleaseDate(TextView episodeReleaseDate) {
        this.episodeReleaseDate = episodeReleaseDate;
    }

    /**
     * Replaces the reference only: the constructor's click listener stays on the old view, so taps
     * on a view passed here never reach onClick.
     */
    public void setFacebookShare(ImageView facebookShare) {
        this.facebookShare = facebookShare;
    }

    public void setFirstDownloadLink(String firstDownloadLink) {
        this.firstDownloadLink = firstDownloadLink;
    }

    public void setFirstItemLogo(ImageView firstItemLogo) {
        this.firstItemLogo = firstItemLogo;
    }

    public void setFirstItemLogoText(TextView firstItemLogoText) {
        this.firstItemLogoText = firstItemLogoText;
    }

    /**
     * Replaces the reference only; the listener set in the constructor is not moved to the new
     * container.
     */
    public void setFirstStreamingItem(LinearLayout firstStreamingItem) {
        this.firstStreamingItem = firstStreamingItem;
    }

    /**
     * Read by the first slot's tap; null or "" makes that tap do nothing.
     */
    public void setFirstStreamingLink(String firstStreamingLink) {
        this.firstStreamingLink = firstStreamingLink;
    }

    public void setMediaTitle(TextView mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    public void setNoSourcesTxt(TextView noSourcesTxt) {
        this.noSourcesTxt = noSourcesTxt;
    }

    public void setSecondDownloadLink(String secondDownloadLink) {
        this.secondDownloadLink = secondDownloadLink;
    }

    public void setSecondItemLogo(ImageView secondItemLogo) {
        this.secondItemLogo = secondItemLogo;
    }

    public void setSecondItemLogoText(TextView secondItemLogoText) {
        this.secondItemLogoText = secondItemLogoText;
    }

    /**
     * Replaces the reference only; the new container gets no click listener from this class.
     */
    public void setSecondStreamingItem(LinearLayout secondStreamingItem) {
        this.secondStreamingItem = secondStreamingItem;
    }

    public void setSecondStreamingLink(String secondStreamingLink) {
        this.secondStreamingLink = secondStreamingLink;
    }

    public void setSeenCheckmark(ImageView seenCheckmark) {
        this.seenCheckmark = seenCheckmark;
    }

    public void setSourcesContainer(LinearLayout sourcesContainer) {
        this.sourcesContainer = sourcesContainer;
    }

    public void setSourcesDontExistContainer(RelativeLayout sourcesDontExistContainer) {
        this.sourcesDontExistContainer = sourcesDontExistContainer;
    }

    public void setSourcesSpinner(ProgressBar sourcesSpinner) {
        this.sourcesSpinner = sourcesSpinner;
    }

    public void setStreamingOneLblOne(TextView streamingOneLblOne) {
        this.streamingOneLblOne = streamingOneLblOne;
    }

    public void setStreamingOneLblTwo(TextView streamingOneLblTwo) {
        this.streamingOneLblTwo = streamingOneLblTwo;
    }

    public void setStreamingThreeLblOne(TextView streamingThreeLblOne) {
        this.streamingThreeLblOne = streamingThreeLblOne;
    }

    public void setStreamingThreeLblTwo(TextView streamingThreeLblTwo) {
        this.streamingThreeLblTwo = streamingThreeLblTwo;
    }

    public void setStreamingTwoLblOne(TextView streamingTwoLblOne) {
        this.streamingTwoLblOne = streamingTwoLblOne;
    }

    public void setStreamingTwoLblTwo(TextView streamingTwoLblTwo) {
        this.streamingTwoLblTwo = streamingTwoLblTwo;
    }

    public void setThirdDownloadLink(String thirdDownloadLink) {
        this.thirdDownloadLink = thirdDownloadLink;
    }

    public void setThirdItemLogo(ImageView thirdItemLogo) {
        this.thirdItemLogo = thirdItemLogo;
    }

    public void setThirdItemLogoText(TextView thirdItemLogoText) {
        this.thirdItemLogoText = thirdItemLogoText;
    }

    /**
     * Replaces the reference only; the new container gets no click listener from this class.
     */
    public void setThirdStreamingItem(LinearLayout thirdStreamingItem) {
        this.thirdStreamingItem = thirdStreamingItem;
    }

    public void setThirdStreamingLink(String thirdStreamingLink) {
        this.thirdStreamingLink = thirdStreamingLink;
    }

    /**
     * Replaces the reference only; the new view gets no click listener from this class.
     */
    public void setViewMoreStreamingServices(TextView viewMoreStreamingServices) {
        this.viewMoreStreamingServices = viewMoreStreamingServices;
    }

    /**
     * Replaces the reference only; the new checkbox gets no OnCheckedChangeListener from this
     * class.
     */
    public void setWatchedCheckbox(CheckBox watchedCheckbox) {
        this.watchedCheckbox = watchedCheckbox;
    }

}
