package com.pelvolor.apps.mediaguide;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Handles realm migration when introducing new data models
 */

public class MediaGuideRealmMigration implements RealmMigration{
    /**
     * Each block below upgrades exactly one schema version and ends by incrementing oldVersion, so
     * a single call runs every later block in order. For example, oldVersion 3 runs the blocks for
     * 3, 4, 5 and so on through 11. A new step must go after the last block and test the value the
     * previous block leaves.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.k();

        if (oldVersion == 0) {
            schema.b("HiddenItems")
                    .a("traktId", int.class, FieldAttribute.PRIMARY_KEY)
                    .a("hiddenOnTrakt", boolean.class)
                    .a("title", String.class)
                    .a("type", String.class);

            oldVersion++;
        }

        if(oldVersion == 1){
            schema.b("StreamingService")
                    .a("sourceId", int.class, FieldAttribute.PRIMARY_KEY)
                    .a("canCast", boolean.class)
                    .a("sourceName", String.class)
                    .a("displayName", String.class)
                    .a("appName", String.class);

            // Kept in a variable because it is passed to the StreamingServiceDetails definition
            // below, so it has to be built first.
            RealmObjectSchema streamingFormats = schema.b("StreamingServiceFormats")
                    .a("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .a("price", String.class)
                    .a("format", String.class)
                    .a("type", String.class)
                    .a("episodeTraktId", int.class)
                    .a("showOrMovieTraktId", int.class);

            // Reused below by both Episodes and MovieDataModel, so it must exist before those two
            // steps.
            RealmObjectSchema streamingDetails = schema.b("StreamingServiceDetails")
                    .a("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .a("episodeTraktId", int.class)
                    .a("episodeNumber", int.class)
                    .a("seasonNumber", int.class)
                    .a("showMovieTraktId", int.class)
                    .a("streamingSourceId", int.class)
                    .a("platform", String.class)
                    .a("link", String.class)
                    .a("appLink", int.class)
                    .a("appRequired", boolean.class)
                    .a("appDownloadLink", String.class)
                    .b("serviceFormatsRealmList", streamingFormats)
                    .a("displayName", String.class)
                    .a("source", String.class)
                    .a("appName", String.class)
                    .a("canCast", boolean.class);

            // Passed to GuideBoxChannels below, so it is built before that class.
            RealmObjectSchema guideboxLiveStream = schema.b("GuideBoxChannelLiveStream")
                    .a("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .a("displayName", String.class)
                    .a("tvChannel", String.class)
                    .a("type", String.class)
                    .a("link", String.class)
                    .a("appName", String.class)
                    .a("appLink", int.class)
                    .a("appRequired", int.class)
                    .a("appDownloadLink", String.class)
                    .a("platform", String.class);


            schema.b("GuideBoxChannels")
                    .a("id", int.class, FieldAttribute.PRIMARY_KEY)
                    .a("name", String.class)
                    .a("shortName", String.class)
                    .a("channelType", String.class)
                    .a("artWork208x117", String.class)
                    .a("artWork304x171", String.class)
                    .a("artWork448x252", String.class)
                    .a("artWork608x342", String.class)
                    .b("liveStreamRealmList", guideboxLiveStream);
            

            schema.b("ActiveStreamingServicesModel")
                    .a("id", int.class, FieldAttribute.PRIMARY_KEY)
                    .a("source", String.class)
                    .a("display_name", String.class)
                    .a("type", String.class)
                    .a("info", String.class)
                    .a("ios_app", String.class)
                    .a("android_app", String.class)
                    .a("favorite", boolean.class);

            // These three steps take the objects built above as arguments and must stay after
            // them.
            schema.a("Episodes")
                    .b("streamingServiceDetailsRealmList", streamingDetails)
                    .a("guideBoxUpdatedLast", long.class);

            schema.a("MovieDataModel")
                    .a("available_translations")
                    .b("streamingServices", streamingDetails)
                    .a("guideBoxUpdatedLast", long.class)
                    .a("guideBoxId", int.class);

            schema.a("ShowsDataModel")
                    .a("nextAirsTimeStampForMe", String.class)
                    .a("guideBoxId", int.class)
                    .a("available_translations");

            oldVersion++;

        }

        if(oldVersion == 2){
            schema.a("ShowsDataModel")
                    .a("imdbRatingUpdated", long.class);

            schema.a("MovieDataModel")
                    .a("imdbRatingUpdated", long.class);

            oldVersion++;

        }

        if(oldVersion == 3){
            schema.a("ShowsDataModel")
                    .a("lastWatchedAt", String.class);

            oldVersion++;

        }

        if(oldVersion == 4){

            schema.b("ListsSearchedDataModel")
                    .a("trakt", int.class, FieldAttribute.PRIMARY_KEY)
                    .a("type", String.class)
                    .a("score", double.class)
                    .a("itemName", String.class)
                    .a("description", String.class)
                    .a("privacy", String.class)
                    .a("displayNumbers", boolean.class)
                    .a("allowComments", boolean.class)
                    .a("sortBy", String.class)
                    .a("sortHow", String.class)
                    .a("createdAt", String.class)
                    .a("updatedAt", String.class)
                    .a("itemCount", int.class)
                    .a("commentCount", int.class)
                    .a("likes", int.class)
                    .a("avatar", String.class)
                    .a("username", String.class)
                    .a("_private", boolean.class)
                    .a("usersName", String.class)
                    .a("vip", boolean.class)
                    .a("vipEp", boolean.class)
                    .a("itemSlug", String.class)
                    .a("userSlug", String.class);

            schema.a("UserInfoModel")
                    .a("userSlug", String.class);

            schema.a("MovieDataModel")
                    .a("inCollection", boolean.class)
                    .a("hiddenOnTrakt", boolean.class)
                    .a("hiddenOnApp", boolean.class);

            schema.a("ShowsDataModel")
                    .a("inCollection", boolean.class)
                    .a("hiddenOnTrakt", boolean.class)
                    .a("hiddenOnApp", boolean.class);

            oldVersion++;

        }

        if(oldVersion == 5){
            schema.a("ShowsDataModel")
                    .a("traktImagesUploaded", boolean.class);

            schema.a("MovieDataModel")
                    .a("traktImagesUploaded", boolean.class);

            schema.a("Episodes")
                    .a("traktImagesUploaded", boolean.class);

            oldVersion++;

        }

        if(oldVersion == 6) {
            schema.a("ShowsDataModel")
                    .a("tvdbId", int.class);

            oldVersion++;
        }

        if(oldVersion == 7){
            // The order matters: peopleModel feeds CharacterDataModel, and charactersModel and
            // relatedItems feed both ShowsDataModel and MovieDataModel.
            RealmObjectSchema peopleModel = schema.b("PeopleDataModel")
                    .a("traktId", int.class, FieldAttribute.PRIMARY_KEY)
                    .a("name", String.class)
                    .a("imdbId", String.class)
                    .a("biography", String.class)
                    .a("birthday", String.class)
                    .a("birthplace", String.class)
                    .a("homePage", String.class)
                    .a("imageUrl", String.class)
                    .a("tmdbId", int.class);

            RealmObjectSchema charactersModel = schema.b("CharacterDataModel")
                    .a("charNamePersonName",  String.class, FieldAttribute.PRIMARY_KEY)
                    .a("characterName",String.class)
                    .a("person", peopleModel);

            RealmObjectSchema relatedItems = schema.b("RelatedItemDataModel")
                    .a("traktId", int.class);

            schema.a("ShowsDataModel")
                    .b("cast", charactersModel)
                    .b("relatedItems", relatedItems);

            schema.a("MovieDataModel")
                            .b("cast", charactersModel)
                            .b("relatedItems", relatedItems);

            oldVersion++;
        }

        if(oldVersion == 8) {
            // Any exception thrown inside this step is caught and dropped, and oldVersion is still
            // incremented, so the version 9 block runs either way.
            try {
                schema.a("ShowsDataModel")
                        .a("nextAirsTimeStampForMe", "nextAirsIso8601ForMe")
                        .a("nextAirsTimeStampForMe", long.class)
                        .a("lastWatchedAt", "lastWatchedAtIso8601")
                        .a("lastWatchedAtTimeStamp", long.class)
                        .a("firstAired", "firstAiredIso8601")
                        .a("firstAiredTimestamp", long.class)
                        .a("nextAirsTimeStamp", "nextAirsIso8601")
                        .a("nextAirsTimestamp", long.class);
            }catch (Exception e){}

            oldVersion++;

        }

        if(oldVersion == 9){
            // The same check-then-add on this field is repeated in the version 11 block. Keep both
            // copies identical if either changes.
            if(!schema.a("ShowsDataModel")
                    .d("nextAirsTimeStampLocalTimeZoneAdjusted")){
                schema.a("ShowsDataModel")
                        .a("nextAirsTimeStampLocalTimeZoneAdjusted", long.class);
            }
            oldVersion++;
        }

        // Version 10 has no schema change. The increment alone carries 10 to 11 and must stay so
        // those users reach the next block.
        if(oldVersion == 10){
            oldVersion++;
        }

        // This is the last block and does not increment oldVersion. A version 12 step first needs
        // oldVersion++ added here, or it is never reached.
        if(oldVersion == 11){
            if(!schema.a("ShowsDataModel")
                    .d("nextAirsTimeStampLocalTimeZoneAdjusted")){
                schema.a("ShowsDataModel")
                        .a("nextAirsTimeStampLocalTimeZoneAdjusted", long.class);
            }

            //rework the OAuthDBModel key fields around access_token
            if(schema.a("OAuthDBModel").d("primary_key")){
                schema
                        .a("OAuthDBModel")
                        .a()
                        .a("primary_key")
                        .b("access_token")
                        .c("access_token");
            }
        }
    }
}
