// Stands in for one Trakt account: its watched history, ratings, watch list, collection and hidden items, kept in memory.
package com.pelvolor.apps.mediaguide.stubserver;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TraktUser {
    public final String username;
    public final Instant joinedAt = Instant.now();
    /** Plays per episode (Trakt episode id) and per movie (Trakt id). */
    public final Map<Long, List<Instant>> episodePlays = new LinkedHashMap<>();
    public final Map<Integer, List<Instant>> moviePlays = new LinkedHashMap<>();
    /** Keys are "show:&lt;traktId&gt;" or "movie:&lt;traktId&gt;". */
    public final Map<String, Integer> ratings = new LinkedHashMap<>();
    public final Map<String, Instant> ratedAt = new LinkedHashMap<>();
    public final Map<String, Instant> watchlist = new LinkedHashMap<>();
    public final Map<String, Instant> collection = new LinkedHashMap<>();
    /** Section (calendar, progress_watched, ...) to hidden item keys. */
    public final Map<String, Map<String, Instant>> hidden = new LinkedHashMap<>();

    TraktUser(String username) {
        this.username = username;
    }

    boolean watchedEpisode(long id) {
        return episodePlays.containsKey(id);
    }

    Instant lastPlay(List<Instant> plays) {
        Instant last = null;
        for (Instant t : plays) if (last == null || t.isAfter(last)) last = t;
        return last;
    }

    Map<String, Instant> hidden(String section) {
        return hidden.computeIfAbsent(section, k -> new LinkedHashMap<>());
    }
}
