// Working replacements for the three outside servers the app talks to (config host, the app's API
// server, the archive site), started in-process by the tests and the start. The track catalogue
// they search is stubs/catalogue.tsv: artist, title, duration and optionally the stream formats a
// line, its id the line number.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class StubServers {

    public static final String DIR = "stubs/";

    public static class Track {
        public final int id;
        public final String artist, title;
        public final long duration;
        /** The stream formats the server offers: those in a fourth field, else progressive and hls. */
        public final List<String> protocols;

        Track(int id, String[] fields) {
            this.id = id;
            artist = fields[0];
            title = fields[1];
            duration = Long.parseLong(fields[2]);
            protocols = Arrays.asList((fields.length > 3 ? fields[3] : "progressive,hls").split(","));
        }
    }

    /** Starts the three servers once for the whole JVM, whichever Robolectric sandbox asks. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("stubs.started") != null) return;
        ConfigHost.start();
        ApiServer.start();
        ArchiveSite.start();
        System.setProperty("stubs.started", "true");
    }

    static List<Track> catalogue() throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(DIR + "catalogue.tsv"));
        List<Track> tracks = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) tracks.add(new Track(i + 1, lines.get(i).split("\t")));
        return tracks;
    }

    /** The tracks whose artist and title hold every word of the query, in any case. */
    static List<Track> search(String query) throws IOException {
        List<String> wanted = Arrays.asList(words(query));
        List<Track> found = new ArrayList<>();
        for (Track track : catalogue()) {
            if (Arrays.asList(words(track.artist + " " + track.title)).containsAll(wanted)) found.add(track);
        }
        return found;
    }

    static String[] words(String text) {
        return text.toLowerCase(Locale.ROOT).trim().split("\\s+");
    }

    /** A request handler that may throw, as org.json's builders do. */
    interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    static HttpHandler handler(Handler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        };
    }

    /** The decoded value of a query parameter, "" when it is absent. */
    static String param(HttpExchange exchange, String name) {
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** The last segment of the request's path: a file name or a track id, "" after a slash. */
    static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
