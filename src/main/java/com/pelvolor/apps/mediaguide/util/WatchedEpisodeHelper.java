/*
 * Rebuilds a show's watched state from trakt data. Every local episode is reset first, then each
 * watched season and episode adds a hash and marks the matching local episode completed.
 */
package com.pelvolor.apps.mediaguide.util;

import com.pelvolor.apps.mediaguide.trakt.WatchedShow;
import com.pelvolor.apps.mediaguide.model.EpisodeInfo;
import com.pelvolor.apps.mediaguide.model.TvShow;
import com.pelvolor.apps.mediaguide.model.WatchedEpisode;

import io.realm.RealmList;
import io.realm.RealmResults;

/**
 * Intended for usage in a Realm transaction. The hash methods give the hashed
 * string value of an episode (id, season, episode). updateHashedShows updates a single
 * show with the most recent watched data from a trakt call.
 */
public class WatchedEpisodeHelper {
    /**
     * Joins the ids with no separator and puts season before episode: trakt id 42, episode 7,
     * season 3 gives "4237".
     */
    public static String getHashedEpisodeString(TvShow show, int episodeNumber, int seasonNumber){
        return String.valueOf(show.getTraktId()) + seasonNumber + String.valueOf(episodeNumber);
    }

    public static String getHashedEpisodeString(int id, int episodeNumber, int seasonNumber){
        return String.valueOf(id) + String.valueOf(seasonNumber) + String.valueOf(episodeNumber);
    }

    public static TvShow updateHashedShows(WatchedShow show, TvShow localShow){
        RealmList<WatchedEpisode> listToManipulate = localShow.getHashedWatchedEpisodes();
        // Clearing the list and every completed flag first means episodes no longer in the trakt
        // data end up unwatched.
        listToManipulate.clear();

        for (EpisodeInfo info : localShow.getEpisodes()){
            info.setCompleted(false);
        }

        for (int i = 0; i < show.getSeasons().length; i++){
            for (int y = 0; y < show.getSeasons()[i].getEpisodes().length; y++){
                // Built the same way as getHashedEpisodeString, but from the trakt show id rather
                // than the local show.
                listToManipulate.add(new WatchedEpisode(String.valueOf(show.getShow().getIds().getTrakt())
                        + show.getSeasons()[i].getNumber() + show.getSeasons()[i].getEpisodes()[y].getNumber()));

                RealmResults<EpisodeInfo> episodeToMark = localShow.getEpisodes().where().equalTo("seasonNumber",
                        show.getSeasons()[i].getNumber())
                        .equalTo("episodeNumber", show.getSeasons()[i].getEpisodes()[y].getNumber()).findAll();

                // A watched episode with no local match still gets its hash, and only the first
                // local match is marked.
                if (episodeToMark.size() > 0){
                    episodeToMark.first().setCompleted(true);
                }
            }
        }

        return localShow;
    }
}
