// Stand-in for Realm Java: the accessor interface its annotation processor generates for model.EpisodeInfo.
package io.realm;

/**
 * traktId and streamingServiceDetailsRealmList have no setters here, while Realm's generated
 * interface declares a setter for every field.
 */
public interface EpisodeInfoRealmProxyInterface {
    public int realmGet$showTraktId();
    public void realmSet$showTraktId(int value);
    public int realmGet$seasonNumber();
    public void realmSet$seasonNumber(int value);
    public int realmGet$episodeNumber();
    public void realmSet$episodeNumber(int value);
    public int realmGet$tmdbId();
    public void realmSet$tmdbId(int value);
    public int realmGet$traktId();
    public String realmGet$slug();
    public void realmSet$slug(String value);
    public String realmGet$imdbId();
    public void realmSet$imdbId(String value);
    public String realmGet$episodeTitle();
    public void realmSet$episodeTitle(String value);
    public String realmGet$firstAired();
    public void realmSet$firstAired(String value);
    public String realmGet$lastWatchedAt();
    public void realmSet$lastWatchedAt(String value);
    public long realmGet$guideBoxUpdatedLast();
    public void realmSet$guideBoxUpdatedLast(long value);
    public int realmGet$plays();
    public void realmSet$plays(int value);
    public int realmGet$votes();
    public void realmSet$votes(int value);
    public float realmGet$rating();
    public void realmSet$rating(float value);
    public String realmGet$overView();
    public void realmSet$overView(String value);
    public boolean realmGet$traktImagesUploaded();
    public void realmSet$traktImagesUploaded(boolean value);
    public String realmGet$episodeImageFull();
    public void realmSet$episodeImageFull(String value);
    public String realmGet$episodeImageMedium();
    public void realmSet$episodeImageMedium(String value);
    public String realmGet$episodeImageThumb();
    public void realmSet$episodeImageThumb(String value);
    public RealmList<com.pelvolor.apps.mediaguide.model.StreamingLink> realmGet$streamingServiceDetailsRealmList();
    public boolean realmGet$completed();
    public void realmSet$completed(boolean value);
}
