// Working replacement for the archive site (SearchEngine.getDataFMD, runFMAOnly): HTTP on
// 127.0.0.1:80. /search/?quicksearch=WORDS answers a page with one block a matching track of
// stubs/catalogue.tsv, in the markup that SearchEngine's scraper reads.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class ArchiveSite {

    static final String SITE = "http://freemusicarchive.org";

    static void start() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/search/", exchange -> {
            StringBuilder page = new StringBuilder("<html><body><h1>Search</h1>\n");
            for (StubServers.Track track : StubServers.search(StubServers.param(exchange, "quicksearch"))) {
                String artistPage = SITE + "/music/" + track.artist.replace(' ', '_') + "/";
                page.append("<div class=\"play-item\"><span class=\"playtxt\">")
                        .append("<span class=\"ptxt-artist\"><a href=\"").append(artistPage).append("\">")
                        .append(track.artist).append("</a></span>")
                        .append("<span class=\"ptxt-track\"><a href=\"").append(artistPage)
                        .append(track.id).append("/\">").append(track.title).append("</a></span></span>")
                        .append("<span class=\"playicn\"><a href=\"").append(playUrl(track))
                        .append("\" class=\"icn-play\">play</a></span></div>\n");
            }
            StubServers.send(exchange, 200, "text/html", page.append("</body></html>").toString());
        });
        server.start();
    }

    static String playUrl(StubServers.Track track) {
        return SITE + "/track/" + track.id + "/" + track.title.replace(" ", "%20") + ".mp3";
    }
}
