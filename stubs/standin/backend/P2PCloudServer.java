/*
 * Stand-in for the P2P doorbell maker's cloud (com.cydara.http.HttpService), for runs and tests on
 * this machine: it serves the third-party login, which gives each login id its own cloud user with a
 * new session and P2P verify codes on every login, and the device records that a logged-in user
 * sends it (ModifyDevice), kept in memory. It binds to localhost only; the
 * system property p2p.cloud.host points the app at it.
 * Start: java -cp <classes> standin.backend.P2PCloudServer [port]   (default 8090)
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class P2PCloudServer {
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** Cloud user ids by the login's union id. */
    private final Map<String, Integer> users = new HashMap<>();
    /** Each cloud user's current session id. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Each cloud user's device records, by device id: the fields as the app sent them. */
    private final Map<String, Map<String, Map<String, String>>> devices = new HashMap<>();

    private P2PCloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static P2PCloudServer start(int port) throws IOException {
        return new P2PCloudServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        P2PCloudServer cloud = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("P2P cloud stand-in on http://localhost:" + cloud.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String body;
        if (exchange.getRequestURI().getPath().endsWith("/Users/ThirdLogin.ashx")) {
            body = login(query.get("UnionID"));
        } else if (exchange.getRequestURI().getPath().endsWith("/Relationship/ModifyDevice.ashx")) {
            body = modifyDevice(query);
        } else {
            body = "{\"error_code\":\"10000\",\"error\":\"not served\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A login id without a union id is refused; a new one gets a new user. */
    private synchronized String login(String unionId) {
        if (unionId == null || unionId.isEmpty()) {
            return "{\"error_code\":\"10902003\",\"error\":\"no union id\"}";
        }
        int userId = users.computeIfAbsent(unionId, k -> 100001 + users.size());
        String session = String.valueOf(random.nextInt(Integer.MAX_VALUE - 1) + 1);
        sessions.put(String.valueOf(userId), session);
        return "{\"error_code\":\"0\",\"UserID\":\"" + userId + "\",\"SessionID\":\"" + session
                + "\",\"SessionID2\":\"" + (random.nextInt(Integer.MAX_VALUE - 1) + 1)
                + "\",\"P2PVerifyCode1\":\"" + random.nextInt(Integer.MAX_VALUE) + "\",\"P2PVerifyCode2\":\"" + random.nextInt(Integer.MAX_VALUE) + "\"}";
    }

    /** Keeps the record under the logged-in user; a stale session or a record without a device id is refused. */
    private synchronized String modifyDevice(Map<String, String> query) {
        String userId = query.get("UserID");
        String deviceId = query.get("DeviceID");
        if (userId == null || !sessions.containsKey(userId) || !sessions.get(userId).equals(query.get("SessionID"))
                || deviceId == null || deviceId.isEmpty()) {
            return "{\"error_code\":\"10902012\",\"error\":\"invalid device id or session\"}";
        }
        Map<String, String> record = new HashMap<>();
        for (String field : new String[]{"ModifyTime", "DeviceInfoVersion", "GroupID", "DeviceID", "Permission", "SecretKey", "RemarkName"}) {
            record.put(field, query.get(field));
        }
        devices.computeIfAbsent(userId, k -> new HashMap<>()).put(deviceId, record);
        return "{\"error_code\":\"0\"}";
    }
}
