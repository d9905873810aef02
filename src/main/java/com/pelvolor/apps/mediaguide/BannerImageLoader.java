/*
 * Serves as a Glide request listener that, when an image load fails, fetches banner art from the
 * fanart service through MediaServiceFacade and retries. On success it picks an English banner,
 * saves its URL on the matching cached TvShow or CachedMediaItem in Realm, and loads it into the
 * same Glide target with a placeholder chosen by theme. The mediaId and mediaType given to the
 * constructor drive both the fanart request and the Realm match.
 */
package com.pelvolor.apps.mediaguide;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.api.fanart.FanartImages;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;

import io.realm.Realm;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * listener for show banner fetch
 */
public class BannerImageLoader implements RequestListener {

    /**
     * mediaId must parse as an integer, because addBannerPathToRealm passes it to Integer.valueOf
     * for both the tvdbId and the tmdbId lookups.
     */
    private String mediaId;
    /**
     * mediaType is compared with "movies" and "tv" to choose which banner list to read; any other
     * value leaves imageUrl empty.
     */
    private String mediaType;
    private Context context;

    /**
     *
     * @param mediaId String
     * @param mediaType String
     * @param context Context
     */
    public BannerImageLoader(String mediaId, String mediaType, Context context) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.context = context;
    }

    /**
     * Saves banner path to realm
     * @param path String
     */
    private void addBannerPathToRealm(String path) {
        // Opens its own Realm instance and closes it at the end, so this works outside any Realm
        // that a caller holds.
        Realm realm = Realm.getDefaultInstance();
        // see if were in realm already
        TvShow tvShowModel = realm.where(TvShow.class).equalTo("tvdbId", Integer.valueOf(mediaId)).findFirst();
        // Both queries run on the same numeric id, and the TV show is checked first, so a show
        // wins when both kinds share that id.
        CachedMediaItem movieModel = realm.where(CachedMediaItem.class).equalTo("tmdbId", Integer.valueOf(mediaId)).findFirst();

        // When neither record exists, nothing is written and the path is dropped.
        if (tvShowModel != null) {
            realm.beginTransaction();
            tvShowModel.setBannerFull(path);
            realm.copyToRealmOrUpdate(tvShowModel);
            realm.commitTransaction();
        } else if (movieModel != null) {
            realm.beginTransaction();
            movieModel.setBannerFull(path);
            realm.copyToRealmOrUpdate(movieModel);
            realm.commitTransaction();
        }

        // Closed on every path, including when no record matched.
        realm.close();
    }

    /**
     * if you want to set the shouldLoad to false, else set to true.
     *
     * This gets the fanart images set, parses it.
     * @param target Target
     * @param shouldLoad boolean
     */
    private void getFanartImages(final Target target, final boolean shouldLoad) {
        // The callback runs after the request finishes, so the Realm write and the Glide load both
        // happen later than onException returns.
        MediaServiceFacade.getFanArtImages(mediaType, mediaId, new Callback<FanartImages>() {

            @Override
            public void failure(RetrofitError error) {
                Log.i("apifail", "getFanartImages failed error: " + error.getMessage());
            }

            @Override
            public void success(FanartImages fanartImages, Response response) {
                // Returns early when the list for the requested type is null or empty, so the
                // loops below never touch a null list.
                if ( mediaType.equals("movies") &&
                    (fanartImages.getMoviebanner() == null || fanartImages.getMoviebanner().size() <= 0) ) {
                    return;
                } else if ( mediaType.equals("tv") &&
                        (fanartImages.getTvbanner() == null || fanartImages.getTvbanner().size() <= 0) ) {
                    return;
                }

                // imageUrl stays empty when no banner qualifies.
                String imageUrl = "";
                if (mediaType.equals("movies")) {
                    for (FanartImages.FanartMovieBanner banner : fanartImages.getMoviebanner()) {
                        // The loop keeps overwriting imageUrl, so the last English banner with a
                        // non-empty likes value of 0 or more wins. For likes "3", "" and "5", the
                        // entries with "3" and "5" qualify and the "5" one is used.
                        if (banner.getLikes() != null && !banner.getLikes().equals("") &&
                                banner.getLang().equals("en") && Integer.valueOf(banner.getLikes()) > -1) {
                            imageUrl = banner.getUrl();
                        }
                    }
                } else if (mediaType.equals("tv")){
                    for (FanartImages.FanartTvBanner banner : fanartImages.getTvbanner()) {
                        if (banner.getLikes() != null && !banner.getLikes().equals("") &&
                                banner.getLang().equals("en") && Integer.valueOf(banner.getLikes()) > -1) {
                            imageUrl = banner.getUrl();
                        }
                    }
                }

                // onException always passes true, so the save and reload always follow a
                // successful fetch.
                if (shouldLoad) {
                    addBannerPathToRealm(imageUrl);

                    // load into glide
                    com.bumptech.glide.Glide.with(context)
                            .load(imageUrl)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                            .skipMemoryCache(false)
                            .centerCrop()
                            .placeholder(MediaGuideUtils.IS_DARK_THEME ? R.drawable.loading_banner : R.drawable.light_loading_banner)
                            .crossFade()
                            .into(target);
                }
            }
        });
    }

    @Override
    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
        // Only a non-null, non-empty mediaId starts the fanart fallback; every path returns false,
        // which leaves Glide's own failure handling in place.
        if (mediaId != null) {
            if (!mediaId.equals("")) {
                getFanartImages(target, true);
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
        // Returns false so Glide still places the loaded resource into the target.
        return false;
    }
}
