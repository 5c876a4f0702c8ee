// Working replacement for the app's API server, at the URL that stubs/config/servers2.json lists:
// plain HTTP on localhost, searching stubs/catalogue.tsv. /search/tracks wants an "auth" header
// that is one of the cloud ids in stubs/config/blued2.json.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class ApiServer {

    static String base;

    static void start() throws Exception {
        JSONObject servers = new JSONObject(Files.readString(Paths.get(StubServers.DIR + "config/servers2.json")));
        base = servers.getJSONArray("servers").getString(0);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(base).getPort()), 0);
        server.createContext("/search/tracks", StubServers.handler(ApiServer::searchTracks));
        server.createContext("/scapi/scsearch", StubServers.handler(exchange -> {
            List<StubServers.Track> found = StubServers.search(StubServers.param(exchange, "q"));
            if (found.isEmpty()) StubServers.send(exchange, 404, null, new byte[0]);
            else json(exchange, new JSONObject().put("url", streamUrl(found.get(0), "m3u8")));
        }));
        server.createContext("/scapi/download", StubServers.handler(ApiServer::download));
        // The download link: a redirect to the track's file, which the app reads without following.
        server.createContext("/get/", exchange -> {
            exchange.getResponseHeaders().set("Location", base + "/files/" + StubServers.lastSegment(exchange) + ".mp3");
            StubServers.send(exchange, 302, null, new byte[0]);
        });
        server.createContext("/artwork/", exchange -> StubServers.send(exchange, 200, "image/png",
                Files.readAllBytes(Paths.get(StubServers.DIR + "artwork.png"))));
        server.start();
    }

    static void searchTracks(HttpExchange exchange) throws Exception {
        JSONArray ids = new JSONObject(Files.readString(Paths.get(StubServers.DIR + "config/blued2.json")))
                .getJSONArray("cloudid");
        boolean known = false;
        for (int i = 0; i < ids.length(); i++) {
            known |= ids.getString(i).equals(exchange.getRequestHeaders().getFirst("auth"));
        }
        if (!known) {
            StubServers.send(exchange, 401, null, new byte[0]);
            return;
        }
        JSONArray collection = new JSONArray();
        for (StubServers.Track track : StubServers.search(StubServers.param(exchange, "q"))) {
            JSONArray transcodings = new JSONArray();
            for (String protocol : track.protocols) {
                transcodings.put(transcoding(streamUrl(track, protocol.equals("hls") ? "m3u8" : "mp3"), protocol));
            }
            collection.put(new JSONObject()
                    .put("title", track.title)
                    .put("duration", track.duration)
                    .put("artwork_url", base + "/artwork/" + track.id + ".png")
                    .put("permalink_url", base + "/tracks/" + track.id)
                    .put("media", new JSONObject().put("transcodings", transcodings)));
        }
        json(exchange, new JSONObject().put("collection", collection));
    }

    /** Answers a download link for a url that a result row holds: a stream or an archive play link. */
    static void download(HttpExchange exchange) throws Exception {
        String url = StubServers.param(exchange, "q");
        for (StubServers.Track track : StubServers.catalogue()) {
            if (url.equals(streamUrl(track, "mp3")) || url.equals(streamUrl(track, "m3u8"))
                    || url.equals(ArchiveSite.playUrl(track))) {
                json(exchange, new JSONObject().put("url", base + "/get/" + track.id));
                return;
            }
        }
        StubServers.send(exchange, 404, null, new byte[0]);
    }

    static String streamUrl(StubServers.Track track, String extension) {
        return base + "/stream/" + track.id + "." + extension;
    }

    static JSONObject transcoding(String url, String protocol) throws JSONException {
        return new JSONObject().put("url", url)
                .put("format", new JSONObject().put("protocol", protocol).put("mime_type", "audio/mpeg"));
    }

    static void json(HttpExchange exchange, JSONObject body) throws IOException {
        StubServers.send(exchange, 200, "application/json", body.toString());
    }
}
