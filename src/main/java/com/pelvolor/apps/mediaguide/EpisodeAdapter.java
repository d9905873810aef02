/*
 * Binds a list of EpisodeSelection entries to episode cards, one inflated layout per row. Each
 * bind fills the "season x episode title" heading, overview, air date, Facebook icon and
 * thumbnail. It sets a seen checkmark and checkbox from a Realm lookup of a hashed episode key. It
 * then fills up to three streaming-source slots and picks one of three source states: sources
 * shown, a loading spinner, or a no-sources message. Every visibility and text is set on both
 * branches because RecyclerView reuses holders, so a row must never rely on what a previous bind
 * left behind.
 */
package com.pelvolor.apps.mediaguide;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvolor.apps.mediaguide.episodes.EpisodeSelection;
import com.pelvolor.apps.mediaguide.model.EpisodeInfo;
import com.pelvolor.apps.mediaguide.model.StreamingLink;
import com.pelvolor.apps.mediaguide.model.WatchedEpisode;
import com.pelvolor.apps.mediaguide.util.DateUtils;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;
import com.pelvolor.apps.mediaguide.util.StreamingServiceHelper;
import com.pelvolor.apps.mediaguide.util.WatchedEpisodeHelper;
import com.pelvolor.apps.mediaguide.viewholders.EpisodeViewHolder;

import java.util.Calendar;
import java.util.List;

import io.realm.Realm;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeViewHolder>{

    /**
     * State codes read only by the switch in showWhatSourceView; they are not RecyclerView view
     * types, since onCreateViewHolder ignores viewType.
     */
    private static final int SOURCES_EXIST = 2;
    private static final int NO_SOURCES_VIEW = 1;
    private static final int SPINNER_VIEW = 0;

    /**
     * Read by position in getItemCount and onBindViewHolder, so it must be non-null.
     */
    private List<EpisodeSelection> list;
    /**
     * Used for string and drawable lookups, Glide, streaming thumbnails, and handed to every view
     * holder.
     */
    private Context context;



    public EpisodeAdapter(List<EpisodeSelection> list, Context context){
        this.list = list;
        this.context = context;
    }

    /**
     * Opens the default Realm, looks for a WatchedEpisode whose watchedEpisode field equals the
     * hashed key, and closes the Realm again, all synchronously during binding. The hash takes
     * episode before season, and the caller must pass them in that order or the key will not
     * match.
     */
    private boolean hashExists(int showTraktId, int episode, int season){

        boolean exists;

        Realm realm = Realm.getDefaultInstance();
        WatchedEpisode woohoo = realm.where(WatchedEpisode.class)
                .equalTo("watchedEpisode", WatchedEpisodeHelper.getHashedEpisodeString(showTraktId, episode, season))
                .findFirst();
        // The result is reduced to a boolean before close, because a Realm object cannot be used
        // once its Realm is closed.
        exists = woohoo != null;

        realm.close();

        return exists;
    }

    /**
     * True while 12 hours have not yet passed since the stored last-update time.
     */
    private boolean isGuideBoxLastUpdateToday(EpisodeInfo episode){

        // The stored value is treated as epoch milliseconds and wrapped in a Calendar for the
        // DateUtils check.
        long lastUpdate = episode.getGuideBoxUpdatedLast();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(lastUpdate);

        return !DateUtils.hasBeen12HoursSinceLast(c);
    }

    /**
     * Fills three fixed slots from sources at index 0, 1 and 2; any later entries are ignored.
     * Each used slot gets its link, its app download link, and a logo. If tryLoadStreamingThumb
     * returns false, the logo is hidden and the display name is shown as text. Two price labels
     * follow. Example: with two sources, slots one and two are shown and slot three is set to
     * GONE.
     */
    private void setStreamingItems(EpisodeViewHolder holder, List<StreamingLink> sources){

        if (sources.size() > 0) {
            holder.getFirstStreamingItem().setVisibility(View.VISIBLE);
            holder.setFirstStreamingLink(sources.get(0).getLink());
            holder.setFirstDownloadLink(sources.get(0).getAppDownloadLink());
            if (!StreamingServiceHelper.tryLoadStreamingThumb(context, sources.get(0), holder.getFirstItemLogoText(), holder.getFirstItemLogo())){
                holder.getFirstItemLogo().setVisibility(View.GONE);
                holder.getFirstItemLogoText().setVisibility(View.VISIBLE);
                // Selecting the label lets a marquee-ellipsized TextView scroll a long name.
                holder.getFirstItemLogoText().setSelected(true);
                holder.getFirstItemLogoText().setText(sources.get(0).getDisplayName());
            }

            // Label one shows the price of format 0, or the free string when there are no formats.
            // Label two shows format 1, or the sub string when there are fewer than two. Example:
            // one format gives its price, then sub.
            if (sources.get(0).getServiceFormatsRealmList().size() > 0) {
                holder.getStreamingOneLblOne().setText(StreamingServiceHelper.getDisplayPriceTxt(sources.get(0), 0));
            }
            else {
                holder.getStreamingOneLblOne().setText(R.string.free_slash);
            }
            if (sources.get(0).getServiceFormatsRealmList().size() > 1){
                holder.getStreamingOneLblTwo().setText(StreamingServiceHelper.getDisplayPriceTxt(sources.get(0), 1));
            }
            else {
                holder.getStreamingOneLblTwo().setText(R.string.sub);
                holder.getStreamingOneLblTwo().setSelected(true);
            }
        }
        else {
            holder.getFirstStreamingItem().setVisibility(View.GONE);
        }
        // Same fill as the first slot, using index 1; it needs at least two sources.
        if (sources.size() > 1) {
            holder.getSecondStreamingItem().setVisibility(View.VISIBLE);
            holder.setSecondStreamingLink(sources.get(1).getLink());
            holder.setSecondDownloadLink(sources.get(1).getAppDownloadLink());
            if (!StreamingServiceHelper.tryLoadStreamingThumb(context, sources.get(1), holder.getSecondItemLogoText(), holder.getSecondItemLogo())){
                holder.getSecondItemLogo().setVisibility(View.GONE);
                holder.getSecondItemLogoText().setVisibility(View.VISIBLE);
                holder.getSecondItemLogoText().setSelected(true);
                holder.getSecondItemLogoText().setText(sources.get(1).getDisplayName());
            }

            if (sources.get(1).getServiceFormatsRealmList().size() > 0) {
                holder.getStreamingTwoLblOne().setText(StreamingServiceHelper.getDisplayPriceTxt(sources.get(1), 0));
            }
            else {
                holder.getStreamingTwoLblOne().setText(R.string.free_slash);
            }
            if (sources.get(1).getServiceFormatsRealmList().size() > 1){
                holder.getStreamingTwoLblTwo().setText(StreamingServiceHelper.getDisplayPriceTxt(sources.get(1), 1));
            }
            else {
                holder.getStreamingTwoLblTwo().setText(R.string.sub);
                holder.getStreamingTwoLblTwo().setSelected(true);
            }
        }
        else {
            holder.getSecondStreamingItem().setVisibility(View.GONE);
        }
        // Same fill again for index 2; it needs at least three sources.
        if (sources.size() > 2) {
            holder.getThirdStreamingItem().setVisibility(View.VISIBLE);
            holder.setThirdStreamingLink(sources.get(2).getLink());
            holder.setThirdDownloadLink(sources.get(2).getAppDownloadLink());
            if (!StreamingServiceHelper.tryLoadStreamingThumb(context, sources.get(2), holder.getThirdItemLogoText(), holder.getThirdItemLogo())){
                holder.getThirdItemLogo().setVisibility(View.GONE);
                holder.getThirdItemLogoText().setVisibility(View.VISIBLE);
                holder.getThirdItemLogoText().setSelected(true);
                holder.getThirdItemLogoText().setText(sources.get(2).getDisplayName());
            }
            if (sources.get(2).getServiceFormatsRealmList().size() > 0) {
                holder.getStreamingThreeLblOne().setText(StreamingServiceHelper.getDisplayPriceTxt(sources.get(2), 0));
            }
            else {
                holder.getStreamingThreeLblOne().setText(R.string.free_slash);
            }
            if (sources.get(2).getServiceFormatsRealmList().size() > 1){
                holder.getStreamingThreeLblTwo().setText(StreamingServiceHelper.getDisplayPriceTxt(sources.get(2), 1));
            }
            else {
                holder.getStreamingThreeLblTwo().setText(R.string.sub);
                holder.getStreamingThreeLblTwo().setSelected(true);
            }
        }
        else {
            holder.getThirdStreamingItem().setVisibility(View.GONE);
        }
    }

    /**
     *
     * @param which  0 = SPINNER_VIEW
     *               1 = NO_SOURCES_VIEW
     *               2 = SOURCES_EXIST
     */
    private void showWhatSourceView(int which, EpisodeViewHolder holder){

        // SPINNER_VIEW and NO_SOURCES_VIEW both hide the sources container and show the fallback
        // container; they differ only in whether the spinner or the text is visible. SOURCES_EXIST
        // leaves those two untouched, because their parent is hidden. Any other value changes
        // nothing.
        switch (which){
            case SPINNER_VIEW:  //Guidebox hasn't updated yet
                holder.getSourcesContainer().setVisibility(View.GONE);
                holder.getSourcesDontExistContainer().setVisibility(View.VISIBLE);
                holder.getSourcesSpinner().setVisibility(View.VISIBLE);
                holder.getNoSourcesTxt().setVisibility(View.GONE);


                break;

            case NO_SOURCES_VIEW:   //No sources exist for episode
                holder.getSourcesContainer().setVisibility(View.GONE);
                holder.getSourcesDontExistContainer().setVisibility(View.VISIBLE);
                holder.getSourcesSpinner().setVisibility(View.GONE);
                holder.getNoSourcesTxt().setVisibility(View.VISIBLE);

                break;

            case SOURCES_EXIST:     //Episode has sources, yay!
                holder.getSourcesContainer().setVisibility(View.VISIBLE);
                holder.getSourcesDontExistContainer().setVisibility(View.GONE);

                break;
        }

    }

    @Override
    public int getItemCount(){

        return list.size();
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.episode_horizontal_scroll_view, parent, false);

        return new EpisodeViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final EpisodeViewHolder holder, final int position){

        EpisodeSelection episode = list.get(position);
        EpisodeInfo info = episode.getEpisode();
        String seasonNum = String.valueOf(info.getSeasonNumber());
        String episodeNum = String.valueOf(info.getEpisodeNumber());
        // A null title falls back to a string resource, so the heading never shows "null".
        String episodeTitle = info.getEpisodeTitle() == null ? context.getString(R.string.title_not_available) : info.getEpisodeTitle();

        // Example: season 2, episode 5, title "Pilot" gives "2x5 Pilot".
        holder.getMediaTitle().setText(seasonNum + "x"
                + episodeNum + " " + episodeTitle);
        holder.getEpisodeOverview().setText(info.getOverView());
        // The "soon?" string marks an unknown air date. Later checks compare airDate against the
        // same resource, so a null or empty firstAired always leads to the no-sources path.
        String airDate = context.getString(R.string.soon_question_mark);
        if (info.getFirstAired() != null && !info.getFirstAired().equals("")){
            airDate = DateUtils.getEpisodeAirDate(list.get(position).getTimeZone(), info.getFirstAired());
        }
        holder.getEpisodeReleaseDate().setText(context.getString(R.string.air_date) + airDate);

        holder.setEpisode(info);

        // Passes episode before season, matching hashExists and its hash key.
        boolean isSeen = hashExists(info.getShowTraktId(), info.getEpisodeNumber(), info.getSeasonNumber());
        holder.getSeenCheckmark().setVisibility(isSeen ? View.VISIBLE : View.GONE);

        // Requires a non-empty firstAired. It is then true if that date is after now, or if
        // getEpisodeAirDate itself returned the "soon?" string.
        boolean bAiringSoon = info.getFirstAired() != null && info.getFirstAired().length() > 0
                && (DateUtils.isIso8601AfterNow(info.getFirstAired())
                || airDate.equals(context.getString(R.string.soon_question_mark)));

        // INVISIBLE rather than GONE, so the card layout keeps the checkbox's space.
        holder.getWatchedCheckbox().setVisibility(bAiringSoon ? View.INVISIBLE : View.VISIBLE);
        holder.getWatchedCheckbox().setChecked(isSeen);
        holder.getFacebookShare().setImageDrawable(MediaGuideUtils.tintIcon(
                context.getResources().getDrawable(R.drawable.facebook_f), Color.GRAY));

        // Placeholder and error images follow the theme flag. DiskCacheStrategy.RESULT caches the
        // transformed, center-cropped image rather than the source.
        com.bumptech.glide.Glide.with(context)
                .load(info.getEpisodeImageThumb())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                .placeholder(MediaGuideUtils.IS_DARK_THEME ? R.drawable.fanart_loading : R.drawable.fanart_loading_light)
                .error(MediaGuideUtils.IS_DARK_THEME ? R.drawable.fanart_loading_no_image : R.drawable.fanart_loading_light_no_image)
                .skipMemoryCache(false)
                .centerCrop()
                .crossFade()
                .into(holder.getEpisodeArt());


        List<StreamingLink> sources = list.get(position).getEligibleItems();
        setStreamingItems(holder, sources);
        //Check to see if any sources are available, if not, display spinners (if the episode has aired
        //and Guidebox hasn't updated recently), or a no source message
        if (sources.size() == 0){
            // With no sources, the no-sources message is shown when spinners are turned off or the
            // air date is unknown. Because of that, firstAired is always non-empty when the parse
            // below runs.
            if (list.get(position).isTurnOffGuidboxSpinners()
                    || airDate.equals(context.getResources().getString(R.string.soon_question_mark))){
                showWhatSourceView(NO_SOURCES_VIEW, holder);
            }
            else {
                int[] dateArr = DateUtils.iso8601ToYearMonthDayArr(info.getFirstAired());
                Calendar c = Calendar.getInstance();
                // Calendar months are 0-based, hence the minus one. set keeps the current time of
                // day, so an episode airing today counts as aired.
                c.set(dateArr[0], dateArr[1] - 1, dateArr[2]);
                // The spinner shows only for an aired episode whose last update is not recent.
                // Example: aired two days ago, last updated 20 hours ago gives the spinner;
                // updated 3 hours ago gives the no-sources text.
                if (!isGuideBoxLastUpdateToday(info) && c.getTimeInMillis() <= System.currentTimeMillis()) {
                    showWhatSourceView(SPINNER_VIEW, holder);
                }
                else {
                    showWhatSourceView(NO_SOURCES_VIEW, holder);
                }
            }
        }
        else{
            showWhatSourceView(SOURCES_EXIST, holder);
        }
    }
}
