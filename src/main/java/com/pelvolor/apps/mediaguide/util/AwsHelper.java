package com.pelvolor.apps.mediaguide.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.bumptech.glide.Glide;
import com.pelvolor.apps.mediaguide.model.CachedMediaItem;
import com.pelvolor.apps.mediaguide.model.EpisodeInfo;
import com.pelvolor.apps.mediaguide.model.TvShow;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/**
 * An {@link IntentService} that uploads trakt images of the stored media to S3, or resets
 * the uploaded flags of the stored media.
 */
public class AwsHelper extends IntentService {
    /**
     * onHandleIntent matches on these exact strings, so the start helpers and the switch must
     * share these constants.
     */
    private static final String UPLOAD_ALL = "uploadAll";
    private static final String RESET_UPLOADED = "resetUploads";

    /**
     * Built once by getClient and reused by every later existence check and upload on this service
     * instance.
     */
    private AmazonS3Client s3Client;

    /**
     * S3 settings: the endpoint (null for the region's own) and the credentials.
     */
    public static String s3Endpoint = null;
    public static String s3AccessKeyId = "";
    public static String s3SecretKey = "";

    public AwsHelper() {
        super("AwsHelper");
    }

    /**
     * Checks if a file with the given name exists in the poster images bucket on S3.
     * @param fileName the key of the file.
     * @return true if the file exists.
     */
    private boolean checkFileExitsOnS3(String fileName) {
        // The same bucket string is used for the upload, so the existence check and the upload
        // look at one key. The key is the bare file name, for example "42poster.jpg".
        boolean fileExists = getClient().doesObjectExist("media-guide-images/Posters/", fileName);

        return fileExists;
    }


    /**
     * Starts this service to upload all trakt images.
     * @param context the current context.
     */
    public static void startActionUploadAll(Context context) {
        Intent intent = new Intent(context, AwsHelper.class);
        intent.setAction(UPLOAD_ALL);
        context.startService(intent);
    }

    /**
     * Calls the method to clear all uploaded flags, tells the service to go and do its thing.
     * @param context the current context.
     */
    public static void startActionResetAll(Context context) {
        Intent intent = new Intent(context, AwsHelper.class);
        intent.setAction(RESET_UPLOADED);
        context.startService(intent);
    }

    /**
     * Gets the client for uploading to S3
     * @return the Amazon S3 Client
     */
    private AmazonS3Client getClient() {
        if (s3Client == null) { // If the client is null, get one.

            // Pass the credentials to the client
            s3Client = new AmazonS3Client(getS3Credentials());
            // The region is fixed, so the bucket must live in US_WEST_2 for these calls to reach
            // it.
            s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));
            if (s3Endpoint != null) {
                s3Client.setEndpoint(s3Endpoint);
            }
        }

         return s3Client;
    }

    /**
     * Gets the credentials for S3 uploads for the client.
     * @return the {@code AWSCredentials} that provides the credentials to use.
     */
    private AWSCredentials getS3Credentials() {

        return new AWSCredentials() {
            @Override
            public String getAWSAccessKeyId() {
                return s3AccessKeyId;
            }

            @Override
            public String getAWSSecretKey() {
                return s3SecretKey;
            }
        };
    }

    /**
     * Will take in a file, and upload it to the Media Guide S3 bucket for images, unless it is
     * already there. The local file is deleted once the upload has finished.
     * @param file the file to upload.
     * @param context the current context.
     * @return true if the file is on S3.
     */
    private boolean uploadImageToS3(final File file, Context context) throws InterruptedException {
        AmazonS3Client client = getClient();

        if (!checkFileExitsOnS3(file.getName())) {

            TransferUtility transferUtility = new TransferUtility(client, context);
            final CountDownLatch ended = new CountDownLatch(1);
            // The upload runs asynchronously, so this method waits until the listener sees it end.
            // The cache file is removed by the listener. PublicRead lets the stored URLs be
            // fetched without signed requests.
            TransferObserver observer = transferUtility.upload("media-guide-images/Posters/", file.getName(), file,
                    CannedAccessControlList.PublicRead);
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {

                    // Only the three end states set a label. Any other state leaves it empty,
                    // which keeps the cache file while the transfer may still be reading it.
                    String currentState = "";

                    if (state.equals(TransferState.CANCELED)) {
                        currentState = "CANCELED";
                    } else if (state.equals(TransferState.COMPLETED)) {
                        currentState = "COMPLETED";
                    } else if (state.equals(TransferState.FAILED)) {
                        currentState = "FAILED";
                    }

                    if (!currentState.isEmpty()) {
                        Log.i("AWS", "state before delete is: " + currentState);
                        // The file is deleted whether the transfer completed, failed or was
                        // cancelled. After a failure the image is gone locally and must be
                        // downloaded again.
                        if (file.delete()) {
                            Log.i("AWS", "deleted file");
                        }
                        ended.countDown();
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                }

                @Override
                public void onError(int id, Exception ex) {
                    // This only logs. Deleting the file is left to onStateChanged.
                    Log.i("AWS", "Upload errored out " + ex.getMessage());
                }
            });
            ended.await();
            return observer.getState().equals(TransferState.COMPLETED);
        } else {
            Log.i("AWS", "Image already uploaded");
        }

        return true;
    }

    /**
     * Clear all of the uploaded flags from the Realm objects, resets the trakt images uploaded
     * flag to false.
     */
    public void clearUploadedFlags() {

        // Resetting the flag makes the next UPLOAD_ALL pass write these records again, because
        // getAllImagesFromRealm updates only records whose flag is false. Each loop walks from the
        // end, because a row whose flag changes leaves the live results, which shifts only the
        // rows after it.
        Realm realm = Realm.getDefaultInstance();

        RealmResults tvShowResults = realm.where(TvShow.class).equalTo("traktImagesUploaded", true).findAll();
        for (int i = tvShowResults.size() - 1; i >= 0; i--) {
            TvShow show = (TvShow) tvShowResults.get(i);

            realm.beginTransaction();
            show.setTraktImagesUploaded(false);
            realm.copyToRealmOrUpdate(show);

            realm.commitTransaction();
        }

        RealmResults epResults = realm.where(EpisodeInfo.class)
                .equalTo("traktImagesUploaded", true)
                .isNotNull("episodeImageThumb")
                .findAll();
        for (int i = epResults.size() - 1; i >= 0; i--) {
            EpisodeInfo episodeInfo = (EpisodeInfo) epResults.get(i);

            realm.beginTransaction();
            episodeInfo.setTraktImagesUploaded(false);
            realm.copyToRealmOrUpdate(episodeInfo);

            realm.commitTransaction();
        }

        RealmResults cachedResults = realm.where(CachedMediaItem.class).equalTo("traktImagesUploaded", true).findAll();
        for (int i = cachedResults.size() - 1; i >= 0; i--) {
            CachedMediaItem cachedMediaItem = (CachedMediaItem) cachedResults.get(i);

            realm.beginTransaction();
            cachedMediaItem.setTraktImagesUploaded(false);
            realm.copyToRealmOrUpdate(cachedMediaItem);

            realm.commitTransaction();
        }

        realm.close();
    }

    /**
     * For an image that is on an outside server, and needs to be uploaded to S3.  Will download an image, and save a copy
     * of it to the cache directory.  Then will upload that image to the proper bucket.
     * @param context the current context.
     * @param imageUrl String, The URL the image is going to be avalible at.
     * @param fileName String, the filename it's going to be uploaded as.
     * @return true if the image is on S3.
     */
    public boolean downloadFromOutsideUrl(Context context, String imageUrl, String fileName) {


        // ".jpg" is appended here and in the cache path below, so this check matches the key
        // uploadImageToS3 uses. For example, "42poster" is checked as "42poster.jpg".
        if (checkFileExitsOnS3(fileName + ".jpg")) {
            // Save some time.  The file exists already.
            Log.i("AWS", "Saving time, file already exists");
            return true;
        }

        com.bumptech.glide.request.FutureTarget<Bitmap> futureBitmap = Glide.with(context)
                .load(imageUrl)
                .asBitmap()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .into(Integer.MIN_VALUE, Integer.MIN_VALUE);
        try {
            // Blocks until the image arrives. On InterruptedException or ExecutionException the
            // trace is only printed, so nothing is written and nothing is uploaded.
            Bitmap posterImage = futureBitmap.get();

            // The cache file name becomes the S3 key, because uploadImageToS3 uploads under
            // file.getName().
            String filePath = context.getCacheDir() + "/" + fileName + ".jpg";
            File f = new File(filePath);
            try {
                f.createNewFile();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                // The whole JPEG at quality 100 is held in memory before it is written out.
                posterImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bitmapData = bos.toByteArray();

                FileOutputStream fos = new FileOutputStream(f);
                fos.write(bitmapData);
                fos.flush();
                fos.close();

                // After saved to device, upload to S3.
                return uploadImageToS3(f, context);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("AWS", "Caught IOException " + e.getMessage());
            }



        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Will find all the trakt images used for the media in Realm, and will upload them to S3, and set the flag for
     * trakt uploaded to true.
     * @param ctx the current context.
     */
    public void getAllImagesFromRealm(Context ctx) {

        // Shows are handled first, then each show's episodes, then cached items. Every image URL
        // containing "walter.trakt" is copied to S3, and the record is pointed at the URL from
        // constructS3Url. As in clearUploadedFlags, each loop walks from the end, because a row
        // marked uploaded leaves the live results.
        Realm realm = Realm.getDefaultInstance();

        RealmQuery query = realm.where(TvShow.class);
        RealmResults tvShowResults = query.equalTo("traktImagesUploaded", false).findAll();

        for (int i = tvShowResults.size() - 1; i >= 0; i--) {

            TvShow show = (TvShow) tvShowResults.get(i);
            String showPosterUrl = "";
            String showFanartUrl = "";
            String showBannerUrl = "";

            if (show.getPosterThumb() != null) {
                if (show.getPosterThumb().contains("walter.trakt") && downloadFromOutsideUrl(ctx, show.getPosterThumb(), show.getTraktId() + "poster")) {
                    // The upload name is the trakt id plus a suffix, so id 42 gives "42poster".
                    // constructS3Url gets the same id and suffix, and the stored URL and the
                    // uploaded key must stay in step.
                    showPosterUrl = MediaGuideUtils.constructS3Url(String.valueOf(show.getTraktId()), "poster");
                }
            }
            if (show.getFanartThumb() != null) {
                if (show.getFanartThumb().contains("walter.trakt") && downloadFromOutsideUrl(ctx, show.getFanartThumb(), show.getTraktId() + "fanart")) {
                    showFanartUrl = MediaGuideUtils.constructS3Url(String.valueOf(show.getTraktId()), "fanart");
                }
            }
            if (show.getBannerFull() != null) {
                if (show.getBannerFull().contains("walter.trakt") && downloadFromOutsideUrl(ctx, show.getBannerFull(), show.getTraktId() + "banner")) {
                    showBannerUrl = MediaGuideUtils.constructS3Url(String.valueOf(show.getTraktId()), "banner");
                }
            }

            // An empty URL means that image was not copied, so the old value is kept. The flag stays
            // false while a URL still points at trakt, so a later pass tries that image again.
            if (!show.isTraktImagesUploaded()) {
                realm.beginTransaction();
                if (showPosterUrl.length() > 0) {
                    show.setPosterThumb(showPosterUrl);
                }
                if (showFanartUrl.length() > 0) {
                    show.setFanartThumb(showFanartUrl);
                }
                if (showBannerUrl.length() > 0) {
                    show.setBannerFull(showBannerUrl);
                }
                show.setTraktImagesUploaded(!(show.getPosterThumb() + show.getFanartThumb() + show.getBannerFull()).contains("walter.trakt"));
                realm.copyToRealmOrUpdate(show);

                realm.commitTransaction();
            }


            RealmResults episodeInfos = realm.where(EpisodeInfo.class)
                    .equalTo("showTraktId", show.getTraktId())
                    .equalTo("traktImagesUploaded", false)
                    .isNotNull("episodeImageThumb")
                    .findAll();

            for (int e = episodeInfos.size() - 1; e >= 0; e--) {
                EpisodeInfo episodeInfo = (EpisodeInfo) episodeInfos.get(e);


                if (episodeInfo.getEpisodeImageThumb() != null) {
                    if (episodeInfo.getEpisodeImageThumb().contains("walter.trakt") && downloadFromOutsideUrl(ctx, episodeInfo.getEpisodeImageThumb(), show.getTraktId() + "s" + episodeInfo.getSeasonNumber() + "e" + episodeInfo.getEpisodeNumber())) {


                        // The key is the show id, then "s", the season and "e", the episode, so
                        // show 42, season 3, episode 7 gives "42s3e7". The download uses the
                        // show's id and the URL uses the episode's showTraktId, so the two must be
                        // equal.

                        String url = MediaGuideUtils.constructS3Url(String.valueOf(episodeInfo.getShowTraktId()),
                                "s" + episodeInfo.getSeasonNumber() + "e" + episodeInfo.getEpisodeNumber());
                        // The flag is set only inside the "walter.trakt" branch. An episode whose
                        // thumbnail points elsewhere keeps the flag false and is visited again on
                        // every pass.
                        if (!episodeInfo.isTraktImagesUploaded()) {
                            realm.beginTransaction();
                            if (url.length() > 0) {
                                episodeInfo.setEpisodeImageThumb(url);
                            }
                            episodeInfo.setTraktImagesUploaded(true);
                            realm.copyToRealmOrUpdate(episodeInfo);
                            realm.commitTransaction();

                        }
                    }
                }


            }
        }


        // Cached items use the same suffixes as shows. A cached item and a show with the same
        // trakt id map to one S3 key, and the existence check skips the second upload.
        RealmResults cachedResults = realm.where(CachedMediaItem.class)
                .equalTo("traktImagesUploaded", false)
                .findAll();

        for (int c = cachedResults.size() - 1; c >= 0; c--) {

            CachedMediaItem cachedMediaItem = (CachedMediaItem) cachedResults.get(c);
            String showPosterUrl = "";
            String showFanartUrl = "";
            String showBannerUrl = "";

            if (cachedMediaItem.getPosterThumb() != null) {
                if (cachedMediaItem.getPosterThumb().contains("walter.trakt") && downloadFromOutsideUrl(ctx, cachedMediaItem.getPosterThumb(), cachedMediaItem.getTraktId() + "poster")) {
                    showPosterUrl = MediaGuideUtils.constructS3Url(String.valueOf(cachedMediaItem.getTraktId()), "poster");
                }
            }
            if (cachedMediaItem.getFanartThumb() != null) {
                if (cachedMediaItem.getFanartThumb().contains("walter.trakt") && downloadFromOutsideUrl(ctx, cachedMediaItem.getFanartThumb(), cachedMediaItem.getTraktId() + "fanart")) {
                    showFanartUrl = MediaGuideUtils.constructS3Url(String.valueOf(cachedMediaItem.getTraktId()), "fanart");
                }
            }
            if (cachedMediaItem.getBannerFull() != null) {
                if (cachedMediaItem.getBannerFull().contains("walter.trakt") && downloadFromOutsideUrl(ctx, cachedMediaItem.getBannerFull(), cachedMediaItem.getTraktId() + "banner")) {
                    showBannerUrl = MediaGuideUtils.constructS3Url(String.valueOf(cachedMediaItem.getTraktId()), "banner");
                }
            }

            if (!cachedMediaItem.isTraktImagesUploaded()) {
                realm.beginTransaction();
                if (showPosterUrl.length() > 0) {
                    cachedMediaItem.setPosterThumb(showPosterUrl);
                }
                if (showFanartUrl.length() > 0) {
                    cachedMediaItem.setFanartThumb(showFanartUrl);
                }
                if (showBannerUrl.length() > 0) {
                    cachedMediaItem.setBannerFull(showBannerUrl);
                }
                cachedMediaItem.setTraktImagesUploaded(!(cachedMediaItem.getPosterThumb() + cachedMediaItem.getFanartThumb() + cachedMediaItem.getBannerFull()).contains("walter.trakt"));
                realm.copyToRealmOrUpdate(cachedMediaItem);

                realm.commitTransaction();
            }

        }

        // One instance serves all three passes and is closed only here.
        realm.close();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        // Switching on a String throws NullPointerException if the intent carries no action. An
        // action matching neither constant does nothing.
        switch(action) {

            case UPLOAD_ALL:
                getAllImagesFromRealm(this);
                break;
            case RESET_UPLOADED:
                clearUploadedFlags();
                break;
        }
    }
}
