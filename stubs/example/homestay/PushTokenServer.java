// Stand-in for the site's push-token endpoint (https://homestay.example/api/push-token): a loopback
// HTTP server that accepts the registration JSON and keeps what each device sent.
package example.homestay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushTokenServer {
    public static final String PATH = "/api/push-token";

    // deviceId → the last registration that device sent.
    public final Map<String, JSONObject> registrations = new ConcurrentHashMap<>();
    public final HttpServer server;

    public PushTokenServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else {
            try {
                JSONObject body = new JSONObject(
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String deviceId = body.optString("deviceId");
                if (deviceId.isEmpty() || body.optString("deviceSecret").isEmpty()
                        || body.optString("token").isEmpty()) {
                    status = 400;
                } else {
                    registrations.put(deviceId, body);
                    status = 204;
                }
            } catch (Exception e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
