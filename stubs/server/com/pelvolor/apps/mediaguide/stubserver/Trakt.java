// Stands in for the Trakt v2 API and its OAuth sign-in: every answer computed from the catalogue and the users' state.
package com.pelvolor.apps.mediaguide.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvolor.apps.mediaguide.stubserver.Catalogue.Ep;
import com.pelvolor.apps.mediaguide.stubserver.Catalogue.Item;
import com.pelvolor.apps.mediaguide.stubserver.StubServer.Fail;
import com.pelvolor.apps.mediaguide.stubserver.StubServer.Reply;
import com.pelvolor.apps.mediaguide.stubserver.StubServer.Req;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.pelvolor.apps.mediaguide.stubserver.Catalogue.iso;
import static com.pelvolor.apps.mediaguide.stubserver.Catalogue.obj;

/**
 * Routes Trakt-style paths to handlers that answer from the catalogue and from users, codes and
 * tokens kept in in-memory maps. Routes are tried in order and the first path that matches wins.
 * Sign-in fills the code and token maps, and each user-scoped route resolves its user from the
 * bearer token.
 */
final class Trakt {
    private static final List<String> SECTIONS = Arrays.asList("calendar", "progress_watched", "progress_collected", "recommendations");

    private final Catalogue cat;
    final Map<String, TraktUser> users = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), refreshTokens = new HashMap<>();

    Trakt(Catalogue cat) {
        this.cat = cat;
    }

    Object handle(Req r) {
        String[] a;
        if (r.at("GET", "oauth/authorize") != null) return authorize(r);
        if (r.at("POST", "oauth/token") != null) return token(r.body());
        if (r.at("GET", "users/settings") != null) return settings(me(r));

        if ((a = r.at("GET", "sync/watched/*")) != null) return watched(me(r), a[0]);
        if (r.at("POST", "sync/history") != null) return history(me(r), r.body(), true);
        if (r.at("POST", "sync/history/remove") != null) return history(me(r), r.body(), false);
        if (r.at("GET", "sync/ratings") != null) return ratings(me(r), "");
        if ((a = r.at("GET", "sync/ratings/*")) != null) return ratings(me(r), a[0]);
        if (r.at("POST", "sync/ratings") != null) return rate(me(r), r.body());
        if ((a = r.at("POST", "sync/*")) != null) return listSync(me(r), a[0], r.body(), true);
        if ((a = r.at("POST", "sync/*/remove")) != null) return listSync(me(r), a[0], r.body(), false);

        if ((a = r.at("GET", "users/hidden/*")) != null) return hidden(me(r), a[0], r.q("type"));
        if ((a = r.at("POST", "users/hidden/*")) != null) return hide(me(r), a[0], r.body(), true);
        if ((a = r.at("POST", "users/hidden/*/remove")) != null) return hide(me(r), a[0], r.body(), false);
        if ((a = r.at("GET", "users/*/lists")) != null) return userLists(r, a[0]);
        if ((a = r.at("GET", "users/*/lists/*/items")) != null) return listItems(r, a[0], a[1], "");
        if ((a = r.at("GET", "users/*/lists/*/items/*")) != null) return listItems(r, a[0], a[1], a[2]);
        if ((a = r.at("GET", "users/*/*/*")) != null) return userList(r, a[0], a[1], a[2]);
        if ((a = r.at("GET", "users/*/*")) != null) return userList(r, a[0], a[1], "");

        if ((a = r.at("GET", "calendars/my/shows/*/*")) != null) return calendar(me(r), "", a[0], a[1]);
        if ((a = r.at("GET", "calendars/my/shows/*/*/*")) != null) return calendar(me(r), a[0], a[1], a[2]);
        if ((a = r.at("GET", "calendars/all/shows/*/*")) != null) return calendar(null, "", a[0], a[1]);
        if ((a = r.at("GET", "calendars/all/shows/*/*/*")) != null) return calendar(null, a[0], a[1], a[2]);
        if ((a = r.at("GET", "calendars/all/dvd/*/*")) != null) return dvd(a[0], a[1]);

        if ((a = r.at("GET", "search/*")) != null) return search(r, a[0]);
        if ((a = r.at("GET", "search/*/*")) != null) return idSearch(a[0], a[1], r.q("type"));
        if ((a = r.at("GET", "people/*/*")) != null) return filmography(a[0], a[1]);

        if ((a = r.at("GET", "*/popular")) != null) return page(r, popular(kind(a[0])), 10);
        if ((a = r.at("GET", "*/trending")) != null) return page(r, trending(kind(a[0])), 10);
        if ((a = r.at("GET", "*/anticipated")) != null) return page(r, anticipated(kind(a[0])), 10);
        if ((a = r.at("GET", "*/watched/*")) != null) return page(r, mostWatched(kind(a[0]), a[1]), 10);
        if ((a = r.at("GET", "*/*")) != null) return cat.full(item(a[0], a[1]));
        if ((a = r.at("GET", "*/*/related")) != null) return page(r, related(item(a[0], a[1])), 10);
        if ((a = r.at("GET", "*/*/people")) != null) return people(item(a[0], a[1]));
        if ((a = r.at("GET", "shows/*/seasons")) != null) return seasons(item("shows", a[0]));
        if ((a = r.at("GET", "shows/*/seasons/*")) != null) return season(item("shows", a[0]), a[1]);
        if ((a = r.at("GET", "shows/*/seasons/*/episodes/*")) != null) return cat.episode(episode(item("shows", a[0]), a[1], a[2]));
        if ((a = r.at("GET", "shows/*/progress/watched")) != null) return progress(me(r), item("shows", a[0]));
        throw new Fail(404, "Not Found");
    }

    // Sign-in

    /** The sign-in page stand-in: it grants at once and sends the browser back to redirect_uri with a new code. */
    private Reply authorize(Req r) {
        // Sign-in is granted at once here, for the account named by a username query parameter or
        // "demo", with no page shown. Real Trakt shows its sign-in and approval page. client_id
        // and response_type are never checked here, while real Trakt requires a registered
        // client_id.
        String redirect = r.q("redirect_uri");
        if (redirect == null || redirect.isEmpty()) throw new Fail(400, "redirect_uri is missing");
        String user = r.q("username") == null || r.q("username").isEmpty() ? "demo" : r.q("username");
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, new String[]{user, redirect});
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (r.q("state") == null ? "" : "&state=" + URLEncoder.encode(r.q("state"), StandardCharsets.UTF_8));
        Reply reply = new Reply(302, "text/plain", new byte[0]);
        reply.headers.put("Location", location);
        return reply;
    }

    /**
     * client_id and client_secret in the body are ignored here, unlike real Trakt, which checks
     * them. Only the one-time code with a matching redirect_uri, or a refresh token, is checked,
     * and each works once since it is removed on use.
     */
    private JsonObject token(JsonObject body) {
        String grant = str(body, "grant_type");
        String user = null;
        if ("authorization_code".equals(grant)) {
            String[] code = codes.remove(str(body, "code"));
            if (code != null && code[1].equals(str(body, "redirect_uri"))) user = code[0];
        } else if ("refresh_token".equals(grant)) {
            user = refreshTokens.remove(str(body, "refresh_token"));
        }
        if (user == null) throw new Fail(401, "invalid_grant");
        return issue(user);
    }

    JsonObject issue(String username) {
        users.computeIfAbsent(username, TraktUser::new);
        String access = UUID.randomUUID().toString().replace("-", ""), refresh = UUID.randomUUID().toString().replace("-", "");
        tokens.put(access, username);
        refreshTokens.put(refresh, username);
        // expires_in is reported, but tokens from this stub never expire. Real Trakt rejects an
        // expired access token with 401.
        return obj("access_token", access, "token_type", "bearer", "expires_in", 7776000, "refresh_token", refresh,
                "scope", "public", "created_at", Instant.now().getEpochSecond());
    }

    private TraktUser me(Req r) {
        String auth = r.header("Authorization");
        // Only the bearer token is checked here. The trakt-api-key header that real Trakt requires
        // on each request is ignored, and a request without it is still answered.
        String user = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? tokens.get(auth.substring(7).trim()) : null;
        if (user == null) throw new Fail(401, "Unauthorized - OAuth must be provided");
        return users.get(user);
    }

    private TraktUser userBySlug(Req r, String slug) {
        if (slug.equals("me")) return me(r);
        for (TraktUser u : users.values()) if (Catalogue.slug(u.username).equals(slug)) return u;
        return null;
    }

    private JsonObject settings(TraktUser u) {
        JsonObject user = cat.user(u.username, u.username.substring(0, 1).toUpperCase(Locale.ROOT) + u.username.substring(1));
        user.addProperty("joined_at", iso(u.joinedAt));
        // The account settings are fixed values for every user. Real Trakt returns each user's own
        // timezone, date format and connections.
        return obj("user", user,
                "account", obj("timezone", "America/New_York", "date_format", "mm/dd/yy", "time_24hr", false, "cover_image", null),
                "connections", obj("facebook", false, "twitter", false, "google", false, "tumblr", false),
                "sharing_text", obj("watching", "I'm watching [item]", "watched", "I just watched [item]"));
    }

    // Sync: watched, history, ratings, watch list and collection

    private JsonArray watched(TraktUser u, String type) {
        JsonArray out = new JsonArray();
        if (type.equals("movies")) {
            for (Map.Entry<Integer, List<Instant>> e : u.moviePlays.entrySet()) {
                Instant last = u.lastPlay(e.getValue());
                out.add(obj("plays", e.getValue().size(), "last_watched_at", iso(last), "last_updated_at", iso(last),
                        "movie", cat.full(cat.find("movie", String.valueOf(e.getKey())))));
            }
        } else if (type.equals("shows")) {
            for (Item show : cat.shows) {
                JsonArray seasons = new JsonArray();
                JsonArray eps = null;
                int plays = 0, season = 0;
                Instant last = null;
                for (Ep e : show.eps) {
                    List<Instant> p = u.episodePlays.get(e.id());
                    if (p == null) continue;
                    if (e.season != season) {
                        season = e.season;
                        eps = new JsonArray();
                        seasons.add(obj("number", season, "episodes", eps));
                    }
                    Instant l = u.lastPlay(p);
                    eps.add(obj("number", e.number, "plays", p.size(), "last_watched_at", iso(l)));
                    plays += p.size();
                    if (last == null || l.isAfter(last)) last = l;
                }
                if (plays > 0)
                    out.add(obj("plays", plays, "last_watched_at", iso(last), "last_updated_at", iso(last), "reset_at", null,
                            "show", cat.full(show), "seasons", seasons));
            }
        } else throw new Fail(404, "Not Found");
        return out;
    }

    private static Instant when(JsonObject o, Instant fallback) {
        String at = str(o, "watched_at");
        if (at == null || at.isEmpty()) return fallback;
        try {
            return OffsetDateTime.parse(at).toInstant();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<JsonObject> items(JsonObject body, String name) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = body.get(name);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (x.isJsonObject()) out.add(x.getAsJsonObject());
        return out;
    }

    private static JsonObject notFound() {
        return obj("movies", new JsonArray(), "shows", new JsonArray(), "seasons", new JsonArray(), "episodes", new JsonArray(), "people", new JsonArray());
    }

    private static JsonObject counts(int movies, int shows, int seasons, int episodes) {
        return obj("movies", movies, "shows", shows, "seasons", seasons, "episodes", episodes);
    }

    /** Adds or removes plays. A show without seasons, or a season without episodes, stands for all its aired episodes. */
    private JsonObject history(TraktUser u, JsonObject body, boolean add) {
        JsonObject missing = notFound();
        int movies = 0, episodes = 0;
        Instant now = Instant.now();
        for (JsonObject o : items(body, "movies")) {
            Item m = cat.match("movie", o);
            if (m == null) missing.getAsJsonArray("movies").add(o);
            else if (add) { u.moviePlays.computeIfAbsent(m.id, k -> new ArrayList<>()).add(when(o, now)); movies++; }
            else if (u.moviePlays.remove(m.id) != null) movies++;
        }
        Map<Ep, Instant> chosen = new LinkedHashMap<>();
        for (JsonObject o : items(body, "shows")) {
            Item show = cat.match("show", o);
            if (show == null) { missing.getAsJsonArray("shows").add(o); continue; }
            if (!o.has("seasons")) for (Ep e : cat.aired(show)) chosen.put(e, when(o, now));
            for (JsonObject s : items(o, "seasons")) {
                int n = s.has("number") ? s.get("number").getAsInt() : -1;
                if (!s.has("episodes")) {
                    for (Ep e : cat.aired(show)) if (e.season == n) chosen.put(e, when(s, when(o, now)));
                }
                for (JsonObject x : items(s, "episodes")) {
                    Ep e = episodeOrNull(show, n, x.has("number") ? x.get("number").getAsInt() : -1);
                    if (e == null) missing.getAsJsonArray("episodes").add(x);
                    else chosen.put(e, when(x, when(s, when(o, now))));
                }
            }
        }
        for (JsonObject o : items(body, "episodes")) {
            JsonObject ids = o.has("ids") && o.get("ids").isJsonObject() ? o.getAsJsonObject("ids") : new JsonObject();
            Ep e = ids.has("trakt") && !ids.get("trakt").isJsonNull() ? cat.episodes.get(ids.get("trakt").getAsLong()) : null;
            if (e == null) missing.getAsJsonArray("episodes").add(o);
            else chosen.put(e, when(o, now));
        }
        for (Map.Entry<Ep, Instant> c : chosen.entrySet()) {
            if (add) { u.episodePlays.computeIfAbsent(c.getKey().id(), k -> new ArrayList<>()).add(c.getValue()); episodes++; }
            else if (u.episodePlays.remove(c.getKey().id()) != null) episodes++;
        }
        return obj(add ? "added" : "deleted", counts(movies, 0, 0, episodes), "not_found", missing);
    }

    private JsonArray ratings(TraktUser u, String type) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> e : u.ratings.entrySet()) {
            Item i = cat.byKey(e.getKey());
            if (type.isEmpty() || type.startsWith(i.kind()))
                out.add(obj("rated_at", iso(u.ratedAt.get(e.getKey())), "rating", e.getValue(), "type", i.kind(), i.kind(), cat.brief(i)));
        }
        return out;
    }

    private JsonObject rate(TraktUser u, JsonObject body) {
        JsonObject missing = notFound();
        // Only movies and shows are rated here; seasons and episodes in the body are skipped
        // without appearing in not_found. Real Trakt accepts ratings for seasons and episodes too.
        int[] added = new int[2];
        for (int k = 0; k < 2; k++)
            for (JsonObject o : items(body, k == 0 ? "movies" : "shows")) {
                Item i = cat.match(k == 0 ? "movie" : "show", o);
                int rating = o.has("rating") ? o.get("rating").getAsInt() : 0;
                if (i == null || rating < 1 || rating > 10) { missing.getAsJsonArray(k == 0 ? "movies" : "shows").add(o); continue; }
                u.ratings.put(i.key(), rating);
                u.ratedAt.put(i.key(), Instant.now());
                added[k]++;
            }
        return obj("added", counts(added[0], added[1], 0, 0), "not_found", missing);
    }

    private Map<String, Instant> list(TraktUser u, String name) {
        if (name.equals("watchlist")) return u.watchlist;
        if (name.equals("collection")) return u.collection;
        throw new Fail(404, "Not Found");
    }

    /** Adds shows and movies to, or removes them from, the watch list or the collection. */
    private JsonObject listSync(TraktUser u, String name, JsonObject body, boolean add) {
        Map<String, Instant> list = list(u, name);
        JsonObject missing = notFound();
        int[] done = new int[2], existing = new int[2];
        for (int k = 0; k < 2; k++)
            for (JsonObject o : items(body, k == 0 ? "movies" : "shows")) {
                Item i = cat.match(k == 0 ? "movie" : "show", o);
                if (i == null) missing.getAsJsonArray(k == 0 ? "movies" : "shows").add(o);
                else if (!add) { if (list.remove(i.key()) != null) done[k]++; }
                else if (list.containsKey(i.key())) existing[k]++;
                else { list.put(i.key(), Instant.now()); done[k]++; }
            }
        // Episodes sent to the watch list or collection are always reported as not found here.
        // Real Trakt accepts episodes and seasons in both.
        for (JsonObject o : items(body, "episodes")) missing.getAsJsonArray("episodes").add(o);
        JsonObject out = obj(add ? "added" : "deleted", counts(done[0], done[1], 0, 0), "not_found", missing);
        if (add) out.add("existing", counts(existing[0], existing[1], 0, 0));
        out.add("list", obj("updated_at", iso(Instant.now()), "item_count", list.size()));
        return out;
    }

    // Hidden items and the users' lists

    private JsonArray hidden(TraktUser u, String section, String type) {
        if (!SECTIONS.contains(section)) throw new Fail(404, "Not Found");
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Instant> e : u.hidden(section).entrySet()) {
            Item i = cat.byKey(e.getKey());
            if (type == null || type.isEmpty() || type.contains(i.kind()))
                out.add(obj("hidden_at", iso(e.getValue()), "type", i.kind(), i.kind(), cat.full(i)));
        }
        return out;
    }

    private JsonObject hide(TraktUser u, String section, JsonObject body, boolean add) {
        if (!SECTIONS.contains(section)) throw new Fail(404, "Not Found");
        Map<String, Instant> hidden = u.hidden(section);
        JsonObject missing = notFound();
        int[] done = new int[2];
        for (int k = 0; k < 2; k++)
            for (JsonObject o : items(body, k == 0 ? "movies" : "shows")) {
                Item i = cat.match(k == 0 ? "movie" : "show", o);
                if (i == null) missing.getAsJsonArray(k == 0 ? "movies" : "shows").add(o);
                else if (add ? hidden.put(i.key(), Instant.now()) == null : hidden.remove(i.key()) != null) done[k]++;
            }
        return obj(add ? "added" : "deleted", counts(done[0], done[1], 0, 0), "not_found", missing);
    }

    private JsonObject listItem(int rank, Instant listedAt, Item i) {
        return obj("rank", rank, "id", rank, "listed_at", iso(listedAt), "type", i.kind(), i.kind(), cat.full(i));
    }

    private static boolean ofType(Item i, String type) {
        return type.isEmpty() || type.startsWith(i.kind());
    }

    /** /users/{slug}/watchlist/{type} and /users/{slug}/collection/{type}; an empty type lists both kinds. */
    private JsonArray userList(Req r, String slug, String name, String type) {
        TraktUser u = userBySlug(r, slug);
        if (u == null) throw new Fail(404, "Not Found");
        Map<String, Instant> list = list(u, name);
        JsonArray out = new JsonArray();
        int rank = 0;
        for (Map.Entry<String, Instant> e : list.entrySet()) {
            Item i = cat.byKey(e.getKey());
            if (!ofType(i, type)) continue;
            JsonObject o = listItem(++rank, e.getValue(), i);
            if (list == u.collection) o.addProperty("collected_at", iso(e.getValue()));
            out.add(o);
        }
        return out;
    }

    private JsonArray userLists(Req r, String slug) {
        JsonArray out = new JsonArray();
        for (Catalogue.UserList l : cat.lists) if (Catalogue.slug(l.user).equals(slug)) out.add(cat.list(l));
        if (out.size() == 0 && userBySlug(r, slug) == null) throw new Fail(404, "Not Found");
        return out;
    }

    private JsonArray listItems(Req r, String slug, String id, String type) {
        for (Catalogue.UserList l : cat.lists)
            if (Catalogue.slug(l.user).equals(slug) && (String.valueOf(l.id).equals(id) || l.slug.equals(id))) {
                JsonArray out = new JsonArray();
                Instant listed = cat.today.plusDays(l.created).atStartOfDay(ZoneOffset.UTC).toInstant();
                for (int n = 0; n < l.items.length; n++) {
                    Item i = cat.byKey(l.items[n]);
                    if (ofType(i, type)) out.add(listItem(n + 1, listed, i));
                }
                return page(r, out, 1000);
            }
        throw new Fail(404, "Not Found");
    }

    // Calendars

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s);
        } catch (RuntimeException e) {
            throw new Fail(400, "Bad Request: start date " + s);
        }
    }

    private static int days(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Fail(400, "Bad Request: days " + s);
        }
    }

    /** The user's shows: watched, on the watch list or in the collection, and not hidden from the calendar. */
    private Set<String> myShows(TraktUser u) {
        Set<String> mine = new LinkedHashSet<>();
        for (Item show : cat.shows) for (Ep e : show.eps) if (u.watchedEpisode(e.id())) mine.add(show.key());
        for (String k : u.watchlist.keySet()) if (k.startsWith("show:")) mine.add(k);
        for (String k : u.collection.keySet()) if (k.startsWith("show:")) mine.add(k);
        mine.removeAll(u.hidden("calendar").keySet());
        return mine;
    }

    /** Episodes airing in [start, start + days), UTC; "premieres" keeps first episodes of seasons, "new" first episodes of shows. */
    private JsonArray calendar(TraktUser u, String what, String start, String days) {
        if (!what.isEmpty() && !what.equals("premieres") && !what.equals("new")) throw new Fail(404, "Not Found");
        Instant from = date(start).atStartOfDay(ZoneOffset.UTC).toInstant(), to = from.plus(Duration.ofDays(days(days)));
        Set<String> mine = u == null ? null : myShows(u);
        List<Ep> found = new ArrayList<>();
        for (Item show : cat.shows) {
            if (mine != null && !mine.contains(show.key())) continue;
            for (Ep e : show.eps)
                if (!e.airs.isBefore(from) && e.airs.isBefore(to) && (what.isEmpty() || e.number == 1 && (what.equals("premieres") || e.season == 1)))
                    found.add(e);
        }
        found.sort(Comparator.comparing((Ep e) -> e.airs));
        JsonArray out = new JsonArray();
        for (Ep e : found) out.add(obj("first_aired", iso(e.airs), "episode", cat.episode(e), "show", cat.full(e.show)));
        return out;
    }

    private JsonArray dvd(String start, String days) {
        LocalDate from = date(start), to = from.plusDays(days(days));
        List<Item> found = new ArrayList<>();
        for (Item m : cat.movies) {
            LocalDate d = m.dvd == null ? null : cat.today.plusDays(m.dvd);
            if (d != null && !d.isBefore(from) && d.isBefore(to)) found.add(m);
        }
        found.sort(Comparator.comparingInt((Item m) -> m.dvd));
        JsonArray out = new JsonArray();
        for (Item m : found) out.add(obj("released", cat.dvdDate(m), "movie", cat.full(m)));
        return out;
    }

    // Search

    /** 1000 for the same title, 500 for a title that starts with the query, 300 for one containing it, 100 for one with all its words. */
    static int score(String text, String query) {
        String t = text == null ? "" : text.toLowerCase(Locale.ROOT), q = query.toLowerCase(Locale.ROOT).trim();
        if (q.isEmpty()) return 0;
        if (t.equals(q)) return 1000;
        if (t.startsWith(q)) return 500;
        if (t.contains(q)) return 300;
        for (String w : q.split("\\s+")) if (!t.contains(w)) return 0;
        return 100;
    }

    private JsonArray search(Req r, String types) {
        String query = r.q("query") == null ? "" : r.q("query"), year = r.q("year");
        List<JsonObject> found = new ArrayList<>();
        // Only show, movie, person and list types are searched. Any other type, including episode,
        // which real Trakt supports, gives 404 here.
        for (String type : types.split(",")) {
            if (type.equals("show") || type.equals("movie")) {
                for (Item i : cat.items(type)) {
                    int s = score(i.title, query);
                    JsonElement y = cat.brief(i).get("year");
                    if (s > 0 && (year == null || year.isEmpty() || !y.isJsonNull() && y.getAsString().equals(year)))
                        found.add(obj("type", type, "score", s, type, cat.full(i)));
                }
            } else if (type.equals("person")) {
                for (Catalogue.Person p : cat.people) {
                    int s = score(p.name, query);
                    if (s > 0) found.add(obj("type", type, "score", s, type, cat.person(p)));
                }
            } else if (type.equals("list")) {
                for (Catalogue.UserList l : cat.lists) {
                    int s = Math.max(score(l.name, query), score(l.description, query) / 2);
                    if (s > 0) found.add(obj("type", type, "score", s, type, cat.list(l)));
                }
            } else throw new Fail(404, "Not Found");
        }
        found.sort(Comparator.comparingInt((JsonObject o) -> -o.get("score").getAsInt()));
        JsonArray out = new JsonArray();
        for (JsonObject o : found) out.add(o);
        return page(r, out, 10);
    }

    private JsonArray idSearch(String idType, String id, String type) {
        JsonArray out = new JsonArray();
        // Person ids match only trakt, imdb and tmdb, and episodes are never returned. Real Trakt
        // id lookup also covers tvdb ids and episodes.
        for (String kind : type == null || type.isEmpty() ? new String[]{"movie", "show", "person"} : type.split(",")) {
            if (kind.equals("person")) {
                for (Catalogue.Person p : cat.people)
                    if (id.equals(idType.equals("trakt") ? String.valueOf(p.id) : idType.equals("imdb") ? p.imdb
                            : idType.equals("tmdb") ? String.valueOf(p.tmdb) : null))
                        out.add(obj("type", kind, "score", null, kind, cat.person(p)));
            } else if (kind.equals("movie") || kind.equals("show")) {
                Item i = cat.byIdType(kind, idType, id);
                if (i != null) out.add(obj("type", kind, "score", null, kind, cat.full(i)));
            }
        }
        return out;
    }

    // Shows and movies

    private static String kind(String plural) {
        if (plural.equals("shows")) return "show";
        if (plural.equals("movies")) return "movie";
        throw new Fail(404, "Not Found");
    }

    private Item item(String plural, String id) {
        Item i = cat.find(kind(plural), id);
        if (i == null) throw new Fail(404, "Not Found");
        return i;
    }

    private JsonArray page(Req r, JsonArray all, int defaultLimit) {
        int limit = Math.max(1, r.qi("limit", defaultLimit)), page = Math.max(1, r.qi("page", 1));
        r.replyHeaders.put("X-Pagination-Page", String.valueOf(page));
        r.replyHeaders.put("X-Pagination-Limit", String.valueOf(limit));
        r.replyHeaders.put("X-Pagination-Page-Count", String.valueOf((all.size() + limit - 1) / limit));
        r.replyHeaders.put("X-Pagination-Item-Count", String.valueOf(all.size()));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) out.add(all.get(i));
        return out;
    }

    private static double popularity(Item i) {
        return i.rating * i.votes;
    }

    private JsonArray popular(String kind) {
        List<Item> items = new ArrayList<>(cat.items(kind));
        items.sort(Comparator.comparingDouble((Item i) -> -popularity(i)));
        JsonArray out = new JsonArray();
        for (Item i : items) out.add(cat.full(i));
        return out;
    }

    private static List<Instant> plays(TraktUser u, Item i) {
        List<Instant> out = new ArrayList<>();
        if (!i.show) out.addAll(u.moviePlays.getOrDefault(i.id, new ArrayList<>()));
        else for (Ep e : i.eps) out.addAll(u.episodePlays.getOrDefault(e.id(), new ArrayList<>()));
        return out;
    }

    private int playsSince(Item i, Instant since) {
        int n = 0;
        for (TraktUser u : users.values()) for (Instant t : plays(u, i)) if (!t.isBefore(since)) n++;
        return n;
    }

    /** The catalogue's audience plus the users who watched the item since the given time. */
    private int watchers(Item i, Instant since) {
        int n = i.watchers;
        for (TraktUser u : users.values()) for (Instant t : plays(u, i)) if (!t.isBefore(since)) { n++; break; }
        return n;
    }

    private JsonArray trending(String kind) {
        Instant since = Instant.now().minus(Duration.ofDays(1));
        List<Item> items = new ArrayList<>();
        for (Item i : cat.items(kind)) if (watchers(i, since) > 0) items.add(i);
        items.sort(Comparator.comparingInt((Item i) -> -watchers(i, since)));
        JsonArray out = new JsonArray();
        for (Item i : items) out.add(obj("watchers", watchers(i, since), kind, cat.full(i)));
        return out;
    }

    /** Shows and movies still to come, by how many lists and watch lists hold them. */
    private JsonArray anticipated(String kind) {
        Map<Item, Integer> lists = new LinkedHashMap<>();
        for (Item i : cat.items(kind)) {
            if (cat.available(i)) continue;
            int n = 0;
            for (Catalogue.UserList l : cat.lists) if (Arrays.asList(l.items).contains(i.key())) n++;
            for (TraktUser u : users.values()) if (u.watchlist.containsKey(i.key())) n++;
            lists.put(i, n);
        }
        List<Item> items = new ArrayList<>(lists.keySet());
        items.sort(Comparator.comparingInt((Item i) -> -lists.get(i))
                .thenComparing(i -> i.show ? i.firstAired() : cat.today.plusDays(i.released).atStartOfDay(ZoneOffset.UTC).toInstant()));
        JsonArray out = new JsonArray();
        for (Item i : items) out.add(obj("list_count", lists.get(i), kind, cat.full(i)));
        return out;
    }

    /** Plays in the period: the catalogue's watchers for each day of it, plus the users' own plays. */
    private JsonArray mostWatched(String kind, String period) {
        int days = period.equals("daily") ? 1 : period.equals("weekly") ? 7 : period.equals("monthly") ? 30
                : period.equals("yearly") ? 365 : period.equals("all") ? 3650 : -1;
        if (days < 0) throw new Fail(404, "Not Found");
        Instant since = Instant.now().minus(Duration.ofDays(days));
        Map<Item, Integer> plays = new LinkedHashMap<>();
        for (Item i : cat.items(kind)) if (cat.available(i)) plays.put(i, i.watchers * days + playsSince(i, since));
        List<Item> items = new ArrayList<>(plays.keySet());
        items.sort(Comparator.comparingInt((Item i) -> -plays.get(i)));
        JsonArray out = new JsonArray();
        for (Item i : items) {
            int collectors = 0;
            for (TraktUser u : users.values()) if (u.collection.containsKey(i.key())) collectors++;
            out.add(obj("watcher_count", watchers(i, since), "play_count", plays.get(i), "collected_count", collectors,
                    "collector_count", collectors, kind, cat.full(i)));
        }
        return out;
    }

    /** Same kind, sharing at least one genre; most shared genres first. */
    private JsonArray related(Item of) {
        Map<Item, Integer> shared = new LinkedHashMap<>();
        for (Item i : cat.items(of.kind())) {
            if (i == of) continue;
            int n = 0;
            for (String g : i.genres) if (Arrays.asList(of.genres).contains(g)) n++;
            if (n > 0) shared.put(i, n);
        }
        List<Item> items = new ArrayList<>(shared.keySet());
        items.sort(Comparator.comparingInt((Item i) -> -shared.get(i)).thenComparingDouble(i -> -popularity(i)));
        JsonArray out = new JsonArray();
        for (Item i : items) out.add(cat.full(i));
        return out;
    }

    private JsonObject people(Item i) {
        JsonArray cast = new JsonArray();
        for (String[] c : i.cast) {
            JsonObject o = obj("characters", new String[]{c[1]}, "character", c[1], "person", cat.person(cat.person(c[0])));
            if (i.show) o.addProperty("episode_count", i.eps.size());
            cast.add(o);
        }
        // Crew is always an empty object here. Real Trakt groups crew members by department.
        return obj("cast", cast, "crew", new JsonObject());
    }

    private JsonObject filmography(String personId, String type) {
        Catalogue.Person p = cat.person(personId);
        if (p == null) throw new Fail(404, "Not Found");
        String kind = kind(type);
        JsonArray cast = new JsonArray();
        for (Item i : cat.items(kind))
            for (String[] c : i.cast)
                if (c[0].equals(String.valueOf(p.id))) cast.add(obj("characters", new String[]{c[1]}, "character", c[1], kind, cat.full(i)));
        return obj("cast", cast, "crew", new JsonObject());
    }

    // Seasons, episodes and progress

    private JsonArray seasons(Item show) {
        JsonArray out = new JsonArray();
        for (int n = 1; n <= show.seasons.size(); n++) {
            int count = 0, aired = 0;
            Instant first = null;
            for (Ep e : show.eps)
                if (e.season == n) {
                    count++;
                    if (e.aired()) aired++;
                    if (first == null) first = e.airs;
                }
            // Season ids here are computed from the show's ids and the season number. Real Trakt
            // seasons have their own ids.
            out.add(obj("number", n, "ids", obj("trakt", show.id * 10 + n, "tvdb", show.tvdb * 10 + n, "tmdb", show.tmdb * 10 + n),
                    "rating", aired > 0 ? show.rating : 0, "votes", aired > 0 ? show.votes / 10 : 0,
                    "episode_count", count, "aired_episodes", aired, "title", "Season " + n, "overview", null,
                    "first_aired", iso(first), "network", show.network));
        }
        return out;
    }

    private JsonArray season(Item show, String number) {
        JsonArray out = new JsonArray();
        for (Ep e : show.eps) if (String.valueOf(e.season).equals(number)) out.add(cat.episode(e));
        if (out.size() == 0) throw new Fail(404, "Not Found");
        return out;
    }

    private static Ep episodeOrNull(Item show, int season, int number) {
        for (Ep e : show.eps) if (e.season == season && e.number == number) return e;
        return null;
    }

    private Ep episode(Item show, String season, String number) {
        try {
            Ep e = episodeOrNull(show, Integer.parseInt(season), Integer.parseInt(number));
            if (e != null) return e;
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new Fail(404, "Not Found");
    }

    /** Watched against aired episodes; the next episode is the first aired, unwatched one after the last watched. */
    private JsonObject progress(TraktUser u, Item show) {
        List<Ep> aired = cat.aired(show);
        JsonArray seasons = new JsonArray();
        JsonArray eps = null;
        JsonObject season = null;
        int completed = 0;
        Ep lastWatched = null;
        Instant lastAt = null;
        for (Ep e : aired) {
            if (season == null || season.get("number").getAsInt() != e.season) {
                eps = new JsonArray();
                season = obj("number", e.season, "title", "Season " + e.season, "aired", 0, "completed", 0, "episodes", eps);
                seasons.add(season);
            }
            List<Instant> plays = u.episodePlays.get(e.id());
            Instant at = plays == null ? null : u.lastPlay(plays);
            eps.add(obj("number", e.number, "completed", plays != null, "last_watched_at", iso(at)));
            season.addProperty("aired", season.get("aired").getAsInt() + 1);
            if (plays != null) {
                completed++;
                season.addProperty("completed", season.get("completed").getAsInt() + 1);
                lastWatched = e;
                if (lastAt == null || at.isAfter(lastAt)) lastAt = at;
            }
        }
        // the next episode to watch may be one that has not aired yet
        Ep next = null;
        for (int k = lastWatched == null ? 0 : show.eps.indexOf(lastWatched) + 1; k < show.eps.size() && next == null; k++)
            if (!u.watchedEpisode(show.eps.get(k).id())) next = show.eps.get(k);
        // hidden_seasons is always empty and reset_at always null here. Hidden seasons and
        // progress resets are not tracked, as they are in real Trakt.
        return obj("aired", aired.size(), "completed", completed, "last_watched_at", iso(lastAt), "reset_at", null,
                "seasons", seasons, "hidden_seasons", new JsonArray(),
                "next_episode", next == null ? null : cat.episode(next),
                "last_episode", lastWatched == null ? null : cat.episode(lastWatched));
    }
}
