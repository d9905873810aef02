/*
 * Upgrades the app's Realm schema one version step at a time, from whatever version the stored
 * file has up to the current one. Each `if` block handles exactly one step and then increments the
 * local `oldVersion`, so the next block matches as well; a file at version 0 therefore passes
 * through every step in order. Later steps depend on earlier ones: some rename or reuse fields and
 * object schemas that earlier blocks created. All schema access goes through the dynamic API by
 * class-name and field-name strings, so these strings must match the model classes exactly.
 */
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
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // A single schema handle serves every step, so object schemas created in one block can be
        // fetched or linked by the blocks after it.
        RealmSchema schema = realm.getSchema();

        // Step 0 to 1 adds the `HiddenItems` table, keyed by an `int traktId` primary key.
        if (oldVersion == 0) {
            schema.create("HiddenItems")
                    .addField("traktId", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("hiddenOnTrakt", boolean.class)
                    .addField("title", String.class)
                    .addField("type", String.class);

            // This bumps only the local copy of the version, which is what lets the `oldVersion ==
            // 1` block run next in the same call.
            oldVersion++;
        }

        // Step 1 to 2 adds the streaming and channel tables and attaches streaming lists to the
        // existing `Episodes` and `MovieDataModel` schemas.
        if(oldVersion == 1){
            schema.create("StreamingService")
                    .addField("sourceId", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("canCast", boolean.class)
                    .addField("sourceName", String.class)
                    .addField("displayName", String.class)
                    .addField("appName", String.class);

            // The returned schema is kept because `StreamingServiceDetails` below needs it as the
            // element type of its list field, so it must be created first.
            RealmObjectSchema streamingFormats = schema.create("StreamingServiceFormats")
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("price", String.class)
                    .addField("format", String.class)
                    .addField("type", String.class)
                    .addField("episodeTraktId", int.class)
                    .addField("showOrMovieTraktId", int.class);

            // The `streamingDetails` schema is reused as the list element type for both `Episodes`
            // and `MovieDataModel` further down.
            RealmObjectSchema streamingDetails = schema.create("StreamingServiceDetails")
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("episodeTraktId", int.class)
                    .addField("episodeNumber", int.class)
                    .addField("seasonNumber", int.class)
                    .addField("showMovieTraktId", int.class)
                    .addField("streamingSourceId", int.class)
                    .addField("platform", String.class)
                    .addField("link", String.class)
                    .addField("appLink", int.class)
                    .addField("appRequired", boolean.class)
                    .addField("appDownloadLink", String.class)
                    .addRealmListField("serviceFormatsRealmList", streamingFormats)
                    .addField("displayName", String.class)
                    .addField("source", String.class)
                    .addField("appName", String.class)
                    .addField("canCast", boolean.class);

            // This must exist before `GuideBoxChannels`, which holds a list of it.
            RealmObjectSchema guideboxLiveStream = schema.create("GuideBoxChannelLiveStream")
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("displayName", String.class)
                    .addField("tvChannel", String.class)
                    .addField("type", String.class)
                    .addField("link", String.class)
                    .addField("appName", String.class)
                    .addField("appLink", int.class)
                    .addField("appRequired", int.class)
                    .addField("appDownloadLink", String.class)
                    .addField("platform", String.class);


            schema.create("GuideBoxChannels")
                    .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("name", String.class)
                    .addField("shortName", String.class)
                    .addField("channelType", String.class)
                    .addField("artWork208x117", String.class)
                    .addField("artWork304x171", String.class)
                    .addField("artWork448x252", String.class)
                    .addField("artWork608x342", String.class)
                    .addRealmListField("liveStreamRealmList", guideboxLiveStream);
            

            schema.create("ActiveStreamingServicesModel")
                    .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("source", String.class)
                    .addField("display_name", String.class)
                    .addField("type", String.class)
                    .addField("info", String.class)
                    .addField("ios_app", String.class)
                    .addField("android_app", String.class)
                    .addField("favorite", boolean.class);

            // `schema.get` expects `Episodes` to already be in the file being migrated; this step
            // only extends it.
            schema.get("Episodes")
                    .addRealmListField("streamingServiceDetailsRealmList", streamingDetails)
                    .addField("guideBoxUpdatedLast", long.class);

            // The `available_translations` field is dropped from the movie schema here, and again
            // from the show schema just below.
            schema.get("MovieDataModel")
                    .removeField("available_translations")
                    .addRealmListField("streamingServices", streamingDetails)
                    .addField("guideBoxUpdatedLast", long.class)
                    .addField("guideBoxId", int.class);

            // The field `nextAirsTimeStampForMe` starts out as a `String`; step 8 renames it and
            // re-adds the same name as a `long`.
            schema.get("ShowsDataModel")
                    .addField("nextAirsTimeStampForMe", String.class)
                    .addField("guideBoxId", int.class)
                    .removeField("available_translations");

            oldVersion++;

        }

        // Step 2 to 3 adds an `imdbRatingUpdated` `long` to both shows and movies.
        if(oldVersion == 2){
            schema.get("ShowsDataModel")
                    .addField("imdbRatingUpdated", long.class);

            schema.get("MovieDataModel")
                    .addField("imdbRatingUpdated", long.class);

            oldVersion++;

        }

        // Step 3 to 4 adds `lastWatchedAt` as a `String`; step 8 later renames it to
        // `lastWatchedAtIso8601`.
        if(oldVersion == 3){
            schema.get("ShowsDataModel")
                    .addField("lastWatchedAt", String.class);

            oldVersion++;

        }

        // Step 4 to 5 creates the searched-lists table keyed by an `int trakt`, and adds
        // collection and hidden flags to shows and movies.
        if(oldVersion == 4){

            schema.create("ListsSearchedDataModel")
                    .addField("trakt", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("type", String.class)
                    .addField("score", double.class)
                    .addField("itemName", String.class)
                    .addField("description", String.class)
                    .addField("privacy", String.class)
                    .addField("displayNumbers", boolean.class)
                    .addField("allowComments", boolean.class)
                    .addField("sortBy", String.class)
                    .addField("sortHow", String.class)
                    .addField("createdAt", String.class)
                    .addField("updatedAt", String.class)
                    .addField("itemCount", int.class)
                    .addField("commentCount", int.class)
                    .addField("likes", int.class)
                    .addField("avatar", String.class)
                    .addField("username", String.class)
                    .addField("_private", boolean.class)
                    .addField("usersName", String.class)
                    .addField("vip", boolean.class)
                    .addField("vipEp", boolean.class)
                    .addField("itemSlug", String.class)
                    .addField("userSlug", String.class);

            // This adds only a `userSlug` string to the existing user schema.
            schema.get("UserInfoModel")
                    .addField("userSlug", String.class);

            schema.get("MovieDataModel")
                    .addField("inCollection", boolean.class)
                    .addField("hiddenOnTrakt", boolean.class)
                    .addField("hiddenOnApp", boolean.class);

            schema.get("ShowsDataModel")
                    .addField("inCollection", boolean.class)
                    .addField("hiddenOnTrakt", boolean.class)
                    .addField("hiddenOnApp", boolean.class);

            oldVersion++;

        }

        // Step 5 to 6 adds the same `traktImagesUploaded` flag to shows, movies and episodes.
        if(oldVersion == 5){
            schema.get("ShowsDataModel")
                    .addField("traktImagesUploaded", boolean.class);

            schema.get("MovieDataModel")
                    .addField("traktImagesUploaded", boolean.class);

            schema.get("Episodes")
                    .addField("traktImagesUploaded", boolean.class);

            oldVersion++;

        }

        // Step 6 to 7 adds a `tvdbId` `int` to shows only.
        if(oldVersion == 6) {
            schema.get("ShowsDataModel")
                    .addField("tvdbId", int.class);

            oldVersion++;
        }

        // Step 7 to 8 adds cast and related items. People must come first because characters link
        // to a person, and both must exist before the show and movie lists refer to them.
        if(oldVersion == 7){
            RealmObjectSchema peopleModel = schema.create("PeopleDataModel")
                    .addField("traktId", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("name", String.class)
                    .addField("imdbId", String.class)
                    .addField("biography", String.class)
                    .addField("birthday", String.class)
                    .addField("birthplace", String.class)
                    .addField("homePage", String.class)
                    .addField("imageUrl", String.class)
                    .addField("tmdbId", int.class);

            // A character is keyed by a single `String` field, `charNamePersonName`, and points to
            // one person through a single object link rather than a list.
            RealmObjectSchema charactersModel = schema.create("CharacterDataModel")
                    .addField("charNamePersonName",  String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("characterName",String.class)
                    .addRealmObjectField("person", peopleModel);

            // `RelatedItemDataModel` is created without a primary key and holds only a `traktId`.
            RealmObjectSchema relatedItems = schema.create("RelatedItemDataModel")
                    .addField("traktId", int.class);

            // Shows and movies get identically named `cast` and `relatedItems` lists that share
            // the same element schemas.
            schema.get("ShowsDataModel")
                    .addRealmListField("cast", charactersModel)
                    .addRealmListField("relatedItems", relatedItems);

            schema.get("MovieDataModel")
                            .addRealmListField("cast", charactersModel)
                            .addRealmListField("relatedItems", relatedItems);

            oldVersion++;
        }

        // Step 8 to 9 splits each date field into an ISO-8601 string and a `long` timestamp.
        if(oldVersion == 8) {
            try {
                // For each pair, the rename comes before the add. When the new `long` reuses the
                // old name (as `nextAirsTimeStampForMe` does), the old string field must first
                // move out of the way, since a schema cannot hold two fields with one name.
                schema.get("ShowsDataModel")
                        .renameField("nextAirsTimeStampForMe", "nextAirsIso8601ForMe")
                        .addField("nextAirsTimeStampForMe", long.class)
                        .renameField("lastWatchedAt", "lastWatchedAtIso8601")
                        .addField("lastWatchedAtTimeStamp", long.class)
                        .renameField("firstAired", "firstAiredIso8601")
                        .addField("firstAiredTimestamp", long.class)
                        .renameField("nextAirsTimeStamp", "nextAirsIso8601")
                        .addField("nextAirsTimestamp", long.class);
            }catch (Exception e){}

            // This increment sits outside the `try`, so the version advances even when the renames
            // above stop partway.
            oldVersion++;

        }

        if(oldVersion == 9){
            // Step 9 to 10 adds the field only when `hasField` reports it missing, so a schema
            // that already has it is left as is.
            if(!schema.get("ShowsDataModel")
                    .hasField("nextAirsTimeStampLocalTimeZoneAdjusted")){
                schema.get("ShowsDataModel")
                        .addField("nextAirsTimeStampLocalTimeZoneAdjusted", long.class);
            }
            oldVersion++;
        }

        // Step 10 to 11 changes no schema and only advances the counter.
        if(oldVersion == 10){
            oldVersion++;
        }

        // Step 11 repeats the `hasField`-guarded add from step 9, so the result is the same
        // whether or not that earlier step added the field.
        if(oldVersion == 11){
            if(!schema.get("ShowsDataModel")
                    .hasField("nextAirsTimeStampLocalTimeZoneAdjusted")){
                schema.get("ShowsDataModel")
                        .addField("nextAirsTimeStampLocalTimeZoneAdjusted", long.class);
            }

            //rework the OAuthDBModel key fields around access_token
            if(schema.get("OAuthDBModel").hasField("primary_key")){
                // The primary key is removed before its field `primary_key` is dropped.
                // `access_token` is then indexed and made the key, so the `access_token` values in
                // existing rows must be distinct for the new key to be accepted.
                schema
                        .get("OAuthDBModel")
                        .removePrimaryKey()
                        .removeField("primary_key")
                        .addIndex("access_token")
                        .addPrimaryKey("access_token");
            }
        }
    }
}
