package com.pelvolor.apps.mediaguide.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.api.MediaServiceFacade;
import com.pelvolor.apps.mediaguide.api.movies.Images;
import com.pelvolor.apps.mediaguide.api.movies.TmdbConfig;
import com.pelvolor.apps.mediaguide.events.BusProvider;
import com.pelvolor.apps.mediaguide.events.TransformConfig;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.Person;
import com.pelvolor.apps.mediaguide.model.TvShow;

import io.realm.Realm;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Finds the highest voted tmdb image of a given type for a movie, tv show or person,
 * stores its path in Realm and can load it into a Glide target.
 */
public class TmdbImageLoader<T> implements RequestListener {

    /**
     * When you call the default constructor you must call the setters for a tmdbId and a media
     * type before calling getTmdbItemById.
     */
    public TmdbImageLoader() {}

    /**
     * Instantiates member variables.
     * @param tmdbId The tmdbId required.
     * @param mediaType movie, tv or person
     * @param type refers to image type poster, fanart (banner), profile,
     *             all of the types are constants on this object.
     * @param context Context needed for glide
     */
    public TmdbImageLoader(int tmdbId, String mediaType, int type, Context context){
        // This constructor and the ones taking a Context are the only ones that set mContext,
        // which the Glide load in getTmdbItemById reads.
        mTmdbId = tmdbId;
        mMediaType = mediaType;
        mType = type;
        mContext = context;
    }

    /**
     * Leaves mContext unset, so only pair this with loadImage false when calling getTmdbItemById.
     */
    public TmdbImageLoader(int tmdbId, String mediaType, int type, T dataModel) {
        mTmdbId = tmdbId;
        mMediaType = mediaType;
        mType = type;
        mDataModel = dataModel;
    }

    public static final int POSTER = 1;
    public static final int BACKDROP = 2;
    public static final int PROFILE = 3;
    public static final int BANNER = 4;

    private Context mContext;
    private int mTmdbId;
    private String mMediaType;
    /**
     * Empty means the int id is sent with the images request; any non-empty value is sent instead
     * of it.
     */
    private String mLongTmdbId = "";
    private T mDataModel;

    private int mType;

    public int getTmdbId() {
        return mTmdbId;
    }

    /**
     * Whether the glide request sets a loading placeholder.
     */
    private boolean fillPlaceholder = true;
    /**
     * Backdrops are stored and loaded with this base URL, while posters and profiles use the W154
     * base.
     */
    private final String FANART_QUALITY_BASE = TmdbConfig.imageUrlFirstHalfW500;
    private boolean searching = false;

    public void setTmdbId(int tmdbId) {
        this.mTmdbId = tmdbId;
    }

    public void setMediaType(String mediaType) {
        this.mMediaType = mediaType;
    }

    public TmdbImageLoader(int tmdbId, String mediaType, int type, boolean fillPlaceholder, Context context){
        mTmdbId = tmdbId;
        mMediaType = mediaType;
        mType = type;
        this.fillPlaceholder = fillPlaceholder;
        mContext = context;
    }

    public TmdbImageLoader(int tmdbId, String mediaType, int type, String longTmdbId, boolean fillPlaceholder, Context context){
        mTmdbId = tmdbId;
        mLongTmdbId = longTmdbId;
        mMediaType = mediaType;
        mType = type;
        this.fillPlaceholder = fillPlaceholder;
        mContext = context;
    }

    public TmdbImageLoader(int tmdbId, String mediaType, int type, String longTmdbId){
        mTmdbId = tmdbId;
        mLongTmdbId = longTmdbId;
        mMediaType = mediaType;
        mType = type;
    }

    /**
     * @return true if a tmdb image path of the requested type is already stored in Realm.
     */
    private boolean existInRealmCheck(){
        // A movie or tv path counts only if it contains both "tmdb" and ".jpg", so a path from any
        // other source triggers a fresh lookup. An unknown media type returns false.
        Realm realm = Realm.getDefaultInstance();
        boolean forReturn = false;
        switch (mMediaType){
            case "movie":
                CachedMediaItem item = realm.where(CachedMediaItem.class).equalTo("tmdbId", mTmdbId).findFirst();
                if (item != null){
                    // Any type other than POSTER or BACKDROP gives false here, so PROFILE or BANNER on a movie
                    // or show always goes to the network.
                    forReturn = mType == POSTER ? (item.getPosterThumb() != null && item.getPosterThumb().contains("tmdb") && item.getPosterThumb()
                            .contains(".jpg")) : mType == BACKDROP && (item.getFanartThumb() != null && item.getFanartThumb()
                            .contains("tmdb") && item.getFanartThumb().contains(".jpg"));
                }
                break;
            case "tv":
                TvShow show = realm.where(TvShow.class).equalTo("tmdbId", mTmdbId).findFirst();
                if (show != null) {
                    forReturn = mType == POSTER ? (show.getPosterThumb() != null && show.getPosterThumb().contains("tmdb") && show.getPosterThumb()
                            .contains(".jpg")) : (mType == BACKDROP && (show.getFanartThumb() != null && show.getFanartThumb()
                            .contains("tmdb") && show.getFanartThumb().contains(".jpg")));
                }
                break;
            case "person":
                Person person = realm.where(Person.class).equalTo("tmdbId", mTmdbId).findFirst();
                if (person != null) {
                    // For people any non-empty URL counts, whatever its source.
                    forReturn = person.getImageUrl() != null && !person.getImageUrl().isEmpty();
                }
                break;
        }

        realm.close();
        return forReturn;
    }

    /**
     * Only updates a row that already exists for the tmdb id. When none exists nothing is created
     * and the path is not kept. Person images always use the W154 base, whatever the type.
     */
    private void addImagePathToRealm(String imagePath) {
        Realm realm = Realm.getDefaultInstance();

        switch (mMediaType){
            case "movie":
                CachedMediaItem item = realm.where(CachedMediaItem.class)
                        .equalTo("tmdbId", mTmdbId).findFirst();
                if (item != null){
                    realm.beginTransaction();
                    if (mType == POSTER){
                        item.setPosterThumb(TmdbConfig.imageUrlFirstHalfW154 + imagePath);
                        realm.copyToRealmOrUpdate(item);
                        realm.commitTransaction();
                        // This break leaves the switch, so realm.close() below still runs.
                        break;
                    } else if (mType == BACKDROP){
                        // Types other than POSTER and BACKDROP still reach the calls below with the row
                        // unchanged.
                        item.setFanartThumb(FANART_QUALITY_BASE + imagePath);
                    }

                    realm.copyToRealmOrUpdate(item);
                    realm.commitTransaction();
                }
                break;
            case "tv":
                TvShow show = realm.where(TvShow.class)
                        .equalTo("tmdbId", mTmdbId)
                        .findFirst();
                if (show != null){
                    realm.beginTransaction();
                    if (mType == POSTER){
                        show.setPosterThumb(TmdbConfig.imageUrlFirstHalfW154 + imagePath);
                        realm.copyToRealmOrUpdate(show);
                        realm.commitTransaction();
                        break;
                    } else if (mType == BACKDROP) {
                        show.setFanartThumb(FANART_QUALITY_BASE + imagePath);
                    }
                    realm.copyToRealmOrUpdate(show);
                    realm.commitTransaction();
                }
                break;
            case "person":
                Person person = realm.where(Person.class)
                .equalTo("tmdbId", mTmdbId)
                .findFirst();
                if (person != null) {
                    realm.beginTransaction();
                    person.setImageUrl(TmdbConfig.imageUrlFirstHalfW154 + imagePath);
                    realm.copyToRealmOrUpdate(person);
                    realm.commitTransaction();
                }
        }

        realm.close();
    }

    private void callPageTransformer(){
        BusProvider.getInstance().post(new TransformConfig(true));
    }

    /**
     * If the image is already stored in Realm only the page transformer is notified.
     * Otherwise this calls our api, picks the highest voted image for the type and
     * saves its path.
     *
     * If you set the boolean loadImage then the call will fetch the image as well.
     * @param target A glide target the image is loaded into.
     * @param loadImage Whether or not the image should be loaded to the target via this method.
     */
    public void getTmdbItemById(final Target target, final boolean loadImage){
        // On a stored hit nothing is loaded into target, even when loadImage is true.
        if (existInRealmCheck()){
            callPageTransformer();
            return;
        }

        // The empty third argument is passed unchanged on every call.
        MediaServiceFacade.getTmdbImagesById(!mLongTmdbId.isEmpty() ?
                mLongTmdbId : String.valueOf(mTmdbId), mMediaType, "", new Callback<Images>() {
            @Override
            public void failure(RetrofitError error) {
                // Failures are only logged. The target receives nothing and the page transformer
                // is not notified.
                if (error != null && error.getResponse() != null) {
                    Log.i("ApiFail",
                            "getTmdbImagesById failed with error: " + error.getMessage() + " code: " + error.getResponse().getStatus());
                } else if (error != null && error.getMessage() != null){
                    Log.i("ApiFail",
                            "getTmdbImagesById failed with error: " + error.getMessage() + " code: is unknown, error.getResponse is NULL");
                } else {
                    Log.i("ApiFail", "Something really bad is happening the error response or message is null...");
                }
            }

            @Override
            public void success(final Images images, final Response data) {
                List<Images.Image> listToTransform;

                // BANNER and any unknown type fall to the posters list.
                switch (mType) {
                    case BACKDROP:
                        listToTransform = images.getBackdrops();
                        break;
                    case PROFILE:
                        listToTransform = images.getProfiles();
                        break;
                    default:
                        listToTransform = images.getPosters();
                        break;
                }

                Images.Image imageToReturn = null;

                // Strict > keeps the first of equal averages: votes 5.2, 5.6, 5.6 pick the second
                // image. An empty list leaves imageToReturn null.
                for (Images.Image image : listToTransform){
                    if (imageToReturn == null || image.getVote_average() > imageToReturn
                            .getVote_average()){
                        imageToReturn = image;
                    }
                }
                // With no image the path stays empty, so a load below requests the bare base URL
                // and nothing is saved.
                String imagePath = "";

                if (imageToReturn != null) {
                    imagePath = imageToReturn.getFile_path();

                    addImagePathToRealm(imagePath);
                }

                // POSTER and PROFILE load from the W154 base and others from the fanart base,
                // matching the bases addImagePathToRealm stores. An answer that comes after its
                // activity was destroyed loads nothing, since Glide refuses such an activity.
                if (loadImage && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && mContext instanceof Activity && ((Activity) mContext).isDestroyed())){
                    if (fillPlaceholder) {
                    DrawableRequestBuilder<String> request = Glide.with(mContext)
                            .load((mType == POSTER || mType == PROFILE) ? (TmdbConfig.imageUrlFirstHalfW154 + imagePath) : (FANART_QUALITY_BASE + imagePath))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .skipMemoryCache(false)
                            .centerCrop()
                            .placeholder(!(mType == POSTER || mType == PROFILE) ? MediaGuideUtils.IS_DARK_THEME ? R.drawable.fanart_loading : R.drawable.fanart_loading_light :
                                    MediaGuideUtils.IS_DARK_THEME ? R.drawable.thumb_fillerr : R.drawable.thumb_filler_light);

                     request.dontAnimate().into(target);
                    } else {
                        Glide
                                .with(mContext)
                        .load((mType == POSTER || mType == PROFILE) ? (TmdbConfig.imageUrlFirstHalfW154 + imagePath) : (FANART_QUALITY_BASE + imagePath))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false).centerCrop().dontAnimate().into(target);
                    }

                    // Only reached with loadImage true; with false a fresh lookup just saves the
                    // path.
                    callPageTransformer();
                }
            }
        });
    }

    @Override
    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
        // A failed Glide load starts a lookup that also loads into the same target. Returning
        // false lets Glide continue its own failure handling.
        getTmdbItemById(target, true);
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
        // Only the first resource starts a lookup, which saves a missing path without loading
        // anything. Returning false lets Glide set the resource on the target.
        if (isFirstResource) {
            getTmdbItemById(target, false);
        }

        return false;
    }
}
