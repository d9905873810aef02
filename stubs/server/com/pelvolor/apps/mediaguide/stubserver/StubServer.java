// Stands in for the Trakt, TMDB, OMDb, fanart, IMDb-rating and S3 web services: one local HTTP server over catalogue.json.
package com.pelvolor.apps.mediaguide.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvolor.apps.mediaguide.api.fanart.FanartConfig;
import com.pelvolor.apps.mediaguide.api.imdb.ImdbConfig;
import com.pelvolor.apps.mediaguide.api.movies.TmdbConfig;
import com.pelvolor.apps.mediaguide.api.omdb.OmdbConfig;
import com.pelvolor.apps.mediaguide.trakt.TraktConfig;
import com.pelvolor.apps.mediaguide.util.AwsHelper;
import com.pelvolor.apps.mediaguide.util.MediaGuideUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static com.pelvolor.apps.mediaguide.stubserver.Catalogue.obj;

/**
 * Serves, under one base URL: /trakt (Trakt v2 and its OAuth pages), /tmdb/3 (TMDB v3), /omdb (OMDb),
 * /fanart/v3 (fanart), /imdb/{id} and POST /imdb (the IMDb rating service), /img/** (one plain PNG for every image path)
 * and, at the root, S3 objects addressed path-style (/bucket/key).
 */
public final class StubServer {
    public static final File CATALOGUE = new File("stubs/server/catalogue.json");
    /** The bucket AwsHelper writes to, as the S3 client puts it in the path. */
    static final String BUCKET = "media-guide-images/Posters/";

    private final File catalogueFile;
    private HttpServer http;
    private ExecutorService executor;
    private String base;
    private Catalogue cat;
    private Trakt trakt;
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();
    private final Map<String, String> objectAcls = new HashMap<>();
    private static byte[] png;

    public StubServer(File catalogue) {
        this.catalogueFile = catalogue;
    }

    /** Starts on a free port and returns the base URL, e.g. http://127.0.0.1:41234. */
    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        cat = new Catalogue(catalogueFile, LocalDate.now(ZoneOffset.UTC), base);
        trakt = new Trakt(cat);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
        return base;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
        http = null;
    }

    public String baseUrl() {
        return base;
    }

    /** Points the app's endpoint settings at this server. */
    public void pointApp() {
        TraktConfig.traktEndpoint = base + "/trakt";
        TmdbConfig.tmdbEndpoint = base + "/tmdb/3";
        String images = base + "/img/tmdb/t/p/";
        TmdbConfig.imageUrlFirstHalfW45 = images + "w45/";
        TmdbConfig.imageUrlFirstHalfW92 = images + "w92/";
        TmdbConfig.imageUrlFirstHalfW154 = images + "w154/";
        TmdbConfig.imageUrlFirstHalfW300 = images + "w300/";
        TmdbConfig.imageUrlFirstHalfW342 = images + "w342/";
        TmdbConfig.imageUrlFirstHalfW500 = images + "w500/";
        OmdbConfig.omdbBaseApi = base + "/omdb/";
        FanartConfig.fanartBaseApi = base + "/fanart/v3";
        ImdbConfig.myApiBase = base;
        AwsHelper.s3Endpoint = s3Endpoint();
        MediaGuideUtils.awsImageBase = s3ImageBase();
    }

    /** The endpoint for the S3 client (path-style addressing). */
    public String s3Endpoint() {
        return base;
    }

    /** Where uploaded posters are read back: the S3 endpoint, the bucket, then the file name. */
    public String s3ImageBase() {
        return base + "/" + BUCKET + "/";
    }

    /** Signs a user in without the browser step and returns the access token, as tests that seed an AuthToken need. */
    public synchronized String signIn(String username) {
        return trakt.issue(username).get("access_token").getAsString();
    }

    /** The in-memory state of a Trakt user, or null if nobody signed in under that name. */
    public synchronized TraktUser user(String username) {
        return trakt.users.get(username);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            Object out;
            synchronized (this) {
                out = route(r);
            }
            reply = out instanceof Reply ? (Reply) out : new Reply(200, out);
            reply.headers.putAll(r.replyHeaders);
        } catch (Fail f) {
            reply = new Reply(f.status, obj("error", f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, obj("error", String.valueOf(e)));
        }
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean noBody = ex.getRequestMethod().equals("HEAD") || reply.body.length == 0;
        ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
        ex.close();
    }

    private Object route(Req r) {
        switch (r.service) {
            case "trakt": return trakt.handle(r);
            case "tmdb": return tmdb(r);
            case "omdb": return omdb(r);
            case "fanart": return fanart(r);
            case "imdb": return imdb(r);
            // Every image path gets the same PNG, whatever its size or name, where TMDB and
            // fanart.tv serve the picture asked for.
            case "img": return new Reply(200, "image/png", png());
            default: return s3(r);
        }
    }

    // TMDB v3

    private static final int TMDB_PAGE = 20;

    private Object tmdb(Req r) {
        String[] a;
        // TMDB checks the key and answers status_code 7 for an unknown one; this accepts any
        // non-empty api_key.
        if (r.q("api_key") == null || r.q("api_key").isEmpty())
            return new Reply(401, obj("status_code", 7, "status_message", "Invalid API key: You must be granted a valid key."));
        if ((a = r.at("GET", "3/movie/now_playing")) != null) return movieList(r, -45, 0, true);
        if ((a = r.at("GET", "3/movie/upcoming")) != null) return movieList(r, 1, 120, false);
        if ((a = r.at("GET", "3/*/*/images")) != null) return images(a[0], tmdbId(a[1]));
        if ((a = r.at("GET", "3/tv/*/season/*")) != null) return tmdbSeason(tmdbId(a[0]), a[1]);
        if ((a = r.at("GET", "3/search/*")) != null) return tmdbSearch(r, a[0]);
        throw new Fail(404, "The resource you requested could not be found.");
    }

    /** TMDB reads an id with a name, such as "83001-ada-marlowe", by its leading number. */
    private static String tmdbId(String id) {
        return id.replaceFirst("^(\\d+)-.*$", "$1");
    }

    private String tmdbPath(Catalogue.Item i, String what) {
        return "/" + (i.show ? "tv" : "movie") + i.tmdb + "-" + what + ".png";
    }

    private JsonObject tmdbMovie(Catalogue.Item m) {
        // TMDB lists each movie's genre ids; here genre_ids is always empty and original_language
        // always en.
        return obj("adult", false, "backdrop_path", tmdbPath(m, "backdrop"), "genre_ids", new JsonArray(), "id", m.tmdb,
                "original_language", "en", "original_title", m.title, "overview", m.overview,
                "popularity", m.watchers + m.votes / 100.0, "poster_path", tmdbPath(m, "poster"),
                "release_date", cat.releasedDate(m), "title", m.title, "video", false,
                "vote_average", m.rating, "vote_count", m.votes);
    }

    /** Movies released between the two day offsets, a page at a time, as now_playing and upcoming list them. */
    private JsonObject movieList(Req r, int fromDay, int toDay, boolean byPopularity) {
        List<Catalogue.Item> found = new ArrayList<>();
        for (Catalogue.Item m : cat.movies)
            if (m.released != null && m.released >= fromDay && m.released <= toDay) found.add(m);
        found.sort(byPopularity ? Comparator.comparingDouble((Catalogue.Item m) -> -(m.watchers + m.votes / 100.0))
                : Comparator.comparingInt((Catalogue.Item m) -> m.released));
        int page = Math.max(1, r.qi("page", 1));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * TMDB_PAGE; i < Math.min(found.size(), page * TMDB_PAGE); i++) results.add(tmdbMovie(found.get(i)));
        return obj("page", page, "results", results, "total_pages", Math.max(1, (found.size() + TMDB_PAGE - 1) / TMDB_PAGE),
                "total_results", found.size(),
                "dates", obj("minimum", cat.today.plusDays(fromDay).toString(), "maximum", cat.today.plusDays(toDay).toString()));
    }

    private JsonObject image(String path, int width, int height, double vote, int votes, String lang) {
        return obj("aspect_ratio", (double) width / height, "file_path", path, "height", height, "iso_639_1", lang,
                "vote_average", vote, "vote_count", votes, "width", width);
    }

    private JsonObject images(String type, String id) {
        if (type.equals("person")) {
            for (Catalogue.Person p : cat.people)
                if (String.valueOf(p.tmdb).equals(id)) {
                    JsonArray profiles = new JsonArray();
                    profiles.add(image("/person" + p.tmdb + "-profile.png", 400, 600, 5.4, 3, null));
                    return obj("id", p.tmdb, "profiles", profiles);
                }
        } else if (type.equals("movie") || type.equals("tv")) {
            Catalogue.Item i = cat.byIdType(type.equals("tv") ? "show" : "movie", "tmdb", id);
            if (i != null) {
                JsonArray backdrops = new JsonArray(), posters = new JsonArray();
                backdrops.add(image(tmdbPath(i, "backdrop"), 1920, 1080, 5.5, 4, null));
                posters.add(image(tmdbPath(i, "poster-alt"), 500, 750, 5.2, 2, "en"));
                posters.add(image(tmdbPath(i, "poster"), 500, 750, 5.7, 6, "en"));
                return obj("id", i.tmdb, "backdrops", backdrops, "posters", posters);
            }
        }
        throw new Fail(404, "The resource you requested could not be found.");
    }

    private JsonObject tmdbSeason(String tmdbId, String number) {
        Catalogue.Item show = cat.byIdType("show", "tmdb", tmdbId);
        JsonArray eps = new JsonArray();
        if (show != null)
            for (Catalogue.Ep e : show.eps)
                if (String.valueOf(e.season).equals(number))
                    eps.add(obj("air_date", e.localDate.toString(), "episode_number", e.number, "id", show.tmdb * 1000L + e.season * 100 + e.number,
                            "name", e.title, "overview", "", "season_number", e.season,
                            "still_path", "/tv" + show.tmdb + "-s" + e.season + "e" + e.number + ".png",
                            "vote_average", e.aired() ? show.rating : 0, "vote_count", e.aired() ? show.votes / 50 : 0));
        if (eps.size() == 0) throw new Fail(404, "The resource you requested could not be found.");
        // TMDB gives seasons ids of their own; here the id is the show's tmdb id times 10 plus the
        // season number, so tmdb 500 and season 2 give 5002.
        return obj("id", show.tmdb * 10L + Integer.parseInt(number), "air_date", eps.get(0).getAsJsonObject().get("air_date"),
                "name", "Season " + number, "overview", "", "season_number", Integer.parseInt(number),
                "poster_path", tmdbPath(show, "poster"), "episodes", eps);
    }

    private JsonObject tmdbSearch(Req r, String kind) {
        String query = r.q("query") == null ? "" : r.q("query");
        JsonArray results = new JsonArray();
        if (!kind.equals("person"))
            for (Catalogue.Item i : kind.equals("movie") ? cat.movies : kind.equals("tv") ? cat.shows : concat(cat.shows, cat.movies))
                if (Trakt.score(i.title, query) > 0) {
                    JsonObject o = i.show ? obj("id", i.tmdb, "name", i.title, "first_air_date", i.eps.get(0).localDate.toString(),
                            "overview", i.overview, "poster_path", tmdbPath(i, "poster"), "popularity", i.watchers + i.votes / 100.0)
                            : tmdbMovie(i);
                    if (kind.equals("multi")) o.addProperty("media_type", i.show ? "tv" : "movie");
                    results.add(o);
                }
        if (kind.equals("person") || kind.equals("multi"))
            for (Catalogue.Person p : cat.people)
                if (Trakt.score(p.name, query) > 0)
                    results.add(obj("id", p.tmdb, "name", p.name, "profile_path", "/person" + p.tmdb + "-profile.png", "media_type", "person"));
        // TMDB returns search results 20 to a page and honours the page parameter; this returns
        // every match on page 1 and ignores page.
        return obj("page", 1, "results", results, "total_pages", 1, "total_results", results.size());
    }

    private static <T> List<T> concat(List<T> a, List<T> b) {
        List<T> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    // OMDb and the IMDb rating service

    private Catalogue.Item byImdb(String imdbId) {
        Catalogue.Item i = cat.byIdType("show", "imdb", imdbId);
        return i != null ? i : cat.byIdType("movie", "imdb", imdbId);
    }

    private Object omdb(Req r) {
        if (!r.method.equals("GET")) throw new Fail(405, "Method not allowed");
        // OMDb requires an apikey parameter and also looks titles up by t and searches by s; this
        // ignores apikey and answers only lookups by i, any other request getting the Incorrect
        // IMDb ID reply.
        Catalogue.Item i = r.q("i") == null ? null : byImdb(r.q("i"));
        if (i == null) return obj("Response", "False", "Error", "Incorrect IMDb ID.");
        return obj("Title", i.title, "Year", String.valueOf(cat.brief(i).get("year")), "Rated", i.certification,
                "Runtime", i.runtime + " min", "Genre", String.join(", ", i.genres), "Plot", i.overview,
                "imdbRating", String.valueOf(i.rating), "imdbVotes", String.format("%,d", i.votes), "imdbID", i.imdb,
                "Type", i.show ? "series" : "movie", "Response", "True");
    }

    /** GET /imdb/{imdbIdOrTitle}, or POST /imdb with a JSON body naming an IMDb id or a title. */
    private Object imdb(Req r) {
        String key = null;
        if (r.method.equals("GET") && r.seg.length > 0) key = r.seg[r.seg.length - 1];
        else if (r.method.equals("POST")) {
            for (Map.Entry<String, JsonElement> e : r.body().entrySet())
                if (e.getValue().isJsonPrimitive() && (key == null || e.getValue().getAsString().matches("tt\\d+")))
                    key = e.getValue().getAsString();
        }
        Catalogue.Item found = key == null ? null : byImdb(key);
        if (found == null && key != null)
            for (Catalogue.Item i : concat(cat.shows, cat.movies)) if (i.title.equalsIgnoreCase(key)) found = i;
        if (found == null) return new Reply(404, obj("message", "No entry for " + key, "success", false, "imdbEntry", null));
        return obj("message", "OK", "success", true, "imdbEntry", obj("imdbId", found.imdb, "title", found.title,
                "rating", found.rating, "totalRatings", found.votes));
    }

    // fanart

    private Object fanart(Req r) {
        // fanart.tv requires an api_key, takes movies by tmdb or IMDb id and returns many more
        // image kinds than banners; this ignores the key, finds movies only by tmdb id and returns
        // three banners.
        String[] a = r.at("GET", "v3/*/*");
        Catalogue.Item i = a == null ? null : a[0].equals("tv") ? cat.byIdType("show", "tvdb", a[1])
                : a[0].equals("movies") ? cat.byIdType("movie", "tmdb", a[1]) : null;
        if (i == null) return new Reply(404, obj("status", "error", "error message", "Not found"));
        String folder = "fanart/" + a[0] + "/" + a[1] + "/";
        JsonArray banners = new JsonArray();
        // fanart.tv counts real likes; here likes are the item's votes divided by 1000, 3000 and
        // 500, so 60000 votes give 60, 20 and 120.
        banners.add(obj("id", a[1] + "1", "url", cat.image(folder + "banner-1.png"), "lang", "en", "likes", String.valueOf(i.votes / 1000)));
        banners.add(obj("id", a[1] + "2", "url", cat.image(folder + "banner-2.png"), "lang", "en", "likes", String.valueOf(i.votes / 3000)));
        banners.add(obj("id", a[1] + "3", "url", cat.image(folder + "banner-3.png"), "lang", "de", "likes", String.valueOf(i.votes / 500)));
        return i.show ? obj("name", i.title, "thetvdb_id", String.valueOf(i.tvdb), "tvbanner", banners)
                : obj("name", i.title, "tmdb_id", String.valueOf(i.tmdb), "imdb_id", i.imdb, "moviebanner", banners);
    }

    // S3, path-style: /bucket/key

    private Reply s3(Req r) {
        // S3 answers NoSuchBucket for an unknown bucket; here the whole path, bucket included, is
        // the object key, so any bucket is accepted.
        String key = r.path;
        switch (r.method) {
            case "PUT":
                byte[] data = r.rawBody;
                String sha = r.header("x-amz-content-sha256");
                if ((sha != null && sha.startsWith("STREAMING-")) || String.valueOf(r.header("Content-Encoding")).contains("aws-chunked"))
                    data = unchunk(data);
                objects.put(key, data);
                objectTypes.put(key, r.header("Content-Type") == null ? "application/octet-stream" : r.header("Content-Type"));
                objectAcls.put(key, String.valueOf(r.header("x-amz-acl")));
                return s3Reply(200, key, new byte[0]);
            case "HEAD":
            case "GET":
                if (!objects.containsKey(key))
                    return new Reply(404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                            + "<Message>The specified key does not exist.</Message><Key>" + key + "</Key></Error>").getBytes(StandardCharsets.UTF_8));
                // S3 checks the request signature; here any Authorization header at all is enough
                // to read an object that is not public-read.
                if (r.header("Authorization") == null && !objectAcls.get(key).equals("public-read"))
                    return new Reply(403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>AccessDenied</Code>"
                            + "<Message>Access Denied</Message></Error>").getBytes(StandardCharsets.UTF_8));
                Reply reply = s3Reply(200, key, r.method.equals("GET") ? objects.get(key) : new byte[0]);
                reply.headers.put("Content-Length", String.valueOf(objects.get(key).length));
                return reply;
            default:
                throw new Fail(405, "Method not allowed");
        }
    }

    private Reply s3Reply(int status, String key, byte[] body) {
        Reply reply = new Reply(status, body.length == 0 ? null : objectTypes.get(key), body);
        reply.headers.put("ETag", "\"" + md5(objects.get(key)) + "\"");
        return reply;
    }

    /** Decodes an aws-chunked body: "size-in-hex;chunk-signature=...\r\n", data, "\r\n", ending with a zero-size chunk. */
    private static byte[] unchunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < in.length) {
            int eol = pos;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            String head = new String(in, pos, eol - pos, StandardCharsets.US_ASCII);
            // S3 verifies each chunk signature; this reads only the hex size and drops the
            // signature.
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(in, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One plain solid poster-shaped PNG (60 x 90, RGB), served for every image path. */
    static synchronized byte[] png() {
        if (png == null) {
            int width = 60, height = 90;
            byte[] rows = new byte[height * (1 + width * 3)];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++) {
                    int at = y * (1 + width * 3) + 1 + x * 3;
                    rows[at] = 0x3F; rows[at + 1] = 0x51; rows[at + 2] = (byte) 0xB5;
                }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
            Deflater deflater = new Deflater();
            deflater.setInput(rows);
            deflater.finish();
            byte[] buffer = new byte[rows.length];
            chunk(out, "IDAT", Arrays.copyOf(buffer, deflater.deflate(buffer)));
            chunk(out, "IEND", new byte[0]);
            png = out.toByteArray();
        }
        return png;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeAndData = ByteBuffer.allocate(4 + data.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(data).array();
        CRC32 crc = new CRC32();
        crc.update(typeAndData);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typeAndData);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // Plumbing

    /** An error reply. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A reply with its status, type and headers. A plain JSON value returned by a handler is a 200 reply. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, Object json) {
            this(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** A request: its service (first path segment), the remaining decoded segments, query and body. */
    static final class Req {
        final String method, service, path;
        final String[] seg;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> replyHeaders = new LinkedHashMap<>();
        final byte[] rawBody;
        private final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String[] all = path.split("/", -1);
            service = all.length > 1 ? all[1] : "";
            seg = all.length > 2 ? Arrays.copyOfRange(all, 2, all.length) : new String[0];
            String q = ex.getRequestURI().getRawQuery();
            if (q != null)
                for (String p : q.split("&")) {
                    int eq = p.indexOf('=');
                    query.put(decode(eq < 0 ? p : p.substring(0, eq)), eq < 0 ? "" : decode(p.substring(eq + 1)));
                }
            rawBody = ex.getRequestBody().readAllBytes();
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        String q(String name) {
            return query.get(name);
        }

        int qi(String name, int fallback) {
            try {
                return Integer.parseInt(query.get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JsonObject body() {
            try {
                JsonElement e = new JsonParser().parse(new String(rawBody, StandardCharsets.UTF_8));
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // answered below
            }
            throw new Fail(400, "Bad Request: the body is not a JSON object");
        }

        /**
         * Matches a method and a pattern such as "search/*" against the segments after the service and returns the
         * parts that stand at the "*" places, or null. A trailing slash in the request is ignored when the pattern has none.
         */
        String[] at(String method, String pattern) {
            if (!this.method.equals(method)) return null;
            String[] p = pattern.split("/", -1);
            String[] s = seg;
            if (s.length == p.length + 1 && s[s.length - 1].isEmpty()) s = Arrays.copyOf(s, p.length);
            if (s.length != p.length) return null;
            List<String> found = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) found.add(s[i]);
                else if (!p[i].equalsIgnoreCase(s[i])) return null;
            }
            return found.toArray(new String[0]);
        }
    }
}
