// Stands in for the catalogues of the Trakt, TMDB, OMDb, fanart and IMDb-rating services: catalogue.json with its day offsets resolved against the start day.
package com.pelvolor.apps.mediaguide.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalogue {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** A show or a movie as written in catalogue.json; the rest is filled in by the constructor. */
    static final class Item {
        int id, tmdb, tvdb, votes, watchers, runtime;
        Integer released, dvd;
        double rating;
        String imdb, title, overview, network, country, certification, tagline, time, timezone, status;
        String[] genres;
        String[][] cast;
        List<SeasonSpec> seasons;

        transient boolean show;
        transient String slug;
        transient List<Ep> eps = new ArrayList<>();

        String kind() { return show ? "show" : "movie"; }
        String key() { return kind() + ":" + id; }
        Instant firstAired() { return eps.isEmpty() ? null : eps.get(0).airs; }
    }

    /** A season: its first episode's day offset, the days between episodes and the episode titles. */
    static final class SeasonSpec { int start; int every = 7; String[] titles; }

    static final class Ep {
        Item show;
        int season, number;
        String title;
        LocalDate localDate;
        Instant airs;

        /**
         * Trakt gives every episode an id of its own; here the id is built from show id, season
         * and number, so show 1001, season 2, episode 3 gives 1001203.
         */
        long id() { return show.id * 1000L + season * 100 + number; }
        boolean aired() { return !airs.isAfter(Instant.now()); }
    }

    static final class Person {
        int id, tmdb;
        String imdb, name, biography, birthday, birthplace;
        transient String slug;
    }

    static final class UserList {
        int id, likes, comments, created;
        String name, description, user, user_name;
        String[] items;
        transient String slug;
    }

    private static final class Data { List<Item> shows, movies; List<Person> people; List<UserList> lists; }

    final LocalDate today;
    final String base;
    final List<Item> shows, movies;
    final List<Person> people;
    final List<UserList> lists;
    final Map<Long, Ep> episodes = new HashMap<>();

    Catalogue(File file, LocalDate today, String base) throws IOException {
        this.today = today;
        this.base = base;
        Data d;
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            d = new Gson().fromJson(in, Data.class);
        }
        shows = d.shows; movies = d.movies; people = d.people; lists = d.lists;
        for (Item s : shows) {
            s.show = true;
            ZoneId zone = ZoneId.of(s.timezone);
            for (int n = 1; n <= s.seasons.size(); n++) {
                SeasonSpec spec = s.seasons.get(n - 1);
                for (int e = 1; e <= spec.titles.length; e++) {
                    Ep ep = new Ep();
                    ep.show = s; ep.season = n; ep.number = e; ep.title = spec.titles[e - 1];
                    ep.localDate = today.plusDays(spec.start + (e - 1) * spec.every);
                    ep.airs = ep.localDate.atTime(LocalTime.parse(s.time)).atZone(zone).toInstant();
                    s.eps.add(ep);
                    episodes.put(ep.id(), ep);
                }
            }
        }
        for (Item i : shows) i.slug = slug(i.title);
        for (Item i : movies) i.slug = slug(i.title);
        for (Person p : people) p.slug = slug(p.name);
        for (UserList l : lists) l.slug = slug(l.name);
    }

    static String slug(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    List<Item> items(String kind) { return kind.startsWith("show") ? shows : movies; }

    /** Finds a show or movie by Trakt id, slug or IMDb id, as Trakt's summary paths accept. */
    Item find(String kind, String idOrSlug) {
        for (Item i : items(kind))
            if (String.valueOf(i.id).equals(idOrSlug) || i.slug.equals(idOrSlug) || idOrSlug.equals(i.imdb)) return i;
        return null;
    }

    Item byIdType(String kind, String idType, String id) {
        for (Item i : items(kind)) {
            String v = idType.equals("trakt") ? String.valueOf(i.id) : idType.equals("imdb") ? i.imdb
                    : idType.equals("tmdb") ? String.valueOf(i.tmdb) : idType.equals("tvdb") && i.show ? String.valueOf(i.tvdb) : null;
            if (id.equals(v)) return i;
        }
        return null;
    }

    /** Matches the ids object of a request item against the catalogue, as Trakt does with sync bodies. */
    Item match(String kind, JsonObject item) {
        JsonObject ids = item.has("ids") && item.get("ids").isJsonObject() ? item.getAsJsonObject("ids") : new JsonObject();
        for (String t : new String[]{"trakt", "slug", "imdb", "tmdb", "tvdb"}) {
            JsonElement v = ids.get(t);
            if (v == null || v.isJsonNull() || v.getAsString().isEmpty() || v.getAsString().equals("0")) continue;
            Item i = t.equals("slug") ? find(kind, v.getAsString()) : byIdType(kind, t, v.getAsString());
            if (i != null) return i;
        }
        return null;
    }

    Person person(String idOrSlug) {
        for (Person p : people) if (String.valueOf(p.id).equals(idOrSlug) || p.slug.equals(idOrSlug) || idOrSlug.equals(p.imdb)) return p;
        return null;
    }

    /** The item for a key such as "show:1001". */
    Item byKey(String key) {
        String[] k = key.split(":");
        return find(k[0], k[1]);
    }

    String releasedDate(Item m) { return m.released == null ? null : today.plusDays(m.released).toString(); }

    String dvdDate(Item m) { return m.dvd == null ? null : today.plusDays(m.dvd).toString(); }

    /** Whether a show has premiered or a movie has been released. */
    boolean available(Item i) {
        return i.show ? !i.eps.isEmpty() && i.eps.get(0).aired() : i.released != null && i.released <= 0;
    }

    List<Ep> aired(Item show) {
        List<Ep> out = new ArrayList<>();
        for (Ep e : show.eps) if (e.aired()) out.add(e);
        return out;
    }

    static String iso(Instant t) { return t == null ? null : ISO.format(t); }

    static String iso(LocalDate d) { return ISO.format(d.atStartOfDay(ZoneOffset.UTC)); }

    /** A JSON object from name/value pairs; values may be JSON, strings, numbers, booleans, string arrays or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof String[]) {
            JsonArray a = new JsonArray();
            for (String x : (String[]) v) a.add(new JsonPrimitive(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    String image(String path) { return base + "/img/" + path; }

    JsonObject ids(Item i) {
        JsonObject o = obj("trakt", i.id, "slug", i.slug, "imdb", i.imdb, "tmdb", i.tmdb);
        if (i.show) o.addProperty("tvdb", i.tvdb);
        return o;
    }

    /** The short form (title, year, ids) that Trakt puts in ratings and sync replies. */
    JsonObject brief(Item i) {
        LocalDate d = i.show ? (i.eps.isEmpty() ? null : i.eps.get(0).localDate) : i.released == null ? null : today.plusDays(i.released);
        return obj("title", i.title, "year", d == null ? null : d.getYear(), "ids", ids(i));
    }

    /** The full (extended) show or movie object. */
    JsonObject full(Item i) {
        JsonObject o = brief(i);
        o.addProperty("tagline", i.tagline);
        o.addProperty("overview", i.overview);
        if (i.show) {
            Ep next = nextOrLast(i);
            o.addProperty("first_aired", iso(i.firstAired()));
            o.add("airs", obj("day", next.localDate.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                    "time", i.time, "timezone", i.timezone));
            o.add("network", json(i.network));
            o.add("country", json(i.country));
            o.addProperty("status", status(i));
            o.addProperty("aired_episodes", aired(i).size());
        } else {
            o.add("released", json(releasedDate(i)));
        }
        // Trakt sends trailer and homepage links, real comment counts and real update times; here
        // trailer and homepage are always null, comment_count is 0 and updated_at is the start day
        // at midnight UTC.
        for (Map.Entry<String, JsonElement> e : obj("runtime", i.runtime, "certification", i.certification,
                "trailer", null, "homepage", null, "rating", i.rating, "votes", i.votes, "comment_count", 0,
                "updated_at", iso(today), "language", "en", "available_translations", new String[]{"en"},
                "genres", i.genres).entrySet())
            o.add(e.getKey(), e.getValue());
        return o;
    }

    private Ep nextOrLast(Item show) {
        for (Ep e : show.eps) if (!e.aired()) return e;
        return show.eps.get(show.eps.size() - 1);
    }

    String status(Item show) {
        if (show.status != null) return show.status;
        List<Ep> aired = aired(show);
        // Trakt reports the status it stores for a show; unless catalogue.json sets one, this
        // derives it from the episodes: none aired gives in production, all aired gives ended,
        // otherwise returning series.
        return aired.isEmpty() ? "in production" : aired.size() == show.eps.size() ? "ended" : "returning series";
    }

    JsonObject episode(Ep e) {
        long n = e.season * 100 + e.number;
        // Trakt keeps separate tvdb, imdb and tmdb ids and ratings for each episode; here imdb is
        // always null, and the tvdb and tmdb ids are the show's times 1000 plus season*100+number
        // (tmdb 500, season 1, episode 2 gives 500102); unaired episodes get rating and votes 0,
        // aired ones the show's rating and a fiftieth of its votes.
        return obj("season", e.season, "number", e.number, "title", e.title,
                "ids", obj("trakt", e.id(), "tvdb", e.show.tvdb * 1000L + n, "imdb", null, "tmdb", e.show.tmdb * 1000L + n),
                "number_abs", e.show.eps.indexOf(e) + 1, "overview", null,
                "rating", e.aired() ? e.show.rating : 0, "votes", e.aired() ? e.show.votes / 50 : 0, "comment_count", 0,
                "first_aired", iso(e.airs), "updated_at", iso(today), "available_translations", new String[]{"en"},
                "runtime", e.show.runtime);
    }

    JsonObject person(Person p) {
        return obj("name", p.name, "ids", obj("trakt", p.id, "slug", p.slug, "imdb", p.imdb, "tmdb", p.tmdb),
                "biography", p.biography, "birthday", p.birthday, "death", null, "birthplace", p.birthplace, "homepage", null);
    }

    JsonObject user(String username, String name) {
        return obj("username", username, "private", false, "name", name, "vip", false, "vip_ep", false,
                "ids", obj("slug", slug(username)),
                "images", obj("avatar", obj("full", image("avatar/" + slug(username) + ".png"))));
    }

    JsonObject list(UserList l) {
        return obj("name", l.name, "description", l.description, "privacy", "public", "display_numbers", true,
                "allow_comments", true, "sort_by", "rank", "sort_how", "asc",
                "created_at", iso(today.plusDays(l.created)), "updated_at", iso(today.plusDays(l.created)),
                "item_count", l.items.length, "comment_count", l.comments, "likes", l.likes,
                "ids", obj("trakt", l.id, "slug", l.slug), "user", user(l.user, l.user_name));
    }
}
