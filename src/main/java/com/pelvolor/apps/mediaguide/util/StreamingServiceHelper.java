/*
 * Picks and displays streaming links for a title. tryLoadStreamingThumb shows a provider image for
 * one link. It first looks up a stored Channel's artwork URL in Realm and loads it with Glide,
 * then falls back to a bundled logo matched by name. findEligibleItems builds a short list of
 * Android links, filled first from the user's favorite subscription or tv_everywhere apps, then
 * free apps, then purchase apps, then any remaining links. The two query helpers do the source
 * matching for it, and getDisplayPriceTxt formats a label for one service format of a link.
 */
package com.pelvolor.apps.mediaguide.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.model.Channel;
import com.pelvolor.apps.mediaguide.model.MediaApp;
import com.pelvolor.apps.mediaguide.model.StreamingLink;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class StreamingServiceHelper {
    /**
     * Returns true when an image was set. A non-empty artwork URL hides the title and shows the
     * image view before Glide loads it, while a bundled logo is set without touching either view's
     * visibility. Returns false when neither source gives an image, leaving both views as they
     * were.
     */
    public static boolean tryLoadStreamingThumb(final Context context, final StreamingLink link, final TextView titleTxt, final ImageView imageView) {
        String streamingSourceUrl = findSourceImage(link);

        if (!streamingSourceUrl.equals("")){
            titleTxt.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            // Glide's RESULT strategy caches the cropped output on disk rather than the full
            // source image.
            Glide.with(context).load(streamingSourceUrl).diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(false).centerCrop().crossFade().into(imageView);

            return true;
        } else{
            // Only reached when Realm gave no URL, and the logo lookup is keyed on the link's
            // source, not its display name.
            Drawable sourceDrawable = findThumbDrawable(context, link.getSource());

            if (sourceDrawable != null) {
                imageView.setImageDrawable(sourceDrawable);

                return true;
            }
        }

        return false;
    }

    /**
     * Resolves an artwork URL through up to three Channel lookups, each a substring match that
     * takes the first hit, and returns an empty string when none matches. The Realm instance is
     * opened and closed here, so the URL string is read out before the close.
     */
    private static String findSourceImage(StreamingLink streamingLink){
        String streamingSourceUrl = "";

        Realm realm = Realm.getDefaultInstance();

        Channel provider = realm.where(Channel.class)
                .contains("shortName", streamingLink.getSource())
                .findFirst();

        // A match on the whole source ends the search, and only otherwise are the two fallback
        // terms tried.
        if (provider != null){
            streamingSourceUrl = provider.getArtWork208x117();
        } else {
            // Uses the first underscore-separated word, or the second when the first is "the":
            // source "the_abc_go" searches shortName for "abc".
            if (streamingLink.getSource().contains("_")) {
                String[] splitString = streamingLink.getSource().split("_");
                String shortName = splitString[0].equalsIgnoreCase("the") ? splitString[1] : splitString[0];

                Channel secondProvider = realm.where(Channel.class)
                        .contains("shortName", shortName)
                        .findFirst();

                if (secondProvider != null){
                    streamingSourceUrl = secondProvider.getArtWork208x117();
                }
            }

            // Runs whether or not the shortName fallback matched, and a hit here replaces that
            // earlier URL: display name "The Movie Hub" searches name for "Movie".
            if (streamingLink.getDisplayName().contains(" ")){
                String[] splitString = streamingLink.getDisplayName().split(" ");
                String name = splitString[0].equalsIgnoreCase("the") ? splitString[1] : splitString[0];

                Channel thirdProvider = realm.where(Channel.class)
                        .contains("name", name)
                        .findFirst();

                if (thirdProvider != null){
                    streamingSourceUrl = thirdProvider.getArtWork208x117();
                }
            }
        }

        realm.close();
        return streamingSourceUrl;
    }

    /**
     * Matches the source case-insensitively by substring in the order shown, so the first brand
     * found wins, and any other source gives null.
     */
    private static Drawable findThumbDrawable(Context context, String name){

        if (name.toLowerCase().contains("amazon")) {
            return context.getResources().getDrawable(R.drawable.amazon_logo_white_bg);
        } else if (name.toLowerCase().contains("hulu")) {
            return context.getResources().getDrawable(R.drawable.hulu_logo_black_bg);
        } else if (name.toLowerCase().contains("xfinity")){
            return context.getResources().getDrawable(R.drawable.xfinity_logo_white_bg);
        } else if (name.toLowerCase().contains("crackle")) {
            return context.getResources().getDrawable(R.drawable.crackle_logo_white_bg);
        } else if (name.toLowerCase().contains("vudu")) {
            return context.getResources().getDrawable(R.drawable.vudu_logo_white_bg);
        } else if (name.toLowerCase().contains("google")){
            return context.getResources().getDrawable(R.drawable.google_play_logo_white_bg);
        }

        return null;
    }

    /**
     * Return a display price / service level.
     *
     * Without service formats priority 0 gives "Free /" and priority 1 "Subscription".
     * Otherwise a rent format gives its type and price, any other its format and price.
     *
     * @param priority index of the service format, 0 is the highest priority.
     */
    public static String getDisplayPriceTxt(StreamingLink link, int priority){
        // With no formats and a priority above 1, this falls through to the size check below and
        // returns an empty string.
        if (link.getServiceFormatsRealmList().isEmpty()){
            if (priority == 0){
                return "Free /";
            } else if (priority == 1){
                return "Subscription";
            }
        }

        // Any priority at or past the list size, for example 2 on a two-element list, gives an
        // empty string.
        if (link.getServiceFormatsRealmList().size() <= priority){
            return "";
        }

        String type = link.getServiceFormatsRealmList().get(priority).getType();
        String price = link.getServiceFormatsRealmList().get(priority).getPrice();
        String format = link.getServiceFormatsRealmList().get(priority).getFormat();

        if (type.equalsIgnoreCase("rent")){
            // Capitalises only the first letter: type "rent" with price "3.99" gives "Rent 3.99".
            return type.substring(0,1).toUpperCase() + type.substring(1, type.length()) + " " + price;
        }

        // Format "hd" with price "4.99" gives "HD 4.99", and the type is not shown.
        return format.toUpperCase() + " " + price;
    }

    /**
     * Returns Android-platform links whose source equals any of the first three entries of
     * appsList, which must hold at least three elements.
     */
    public static RealmResults<StreamingLink> doStreamingServiceQuery(RealmList<StreamingLink> links, String[] appsList){
        return links.where()
                .equalTo("platform", "ANDROID")
                .beginGroup()
                .equalTo("source", appsList[0])
                .or()
                .equalTo("source", appsList[1])
                .or()
                .equalTo("source", appsList[2])
                .endGroup()
                .findAll();
    }

    /**
     * Returns the complement of doStreamingServiceQuery within Android links, that is, those whose
     * source equals none of the three entries.
     */
    public static RealmResults<StreamingLink> getRemaingStreamingServiceQuery(RealmList<StreamingLink> links, String[] appsList){
        return links.where()
                .equalTo("platform", "ANDROID")
                .not()
                .beginGroup()
                .equalTo("source", appsList[0])
                .or()
                .equalTo("source", appsList[1])
                .or()
                .equalTo("source", appsList[2])
                .endGroup()
                .findAll();
    }

    /**
     * Each favorite group contributes the sources of its first three apps. A group is queried only
     * while fewer than three links are collected, but one query can add several links, so the
     * result may hold more than three.
     */
    public static List<StreamingLink> findEligibleItems(Realm realm, RealmList<StreamingLink> links) {
        final RealmResults<MediaApp> purchaseApps = realm.where(MediaApp.class)
                .equalTo("type", "purchase")
                .equalTo("favorite", true)
                .findAll();

        final RealmResults<MediaApp> freeApps = realm.where(MediaApp.class)
                .equalTo("type", "free")
                .equalTo("favorite", true)
                .findAll();

        final RealmResults<MediaApp> subscriptionApps = realm.where(MediaApp.class)
                .equalTo("favorite", true)
                .beginGroup()
                .equalTo("type", "subscription")
                .or()
                .equalTo("type", "tv_everywhere")
                .endGroup()
                .findAll();

        List<StreamingLink> streamingEligableLinks = new ArrayList<>();

        //query against favorite channels until we find only three eligable.
        if (subscriptionApps != null) {
            // Uses three fixed slots padded with empty strings, since both query helpers read
            // exactly three entries.
            String[] appsToQuery = new String[]{
                    subscriptionApps.size() > 0 ? subscriptionApps.get(0).getSource() : "",
                    subscriptionApps.size() > 1 ? subscriptionApps.get(1).getSource() : "",
                    subscriptionApps.size() > 2 ? subscriptionApps.get(2).getSource() : ""};

            for (StreamingLink checkLink :doStreamingServiceQuery(links, appsToQuery)) {
                streamingEligableLinks.add(checkLink);
            }
        }

        if (freeApps != null && streamingEligableLinks.size() < 3){
            String[] appsToQuery = new String[]{
                    freeApps.size()> 0 ? freeApps.get(0).getSource() : "",
                    freeApps.size() > 1 ? freeApps.get(1).getSource() : "",
                    freeApps.size() > 2 ? freeApps.get(2).getSource() : ""};

            for (StreamingLink checkLink: doStreamingServiceQuery(links, appsToQuery)){
                streamingEligableLinks.add(checkLink);
            }
        }

        if (purchaseApps != null && streamingEligableLinks.size() < 3){
            String[] appsToQuery = new String[]{
                    purchaseApps.size()> 0 ? purchaseApps.get(0).getSource() : "",
                    purchaseApps.size() > 1 ? purchaseApps.get(1).getSource() : "",
                    purchaseApps.size() > 2 ? purchaseApps.get(2).getSource() : ""};

            for (StreamingLink checkLink: doStreamingServiceQuery(links, appsToQuery)){
                streamingEligableLinks.add(checkLink);
            }
        }

        // Tops up from links that share no source with the first three collected. With one link
        // already held, remaining results at indexes 0 and 1 are added to make three, or fewer if
        // the remaining query returns fewer results.
        if (streamingEligableLinks.size() < 3){
            int index = 0;
            String[] appsToQuery = new String[]{
                    streamingEligableLinks.size() > 0 ? streamingEligableLinks.get(index).getSource() : "",
                    streamingEligableLinks.size() > 1 ? streamingEligableLinks.get(index + 1).getSource() : "",
                    streamingEligableLinks.size() > 2 ? streamingEligableLinks.get(index + 2).getSource() : ""};

            RealmResults<StreamingLink> eligibleLinks = getRemaingStreamingServiceQuery(links, appsToQuery);

            // index walks the remaining results, and the loop ends at three links or when the
            // results run out.
            while (streamingEligableLinks.size() < 3) {
                if (eligibleLinks.size() > index) {
                    streamingEligableLinks.add(eligibleLinks.get(index));
                } else {
                    break;
                }

                if (streamingEligableLinks.size() >= 3){
                    break;
                }

                index++;
            }
        }

        return streamingEligableLinks;
    }
}
