// Stand-in for the app's backend REST server (the /v2/... API of ApiUrls and ApiRequests), on
// loopback: session sign-in through the RSA envelope, HMAC-signed requests, AES envelopes, gzip and
// Link-header paging. It keeps what the app posts in memory and answers from it.
// Run: java -cp target/classes stubserver.StubServer [port]   (port 0 = a free port)
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {

    static final String AES_TYPE = "vnd.fideo.envelope/aes";
    static final String RSA_TYPE = "vnd.fideo.envelope/rsa";
    static final int PAGE_SIZE = 10;

    /** A signed-in session: its 32-byte key and its profile's uri. */
    static final class Session {
        final String id;
        final byte[] key;
        final String profile;

        Session(String id, byte[] key, String profile) {
            this.id = id;
            this.key = key;
            this.profile = profile;
        }
    }

    /** One request as the handlers see it; uris in the body and in ?uri= are plain paths. */
    static final class Req {
        String method;
        String path;
        final Map<String, String> query = new LinkedHashMap<>();
        Object body;
        byte[] raw;
        String contentType;
        Session session;
        String me;
        String base;

        String str(String name) {
            return body instanceof Map ? (String) ((Map<?, ?>) body).get(name) : null;
        }
    }

    /** An answer: a JSON value (or raw media bytes), a status and extra headers. */
    static final class Resp {
        final int status;
        final Object json;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] media;

        Resp(int status, Object json) {
            this.status = status;
            this.json = json;
        }

        Resp header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /**
     * All the state below lives only in memory while the process runs: nothing is written back to
     * seed.json, so stop() loses every upload, comment, message, follow and sign-in.
     */
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final java.security.PrivateKey rsaKey;
    // Everything the server holds, keyed by uri path ("/v2/videos/3").
    private final Map<String, Map<String, Object>> profiles = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> videos = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> comments = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> audios = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> categories = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> collections = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> conversations = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> messages = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> claims = new LinkedHashMap<>();
    private final List<Map<String, Object>> popularizes = new ArrayList<>();
    private final Set<String> seedTags = new LinkedHashSet<>();
    private final Map<String, byte[]> media = new HashMap<>();
    // Relations: profile uri -> uris it follows (profiles and collections), likes, hides, keeps.
    private final Map<String, Set<String>> followings = new HashMap<>();
    private final Map<String, Set<String>> favorites = new HashMap<>();
    private final Map<String, Set<String>> audioFavorites = new HashMap<>();
    private final Map<String, String> credentials = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /**
     * Every new uri of any kind takes its number from this one counter, so ids never repeat across
     * kinds; after each start the first one made gets 1000.
     */
    private int nextId = 1000;

    private StubServer(int port) throws Exception {
        rsaKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(Keys.RSA_PRIVATE)));
        loadSeed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address to store as the app's server address, e.g. "http://127.0.0.1:8080/". */
    public String address() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StubServer listening on " + server.address());
    }

    // ---- seed ----

    @SuppressWarnings("unchecked")
    private void loadSeed() throws IOException {
        byte[] data;
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            data = in != null ? in.readAllBytes()
                    : Files.readAllBytes(new File("stubs/stubserver/seed.json").toPath());
        }
        Map<String, Object> seed = (Map<String, Object>) Json.parse(new String(data, StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("media")).entrySet()) {
            media.put("/v2/media/" + e.getKey(), Base64.getDecoder().decode((String) e.getValue()));
        }
        media.put("/v2/media/tone.aac", silentAac(4));
        load(seed, "profiles", profiles);
        load(seed, "videos", videos);
        load(seed, "audios", audios);
        load(seed, "categories", categories);
        load(seed, "collections", collections);
        seedTags.addAll((List<String>) seed.get("tags"));
        popularizes.addAll((List<Map<String, Object>>) seed.get("popularizes"));
        for (Map<String, Object> p : profiles.values()) {
            if (p.get("credential") != null) credentials.put((String) p.get("credential"), uri(p));
            followings.put(uri(p), new LinkedHashSet<>((List<String>) p.getOrDefault("follows", List.of())));
            favorites.put(uri(p), new LinkedHashSet<>((List<String>) p.getOrDefault("likes", List.of())));
        }
    }

    /**
     * The seed's song: seconds of silence as AAC-LC in ADTS frames (the JDK has no AAC encoder),
     * 44.1 kHz mono, 1024 samples a frame. Each frame is a 7-byte header (sync word 0xFFF, MPEG-4,
     * no CRC, LC, rate index 4, one channel, frame length 11, buffer fullness 0x7FF, one raw block)
     * and a 4-byte raw block: a single channel element (tag 0, global gain 0, long window, no
     * scale factor bands, no pulse, TNS or gain control data), then the end element.
     */
    private static byte[] silentAac(int seconds) {
        byte[] frame = {(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x01, 0x7F, (byte) 0xFC, 0, 0, 0, 0x07};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A frame is written while its first sample still falls inside the asked seconds: 4 ×
        // 44100 = 176,400 samples gives frames 0 to 172, so 173 frames of 11 bytes, 1,903 bytes.
        for (int i = 0; i * 1024 < seconds * 44100; i++) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private void load(Map<String, Object> seed, String kind, Map<String, Map<String, Object>> into) {
        for (Object o : (List<Object>) seed.get(kind)) {
            Map<String, Object> m = (Map<String, Object>) o;
            into.put(uri(m), m);
        }
    }

    // ---- HTTP, checks and envelopes ----

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        Req r = new Req();
        try {
            r.raw = ex.getRequestBody().readAllBytes();
            resp = check(ex, r);
            if (resp == null) {
                synchronized (this) {
                    resp = route(r);
                }
            }
        } catch (Exception e) {
            // Any exception, from a malformed body or a failed cast to a missing field, ends as a
            // bare 400 with no body.
            e.printStackTrace();
            resp = new Resp(400, null);
        }
        byte[] out = new byte[0];
        if (resp.media != null) {
            out = resp.media;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else if (resp.json != null) {
            Object json = absolute(resp.json, r.base);
            // A 200 answer to a signed request is sealed under the session key; the sign-in answer
            // is left out because session() already sealed it under the key carried in the RSA
            // envelope.
            if (r.session != null && resp.status == 200 && !r.path.equals("/v2/session")) {
                json = seal(r.session.key, json);
            }
            // The entity-type header marks every sealed answer, the sign-in answer included.
            if (json instanceof Map && AES_TYPE.equals(((Map<?, ?>) json).get("type"))) {
                ex.getResponseHeaders().set("entity-type", AES_TYPE);
            }
            out = Json.write(json).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        for (Map.Entry<String, String> h : resp.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        // Gzip is used whenever the Accept-Encoding header text merely contains "gzip"; no
        // q-values are read.
        if (out.length > 0 && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(out);
            }
            out = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        // For HttpServer, -1 means no body at all, while 0 would start a chunked body of unknown
        // length.
        ex.sendResponseHeaders(resp.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Reads the request as HmacSigningCallback made it: X-Nonce always, Content-MD5 of the body
     * for methods that carry one, and "HMAC sessionId:signature" once the app has a session. A wrong signature or an unknown session is refused
     * with 401, which sends the app to sign in again. Returns null when the request may go on.
     */
    private Resp check(HttpExchange ex, Req r) throws Exception {
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
        String rawPath = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        // A literal + is escaped first so that it stays +, because URLDecoder follows form
        // encoding and would turn it into a space.
        r.path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                // A ?uri= value may be an absolute url; local cuts it to its /v2/ path so that it
                // matches the keys of the stores.
                r.query.put(k, k.equals("uri") ? local(v) : v);
            }
        }
        String method = ex.getRequestMethod();
        String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        r.method = override != null && !override.isEmpty() ? override : method;
        // Media requests skip every check below: no nonce, digest, signature or session is needed
        // to fetch a file.
        if (r.path.startsWith("/v2/media/")) return null;

        String nonce = ex.getRequestHeaders().getFirst("X-Nonce");
        if (nonce == null) return new Resp(400, null);
        // Whether a body is expected goes by the real method, not the override, so a POST sent as
        // SEARCH or PATCH still needs its Content-MD5.
        boolean bodyless = method.equals("GET") || method.equals("DELETE");
        String md5 = ex.getRequestHeaders().getFirst("Content-MD5");
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (!bodyless && (md5 == null || !md5.equals(b64(MessageDigest.getInstance("MD5").digest(r.raw))))) {
            return new Resp(400, null);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            int space = auth.indexOf(' ');
            int colon = auth.lastIndexOf(':');
            // The session id is the text between the first space and the last colon, e.g. "HMAC
            // abc:xyz=" gives abc; with no space, or a last colon before the space, no session is
            // found.
            Session s = space < 0 || colon < space ? null : sessions.get(auth.substring(space + 1, colon));
            if (s == null) {
                // A session the server no longer knows may still sign in again.
                if (r.path.equals("/v2/session") && r.method.equals("POST")) return parseBody(r);
                return new Resp(401, null);
            }
            byte[] key = s.key;
            String signature = auth.substring(colon + 1);
            String target = rawPath + (rawQuery != null ? "?" + rawQuery : "");
            boolean ok = false;
            // Both the raw target and its decoded form are tried. Each candidate string is path,
            // method, then for bodies the content type (the text "null" when absent) and the
            // digest, then the nonce.
            for (String path : new String[]{target, URLDecoder.decode(target.replace("+", "%2B"), "UTF-8")}) {
                String signed = bodyless ? hmac(key, path, r.method, nonce)
                        : hmac(key, path, r.method, String.valueOf(r.contentType), md5, nonce);
                ok |= signed.equals(signature);
            }
            if (!ok) return new Resp(401, null);
            r.session = s;
            r.me = s.profile;
        }
        return parseBody(r);
    }

    /** JSON bodies are parsed and opened: an AES envelope with the session key. */
    @SuppressWarnings("unchecked")
    private Resp parseBody(Req r) throws Exception {
        // An empty, untyped or non-JSON body, such as the multipart upload, stays only in raw, and
        // body stays null.
        if (r.raw.length == 0 || r.contentType == null || !r.contentType.contains("json")) return null;
        Object body = Json.parse(new String(r.raw, StandardCharsets.UTF_8));
        if (body instanceof List) {
            // The sign-in chain serializes its already serialized envelope once more: a JSON
            // array of the envelope's bytes.
            List<?> numbers = (List<?>) body;
            byte[] bytes = new byte[numbers.size()];
            // Each number is narrowed to a byte, so 200 and -56 give the same byte.
            for (int i = 0; i < bytes.length; i++) bytes[i] = ((Number) numbers.get(i)).byteValue();
            body = Json.parse(new String(bytes, StandardCharsets.UTF_8));
        }
        if (body instanceof Map && AES_TYPE.equals(((Map<?, ?>) body).get("type"))) {
            // An AES envelope can only be opened with a signed session, since its key is the
            // session's key.
            if (r.session == null) return new Resp(401, null);
            body = open(r.session.key, (Map<String, Object>) body);
        }
        // local rewrites the parsed body in place, so handlers see only plain /v2/ paths.
        r.body = local(body);
        return null;
    }

    private Object open(byte[] key, Map<String, Object> envelope) throws Exception {
        byte[] plain = aes(Cipher.DECRYPT_MODE, unb64((String) envelope.get("payload")), key,
                unb64((String) envelope.get("iv")));
        return Json.parse(new String(plain, StandardCharsets.UTF_8));
    }

    /** Wraps a JSON value in an AES envelope (EntityAes) under the given key and a fresh iv. */
    private Map<String, Object> seal(byte[] key, Object json) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("type", AES_TYPE);
            e.put("algorithm", "aes-256-cbc");
            e.put("key", "sessionKey");
            e.put("iv", b64(iv));
            e.put("payload", b64(aes(Cipher.ENCRYPT_MODE, Json.write(json).getBytes(StandardCharsets.UTF_8), key, iv)));
            return e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] aes(int mode, byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /** Each part in UTF-8 followed by '\n', HMAC-SHA256, Base64. */
    private static String hmac(byte[] key, String... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String p : parts) {
            out.write(p.getBytes(StandardCharsets.UTF_8));
            out.write('\n');
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return b64(mac.doFinal(out.toByteArray()));
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static byte[] unb64(String text) {
        return Base64.getDecoder().decode(text);
    }

    /** Server uris are paths; the app gets them absolute, with the host it called. */
    @SuppressWarnings("unchecked")
    private static Object absolute(Object v, String base) {
        if (v instanceof String && ((String) v).startsWith("/v2/")) return base + v;
        if (v instanceof Map) {
            // New maps and lists are built here, so the stored entries keep their plain paths.
            Map<String, Object> m = new LinkedHashMap<>();
            ((Map<String, Object>) v).forEach((k, o) -> m.put(k, absolute(o, base)));
            return m;
        }
        if (v instanceof List) return ((List<Object>) v).stream().map(o -> absolute(o, base)).collect(Collectors.toList());
        return v;
    }

    private static final Pattern ABSOLUTE = Pattern.compile("^https?://[^/]+(/v2/.*)$");

    @SuppressWarnings("unchecked")
    private static Object local(Object v) {
        if (v instanceof String) {
            Matcher m = ABSOLUTE.matcher((String) v);
            return m.matches() ? m.group(1) : v;
        }
        // Unlike absolute, local changes the given maps and lists in place.
        if (v instanceof Map) ((Map<String, Object>) v).replaceAll((k, o) -> local(o));
        if (v instanceof List) ((List<Object>) v).replaceAll(StubServer::local);
        return v;
    }

    private static String local(String v) {
        return (String) local((Object) v);
    }

    // ---- routes ----

    private Resp route(Req r) throws Exception {
        String[] s = r.path.split("/");
        String p = r.path;
        // "/v2/videos/3/comments" splits into "", "v2", "videos", "3", "comments": s[2] picks the
        // resource, s[3] the id and s[4] the sub-list.
        if (s.length < 3 || !s[1].equals("v2")) return new Resp(404, null);
        switch (s[2]) {
            case "session":
                return session(r);
            case "media":
                Resp m = new Resp(media.containsKey(p) ? 200 : 404, null);
                m.media = media.get(p);
                return m;
            case "videos":
                if (s.length == 3) return videoFeed(r, null);
                // "top" is the most-viewed feed only for GET; any other method reads it as a video
                // id, which is then not found.
                if (s[3].equals("top") && r.method.equals("GET")) return videoFeed(r, s[3]);
                return video(r, "/v2/videos/" + s[3], s.length > 4 ? s[4] : null);
            case "profiles":
                if (s.length == 3) return profileList(r);
                return profile(r, "/v2/profiles/" + s[3], s.length > 4 ? s[4] : null, s.length > 5 ? s[5] : null);
            case "tags":
                return s.length == 3 ? tagList(r) : tag(r, s[3], s.length > 4 ? s[4] : null);
            case "collections":
                return collection(r, "/v2/collections/" + s[3], s.length > 4 ? s[4] : null);
            case "conversations":
                return conversation(r, s.length > 3 ? "/v2/conversations/" + s[3] : null, s.length > 4 ? s[4] : null);
            case "audios":
                return audio(r, s);
            case "popularize":
                // The seed's popularize list is returned whole, unpaged and unchanged.
                return new Resp(200, list("vnd.fideo.popularize.list", p, popularizes));
            case "claims":
                if (!r.method.equals("POST")) return new Resp(405, null);
                String c = newUri("/v2/claims/");
                Map<String, Object> claim = new LinkedHashMap<>((Map<String, Object>) r.body);
                claim.put("uri", c);
                claim.put("reporter", r.me);
                claims.put(c, claim);
                return created(r, c);
            case "activity":
                // Live reports from the app: accepted and dropped.
                return new Resp(r.method.equals("GET") ? 405 : 202, null);
            default:
                return new Resp(404, null);
        }
    }

    /** POST signs in from the RSA envelope (Auth inside), DELETE signs the session out. */
    @SuppressWarnings("unchecked")
    private Resp session(Req r) throws Exception {
        if (r.method.equals("DELETE")) {
            if (r.session == null) return new Resp(401, null);
            sessions.remove(r.session.id);
            return new Resp(204, null);
        }
        if (!r.method.equals("POST") || !(r.body instanceof Map)) return new Resp(400, null);
        Map<String, Object> envelope = (Map<String, Object>) r.body;
        if (!RSA_TYPE.equals(envelope.get("type"))) return new Resp(400, null);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, rsaKey);
        // The envelope's key field holds an AES key wrapped with RSA; that key opens the payload
        // and also seals the answer, because no session key exists yet.
        byte[] key = rsa.doFinal(unb64((String) envelope.get("key")));
        Map<String, Object> auth = (Map<String, Object>) open(key, envelope);
        String type = String.valueOf(auth.get("credentialType"));
        String credential = (String) auth.get("credential");
        // A credential c of type T is looked up as "T:c"; a missing or unknown credential makes a
        // new profile on every sign-in.
        String profile = credential == null ? null : credentials.get(type + ":" + credential);
        if (profile == null) {
            profile = newUri("/v2/profiles/");
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("uri", profile);
            // The slice from index 13 drops "/v2/profiles/", so type PHONE and /v2/profiles/1004
            // give the name "phone1004"; anonymous profiles get an empty name.
            p.put("name", type.equals("ANONYMITY") ? "" : type.toLowerCase() + profile.substring(13));
            p.put("userName", "");
            p.put("avatar", "/v2/media/avatar.png");
            p.put("anonymous", type.equals("ANONYMITY"));
            profiles.put(profile, p);
            if (credential != null) credentials.put(type + ":" + credential, profile);
        }
        byte[] sessionKey = new byte[32];
        random.nextBytes(sessionKey);
        // Each sign-in adds a new session; older sessions of the same profile stay valid until a
        // DELETE on /v2/session removes them.
        Session session = new Session(UUID.randomUUID().toString(), sessionKey, profile);
        sessions.put(session.id, session);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("sessionId", session.id);
        answer.put("sessionKey", Map.of("key", b64(sessionKey)));
        answer.put("profile", profileView(profile));
        return new Resp(200, seal(key, absolute(answer, r.base)));
    }

    // -- videos

    private Resp videoFeed(Req r, String which) {
        List<Map<String, Object>> all = new ArrayList<>(videos.values());
        // ?tagged=true keeps only videos that have a tags entry or a #word in the title.
        if ("true".equals(r.query.get("tagged"))) all.removeIf(v -> tagsOf(v).isEmpty());
        if ("top".equals(which)) {
            all.sort(Comparator.comparingLong((Map<String, Object> v) -> num(v, "viewCount")).reversed());
        } else if ("latest".equals(r.query.get("order"))) {
            all.sort(LATEST);
        } else {
            all.sort(Comparator.comparingLong(this::heat).reversed());
        }
        return page(r, all, this::videoView);
    }

    private long heat(Map<String, Object> v) {
        // A like weighs as 10 views and a comment as 5: 100 views, 2 likes and 3 comments give 100
        // + 20 + 15 = 135.
        return num(v, "viewCount") + 10L * likers(uri(v)) + 5L * commentsOf(uri(v)).size();
    }

    @SuppressWarnings("unchecked")
    private Resp video(Req r, String v, String sub) {
        Map<String, Object> video = videos.get(v);
        if (video == null) return new Resp(404, null);
        if ("comments".equals(sub)) {
            if (r.method.equals("GET")) return page(r, commentsOf(v), this::commentView);
            if (r.me == null) return new Resp(401, null);
            String c = newUri(v + "/comments/");
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("uri", c);
            comment.put("video", v);
            comment.put("author", r.me);
            Object replyTo = r.body instanceof Map ? ((Map<String, Object>) r.body).get("replyTo") : null;
            // The body's replyTo is a profile object; only its uri is stored, and commentView
            // turns it back into a profile.
            comment.put("replyTo", replyTo instanceof Map ? ((Map<String, Object>) replyTo).get("uri") : null);
            comment.put("content", r.str("content"));
            comment.put("commentAt", now());
            comments.put(c, comment);
            return created(r, c);
        }
        switch (r.method) {
            case "GET":
                return new Resp(200, videoView(video));
            case "PATCH":
                // VoidBody names the counter: viewCount or gainShare.
                count(video, r.str("name"));
                // The answer is 204 even when nothing was counted: a missing name changes nothing,
                // and an unknown name starts a new counter at 1.
                return new Resp(204, null);
            case "DELETE":
                if (!video.get("owner").equals(r.me)) return new Resp(r.me == null ? 401 : 403, null);
                // Comments and likes of the video stay in their stores; resolve skips the uri from
                // then on, but commentsOf and likers still count them.
                videos.remove(v);
                return new Resp(204, null);
            default:
                return new Resp(405, null);
        }
    }

    /** The multipart upload of VideoUploadInterceptor: parts "video" (JSON), "imageFile", "videoFile". */
    @SuppressWarnings("unchecked")
    private Resp upload(Req r, String owner) throws Exception {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(r.contentType));
        if (!b.find()) return new Resp(400, null);
        Map<String, byte[]> parts = multipart(r.raw, b.group(1));
        if (!parts.containsKey("video") || !parts.containsKey("videoFile")) return new Resp(400, null);
        Map<String, Object> meta = (Map<String, Object>) local(Json.parse(new String(parts.get("video"), StandardCharsets.UTF_8)));
        String v = newUri("/v2/videos/");
        // Index 11 drops "/v2/videos/", so /v2/videos/1007 stores its files as /v2/media/1007.mp4
        // and 1007.jpg.
        String id = v.substring(11);
        media.put("/v2/media/" + id + ".mp4", parts.get("videoFile"));
        media.put("/v2/media/" + id + ".jpg", parts.getOrDefault("imageFile", new byte[0]));
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("uri", v);
        video.put("owner", owner);
        video.put("title", meta.get("title"));
        video.put("tags", meta.get("tags"));
        video.put("duration", meta.get("duration"));
        Object audio = meta.get("audio");
        video.put("audio", audio instanceof Map ? ((Map<String, Object>) audio).get("uri") : null);
        video.put("size", meta.get("size"));
        video.put("preview", "/v2/media/" + id + ".jpg");
        video.put("file", "/v2/media/" + id + ".mp4");
        video.put("md5", b64(MessageDigest.getInstance("MD5").digest(parts.get("videoFile"))));
        video.put("recordedAt", now());
        videos.put(v, video);
        return created(r, v);
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        // ISO-8859-1 maps each byte to one char and back, so binary parts come through the text
        // split unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(Pattern.quote(delimiter))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(part.substring(0, head));
            if (!name.find()) continue;
            String content = part.substring(head + 4);
            // The CRLF just before the next delimiter belongs to the delimiter, not to the part.
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    // -- profiles and what hangs off them

    private Resp profileList(Req r) {
        List<Map<String, Object>> all = new ArrayList<>(profiles.values());
        all.removeIf(p -> Boolean.TRUE.equals(p.get("anonymous")));
        if (r.method.equals("SEARCH")) {
            String term = String.valueOf(r.str("term")).toLowerCase();
            // The term is matched as a case-insensitive substring of name and userName joined by a
            // space, so "ann ann1" can match across both.
            all.removeIf(p -> !(p.get("name") + " " + p.get("userName")).toLowerCase().contains(term));
        } else {
            all.sort(Comparator.comparingInt((Map<String, Object> p) -> followersOf(uri(p)).size()).reversed());
        }
        return page(r, all, p -> profileView(uri(p)));
    }

    @SuppressWarnings("unchecked")
    private Resp profile(Req r, String p, String sub, String more) throws Exception {
        Map<String, Object> profile = profiles.get(p);
        if (profile == null) return new Resp(404, null);
        boolean mine = p.equals(r.me);
        String m = r.method;
        if (sub == null) {
            if (m.equals("PATCH") && r.str("userName") != null) {
                if (!mine) return new Resp(r.me == null ? 401 : 403, null);
                String name = r.str("userName");
                for (Map<String, Object> other : profiles.values()) {
                    // User names must be unique regardless of case; the first clash answers 409
                    // and nothing is changed.
                    if (other != profile && name.equalsIgnoreCase((String) other.get("userName"))) return new Resp(409, null);
                }
                profile.put("userName", name);
                if (String.valueOf(profile.get("name")).isEmpty()) profile.put("name", name);
                profile.put("anonymous", false);
                return new Resp(200, profileView(p));
            }
            return m.equals("GET") ? new Resp(200, profileView(p)) : new Resp(405, null);
        }
        // Sub-lists of a profile can be read by anyone with GET or SEARCH; every other method
        // needs its own signed-in profile.
        if (!m.equals("GET") && !m.equals("SEARCH") && !mine) return new Resp(r.me == null ? 401 : 403, null);
        // A ?uri= query wins over a uri in the body; DELETE requests carry it in the query.
        String target = r.query.containsKey("uri") ? r.query.get("uri") : r.str("uri");
        switch (sub) {
            case "videos":
                if ("upload".equals(more)) return upload(r, p);
                if (m.equals("POST")) {
                    // Asks where to upload: the answer is a Link with rel "upload".
                    return new Resp(204, null).header("Link", "<" + r.base + p + "/videos/upload>; rel=\"upload\"");
                }
                List<Map<String, Object>> own = new ArrayList<>(videos.values());
                own.removeIf(v -> !p.equals(v.get("owner")));
                own.sort(LATEST);
                return page(r, own, this::videoView);
            case "subscription":
                Set<String> followed = set(followings, p);
                List<Map<String, Object>> feed = new ArrayList<>(videos.values());
                feed.removeIf(v -> !followed.contains(v.get("owner")));
                feed.sort(LATEST);
                return page(r, feed, this::videoView);
            case "favorites":
                if (m.equals("SEARCH")) {
                    // The uri list holds every liked uri, unpaged, including videos deleted since.
                    return new Resp(200, list("vnd.fideo.video.uri.list", r.path, new ArrayList<>(set(favorites, p))));
                }
                if (m.equals("GET")) return page(r, resolve(set(favorites, p), videos), this::videoView);
                return edit(r, set(favorites, p), target, videos);
            case "followings":
                if (m.equals("GET")) {
                    return page(r, resolve(set(followings, p), profiles), f -> item("following", p + "/followings", f));
                }
                return edit(r, set(followings, p), target, profiles);
            case "followers":
                return page(r, followersOf(p), f -> item("follower", p + "/followers", f));
            case "relations":
                Map<String, Object> rel = typed("vnd.fideo.profile.relation", r.path);
                // followings are sent unless the body sets them to false; followers only when the
                // body sets them to true.
                if (!Boolean.FALSE.equals(((Map<String, Object>) r.body).get("followings"))) {
                    rel.put("followings", new ArrayList<>(set(followings, p)));
                }
                if (Boolean.TRUE.equals(((Map<String, Object>) r.body).get("followers"))) {
                    rel.put("followers", followersOf(p).stream().map(StubServer::uri).collect(Collectors.toList()));
                }
                return new Resp(200, rel);
            case "followed-collections":
                if (m.equals("SEARCH")) {
                    List<String> asked = (List<String>) ((Map<String, Object>) r.body).get("collections");
                    Map<String, Object> answer = new LinkedHashMap<>();
                    // Only the asked collections that the profile follows are kept, in the asked
                    // order.
                    answer.put("collections", asked.stream().filter(set(followings, p)::contains).collect(Collectors.toList()));
                    return new Resp(200, answer);
                }
                return page(r, resolve(set(followings, p), collections), this::collectionView);
            default:
                return new Resp(404, null);
        }
    }

    /** POST adds the body's uri to a set, DELETE ?uri= takes it out. */
    private Resp edit(Req r, Set<String> set, String target, Map<String, Map<String, Object>> known) {
        // No target gives 400 and a target not in the given store gives 404.
        if (target == null || !known.containsKey(target)) return new Resp(target == null ? 400 : 404, null);
        if (r.method.equals("POST")) {
            set.add(target);
            // Posting a uri already in the set still answers 201, since the set keeps it once.
            return created(r, target);
        }
        if (r.method.equals("DELETE")) {
            set.remove(target);
            return new Resp(204, null);
        }
        return new Resp(405, null);
    }

    private Map<String, Object> item(String role, String list, Map<String, Object> of) {
        // The item's uri is the list with ?uri= of the followed profile, the form that a DELETE
        // through edit reads; absolute later adds the host in front.
        Map<String, Object> item = typed("vnd.fideo.profile." + role, list + "?uri=" + enc(uri(of)));
        Map<String, Object> follow = typed("vnd.fideo.profile", uri(of));
        follow.put("name", of.get("name"));
        follow.put("avatar", of.get("avatar"));
        item.put(role, follow);
        return item;
    }

    // -- tags

    private Resp tagList(Req r) {
        Map<String, List<Map<String, Object>>> byTag = tagged();
        List<String> names = new ArrayList<>(byTag.keySet());
        if ("top".equals(r.query.get("order"))) {
            names.sort(Comparator.comparingInt((String t) -> byTag.get(t).size()).reversed());
        } else {
            // Tags sort by the recordedAt text of their newest video, newest first; seed tags with
            // no video compare as "" and so end last.
            names.sort(Comparator.comparing((String t) -> byTag.get(t).isEmpty() ? ""
                    : String.valueOf(byTag.get(t).get(0).get("recordedAt"))).reversed());
        }
        return page(r, names, t -> tagView(t, byTag.get(t)));
    }

    private Resp tag(Req r, String name, String sub) {
        List<Map<String, Object>> tagged = tagged().get(name);
        if (tagged == null) return new Resp(404, null);
        if (sub == null) return new Resp(200, tagView(name, tagged));
        return sub.equals("videos") ? page(r, tagged, this::videoView) : new Resp(404, null);
    }

    /** Tag name -> its videos, newest first; seed tags with no video yet are listed too. */
    private Map<String, List<Map<String, Object>>> tagged() {
        Map<String, List<Map<String, Object>>> byTag = new LinkedHashMap<>();
        seedTags.forEach(t -> byTag.put(t, new ArrayList<>()));
        List<Map<String, Object>> all = new ArrayList<>(videos.values());
        all.sort(LATEST);
        for (Map<String, Object> v : all) {
            // tagsOf gives a set, so a tag both in the list and in the title adds the video once.
            for (String t : tagsOf(v)) byTag.computeIfAbsent(t, k -> new ArrayList<>()).add(v);
        }
        return byTag;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> tagsOf(Map<String, Object> video) {
        Set<String> tags = new TreeSet<>();
        if (video.get("tags") instanceof List) tags.addAll((List<String>) video.get("tags"));
        // "Fun #cats and #dogs" adds cats and dogs; the TreeSet keeps them sorted and unique.
        Matcher m = Pattern.compile("#(\\w+)").matcher(String.valueOf(video.get("title")));
        while (m.find()) tags.add(m.group(1));
        return tags;
    }

    // -- collections

    private Resp collection(Req r, String c, String sub) {
        Map<String, Object> collection = collections.get(c);
        if (collection == null) return new Resp(404, null);
        if (sub == null && r.method.equals("GET")) return new Resp(200, collectionView(collection));
        String target = r.query.containsKey("uri") ? r.query.get("uri") : r.str("uri");
        if ("followers".equals(sub)) {
            if (r.me == null) return new Resp(401, null);
            // A profile can only add or remove itself as a follower, so the target must be the
            // caller's own uri.
            if (!r.me.equals(target)) return new Resp(403, null);
            Resp done = edit(r, set(followings, r.me), c, collections);
            // On success the Location is changed to the follower item, the collection uri with
            // ?uri= of the caller.
            return done.status == 201 ? created(r, c + "/followers?uri=" + enc(r.me)) : done;
        }
        if (!"videos".equals(sub)) return new Resp(405, null);
        // The collection's videos, posted to or deleted from its videos list.
        Set<String> held = held(collection, "videos");
        if (r.method.equals("GET")) return page(r, resolve(held, videos), this::videoView);
        if (!collection.get("creator").equals(r.me)) return new Resp(r.me == null ? 401 : 403, null);
        return edit(r, held, target, videos);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> held(Map<String, Object> owner, String field) {
        Object held = owner.get(field);
        // A seed list is turned into a set on first use and stored back, so later calls edit the
        // same set.
        if (!(held instanceof Set)) {
            held = new LinkedHashSet<>(held == null ? List.of() : (List<String>) held);
            owner.put(field, held);
        }
        return (Set<String>) held;
    }

    // -- conversations

    @SuppressWarnings("unchecked")
    private Resp conversation(Req r, String c, String sub) {
        if (r.me == null) return new Resp(401, null);
        if (c == null) {
            if (r.method.equals("GET")) {
                List<Map<String, Object>> mine = new ArrayList<>(conversations.values());
                mine.removeIf(x -> !((List<?>) x.get("participants")).contains(r.me));
                mine.sort(Comparator.comparing((Map<String, Object> x) -> (String) x.get("updatedAt")).reversed());
                return page(r, mine, this::conversationView);
            }
            List<String> people = new ArrayList<>((List<String>) ((Map<String, Object>) r.body).get("participants"));
            // The caller is put first when missing; an existing conversation with the same people
            // in any order is answered instead of making a new one.
            if (!people.contains(r.me)) people.add(0, r.me);
            if (!profiles.keySet().containsAll(people)) return new Resp(404, null);
            for (Map<String, Object> x : conversations.values()) {
                if (new TreeSet<>((List<String>) x.get("participants")).equals(new TreeSet<>(people))) return created(r, uri(x));
            }
            String uri = newUri("/v2/conversations/");
            Map<String, Object> conv = new LinkedHashMap<>();
            conv.put("uri", uri);
            conv.put("participants", people);
            conv.put("updatedAt", now());
            conversations.put(uri, conv);
            return created(r, uri);
        }
        Map<String, Object> conv = conversations.get(c);
        if (conv == null) return new Resp(404, null);
        if (!((List<?>) conv.get("participants")).contains(r.me)) return new Resp(403, null);
        if (sub == null) return new Resp(200, conversationView(conv));
        List<Map<String, Object>> all = messagesOf(c);
        if (r.method.equals("POST")) {
            String m = newUri(c + "/messages/");
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("uri", m);
            msg.put("conversation", c);
            msg.put("author", r.me);
            msg.put("text", r.str("text"));
            msg.put("createdAt", now());
            messages.put(m, msg);
            conv.put("updatedAt", msg.get("createdAt"));
            return created(r, m);
        }
        // Newest page by default; ?since= gives what follows a message, ?before= what precedes it.
        int count = r.query.containsKey("count") ? Integer.parseInt(r.query.get("count")) : 20;
        // With 45 messages and count 20 the page is 25 to 45; ?before= the message at 25 gives 5
        // to 25; an unknown ?since= gives an empty page.
        int from = Math.max(0, all.size() - count);
        int to = all.size();
        String since = r.query.get("since");
        String before = r.query.get("before");
        if (since != null && !since.isEmpty()) {
            from = index(all, local(since)) + 1;
        } else if (before != null && !before.isEmpty()) {
            to = Math.max(0, index(all, local(before)));
            from = Math.max(0, to - count);
        }
        Map<String, Object> page = list("vnd.fideo.message.page", r.path,
                all.subList(from, Math.max(from, to)).stream().map(this::messageView).collect(Collectors.toList()));
        Resp resp = new Resp(200, page);
        // Only a prev link is sent, pointing before the page's first message, and only when
        // earlier ones exist.
        if (from > 0 && from < all.size()) {
            resp.header("Link", "<" + r.base + r.path + "?before=" + enc(r.base + uri(all.get(from))) + ">; rel=\"prev\"");
        }
        return resp;
    }

    private static int index(List<Map<String, Object>> list, String uri) {
        for (int i = 0; i < list.size(); i++) {
            if (uri(list.get(i)).equals(uri)) return i;
        }
        // A uri not in the list counts as the last message.
        return list.size() - 1;
    }

    private List<Map<String, Object>> messagesOf(String c) {
        List<Map<String, Object>> all = new ArrayList<>(messages.values());
        all.removeIf(m -> !c.equals(m.get("conversation")));
        return all;
    }

    // -- audios

    private Resp audio(Req r, String[] s) {
        String source = s.length > 3 ? s[3] : "";
        if (source.equals("favorites")) {
            if (r.me == null) return new Resp(401, null);
            return page(r, resolve(set(audioFavorites, r.me), audios), this::audioView);
        }
        if (source.equals("categories") && s.length > 4) {
            String c = "/v2/audios/categories/" + s[4];
            if (!categories.containsKey(c)) return new Resp(404, null);
            List<Map<String, Object>> in = new ArrayList<>(audios.values());
            in.removeIf(a -> !c.equals(a.get("category")));
            return page(r, in, this::audioView);
        }
        // Past the source segment only iTunes and dubs are known; /v2/audios/{id} gives one audio,
        // and a source's categories, topsongs or ?term= search follow below.
        if (s.length > 4 && !source.equals("iTunes") && !source.equals("dubs")) return new Resp(404, null);
        if (s.length == 4 && audios.containsKey(r.path)) return new Resp(200, audioView(audios.get(r.path)));
        List<Map<String, Object>> in = new ArrayList<>(audios.values());
        in.removeIf(a -> !source.equals(a.get("source")));
        if (s.length > 4 && s[4].equals("categories")) {
            List<Map<String, Object>> cats = new ArrayList<>(categories.values());
            cats.removeIf(c -> !source.equals(c.get("source")));
            return page(r, cats, this::categoryView);
        }
        if (s.length > 4 && s[4].equals("topsongs")) {
            // topsongs ranks by the number of profiles holding the audio in audioFavorites, most
            // first.
            in.sort(Comparator.comparingLong((Map<String, Object> a) -> (long) likersOfAudio(uri(a))).reversed());
            return page(r, in, this::audioView);
        }
        if (s.length == 4 && r.query.containsKey("term")) {
            String term = r.query.get("term").toLowerCase();
            in.removeIf(a -> !(a.get("title") + " " + a.get("artist")).toLowerCase().contains(term));
            return new Resp(200, list("vnd.fideo.audio.list", r.path,
                    in.stream().map(this::audioView).collect(Collectors.toList())));
        }
        return new Resp(404, null);
    }

    // ---- views: what the app's beans read ----

    private Map<String, Object> profileView(String p) {
        Map<String, Object> src = profiles.get(p);
        Map<String, Object> v = typed("vnd.fideo.profile", p);
        v.put("name", src.get("name"));
        v.put("userName", src.get("userName"));
        v.put("displayName", src.get("name"));
        v.put("avatar", src.get("avatar"));
        // A profile's favoriteCount is the sum of likes on all its videos.
        long likes = videos.values().stream().filter(x -> p.equals(x.get("owner"))).mapToLong(x -> likers(uri(x))).sum();
        v.put("favoriteCount", likes);
        List<Map<String, Object>> own = new ArrayList<>(videos.values());
        own.removeIf(x -> !p.equals(x.get("owner")));
        v.put("videos", link("vnd.fideo.video.list", p + "/videos", own.size()));
        v.put("favoriteVideos", link("vnd.fideo.video.list", p + "/favorites", resolve(set(favorites, p), videos).size()));
        v.put("followers", link("vnd.fideo.profile.list", p + "/followers", followersOf(p).size()));
        v.put("followings", link("vnd.fideo.profile.list", p + "/followings", resolve(set(followings, p), profiles).size()));
        v.put("followedCollections", link("vnd.fideo.collection.list", p + "/followed-collections",
                resolve(set(followings, p), collections).size()));
        v.put("ownedCollections", link("vnd.fideo.collection.list", p + "/collections",
                (int) collections.values().stream().filter(c -> p.equals(c.get("creator"))).count()));
        // an anonymous session can't chat: its profile has no conversations (ConversationManager loads none)
        if (!Boolean.TRUE.equals(src.get("anonymous"))) {
            v.put("conversations", link("vnd.fideo.conversation.list", "/v2/conversations", 0));
        }
        // relation and videoSubscription, like conversations above, always report a totalCount of
        // 0, whatever the lists hold.
        v.put("relation", link("vnd.fideo.profile.relation", p + "/relations", 0));
        v.put("videoSubscription", link("vnd.fideo.video.list", p + "/subscription", 0));
        return v;
    }

    private Map<String, Object> videoView(Object o) {
        @SuppressWarnings("unchecked") Map<String, Object> src = (Map<String, Object>) o;
        String uri = uri(src);
        Map<String, Object> v = typed("vnd.fideo.video", uri);
        v.put("title", src.get("title"));
        v.put("preview", src.get("preview"));
        v.put("size", src.get("size"));
        Map<String, Object> file = typed("vnd.fideo.video.file", src.get("file"));
        file.put("md5", src.get("md5"));
        v.put("videoFile", file);
        // An audio uri not in the store, or none, gives a null audio.
        v.put("audio", audios.containsKey(src.get("audio")) ? audioView(audios.get(src.get("audio"))) : null);
        v.put("profile", profileView((String) src.get("owner")));
        v.put("recordedAt", src.get("recordedAt"));
        int commentCount = commentsOf(uri).size();
        v.put("comments", link("vnd.fideo.comment.list", uri + "/comments", commentCount));
        v.put("commentCount", commentCount);
        v.put("favoriteCount", likers(uri));
        return v;
    }

    private Map<String, Object> commentView(Object o) {
        @SuppressWarnings("unchecked") Map<String, Object> src = (Map<String, Object>) o;
        Map<String, Object> v = typed("vnd.fideo.comment", uri(src));
        v.put("author", profileView((String) src.get("author")));
        v.put("replyTo", profiles.containsKey(src.get("replyTo")) ? profileView((String) src.get("replyTo")) : null);
        v.put("content", src.get("content"));
        v.put("commentAt", src.get("commentAt"));
        return v;
    }

    private Map<String, Object> tagView(String name, List<Map<String, Object>> tagged) {
        String uri = "/v2/tags/" + name;
        Map<String, Object> v = typed("vnd.fideo.tag", uri);
        v.put("name", name);
        v.put("videos", link("vnd.fideo.video.list", uri + "/videos", tagged.size()));
        // users counts distinct owners: three videos by two owners give 2.
        v.put("users", link("vnd.fideo.profile.list", uri + "/users",
                (int) tagged.stream().map(x -> x.get("owner")).distinct().count()));
        return v;
    }

    private Map<String, Object> collectionView(Object o) {
        @SuppressWarnings("unchecked") Map<String, Object> src = (Map<String, Object>) o;
        String uri = uri(src);
        Map<String, Object> v = typed("vnd.fideo.collection", uri);
        v.put("title", src.get("title"));
        v.put("creator", profileView((String) src.get("creator")));
        v.put("followers", link("vnd.fideo.profile.list", uri + "/followers", followersOf(uri).size()));
        v.put("videos", link("vnd.fideo.video.list", uri + "/videos", resolve(held(src, "videos"), videos).size()));
        return v;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> conversationView(Object o) {
        Map<String, Object> src = (Map<String, Object>) o;
        String uri = uri(src);
        Map<String, Object> v = typed("vnd.fideo.conversation", uri);
        List<Object> people = ((List<String>) src.get("participants")).stream().map(this::profileView).collect(Collectors.toList());
        Map<String, Object> participants = list("vnd.fideo.profile.list", uri + "/participants", people);
        v.put("participants", participants);
        v.put("messages", link("vnd.fideo.message.list", uri + "/messages", messagesOf(uri).size()));
        v.put("updatedAt", src.get("updatedAt"));
        return v;
    }

    private Map<String, Object> messageView(Map<String, Object> src) {
        Map<String, Object> v = typed("vnd.fideo.message/chat", uri(src));
        v.put("author", profileView((String) src.get("author")));
        v.put("content", Map.of("text", String.valueOf(src.get("text"))));
        v.put("createdAt", src.get("createdAt"));
        return v;
    }

    private Map<String, Object> audioView(Map<String, Object> src) {
        Map<String, Object> v = typed("vnd.fideo.audio", uri(src));
        // The five fields are copied as stored; a missing one is written as null.
        for (String k : new String[]{"title", "artist", "duration", "preview", "waveform"}) v.put(k, src.get(k));
        v.put("audioFile", typed("vnd.fideo.audio.file", src.get("file")));
        v.put("downloadUrl", src.get("file"));
        return v;
    }

    private Map<String, Object> categoryView(Map<String, Object> src) {
        Map<String, Object> v = typed("vnd.fideo.audio.category", uri(src));
        v.put("name", src.get("name"));
        v.put("preview", src.get("preview"));
        return v;
    }

    // ---- helpers ----

    private static final Comparator<Map<String, Object>> LATEST =
            Comparator.comparing((Map<String, Object> v) -> String.valueOf(v.get("recordedAt"))).reversed();

    /** A page of the list: count per page (?count=, else stubserver.pageSize or 10), ?page= from 1, Link next and prev. */
    private <T> Resp page(Req r, List<T> all, Function<? super T, Object> view) {
        int count = r.query.containsKey("count") ? Integer.parseInt(r.query.get("count")) : Integer.getInteger("stubserver.pageSize", PAGE_SIZE);
        int page = r.query.containsKey("page") ? Integer.parseInt(r.query.get("page")) : 1;
        // With 23 items, count 10 and page 3, from is 20 and to is 23: a prev link and no next; a
        // page past the end is empty.
        int from = Math.min(all.size(), (page - 1) * count);
        int to = Math.min(all.size(), from + count);
        Map<String, Object> body = list("vnd.fideo.page", r.path,
                all.subList(from, to).stream().map(view).collect(Collectors.toList()));
        body.put("totalCount", all.size());
        Resp resp = new Resp(200, body);
        List<String> links = new ArrayList<>();
        if (to < all.size()) links.add("<" + pageUrl(r, page + 1) + ">; rel=\"next\"");
        if (page > 1) links.add("<" + pageUrl(r, page - 1) + ">; rel=\"prev\"");
        if (!links.isEmpty()) resp.header("Link", String.join(", ", links));
        return resp;
    }

    private static String pageUrl(Req r, int page) {
        // Every other query parameter is kept and only page changes, so ?order= or ?tagged= carry
        // over to the next and prev links.
        Map<String, String> q = new LinkedHashMap<>(r.query);
        q.put("page", String.valueOf(page));
        return r.base + r.path + "?" + q.entrySet().stream()
                .map(e -> e.getKey() + "=" + enc(e.getValue())).collect(Collectors.joining("&"));
    }

    private static Map<String, Object> list(String type, String uri, List<?> items) {
        Map<String, Object> m = typed(type, uri);
        m.put("items", items);
        return m;
    }

    private static Map<String, Object> typed(String type, Object uri) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("uri", uri);
        return m;
    }

    private static Map<String, Object> link(String type, String uri, int total) {
        Map<String, Object> m = typed(type, uri);
        m.put("totalCount", total);
        return m;
    }

    private static Resp created(Req r, String uri) {
        return new Resp(201, null).header("Location", r.base + uri);
    }

    /** ISO time with milliseconds, as Joda's DateTime writes and reads it. */
    private static String now() {
        // Joda's parser expects milliseconds, so they are kept and finer digits dropped.
        return Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString();
    }

    private String newUri(String prefix) {
        return prefix + (nextId++);
    }

    private static String uri(Map<String, Object> m) {
        return (String) m.get("uri");
    }

    private static long num(Map<String, Object> m, String field) {
        Object n = m.get(field);
        // A missing or non-numeric field counts as 0.
        return n instanceof Number ? ((Number) n).longValue() : 0;
    }

    private static void count(Map<String, Object> m, String field) {
        if (m != null && field != null) m.put(field, num(m, field) + 1);
    }

    private static Set<String> set(Map<String, Set<String>> sets, String owner) {
        // A null owner gets a fresh set that is stored nowhere, so changes made for an unsigned
        // caller are lost.
        return owner == null ? new LinkedHashSet<>() : sets.computeIfAbsent(owner, k -> new LinkedHashSet<>());
    }

    private static List<Map<String, Object>> resolve(Collection<String> uris, Map<String, Map<String, Object>> from) {
        // Uris no longer in the store are dropped; the rest keep the set's order.
        return uris.stream().filter(from::containsKey).map(from::get).collect(Collectors.toList());
    }

    private List<Map<String, Object>> followersOf(String uri) {
        List<Map<String, Object>> all = new ArrayList<>(profiles.values());
        // This serves both profile and collection uris, since followings holds both.
        all.removeIf(p -> !set(followings, uri(p)).contains(uri));
        return all;
    }

    private int likers(String video) {
        return (int) favorites.values().stream().filter(s -> s.contains(video)).count();
    }

    private int likersOfAudio(String audio) {
        return (int) audioFavorites.values().stream().filter(s -> s.contains(audio)).count();
    }

    private List<Map<String, Object>> commentsOf(String video) {
        List<Map<String, Object>> all = new ArrayList<>(comments.values());
        all.removeIf(c -> !video.equals(c.get("video")));
        return all;
    }

    private static String enc(String s) {
        try {
            // Form encoding is used, so a space becomes + and a slash %2F.
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
