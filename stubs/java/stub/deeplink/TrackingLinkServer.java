// Stands in for the tracking-link server <appId>.deeplink.page: HTTPS GET <link path> gives
// {"deeplink": "..."} if the SDK token matches (else 401), 404 for an unknown link.
// Run: java stub.deeplink.TrackingLinkServer <port> <keystore.p12> <password> <token> [/path=deeplink ...]
package stub.deeplink;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.*;

public class TrackingLinkServer {
    public final Map<String, String> links = new ConcurrentHashMap<>();
    public final HttpsServer server;
    public volatile int delay;
    public volatile String userAgent, query;

    public TrackingLinkServer(int port, String keystore, String password, String token) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ex -> {
            userAgent = ex.getRequestHeaders().getFirst("User-Agent");
            query = ex.getRequestURI().getQuery();
            String link = links.get(ex.getRequestURI().getPath());
            int status = !("JALVATO-SDK-TOKEN " + token).equals(ex.getRequestHeaders().getFirst("Authorization")) ? 401
                    : link == null ? 404 : 200;
            byte[] b = (status == 200 ? "{\"deeplink\":\"" + link + "\"}" : "{}").getBytes("UTF-8");
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
    }

    public static void main(String[] args) throws Exception {
        TrackingLinkServer s = new TrackingLinkServer(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        for (int i = 4; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            s.links.put(kv[0], kv[1]);
        }
        System.out.println("port " + s.server.getAddress().getPort());
    }
}
