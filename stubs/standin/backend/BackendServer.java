/*
 * Stand-in for the vendor's backend REST server, for runs and tests on this machine. It serves the
 * operations of tw.selvitro.model.backend.BackendRestCmd.iBackendRest and keeps accounts, tokens,
 * devices, shares, relay settings, remotes, purchases, companies and clock-ins in memory, answering
 * from what it was sent, the records that devices upload, and the firmware that a run publishes; it also answers the push
 * server's /tpns calls, which the app sends here by the same setting. A model's proposal and the parameter options come
 * from the maker's records, which a run or test fills with recordProposal and recordParameterOptions (a model with none
 * answers "not found", a version with none an empty table). A new account stays unverified until the link of its mail is followed (GET users/verify/<token>); its mails are
 * printed, and lastMail gives a test the last one sent to an address. Its AWS device certificates are random placeholders, its user certificates
 * are signed by the IoT broker stand-in's authority (standin.aws.IotBroker), and the endpoint it names is that broker's. A purchase is recorded only
 * when the app sends one; its use and dates, and a member extension's member limit, come from the maker's product records (recordProduct). A unit's uuid type, model, model code and share quota come from the maker's records, which a run or test fills
 * with recordUnit and recordUnitShareQuota. It binds to localhost only.
 * Start: java -cp <classes>:gson.jar standin.backend.BackendServer [port]   (default 8089)
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {
    private static final int TOKEN_EXPIRES_IN = 3600;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> accessTokens = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    /** Device records by uuid; "owner_id" names the owner. */
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** Share records by hash; "uuid", "sharer" and "user_id" name the device, owner and recipient. */
    private final Map<String, JsonObject> shares = new LinkedHashMap<>();
    private final Map<String, JsonElement> relays = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> remotes = new HashMap<>();
    private final List<JsonObject> purchases = new ArrayList<>();
    private final Map<Integer, List<JsonObject>> companies = new HashMap<>();
    /** The clock-in devices each company has set up, by company id; employees get them when they connect. */
    private final Map<String, JsonArray> companyDevices = new HashMap<>();
    private final List<JsonObject> clockIns = new ArrayList<>();
    private final Map<String, JsonObject> userCertificates = new HashMap<>();
    private final Map<String, JsonObject> notifySubscriptions = new HashMap<>();
    /** The push server's clients by udid ("appid", "os", "token"), and the device uids that each is mapped to. */
    private final Map<String, JsonObject> pushClients = new HashMap<>();
    private final Map<String, List<String>> pushMappings = new HashMap<>();
    /** Records that devices uploaded: "uuid", "record_contain" (the command and its sender) and "record_time". */
    private final List<JsonObject> deviceLogs = new ArrayList<>();
    /** The maker's records of the units it made, by uuid: what a backend knows of a uuid before anyone adds it. */
    private final Map<String, JsonObject> units = new HashMap<>();
    /** The maker's published firmware, by "type/product" ("type/" for a module type): "version" and "url". */
    private final Map<String, JsonObject> firmware = new HashMap<>();
    /** The maker's proposals by model (functions and parameters, as the app reads them), and its parameter options by version. */
    private final Map<String, JsonObject> proposals = new HashMap<>();
    private final Map<String, JsonObject> parameterOptions = new HashMap<>();
    /** The last mail sent to each address: a verification mail is its link. */
    private final Map<String, String> mails = new HashMap<>();
    /** Verification mails an account may be sent, the sign-up's included. */
    private static final int MAX_VERIFY_MAILS = 5;
    /** The maker's products by store product id: "use_type" (what a purchase of it is for), "period" (how long it runs) and a member extension's "max_usage". */
    private final Map<String, JsonObject> products = new HashMap<>();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Records a clock-in device that a company has set up, as its administrator does. */
    public synchronized void addCompanyDevice(String companyId, String uuid, String mac, String name) {
        JsonObject device = new JsonObject();
        device.addProperty("uuid", uuid);
        device.addProperty("mac", mac);
        device.addProperty("name", name);
        companyDevices.computeIfAbsent(companyId, k -> new JsonArray()).add(device);
    }

    /** Records a unit the way the maker's records hold it; a run or test that makes a simulated unit records it here. */
    public synchronized void recordUnit(String uuid, String uuidType, String product, String productType) {
        JsonObject unit = new JsonObject();
        unit.addProperty("uuid_type", uuidType);
        unit.addProperty("devies_type", product);
        unit.addProperty("product_type", productType);
        // The maker knows each unit by its uuid, which stands as its serial.
        unit.addProperty("serial_id", uuid);
        units.put(uuid, unit);
    }

    /** Records the Bluetooth address of a recorded unit, which its QR code leads to. */
    public synchronized void recordUnitBluetooth(String uuid, String btMac) {
        units.get(uuid).addProperty("bt_mac_address", btMac);
    }

    /** Records how many accounts a recorded unit may be shared with (its "max_usage"); a unit with none recorded has no share quota. */
    public synchronized void recordUnitShareQuota(String uuid, int maxUsage) {
        units.get(uuid).addProperty("max_usage", maxUsage);
    }

    /** Records a store product the maker sells: its use type and its ISO period (such as "P3M"). */
    public synchronized void recordProduct(String productId, int useType, String period) {
        JsonObject product = new JsonObject();
        product.addProperty("use_type", useType);
        product.addProperty("period", period);
        products.put(productId, product);
    }

    /** Records a member extension the maker sells: as above, and the member limit ("max_usage") that it gives the device it is applied to. */
    public synchronized void recordProduct(String productId, int useType, String period, int maxUsage) {
        recordProduct(productId, useType, period);
        products.get(productId).addProperty("max_usage", maxUsage);
    }

    /** Publishes a firmware release as the maker does; product is null for a module firmware type. */
    public synchronized void publishFirmware(int type, String product, String version, String url) {
        JsonObject release = new JsonObject();
        release.addProperty("version", version);
        release.addProperty("url", url);
        firmware.put(type + "/" + (product == null ? "" : product), release);
    }

    /** Records a model's proposal the way the maker's records hold it: the JSON that GET proposals/<model> answers. */
    public synchronized void recordProposal(String model, String proposal) {
        proposals.put(model, JsonParser.parseString(proposal).getAsJsonObject());
    }

    /** Records the maker's parameter options of a version: function key to "fun_name", "function_level" and "options". */
    public synchronized void recordParameterOptions(String version, String options) {
        parameterOptions.put(version, JsonParser.parseString(options).getAsJsonObject());
    }

    /** The last mail sent to the address (null for none); a verification mail is the link that verifies the account. */
    public synchronized String lastMail(String address) {
        return mails.get(address);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backendServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in on http://localhost:" + backendServer.getPort() + "/");
    }

    /** A reply: HTTP status and JSON body (null for none). */
    private static final class Reply {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply error(int code, int errorCode, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("error_code", errorCode);
        body.addProperty("error", error);
        return new Reply(code, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement body = text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), path.split("/"), body, exchange);
            }
        } catch (RuntimeException e) {
            reply = error(400, -1, "bad request: " + e.getMessage());
        }
        byte[] bytes = (reply.body == null) ? new byte[0] : gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Reply route(String method, String[] p, JsonElement body, HttpExchange exchange) {
        String route = method + " " + String.join("/", p);
        // Calls that need no user
        switch (route) {
            case "POST oauth/token":
                return token(body.getAsJsonObject());
            case "POST users":
                return register(body.getAsJsonObject(), exchange.getRequestHeaders().getFirst("Host"));
            case "POST users/forget_account":
            case "POST users/forget_password":
                return forget(body.getAsJsonObject());
            case "POST users/resend_verify_mail":
                return resendVerifyMail(body.getAsJsonObject(), exchange.getRequestHeaders().getFirst("Host"));
            case "GET tpns":
                return tpns(exchange.getRequestURI().getRawQuery());
            case "GET firmware":
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getQuery();
                for (String pair : (raw == null ? "" : raw).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
                JsonObject release = firmware.get(query.get("type") + "/" + query.getOrDefault("product", ""));
                if (release == null) return error(404, -1105, "firmware not found");
                JsonObject latest = new JsonObject();
                latest.add("productmodel", release);
                return ok(latest);
            default:
                if (route.startsWith("GET users/verify/") && p.length == 3) {
                    return verify(p[2]);
                }
                break;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Integer userId = (authorization == null) ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (userId == null || !users.containsKey(userId)) {
            return error(401, -1001, "invalid token");
        }
        JsonObject user = users.get(userId);
        if (p[0].equals("devices") && p.length >= 2 && !p[1].equals("logs") && !p[1].equals("transfer")) {
            return device(method, p, body, userId);
        }
        switch (route) {
            case "GET users/me":
                return ok(exportUser(user));
            case "PUT users/me/email":
                user.add("email", body.getAsJsonObject().get("email"));
                return ok(null);
            case "DELETE users/me":
                deleteUser(userId);
                return ok(null);
            case "GET users/gw_id":
                return accountIdGet(exchange.getRequestURI().getRawQuery());
            case "PUT users/me/gw_id":
                user.add("gw_id", body.getAsJsonObject().get("gw_id"));
                return ok(null);
            case "GET users/me/gdpr":
                JsonObject gdpr = deviceList(userId);
                gdpr.add("user_info", exportUser(user));
                gdpr.remove("custom_info");
                return ok(gdpr);
            case "GET devices":
                return ok(deviceList(userId));
            case "POST devices":
                return deviceAdd(body.getAsJsonObject(), userId);
            case "DELETE devices":
                return deviceDelete(str(body, "uuid"), userId);
            case "POST devices/logs":
                return deviceLogsGet(body.getAsJsonObject(), userId);
            case "POST devices/transfer":
                return transfer(body.getAsJsonObject(), userId);
            case "POST remotes/query":
                return remoteGet(body.getAsJsonObject().getAsJsonArray("uuid_array"));
            case "PUT remotes":
                for (JsonElement update : body.getAsJsonArray()) {
                    JsonObject item = update.getAsJsonObject().deepCopy();
                    item.addProperty("update_time", System.currentTimeMillis() / 1000);
                    remotes.computeIfAbsent(str(item, "uuid"), k -> new LinkedHashMap<>()).put(str(item, "serial_num"), item);
                }
                return ok(null);
            case "DELETE remotes":
                Map<String, JsonObject> remoteMap = remotes.getOrDefault(str(body, "uuid"), new HashMap<>());
                for (JsonElement serial : body.getAsJsonObject().getAsJsonArray("serial_num")) {
                    remoteMap.remove(serial.getAsString());
                }
                return ok(null);
            case "POST shares":
                return shareCreate(body.getAsJsonObject(), userId, exchange.getRequestHeaders().getFirst("Host"));
            case "GET shares/controllable":
                return sharedControllable(userId);
            case "GET shares/to":
                return sharedTo(userId);
            case "POST shares/owner_delete":
                return ownerDeleteShares(body.getAsJsonObject(), userId);
            case "POST shares/restore":
                return restoreShares(body.getAsJsonObject(), userId);
            case "POST aws/device_certificate":
                return awsDeviceCertificate(body.getAsJsonObject());
            case "POST aws/user_certificate":
                return awsUserCertificate(userId);
            case "DELETE aws/user_certificate":
                return (userCertificates.remove(str(body, "user_certificateArn")) == null) ? error(404, -1, "certificate not found") : ok(null);
            case "POST aws/policy":
                JsonObject policy = new JsonObject();
                policy.addProperty("thing_name", str(body, "uuid"));
                return userCertificates.containsKey(str(body, "user_certificateArn")) ? ok(policy) : error(404, -1, "certificate not found");
            case "DELETE aws/policy":
                return ok(null);
            case "POST aws/notify":
            case "DELETE aws/notify":
                return awsNotify(method.equals("POST"), body.getAsJsonObject(), userId);
            case "POST purchases/verify":
                JsonObject purchase = body.getAsJsonObject().deepCopy();
                purchase.addProperty("user_id", userId);
                // A purchase of one of the maker's products is for its use and runs its period from now.
                JsonObject product = products.get(str(purchase, "product_id"));
                if (product != null && !purchase.has("start_at")) {
                    java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                    java.time.LocalDateTime now = java.time.LocalDateTime.now();
                    purchase.add("use_type", product.get("use_type"));
                    purchase.addProperty("start_at", now.format(format));
                    purchase.addProperty("end_at", now.plus(java.time.Period.parse(str(product, "period"))).format(format));
                }
                if (!purchase.has("unchecked")) {
                    purchase.addProperty("unchecked", false);
                }
                purchases.add(purchase);
                return ok(null);
            case "GET purchases":
                JsonArray list = new JsonArray();
                for (JsonObject record : purchases) {
                    if (record.get("user_id").getAsInt() == userId) {
                        list.add(record);
                    }
                }
                return ok(list);
            case "POST purchases/apply":
            case "POST purchases/extend_member":
                return applyPurchase(body.getAsJsonObject(), userId);
            case "POST widget/v1/action":
                JsonObject gate = devices.get(str(body, "uuid"));
                if (gate == null || gate.get("owner_id").getAsInt() != userId) {
                    return error(404, -1102, "gate not found");
                }
                boolean paid = purchases.stream().anyMatch(r -> r.get("user_id").getAsInt() == userId
                        && String.valueOf(str(r, "product_id")).contains("widget") && !r.get("unchecked").getAsBoolean());
                return paid ? ok(body) : error(402, -1, "no pay");
            case "GET companies":
                return ok(gson.toJsonTree(companies.getOrDefault(userId, new ArrayList<>())));
            case "POST companies/connect":
                return connectCompany(str(body, "connectToken"), user, userId);
            case "POST companies/disconnect":
                String companyId = str(body, "companyId");
                boolean removed = companies.getOrDefault(userId, new ArrayList<>()).removeIf(c -> companyId.equals(str(c, "companyId")));
                JsonObject message = new JsonObject();
                message.addProperty("message", removed ? "ok" : "not connected");
                return new Reply(removed ? 201 : 404, message);
            case "POST clock_in":
                return clockIn(body.getAsJsonObject(), userId);
            case "POST clock_in/history":
                return clockInHistory(body.getAsJsonObject(), userId);
            default:
                if (p[0].equals("shares") && p.length == 2) {
                    return shareRecord(method, p[1], body, userId);
                } else if (route.startsWith("GET proposals/") && p.length == 2) {
                    // The name is a model, or a recorded unit's uuid whose model has a proposal.
                    JsonObject proposal = proposals.containsKey(p[1]) || !units.containsKey(p[1]) ? proposals.get(p[1]) : proposals.get(str(units.get(p[1]), "devies_type"));
                    return proposal == null ? error(404, -1, "proposal not found") : ok(proposal);
                } else if (route.startsWith("GET parameter_options/") && p.length == 2) {
                    return ok(parameterOptions.getOrDefault(p[1], new JsonObject()));
                }
                return error(404, -1, "no such operation: " + method + " " + String.join("/", p));
        }
    }

    // ---- accounts and tokens ----

    private JsonObject findUser(String accountOrEmail) {
        for (JsonObject user : users.values()) {
            if (accountOrEmail != null && (accountOrEmail.equals(str(user, "account")) || accountOrEmail.equals(str(user, "email")))) {
                return user;
            }
        }
        return null;
    }

    private Reply register(JsonObject request, String host) {
        if (findUser(str(request, "account")) != null || findUser(str(request, "email")) != null) {
            return error(400, -1000, "account exists");
        }
        JsonObject user = request.deepCopy();
        user.addProperty("id", nextId.getAndIncrement());
        user.addProperty("username", str(request, "account"));
        user.addProperty("verify_token", UUID.randomUUID().toString().replace("-", ""));
        users.put(user.get("id").getAsInt(), user);
        sendVerifyMail(user, str(user, "email"), host);
        return new Reply(201, exportUser(user));
    }

    /** The account's verification link, sent to the address; an account gets at most MAX_VERIFY_MAILS. */
    private void sendVerifyMail(JsonObject user, String address, String host) {
        String link = "http://" + host + "/users/verify/" + str(user, "verify_token");
        user.addProperty("verify_mails", (user.has("verify_mails") ? user.get("verify_mails").getAsInt() : 0) + 1);
        mails.put(address, link);
        System.out.println("Mail to " + address + ": " + link);
    }

    private Reply resendVerifyMail(JsonObject request, String host) {
        JsonObject user = findUser(str(request, "account"));
        if (user == null) {
            return error(400, -1004, "user can not find");
        } else if (!user.has("verify_token")) {
            return error(400, -1119, "account already active");
        } else if (user.get("verify_mails").getAsInt() >= MAX_VERIFY_MAILS) {
            return error(400, -1110, "resend limit exceeded");
        }
        sendVerifyMail(user, str(request, "email") != null ? str(request, "email") : str(user, "email"), host);
        JsonObject sent = new JsonObject();
        sent.addProperty("error_code", -1);
        return ok(sent);
    }

    /** The verification mail's link: the account it names can log in from now on. */
    private Reply verify(String token) {
        for (JsonObject user : users.values()) {
            if (token.equals(str(user, "verify_token"))) {
                user.remove("verify_token");
                JsonObject reply = new JsonObject();
                reply.add("account", user.get("account"));
                return ok(reply);
            }
        }
        return error(404, -1, "verification link not found");
    }

    private Reply forget(JsonObject request) {
        String key = str(request, "email") != null ? str(request, "email") : str(request, "account");
        JsonObject user = findUser(key);
        if (user == null) {
            return error(400, -1139, "account not exist");
        }
        JsonObject reply = new JsonObject();
        JsonArray accounts = new JsonArray();
        accounts.add(str(user, "account"));
        reply.add("account_list", accounts);
        reply.addProperty("email", str(user, "email"));
        return ok(reply);
    }

    private Reply token(JsonObject request) {
        Integer userId;
        if ("refresh_token".equals(str(request, "grant_type"))) {
            userId = refreshTokens.remove(str(request, "refresh_token"));
            if (userId == null || !users.containsKey(userId)) {
                return error(403, -1001, "invalid refresh token");
            }
        } else {
            JsonObject user = findUser(str(request, "username"));
            if (user == null || !str(user, "password").equals(str(request, "password"))) {
                return error(400, -1002, "wrong account or password");
            } else if (user.has("verify_token")) {
                Reply unverified = error(400, -1003, "account not verified");
                ((JsonObject) unverified.body).add("email", user.get("email"));
                return unverified;
            }
            userId = user.get("id").getAsInt();
        }
        // The hashes of an opened share link: the shares they name go to the account that opened it.
        for (JsonElement hash : request.has("hash") ? request.getAsJsonArray("hash") : new JsonArray()) {
            JsonObject share = shares.get(hash.getAsString());
            if (share != null && share.get("sharer").getAsInt() != userId) {
                share.addProperty("user_id", userId);
                share.add("share_account", users.get(userId).get("account"));
                share.addProperty("is_use", true);
            }
        }
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, userId);
        refreshTokens.put(refreshToken, userId);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", accessToken);
        reply.addProperty("refresh_token", refreshToken);
        reply.addProperty("expires_in", TOKEN_EXPIRES_IN);
        reply.addProperty("token_type", "Bearer");
        return ok(reply);
    }

    private JsonObject exportUser(JsonObject user) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "account", "email", "language", "username", "app_type_index"}) {
            if (user.has(key)) {
                out.add(key, user.get(key));
            }
        }
        return out;
    }

    private void deleteUser(int userId) {
        users.remove(userId);
        accessTokens.values().removeIf(id -> id == userId);
        refreshTokens.values().removeIf(id -> id == userId);
        devices.values().removeIf(d -> d.get("owner_id").getAsInt() == userId);
        shares.values().removeIf(s -> s.get("sharer").getAsInt() == userId || s.get("user_id").getAsInt() == userId || !devices.containsKey(str(s, "uuid")));
    }

    private Reply accountIdGet(String rawQuery) {
        JsonArray mappings = new JsonArray();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("user_id")) {
                JsonObject user = users.get(Integer.valueOf(URLDecoder.decode(kv[1], StandardCharsets.UTF_8)));
                if (user != null && user.has("gw_id")) {
                    JsonObject mapping = new JsonObject();
                    mapping.add("user_id", user.get("id"));
                    mapping.add("gw_id", user.get("gw_id"));
                    mappings.add(mapping);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("user", mappings);
        return ok(reply);
    }

    // ---- devices ----

    private JsonObject exportDevice(JsonObject device) {
        JsonObject out = device.deepCopy();
        JsonObject owner = users.get(device.get("owner_id").getAsInt());
        out.addProperty("admin_user", owner == null ? null : str(owner, "account"));
        out.remove("owner_id");
        // A WBT01 on Wi-Fi is reached over the IoT broker that its certificates name.
        if ("5".equals(str(device, "uuid_type")) || "WBT01".equals(str(device, "uuid_type"))) out.addProperty("iot_endpoint", standin.aws.IotBroker.endpoint());
        // Its share quota is used by the shares that its owner has made of it.
        out.addProperty("usage", shares.values().stream().filter(s -> str(device, "uuid").equals(str(s, "uuid"))).count());
        return out;
    }

    private JsonObject deviceList(int userId) {
        JsonArray admin = new JsonArray();
        JsonArray names = new JsonArray();
        for (JsonObject device : devices.values()) {
            if (device.get("owner_id").getAsInt() == userId) {
                admin.add(exportDevice(device));
                JsonObject name = new JsonObject();
                name.add("uuid", device.get("uuid"));
                name.add("display_name", device.get("display_name"));
                names.add(name);
            }
        }
        JsonArray shared = new JsonArray();
        for (Map.Entry<String, JsonObject> share : shares.entrySet()) {
            JsonObject device = devices.get(str(share.getValue(), "uuid"));
            if (share.getValue().get("user_id").getAsInt() == userId && device != null) {
                JsonObject item = new JsonObject();
                item.add("id", share.getValue().get("id"));
                item.addProperty("hash", share.getKey());
                item.add("sharer", share.getValue().get("sharer"));
                item.add("authority", share.getValue().get("authority"));
                item.add("devies_info", exportDevice(device));
                shared.add(item);
                // The recipient sees the gate under the owner's name for it.
                JsonObject name = new JsonObject();
                name.add("uuid", device.get("uuid"));
                name.add("display_name", device.get("display_name"));
                names.add(name);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("admin_devices", admin);
        reply.add("user_devices", new JsonArray());
        reply.add("share_devices", shared);
        reply.add("custom_info", names);
        return reply;
    }

    private Reply deviceAdd(JsonObject request, int userId) {
        String uuid = str(request, "uuid");
        JsonObject device = devices.get(uuid);
        if (device != null && device.get("owner_id").getAsInt() != userId) {
            return error(400, -1102, "device already owned");
        }
        int code = 200;
        if (device == null) {
            device = request.deepCopy();
            // What the app does not send, the backend knows from the maker's records.
            for (Map.Entry<String, JsonElement> known : units.getOrDefault(uuid, new JsonObject()).entrySet()) {
                if (str(device, known.getKey()) == null || str(device, known.getKey()).isEmpty()) device.add(known.getKey(), known.getValue());
            }
            device.addProperty("owner_id", userId);
            if (!device.has("max_usage")) device.addProperty("max_usage", 0); // no quota recorded: shared with nobody
            devices.put(uuid, device);
            code = 201;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("authority", 0);
        reply.add("usage", exportDevice(device).get("usage"));
        reply.add("max_usage", device.get("max_usage"));
        return new Reply(code, reply);
    }

    private Reply deviceDelete(String uuid, int userId) {
        JsonObject device = devices.get(uuid);
        if (device == null || device.get("owner_id").getAsInt() != userId) {
            return error(404, -1102, "gate not found");
        }
        devices.remove(uuid);
        relays.remove(uuid);
        remotes.remove(uuid);
        shares.values().removeIf(s -> uuid.equals(str(s, "uuid")));
        return ok(null);
    }

    /** The calls on devices/{uuid}[/...]. */
    private Reply device(String method, String[] p, JsonElement body, int userId) {
        String uuid = p[1];
        JsonObject device = devices.get(uuid);
        JsonObject share = null;
        for (JsonObject s : shares.values()) {
            if (uuid.equals(str(s, "uuid")) && s.get("user_id").getAsInt() == userId) {
                share = s;
            }
        }
        boolean isOwner = device != null && device.get("owner_id").getAsInt() == userId;
        if (device == null && (p.length == 2 || p[2].equals("bluetooth")) && method.equals("GET") && units.containsKey(uuid)) {
            // A unit nobody has added yet: what the maker recorded of it (its Bluetooth address too), with no admin.
            JsonObject unit = units.get(uuid).deepCopy();
            unit.addProperty("uuid", uuid);
            return ok(unit);
        }
        if (device == null || (!isOwner && share == null)) {
            return error(404, -1102, "gate not found");
        }
        String what = method + " " + (p.length > 2 ? p[2] : "");
        switch (what) {
            case "GET ":
                JsonObject info = exportDevice(device);
                info.addProperty("authority", isOwner ? 0 : share.get("authority").getAsInt());
                return ok(info);
            case "PUT ":
                device.add("display_name", body.getAsJsonObject().get("display_name"));
                return ok(exportDevice(device));
            case "GET bluetooth":
                JsonObject bluetooth = new JsonObject();
                bluetooth.add("device_name", device.get("display_name"));
                bluetooth.add("bt_mac_address", device.get("bt_mac_address"));
                return ok(bluetooth);
            case "GET users":
                return ok(deviceUsers(uuid, device));
            case "GET relays":
                return ok(relays.containsKey(uuid) ? relays.get(uuid) : JsonParser.parseString("{\"chowhub_info\":[]}"));
            case "PUT relays":
                relays.put(uuid, body);
                return ok(body);
            case "DELETE relays":
                return (relays.remove(uuid) == null) ? error(404, -1, "no relay setting") : ok(null);
            case "POST share_detail":
                JsonObject byHash = shares.get(str(body, "hash"));
                if (byHash == null || !uuid.equals(str(byHash, "uuid"))) {
                    return error(404, -1, "share cancelled");
                }
                JsonObject detail = new JsonObject();
                detail.add("share_number", byHash.get("share_number"));
                detail.add("scheduler_number", byHash.get("scheduler_number"));
                return ok(detail);
            default:
                return error(404, -1, "no such operation");
        }
    }

    private JsonObject deviceUsers(String uuid, JsonObject device) {
        JsonObject reply = new JsonObject();
        JsonObject admin = exportUser(users.get(device.get("owner_id").getAsInt()));
        admin.addProperty("authority", 0);
        reply.add("admin", admin);
        reply.add("users", new JsonArray());
        JsonArray shareUsers = new JsonArray();
        for (Map.Entry<String, JsonObject> share : shares.entrySet()) {
            if (uuid.equals(str(share.getValue(), "uuid")) && users.containsKey(share.getValue().get("user_id").getAsInt())) {
                JsonObject shareUser = exportUser(users.get(share.getValue().get("user_id").getAsInt()));
                shareUser.add("authority", share.getValue().get("authority"));
                shareUser.add("sharer", share.getValue().get("sharer"));
                shareUser.addProperty("hash", share.getKey());
                shareUser.add("is_use", share.getValue().get("is_use"));
                shareUsers.add(shareUser);
            }
        }
        reply.add("share", shareUsers);
        return reply;
    }

    /** Action 2 asks for a transfer to new_owner_account (without one, to the asker); then 1 accepts it and 0 refuses it. */
    private Reply transfer(JsonObject request, int userId) {
        String uuid = str(request, "uuid");
        JsonObject device = devices.get(uuid);
        if (device == null || device("GET", new String[]{"devices", uuid}, null, userId).code != 200) {
            return error(404, -1102, "gate not found");
        }
        String account = str(users.get(userId), "account");
        if (request.get("action").getAsInt() == 2) {
            String target = str(request, "new_owner_account") == null ? account : str(request, "new_owner_account");
            if (findUser(target) == null) {
                return error(404, -1004, "user can not find");
            }
            device.addProperty("switch_owner_requester", account);
            device.addProperty("switch_owner_identity", target);
            device.addProperty("switch_owner_info", "/requesting");
        } else if (!"/requesting".equals(str(device, "switch_owner_info"))) {
            return error(400, -1, "no transfer requested");
        } else if (request.get("action").getAsInt() == 1) {
            JsonObject newOwner = findUser(str(device, "switch_owner_identity"));
            shares.values().removeIf(s -> uuid.equals(str(s, "uuid")) && s.get("user_id").equals(newOwner.get("id")));
            device.add("owner_id", newOwner.get("id"));
            device.addProperty("switch_owner_info", "/succeed");
        } else {
            device.addProperty("switch_owner_info", "/cancelled");
        }
        device.addProperty("switch_owner_date", String.valueOf(System.currentTimeMillis() / 1000));
        return new Reply(201, null);
    }

    /** The push server's call, GET /tpns?cmd=...: client registers a token, mapping and rm_mapping add and remove a device, mapsync replaces them all. */
    private Reply tpns(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        List<String> uids = pushMappings.computeIfAbsent(query.get("udid"), k -> new ArrayList<>());
        switch (query.get("cmd")) {
            case "client":
                JsonObject client = new JsonObject();
                for (String key : new String[]{"appid", "os", "token"}) {
                    client.addProperty(key, query.get(key));
                }
                pushClients.put(query.get("udid"), client);
                return ok(null);
            case "mapping":
            case "rm_mapping":
                uids.remove(query.get("uid"));
                if (query.get("cmd").equals("mapping")) {
                    uids.add(query.get("uid"));
                }
                return ok(null);
            case "mapsync":
                uids.clear();
                for (JsonElement item : JsonParser.parseString(new String(java.util.Base64.getDecoder().decode(query.get("map")), StandardCharsets.UTF_8)).getAsJsonArray()) {
                    uids.add(str(item, "uid"));
                }
                return ok(null);
            default:
                return error(400, -1, "unknown cmd");
        }
    }

    /** The push tokens that a device's events go to: those of the clients mapped to its uid. */
    public synchronized List<String> pushTokens(String uid) {
        List<String> tokens = new ArrayList<>();
        pushMappings.forEach((udid, uids) -> {
            if (uids.contains(uid) && pushClients.containsKey(udid)) {
                tokens.add(str(pushClients.get(udid), "token"));
            }
        });
        return tokens;
    }

    /** A record that a device uploads, such as "FULL OPEN;src=P0000001": what it was told to do and by whom. */
    public synchronized void deviceLog(String uuid, String recordContain) {
        JsonObject record = new JsonObject();
        record.addProperty("uuid", uuid);
        record.addProperty("record_contain", recordContain);
        record.addProperty("record_time", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
                .withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.now()));
        deviceLogs.add(0, record);
    }

    /** The newest records of the asked devices that the user may see, within the times; the cursor is the last one's time when more remain. */
    private Reply deviceLogsGet(JsonObject request, int userId) {
        JsonArray data = new JsonArray();
        String cursor = "";
        for (JsonObject record : deviceLogs) {
            String time = str(record, "record_time");
            if (request.getAsJsonArray("uuid_array").contains(record.get("uuid")) && device("GET", new String[]{"devices", str(record, "uuid")}, null, userId).code == 200
                    && time.compareTo(str(request, "start_time")) >= 0 && time.compareTo(str(request, "end_time")) <= 0) {
                if (data.size() == request.get("limit").getAsInt()) {
                    cursor = str(data.get(data.size() - 1), "record_time");
                    break;
                }
                data.add(record);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("cursor", cursor);
        return ok(reply);
    }

    private Reply remoteGet(JsonArray uuidArray) {
        JsonArray reply = new JsonArray();
        for (JsonElement uuid : uuidArray) {
            JsonObject item = new JsonObject();
            item.add("uuid", uuid);
            item.add("remote_list", gson.toJsonTree(remotes.getOrDefault(uuid.getAsString(), new HashMap<>()).values()));
            reply.add(item);
        }
        return ok(reply);
    }

    // ---- shares ----

    /** The answer carries the share link of the shares made: the hashes as the app's token request reads them, on this host. */
    private Reply shareCreate(JsonObject request, int userId, String host) {
        JsonObject target = findUser(str(request, "share_info"));
        if (target == null) {
            return error(400, -1004, "user can not find");
        }
        JsonObject failed = new JsonObject();
        JsonObject duplicate = new JsonObject();
        List<String> hashes = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : request.getAsJsonObject("uuid").entrySet()) {
            JsonObject device = devices.get(entry.getKey());
            if (device == null || device.get("owner_id").getAsInt() != userId) {
                failed.addProperty(entry.getKey(), "gate not found");
                continue;
            }
            JsonObject exists = null;
            for (JsonObject s : shares.values()) {
                exists = (entry.getKey().equals(str(s, "uuid")) && s.get("user_id").equals(target.get("id"))) ? s : exists;
            }
            if (exists != null) {
                duplicate.add(entry.getKey(), exists);
                continue;
            }
            if (exportDevice(device).get("usage").getAsInt() >= device.get("max_usage").getAsInt()) {
                failed.addProperty(entry.getKey(), "share quota used up");
                continue;
            }
            JsonArray row = entry.getValue().getAsJsonArray();
            JsonObject share = new JsonObject();
            for (String key : new String[]{"active_time", "expiry_time", "time_zone", "share_mode", "fix_time"}) {
                if (request.has(key)) {
                    share.add(key, request.get(key));
                }
            }
            share.addProperty("id", nextId.getAndIncrement());
            share.addProperty("uuid", entry.getKey());
            share.addProperty("sharer", userId);
            share.add("user_id", target.get("id"));
            share.add("share_account", target.get("account"));
            share.add("share_info", request.get("share_info"));
            share.addProperty("authority", row.get(0).getAsInt());
            share.add("share_number", row.size() > 1 ? row.get(1) : JsonNull.INSTANCE);
            share.add("scheduler_number", row.size() > 2 ? row.get(2) : JsonNull.INSTANCE);
            share.addProperty("is_use", true);
            share.addProperty("is_expired", false);
            String hash = UUID.randomUUID().toString().replace("-", "");
            share.addProperty("hash", hash);
            shares.put(hash, share);
            hashes.add("'" + hash + "'");
        }
        JsonObject reply = new JsonObject();
        if (failed.size() > 0) {
            reply.add("failed_uuid", failed);
        }
        if (duplicate.size() > 0) {
            reply.add("duplicate_uuid", duplicate);
        }
        if (!hashes.isEmpty()) {
            reply.addProperty("dynamic_link", "http://" + host + "/sharedevice?token%3D%5B" + String.join(",", hashes) + "%5D");
        }
        reply.add("account", target.get("account"));
        return new Reply(201, reply);
    }

    /** For the recipient: uuid to [share mode, authority]. */
    private Reply sharedControllable(int userId) {
        JsonObject reply = new JsonObject();
        for (JsonObject share : shares.values()) {
            if (share.get("user_id").getAsInt() == userId && share.get("is_use").getAsBoolean()) {
                JsonArray row = new JsonArray();
                row.add(0);
                row.add(share.get("authority"));
                reply.add(str(share, "uuid"), row);
            }
        }
        return ok(reply);
    }

    /** For the owner: recipient, as the owner named it (its account or e-mail), to its e-mail and its shares by uuid. */
    private Reply sharedTo(int userId) {
        JsonObject reply = new JsonObject();
        for (JsonObject share : shares.values()) {
            JsonObject target = users.get(share.get("user_id").getAsInt());
            if (share.get("sharer").getAsInt() == userId && target != null) {
                String key = findUser(str(share, "share_info")) == target ? str(share, "share_info") : str(target, "account");
                JsonObject item = reply.has(key) ? reply.getAsJsonObject(key) : new JsonObject();
                item.add("email", target.get("email"));
                item.add(str(share, "uuid"), share);
                reply.add(key, item);
            }
        }
        return ok(reply);
    }

    private Reply shareRecord(String method, String hash, JsonElement body, int userId) {
        JsonObject share = shares.get(hash);
        if (share == null || (share.get("sharer").getAsInt() != userId && share.get("user_id").getAsInt() != userId)) {
            return error(404, -1, "share record not found");
        }
        switch (method) {
            case "GET":
                return ok(share);
            case "PUT":
                if (share.get("sharer").getAsInt() != userId) {
                    return error(403, -1, "only the owner changes a share");
                }
                for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject().entrySet()) {
                    if (!entry.getKey().equals("uuid") && !entry.getKey().equals("sharer")) {
                        share.add(entry.getKey(), entry.getValue());
                    }
                }
                return new Reply(201, null);
            case "DELETE":
                shares.remove(hash);
                return ok(null);
            default:
                return error(404, -1, "no such operation");
        }
    }

    private Reply ownerDeleteShares(JsonObject request, int userId) {
        String uuid = str(request, "uuid");
        JsonArray failedHashes = new JsonArray();
        for (JsonElement hash : request.getAsJsonArray("delete_share_record_hash_array")) {
            JsonObject share = shares.get(hash.getAsString());
            if (share == null || !uuid.equals(str(share, "uuid")) || share.get("sharer").getAsInt() != userId) {
                failedHashes.add(hash);
            } else {
                shares.remove(hash.getAsString());
            }
        }
        JsonArray failedIds = new JsonArray();
        for (JsonElement id : request.getAsJsonArray("delete_user_id_array")) {
            boolean removed = false;
            for (Iterator<JsonObject> it = shares.values().iterator(); it.hasNext(); ) {
                JsonObject share = it.next();
                if (uuid.equals(str(share, "uuid")) && share.get("sharer").getAsInt() == userId
                        && (share.get("id").getAsInt() == id.getAsInt() || share.get("user_id").getAsInt() == id.getAsInt())) {
                    it.remove();
                    removed = true;
                }
            }
            if (!removed) {
                failedIds.add(id);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("delete_share_record_failed_hash_array", failedHashes);
        reply.add("delete_user_failed_id_array", failedIds);
        return ok(reply);
    }

    private Reply restoreShares(JsonObject request, int userId) {
        JsonArray failed = new JsonArray();
        for (JsonElement hash : request.getAsJsonArray("restore_share_record_hash_array")) {
            JsonObject share = shares.get(hash.getAsString());
            if (share == null || share.get("sharer").getAsInt() != userId) {
                failed.add(hash);
            } else {
                share.addProperty("is_use", true);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("restore_failed_share_record_hash_array", failed);
        return ok(reply);
    }

    // ---- AWS stand-ins ----

    private Reply awsDeviceCertificate(JsonObject request) {
        JsonObject certificate = new JsonObject();
        // In PEM's shape, lines and all: a device takes each over BLE a line at a time.
        certificate.addProperty("PrivateKey", "-----BEGIN RSA PRIVATE KEY-----\nplaceholder-key-" + UUID.randomUUID() + "\n-----END RSA PRIVATE KEY-----\n");
        certificate.addProperty("certificatePem", "-----BEGIN CERTIFICATE-----\nplaceholder-certificate-" + UUID.randomUUID() + "\n-----END CERTIFICATE-----\n");
        JsonObject reply = new JsonObject();
        reply.add("device_certificate", certificate);
        reply.addProperty("endpoint", standin.aws.IotBroker.endpoint());
        reply.add("thing_name", request.get("uuid"));
        return new Reply(201, reply);
    }

    private Reply awsUserCertificate(int userId) {
        JsonObject reply = new JsonObject();
        String arn = "arn:standin:cert/" + UUID.randomUUID();
        String[] certificate;
        try {
            certificate = standin.aws.IotBroker.issue("user-" + userId);
        } catch (Exception e) {
            return error(500, -1, e.toString());
        }
        reply.addProperty("user_certificateArn", arn);
        reply.addProperty("endpoint", standin.aws.IotBroker.endpoint());
        reply.addProperty("certificatePem", certificate[0]);
        reply.addProperty("PrivateKey", certificate[1]);
        reply.addProperty("p12_string", "");
        userCertificates.put(arn, reply);
        return new Reply(201, reply);
    }

    private Reply awsNotify(boolean subscribe, JsonObject request, int userId) {
        JsonObject errors = new JsonObject();
        JsonElement uuids = request.get("uuid");
        for (JsonElement uuid : uuids.isJsonArray() ? uuids.getAsJsonArray() : singleton(uuids)) {
            if (!devices.containsKey(uuid.getAsString())) {
                errors.addProperty(uuid.getAsString(), "device not found");
            } else if (subscribe) {
                JsonObject subscription = new JsonObject();
                subscription.addProperty("user_id", userId);
                subscription.add("phone_token", request.get("phone_token"));
                notifySubscriptions.put(uuid.getAsString() + "/" + str(request, "phone_token"), subscription);
            } else {
                notifySubscriptions.remove(uuid.getAsString() + "/" + str(request, "phone_token"));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("error_dict", errors);
        return ok(reply);
    }

    // ---- purchases, companies, clock-in ----

    private Reply applyPurchase(JsonObject request, int userId) {
        for (JsonObject purchase : purchases) {
            if (purchase.get("user_id").getAsInt() == userId && str(request, "order_id").equals(str(purchase, "order_id"))) {
                purchase.add("uuid", request.get("uuid"));
                // A member extension gives the device the member limit of the product bought.
                JsonObject product = products.getOrDefault(str(purchase, "product_id"), new JsonObject());
                if (product.has("max_usage") && devices.containsKey(str(request, "uuid"))) devices.get(str(request, "uuid")).add("max_usage", product.get("max_usage"));
                // The app reads both times as "yyyy-MM-dd HH:mm:ss"; the plan runs until the purchase's own end.
                purchase.addProperty("activate_time", java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                if (!purchase.has("expiry_time")) {
                    purchase.add("expiry_time", purchase.get("end_at"));
                }
                JsonObject reply = new JsonObject();
                reply.add("activate_time", purchase.get("activate_time"));
                reply.add("expiry_time", purchase.get("expiry_time"));
                return ok(reply);
            }
        }
        return error(404, -1, "purchase not found");
    }

    private Reply connectCompany(String connectToken, JsonObject user, int userId) {
        List<JsonObject> list = companies.computeIfAbsent(userId, k -> new ArrayList<>());
        JsonObject company = new JsonObject();
        company.addProperty("companyId", connectToken);
        company.addProperty("companyName", connectToken);
        company.add("account", user.get("account"));
        company.add("email", user.get("email"));
        company.add("userName", user.get("username"));
        company.add("devices", companyDevices.getOrDefault(connectToken, new JsonArray()).deepCopy());
        list.removeIf(c -> connectToken.equals(str(c, "companyId")));
        list.add(company);
        JsonObject reply = company.deepCopy();
        reply.addProperty("error_code", "-1");
        return ok(reply);
    }

    private Reply clockIn(JsonObject request, int userId) {
        String companyId = str(request, "companyId");
        boolean isEmployee = companies.getOrDefault(userId, new ArrayList<>()).stream().anyMatch(c -> companyId.equals(str(c, "companyId")));
        if (!isEmployee) {
            return error(400, -1, "no employee");
        }
        JsonObject record = new JsonObject();
        record.addProperty("companyId", companyId);
        record.add("deviceId", request.get("deviceId"));
        for (JsonElement device : companyDevices.getOrDefault(companyId, new JsonArray())) {
            if (device.getAsJsonObject().get("uuid").equals(request.get("deviceId"))) {
                record.add("deviceName", device.getAsJsonObject().get("name"));
            }
        }
        record.add("appTime", request.get("timestamp"));
        record.addProperty("serverTime", System.currentTimeMillis());
        record.addProperty("userId", userId);
        // Newest first, as the history is read.
        clockIns.add(0, record);
        return new Reply(201, record);
    }

    private Reply clockInHistory(JsonObject request, int userId) {
        JsonArray reply = new JsonArray();
        int skip = request.get("skip").getAsInt();
        int limit = request.get("limit").getAsInt();
        for (JsonObject record : clockIns) {
            long time = record.get("appTime").getAsLong();
            if (record.get("userId").getAsInt() == userId && (str(request, "companyId") == null || str(request, "companyId").equals(str(record, "companyId")))
                    && time >= request.get("startTime").getAsLong() && time <= request.get("endTime").getAsLong() && skip-- <= 0 && reply.size() < limit) {
                reply.add(record);
            }
        }
        return new Reply(201, reply);
    }

    // ---- helpers ----

    private static JsonArray singleton(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static String str(JsonElement object, String key) {
        JsonElement value = (object != null && object.isJsonObject()) ? object.getAsJsonObject().get(key) : null;
        return (value == null || value.isJsonNull()) ? null : value.getAsString();
    }
}
