// Stand-in for the channel's media host (http://media.example/) and for the YouTube Data API
// search (https://www.googleapis.com/youtube/v3/search), for development and tests.
// Start from the project root:  java stubs/server/StandInServer.java [dataDir]   (default stubs/data)
// It listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS, keystore target/stand-in.p12,
// password "standin", made with keytool if missing) and prints "ready" once both listen.
// Clients map the host names with -Djdk.net.hosts.file=stubs/hosts and trust target/stand-in.p12.
import com.sun.net.httpserver.*;
import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public class StandInServer {
    static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
    static Path data;

    public static void main(String[] args) throws Exception {
        data = Path.of(args.length > 0 ? args[0] : "stubs/data").toAbsolutePath().normalize();
        char[] pw = "standin".toCharArray();
        Path ks = Path.of("target/stand-in.p12");
        if (!Files.exists(ks)) {   // reuse an existing one: clients may already trust it; bc:c lets OpenSSL trust it too
            Files.createDirectories(ks.toAbsolutePath().getParent());
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=www.googleapis.com", "-ext", "san=dns:www.googleapis.com", "-ext", "bc:c",
                    "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", "standin", "-keypass", "standin")
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) { store.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : List.of(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https)) {
            s.createContext("/", StandInServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("ready");
        System.out.flush();
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String m = ex.getRequestMethod();
            if (!m.equals("GET") && !m.equals("HEAD")) { send(ex, 405, "text/plain", "method not allowed\n"); return; }
            String path = ex.getRequestURI().getPath();
            // The real YouTube search requires an API key and a part parameter and ranks by
            // relevance; here only channelId, q, order, maxResults and pageToken are read, and a
            // row matches when its title or description contains every lower-cased query word.
            if (path.equals("/youtube/v3/search")) search(ex); else file(ex, path);
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", "internal error\n"); } catch (IOException ignored) { }
        }
    }

    /** Media host: files under the data directory; .xml gets {today} and {tomorrow} filled in (UTC). */
    static void file(HttpExchange ex, String path) throws IOException {
        if (path.contains("..")) { send(ex, 403, "text/plain", "forbidden\n"); return; }
        Path f = data.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!f.startsWith(data) || !Files.isRegularFile(f)) { send(ex, 404, "text/plain", "not found\n"); return; }
        String name = f.getFileName().toString();
        byte[] body = Files.readAllBytes(f);
        String type = "application/octet-stream";
        if (name.endsWith(".json")) type = "application/json; charset=utf-8";
        if (name.endsWith(".xml")) {
            type = "application/xml; charset=utf-8";
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            body = new String(body, StandardCharsets.UTF_8).replace("{today}", today.toString())
                    .replace("{tomorrow}", today.plusDays(1).toString()).getBytes(StandardCharsets.UTF_8);
        }
        setExact(ex.getResponseHeaders(), "Last-Modified", HTTP_DATE.format(Files.getLastModifiedTime(f).toInstant()));
        send(ex, 200, type, body);
    }

    /** Headers.set would send "Last-modified", but the app matches the name case-sensitively; so the
     *  entry goes into the Headers' own map (jdk.httpserver opens nothing to reflection, hence Unsafe). */
    @SuppressWarnings("unchecked")
    static void setExact(Headers h, String name, String value) {
        try {
            Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            f.setAccessible(true);
            sun.misc.Unsafe u = (sun.misc.Unsafe) f.get(null);
            ((Map<String, List<String>>) u.getObject(h, u.objectFieldOffset(Headers.class.getDeclaredField("map"))))
                    .put(name, new ArrayList<>(List.of(value)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            h.set(name, value);
        }
    }

    /** YouTube search over youtube/videos.tsv: videoId, channelId, publishedAt, title, description, thumbnail. */
    static void search(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        String[] terms = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve("youtube/videos.tsv"))) {
            String[] c = line.split("\t", -1);
            if (line.isBlank() || line.startsWith("#") || c.length < 6 || !c[1].equals(q.get("channelId"))) continue;
            String text = (c[3] + "\n" + c[4]).toLowerCase(Locale.ROOT);
            if (Arrays.stream(terms).allMatch(text::contains)) rows.add(c);
        }
        // Without order=date the rows keep their file order, not relevance order.
        if ("date".equals(q.get("order"))) rows.sort(Comparator.comparing((String[] c) -> Instant.parse(c[2])).reversed());
        int max, from;
        try {
            max = Math.max(0, Math.min(50, Integer.parseInt(q.getOrDefault("maxResults", "5"))));
            String token = q.get("pageToken");
            // Page tokens here are "p" plus the row offset, e.g. "p10" after a first page of 10,
            // unlike the real service's opaque tokens.
            from = token == null ? 0 : token.matches("p\\d{1,6}") ? Integer.parseInt(token.substring(1)) : -1;
            if (from < 0 || from > rows.size()) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            send(ex, 400, "application/json; charset=utf-8",
                    "{\"error\":{\"code\":400,\"message\":\"Invalid maxResults or pageToken.\"}}\n");
            return;
        }
        int to = Math.min(rows.size(), from + max);
        StringBuilder sb = new StringBuilder("{\"kind\":\"youtube#searchListResponse\"");
        if (to < rows.size()) sb.append(",\"nextPageToken\":\"p").append(to).append('"');
        sb.append(",\"pageInfo\":{\"totalResults\":").append(rows.size())
                .append(",\"resultsPerPage\":").append(max).append("},\"items\":[");
        for (int i = from; i < to; i++) {
            String[] c = rows.get(i);
            sb.append(i > from ? "," : "").append("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":")
                    .append(json(c[0])).append("},\"snippet\":{\"publishedAt\":").append(json(c[2]))
                    .append(",\"channelId\":").append(json(c[1])).append(",\"title\":").append(json(c[3]))
                    .append(",\"description\":").append(json(c[4])).append(",\"thumbnails\":{\"default\":{\"url\":")
                    .append(json(c[5])).append("}}}}");
        }
        send(ex, 200, "application/json; charset=utf-8", sb.append("]}\n").toString());
    }

    static String json(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }
}
