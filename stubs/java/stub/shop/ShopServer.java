// Stands in for the shop's web server: member number by user id (from members.txt) and the
// push token store (in memory). Run: java stubs/java/stub/shop/ShopServer.java <port>
package stub.shop;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ShopServer {
    final Map<String, String> members = new HashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final HttpServer server;

    public ShopServer(int port) throws IOException {
        for (String l : Files.readAllLines(Paths.get("stubs/java/stub/shop/members.txt"))) {
            String[] p = l.split(" ");
            members.put(p[0], p[1]);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sampleshop/front/member/selectMnoFromMid", ex -> {
            String mno = members.get(params(ex.getRequestURI().getRawQuery()).get("mid"));
            send(ex, mno == null ? 404 : 200, mno == null ? "unknown member" : mno);
        });
        server.createContext("/sampleshop/app/insertUpdatePushToken", ex -> {
            Map<String, String> f = params(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            String mid = f.get("mId");
            String r = !members.containsKey(mid) ? "\"fail\",\"message\":\"unknown member"
                    : tokens.put(mid, f.get("token")) == null ? "\"success\",\"message\":\"insert"
                    : "\"success\",\"message\":\"update";
            send(ex, 200, "{\"result\":" + r + "\"}");
        });
        server.start();
    }

    static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
        }
        return m;
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(UTF_8);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        new ShopServer(Integer.parseInt(args[0]));
    }
}
