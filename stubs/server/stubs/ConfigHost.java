// Working replacement for the config host (Constant.SERVER_JSON, SERVER_LIST_JSON): HTTPS on
// 127.0.0.1:443 serving the files in stubs/config by name, 404 for anything else. Its certificate
// is made at build time by keytool (pom.xml) and is also the tests' trust store.
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ConfigHost {

    static void start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            Path file = Paths.get(StubServers.DIR + "config").resolve(StubServers.lastSegment(exchange));
            if (Files.isRegularFile(file)) {
                StubServers.send(exchange, 200, "application/json", Files.readAllBytes(file));
            } else {
                StubServers.send(exchange, 404, null, new byte[0]);
            }
        });
        server.start();
    }
}
