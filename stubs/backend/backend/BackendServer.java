// Stand-in of the driver app's backend server, for this workplace only (the real server is not
// available here). A plain JDK HTTP server on 127.0.0.1 that speaks the JSON the app's Retrofit
// interfaces expect: uploads (registration, actions, locations, motions), balances and plans, PayU
// parameters and hashes, enquiry accept/reject, consignment cancel and PDF reports. All state is in
// memory, seeded from stubs/backend/seed.json; every answer is computed from the request and that state.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.CRC32;

public final class BackendServer {
    static final ZoneId IST = ZoneId.of("Asia/Kolkata");
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter QUERY_DATE = DateTimeFormatter.ofPattern("uuuu/MM/dd").withResolverStyle(ResolverStyle.STRICT);
    /** DeviceSettingsRec fields in declared order, as its computeDeviceSettingsCrc joins them. */
    static final List<String> CRC_FIELDS = List.of("gpsCaptureMillis", "networkCaptureMillis", "idleCaptureMinutes",
            "processLocnsSecs", "gpsAcceptLocnAccu", "networkAcceptLocnAccu", "minDrivingSpeed", "haltFixSecs",
            "savePointNetwork", "savePointStraight", "savePointCorner", "savePointDirection", "uploadRecsBatch",
            "lowBatteryPctg", "balanceCheckSecs", "bkngHrsLocal", "bkngHrsNational", "enqProcessTimeoutSecs",
            "enqProcessUpdatesSecs", "enqMinDriverResponseSecs", "updateThrottleMillis");
    static final Set<String> DOUBLE_FIELDS = Set.of("minDrivingSpeed", "savePointDirection");
    static final Set<String> STRING_FIELDS = Set.of("bkngHrsLocal", "bkngHrsNational");
    static final int KEEP_ROWS = 5000;   // rows kept per truck and kind

    static final class Truck {
        String code, password, deviceType, curState = "0", imei, fcmToken, boundDevice;
        int clear, shadow;                 // trips left in the ACTIVE plan / in all plans
        boolean online;
        double lat, lon;
        final List<JsonObject> plans = new ArrayList<>();   // TruckPlanRow shape, oldest first
        final List<JsonElement> locs = new ArrayList<>(), mtns = new ArrayList<>(), actns = new ArrayList<>();
        final Set<String> actnKeys = new HashSet<>();
        final Set<Long> rejected = new HashSet<>();
    }

    static final class Cmnt {   // a consignment: rec is the DeviceCmntRec sent to the app
        JsonObject rec; String truck, progress = "ACCEPTED", finishedAt; long enqId; Long tpId;
        boolean closed() { return progress.equals("FINISHED") || progress.equals("CANCELLED"); }
    }

    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    record Reply(int status, String type, byte[] body) {}

    static final class Req {
        HttpExchange ex; String method, path, body; Map<String, String> query; Truck truck;
        String q(String name) { return query.get(name); }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Path reportDir;
    private final Set<String> reports = new HashSet<>();
    private final Map<String, Truck> trucks = new LinkedHashMap<>();
    private final Map<Long, JsonObject> plansOnSale = new LinkedHashMap<>(), enquiries = new LinkedHashMap<>();
    private final Map<Long, String> takenBy = new HashMap<>();
    private final Set<Long> closedEnqs = new HashSet<>();
    private final Map<Long, Cmnt> cmnts = new LinkedHashMap<>();
    private final Map<String, JsonObject> pendingTxns = new HashMap<>();
    private final Random random = new Random();
    private final JsonObject settings = new JsonObject();
    private String settingsCrc, releaseType, payKey, paySalt;
    private int serverVer;
    private long nextCmntId = 5001, nextTpId = 1, nextTxn = 1, nextReport = 1;

    private BackendServer(int port, String seedPath) throws IOException {
        loadSeed(Path.of(seedPath == null ? "stubs/backend/seed.json" : seedPath));
        reportDir = Files.createTempDirectory("backend-reports");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newSingleThreadExecutor());   // one request at a time: no locking needed
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port); seedPath null = stubs/backend/seed.json. */
    public static BackendServer start(int port, String seedPath) throws IOException {
        BackendServer s = new BackendServer(port, seedPath);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** args: port (default 8080), optional seed-file path. Runs until killed. */
    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
        System.out.println("Backend stand-in listening on " + s.baseUrl() + "/");
        Thread.currentThread().join();
    }

    String baseUrl() { return "http://127.0.0.1:" + port(); }

    // ------------------------------------------------------------------ seed and settings
    private void loadSeed(Path file) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        serverVer = seed.get("devAppVerServer").getAsInt();
        releaseType = Objects.requireNonNullElse(str(seed, "releaseType"), "");
        payKey = str(seed.getAsJsonObject("payu"), "key");
        paySalt = str(seed.getAsJsonObject("payu"), "salt");
        for (JsonElement e : seed.getAsJsonArray("trucks")) {
            JsonObject o = e.getAsJsonObject();
            Truck t = new Truck();
            t.code = str(o, "code"); t.password = str(o, "password"); t.deviceType = str(o, "deviceType");
            t.boundDevice = str(o, "boundDevice");   // optional: only this X-Device-ID may call for the truck
            t.clear = o.get("clearBalance").getAsInt(); t.shadow = o.get("shadowBalance").getAsInt();
            for (JsonElement p : arr(o, "plans")) {
                t.plans.add(p.getAsJsonObject().deepCopy());
                nextTpId = Math.max(nextTpId, p.getAsJsonObject().get("tpId").getAsLong() + 1);
            }
            trucks.put(t.code, t);
        }
        for (JsonElement e : seed.getAsJsonArray("plansOnSale"))
            plansOnSale.put(e.getAsJsonObject().get("planId").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("enquiries"))
            enquiries.put(e.getAsJsonObject().get("enqId").getAsLong(), e.getAsJsonObject());
        JsonObject s = seed.getAsJsonObject("deviceSettings");
        for (String f : CRC_FIELDS) {   // normalised to the app's field types: Double, Integer/Long, String
            JsonElement v = s.get(f);
            if (v == null || v.isJsonNull()) continue;
            settings.add(f, DOUBLE_FIELDS.contains(f) ? new JsonPrimitive(v.getAsDouble())
                    : STRING_FIELDS.contains(f) ? new JsonPrimitive(v.getAsString()) : new JsonPrimitive(v.getAsLong()));
        }
        settingsCrc = crc(settings);
    }

    /** Same text as DeviceSettingsRec.computeDeviceSettingsCrc: values joined by ",", null as "", CRC32 %08X. */
    static String crc(JsonObject s) {
        StringJoiner payload = new StringJoiner(",");
        for (String f : CRC_FIELDS) {
            JsonElement v = s.get(f);
            payload.add(v == null || v.isJsonNull() ? "" : DOUBLE_FIELDS.contains(f) ? Double.toString(v.getAsDouble())
                    : STRING_FIELDS.contains(f) ? v.getAsString() : Long.toString(v.getAsLong()));
        }
        CRC32 crc = new CRC32();
        crc.update(payload.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%08X", crc.getValue());
    }

    private JsonObject settingsFor(Integer devAppVerDevice) {
        JsonObject s = settings.deepCopy();
        if (devAppVerDevice != null) s.addProperty("devAppVerDevice", devAppVerDevice);
        s.addProperty("devAppVerServer", serverVer);
        return s;
    }

    // ------------------------------------------------------------------ HTTP plumbing
    private void handle(HttpExchange ex) throws IOException {
        long t0 = System.nanoTime();
        Req q = new Req();
        q.ex = ex; q.method = ex.getRequestMethod(); q.path = ex.getRequestURI().getPath();
        Reply r;
        try {
            q.query = parseForm(ex.getRequestURI().getRawQuery());
            q.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r = route(q);
        } catch (HttpError e) {
            r = springError(e.status, e.getMessage(), q.path);
        } catch (Exception e) {
            e.printStackTrace();
            r = springError(500, String.valueOf(e), q.path);
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        boolean noBody = q.method.equals("HEAD") || r.body().length == 0;
        ex.sendResponseHeaders(r.status(), noBody ? -1 : r.body().length);
        if (!noBody) ex.getResponseBody().write(r.body());
        ex.close();
        System.out.printf("[backend] %s %s %s truck=%s -> %d (%d ms)%n", LocalDateTime.now(IST).format(TS), q.method,
                ex.getRequestURI(), q.truck == null ? "-" : q.truck.code, r.status(), (System.nanoTime() - t0) / 1_000_000);
    }

    private Reply route(Req q) throws IOException {
        if (q.path.equals("/")) return text(200, "Hailo driver backend stand-in");   // the reachability probe
        if (q.path.startsWith("/reports/")) return report(q.path.substring(9));
        if (q.path.equals("/payu/success") || q.path.equals("/payu/failure")) { need(q, "POST"); return payuCallback(q); }
        if (!q.path.startsWith("/api/")) throw new HttpError(404, "No endpoint " + q.path);
        String ep = q.path.substring(5);
        if (ep.equals("updateLocnsMotnsActns") || ep.equals("combinedData")) {
            need(q, "POST");
            JsonObject b = jsonBody(q);
            return hasRegistration(b) ? register(b) : upload(auth(q), b);
        }
        if (ep.equals("processDeviceAction")) { need(q, "POST"); return processDeviceAction(q, jsonBody(q)); }
        Truck t = auth(q);
        switch (ep) {
            case "checkActivatePlans": need(q, "POST"); activateIfNeeded(t); return json(200, balances(t, new JsonObject()));
            case "getSubscriptionSummary": need(q, "GET"); return summary(t);
            case "report/getTruckRechargeHistory": need(q, "GET"); return makeReport(q, t, true);
            case "report/getTruckBznesStmnt": need(q, "GET"); return makeReport(q, t, false);
            case "getAvailablePlans": need(q, "GET"); return availablePlans();
            case "getPayuParamsHash": need(q, "POST"); return payuParams(t, jsonBody(q));
            case "computePayuHash": need(q, "POST"); return computeHash(jsonBody(q));
            case "consignment/cancel": need(q, "POST"); return cancel(t, q);
            case "updateTruckStateLocn": need(q, "POST"); return updateStateLocn(t, q);
            default:
        }
        if (ep.startsWith("enquiry/accept/")) { need(q, "POST"); return accept(t, enqId(ep)); }
        if (ep.startsWith("enquiry/reject/")) { need(q, "POST"); return reject(t, enqId(ep)); }
        throw new HttpError(404, "No endpoint " + q.path);
    }

    /** "Basic base64(<truckCode>T:<password>)"; anything that does not match a truck is 401 (the app unregisters). */
    private Truck auth(Req q) {
        String h = q.ex.getRequestHeaders().getFirst("Authorization");
        if (h != null && h.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String cred = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
                int i = cred.indexOf(':');
                Truck t = i > 1 && cred.charAt(i - 1) == 'T' ? trucks.get(cred.substring(0, i - 1)) : null;
                if (t != null && t.password.equals(cred.substring(i + 1))) {
                    q.truck = t;
                    String dev = q.ex.getRequestHeaders().getFirst("X-Device-ID");
                    if (t.boundDevice != null && !t.boundDevice.equals(dev)) {   // the app unregisters with its binding message
                        q.ex.getResponseHeaders().set("X-Reject-Reason", "DEVICE_BINDING");
                        throw new HttpError(401, "Truck is bound to another device");
                    }
                    if (dev != null) t.imei = dev;
                    return t;
                }
            } catch (IllegalArgumentException ignored) { /* not base64: same as wrong credentials */ }
        }
        throw new HttpError(401, "Invalid truck code or password");
    }

    private static void need(Req q, String method) {
        if (!q.method.equals(method)) throw new HttpError(405, "Request method '" + q.method + "' is not supported");
    }

    private static JsonObject jsonBody(Req q) {
        JsonObject o = parseObject(q.body);
        if (o == null) throw new HttpError(400, "JSON parse error: request body is not a JSON object");
        return o;
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json;charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(int status, String msg) {
        return new Reply(status, "text/html;charset=UTF-8", ("<html><body><p>" + msg + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private Reply springError(int status, String message, String path) {
        String error = switch (status) { case 400 -> "Bad Request"; case 401 -> "Unauthorized"; case 404 -> "Not Found";
            case 405 -> "Method Not Allowed"; default -> "Internal Server Error"; };
        return json(status, obj("timestamp", OffsetDateTime.now(IST).toString(), "status", status, "error", error,
                "message", message, "path", path));
    }

    // ------------------------------------------------------------------ uploads and actions
    private static boolean hasRegistration(JsonObject b) {
        for (JsonElement e : arr(b, "actns")) if (e.isJsonObject() && "R".equals(str(e.getAsJsonObject(), "actn"))) return true;
        return false;
    }

    private JsonObject uploadReply(JsonObject req) {
        return obj("devAppVerDevice", intOr(req, "devAppVerDevice", 0), "devAppVerServer", serverVer, "deviceImeiNo",
                str(req, "deviceImeiNo"), "releaseType", releaseType, "locs", new JsonArray(), "mtns", new JsonArray(),
                "actns", new JsonArray(), "processError", false);
    }

    private Reply uploadAnswer(Truck t, JsonObject req, JsonObject r) {
        r.addProperty("deviceType", t.deviceType);
        balances(t, r);
        if (!settingsCrc.equals(str(req, "deviceSettingsCrc"))) r.add("deviceSettings", settingsFor(intOr(req, "devAppVerDevice", null)));
        return json(200, r);
    }

    /** The registration upload is never answered 401: wrong credentials are refused in-band (processError). */
    private Reply register(JsonObject b) {
        JsonObject r = uploadReply(b), dar = null;
        for (JsonElement e : arr(b, "actns")) {
            if (!e.isJsonObject() || !"R".equals(str(e.getAsJsonObject(), "actn"))) continue;
            r.getAsJsonArray("actns").add(e);                       // echoed unchanged, right or wrong
            if (dar == null) dar = parseObject(str(e.getAsJsonObject(), "actnJson"));
        }
        Truck t = dar == null ? null : trucks.get(str(dar, "truckCode"));
        if (t == null || !t.password.equals(str(dar, "userPass"))) {
            r.addProperty("processError", true);
            r.addProperty("errorMessage", "Invalid truck code or password");
            return json(200, r);
        }
        t.imei = Objects.requireNonNullElse(str(dar, "imeiNo"), str(b, "deviceImeiNo"));
        if (str(dar, "fcmToken") != null) t.fcmToken = str(dar, "fcmToken");
        t.online = false;
        t.curState = String.valueOf(intOr(dar, "successState", 1));
        return uploadAnswer(t, b, r);
    }

    /** Stores the valid rows, echoes exactly those, and applies each new action to the truck's state. */
    private Reply upload(Truck t, JsonObject b) {
        JsonObject r = uploadReply(b);
        for (String kind : List.of("locs", "mtns")) {
            for (JsonElement e : arr(b, kind)) {
                if (!e.isJsonObject() || !e.getAsJsonObject().has("capAt")) continue;
                keep(kind.equals("locs") ? t.locs : t.mtns, e);
                r.getAsJsonArray(kind).add(e);
                if (kind.equals("locs")) { t.lat = dbl(e.getAsJsonObject(), "lat"); t.lon = dbl(e.getAsJsonObject(), "lng"); }
            }
        }
        for (JsonElement e : arr(b, "actns")) {
            JsonObject row = e.isJsonObject() ? e.getAsJsonObject() : null;
            JsonObject dar = row == null ? null : parseObject(str(row, "actnJson"));
            if (dar == null || str(row, "actn") == null || !row.has("actnAt")) continue;   // not stored, not echoed
            if (t.actnKeys.add(row.get("actnAt") + str(row, "actn"))) {   // a resent row is not applied twice
                keep(t.actns, row);
                applyAction(t, str(row, "actn"), dar);
            }
            r.getAsJsonArray("actns").add(row);
        }
        return uploadAnswer(t, b, r);
    }

    private void applyAction(Truck t, String actn, JsonObject dar) {
        if (dbl(dar, "curLat") != 0 || dbl(dar, "curLon") != 0) { t.lat = dbl(dar, "curLat"); t.lon = dbl(dar, "curLon"); }
        if (str(dar, "curState") != null) t.curState = str(dar, "curState");
        if (str(dar, "imeiNo") != null) t.imei = str(dar, "imeiNo");
        if (str(dar, "fcmToken") != null) t.fcmToken = str(dar, "fcmToken");
        Cmnt c = cmnts.get((long) dbl(dar, "cmntNo"));
        boolean mine = c != null && c.truck.equals(t.code) && !c.closed();
        switch (actn) {
            case "A" -> { t.online = true; t.curState = "2"; }
            case "M" -> { t.online = false; t.curState = "1"; }
            case "L" -> { if (mine && c.progress.equals("ACCEPTED")) c.progress = "LOADED"; t.curState = "5"; }
            case "U" -> { if (mine) c.progress = "UNLOADED"; t.curState = "6"; }
            case "F" -> {   // the trip was charged at acceptance; the consignee's OTP closes it
                if (mine && str(c.rec, "cmntOtp").equals(str(dar, "cmntOtp"))) { c.progress = "FINISHED"; c.finishedAt = now(); closedEnqs.add(c.enqId); }
                t.curState = String.valueOf(intOr(dar, "successState", 2));
                t.online = t.curState.equals("2");
            }
            default -> { }   // "T" and others: state, location and token recorded above
        }
    }

    private JsonObject actionResponse(Truck t, JsonObject request, boolean ok, String remarks, Integer devVer) {
        JsonObject r = obj("devAppVerDevice", devVer, "devAppVerServer", serverVer, "request", request, "success", ok,
                "remarks", remarks);
        if (t != null) cmnts.values().stream().filter(c -> c.truck.equals(t.code) && !c.closed()).findFirst()
                .ifPresent(c -> r.add("cmntRec", c.rec));
        if (ok) r.add("deviceSettings", settingsFor(devVer));
        return r;
    }

    private Reply processDeviceAction(Req q, JsonObject dar) {
        String action = str(dar, "action");
        if ("R".equals(action)) {   // registration: judged on the body's credentials, never 401
            Truck t = trucks.get(str(dar, "truckCode"));
            boolean ok = t != null && t.password.equals(str(dar, "userPass"));
            if (ok) { t.imei = str(dar, "imeiNo"); t.fcmToken = str(dar, "fcmToken"); t.online = false; t.curState = "1"; }
            return json(200, actionResponse(ok ? t : null, dar, ok, ok ? "Registration approved" : "Invalid truck code or password", null));
        }
        Truck t = auth(q);
        if (action == null || action.isEmpty()) return json(200, actionResponse(t, dar, false, "No action given", null));
        keep(t.actns, dar);
        applyAction(t, action, dar);
        return json(200, actionResponse(t, dar, true, "Action " + action + " recorded, truck state " + t.curState, null));
    }

    private Reply updateStateLocn(Truck t, Req q) {
        JsonObject dar;
        Integer ver;
        try {   // the request the app would have sent as a "T" action
            dar = obj("action", "T", "truckCode", t.code, "imeiNo", q.q("imeiNo"), "curState", q.q("curState"),
                    "curLat", Double.parseDouble(q.query.getOrDefault("curLat", "0")),
                    "curLon", Double.parseDouble(q.query.getOrDefault("curLon", "0")),
                    "curAT", Long.parseLong(q.query.getOrDefault("curAt", "0")));
            ver = q.q("devAppVerDevice") == null ? null : Integer.valueOf(q.q("devAppVerDevice"));
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Bad number: " + e.getMessage());
        }
        String dev = q.q("deviceId");
        if (dev != null && !dev.equals(t.code) && !dev.equals(t.imei))
            return json(200, actionResponse(t, dar, false, "deviceId " + dev + " does not belong to " + t.code, ver));
        applyAction(t, "T", dar);
        return json(200, actionResponse(t, dar, true, "State " + t.curState + " and location recorded", ver));
    }

    // ------------------------------------------------------------------ balances and plans
    private static JsonObject balances(Truck t, JsonObject o) {
        o.addProperty("clearBalance", t.clear);
        o.addProperty("shadowBalance", t.shadow);
        return o;
    }

    /** When the active trips are used up, the oldest WAITING plan becomes ACTIVE. */
    private void activateIfNeeded(Truck t) {
        if (t.clear > 0) return;
        for (JsonObject p : t.plans) {
            if (!"WAITING".equals(str(p, "status"))) continue;
            for (JsonObject old : t.plans) if ("ACTIVE".equals(str(old, "status"))) old.addProperty("status", "COMPLETED");
            p.addProperty("status", "ACTIVE");
            p.addProperty("activatedAt", now());
            t.clear += p.get("tripsTotal").getAsInt() - p.get("tripsUsed").getAsInt();
            return;
        }
    }

    private Long chargeTrip(Truck t) {
        t.clear--; t.shadow--;
        for (JsonObject p : t.plans)
            if ("ACTIVE".equals(str(p, "status")) && p.get("tripsUsed").getAsInt() < p.get("tripsTotal").getAsInt()) {
                p.addProperty("tripsUsed", p.get("tripsUsed").getAsInt() + 1);
                return p.get("tpId").getAsLong();
            }
        return null;
    }

    private Reply summary(Truck t) {
        JsonObject s = balances(t, obj("truckCode", t.code));
        JsonArray recent = new JsonArray();   // newest first
        t.plans.stream().sorted(Comparator.comparing((JsonObject p) -> str(p, "purchasedAt"))
                .thenComparing(p -> p.get("tpId").getAsLong()).reversed()).forEach(recent::add);
        s.add("recentPlans", recent);
        return json(200, s);
    }

    private Reply availablePlans() {   // PlanMastRec shape; the numeric price stays on the server
        JsonArray a = new JsonArray();
        for (JsonObject p : plansOnSale.values()) {
            JsonObject o = new JsonObject();
            for (String f : List.of("planId", "planName", "tripsCount", "displayPrice")) o.add(f, p.get(f));
            a.add(o);
        }
        return json(200, a);
    }

    // ------------------------------------------------------------------ PayU
    private Reply payuParams(Truck t, JsonObject b) {
        JsonObject plan = b.get("planId") != null && b.get("planId").isJsonPrimitive()
                ? plansOnSale.get((long) intOr(b, "planId", -1)) : null;
        if (plan == null) throw new HttpError(400, "Unknown planId " + b.get("planId"));
        JsonObject p = obj("key", payKey, "txnid", "HT" + System.currentTimeMillis() + (nextTxn++),
                "amount", plan.get("price").getAsBigDecimal().setScale(2, RoundingMode.HALF_UP).toPlainString(),
                "productinfo", str(plan, "planName"), "firstname", t.code, "email", "driver@example.com", "phone", "9999999999",
                "surl", baseUrl() + "/payu/success", "furl", baseUrl() + "/payu/failure", "environment", "test",
                "udf1", t.code, "udf2", String.valueOf(plan.get("planId").getAsLong()), "udf3", "", "udf4", "", "udf5", "");
        p.addProperty("hash", sha512(String.join("|", payKey, str(p, "txnid"), str(p, "amount"), str(p, "productinfo"),
                str(p, "firstname"), str(p, "email"), str(p, "udf1"), str(p, "udf2"), str(p, "udf3"), str(p, "udf4"),
                str(p, "udf5"), "", "", "", "", "", paySalt)));
        pendingTxns.put(str(p, "txnid"), p);
        return json(200, p);
    }

    private Reply computeHash(JsonObject b) {
        if (str(b, "hashString") == null) throw new HttpError(400, "hashString is required");
        return json(200, obj("hash", sha512(str(b, "hashString") + paySalt)));
    }

    /** PayU posts the outcome (form-encoded) to surl/furl; a successful payment credits the plan. */
    private Reply payuCallback(Req q) {
        Map<String, String> f = parseForm(q.body);
        JsonObject txn = pendingTxns.get(f.get("txnid"));
        if (txn == null) return html(400, "Unknown or already processed transaction " + f.get("txnid"));
        String status = f.getOrDefault("status", "");
        if (f.get("hash") != null) {   // PayU's reverse hash, checked when sent
            String expect = sha512(String.join("|", paySalt, status, "", "", "", "", "", str(txn, "udf5"), str(txn, "udf4"),
                    str(txn, "udf3"), str(txn, "udf2"), str(txn, "udf1"), str(txn, "email"), str(txn, "firstname"),
                    str(txn, "productinfo"), str(txn, "amount"), str(txn, "txnid"), payKey));
            if (!expect.equalsIgnoreCase(f.get("hash"))) return html(400, "Hash mismatch for " + f.get("txnid"));
        }
        pendingTxns.remove(str(txn, "txnid"));
        if (!q.path.endsWith("/success") || !"success".equalsIgnoreCase(status))
            return html(200, "Payment " + str(txn, "txnid") + " not successful (" + status + "); no plan credited.");
        Truck t = trucks.get(str(txn, "udf1"));
        JsonObject plan = plansOnSale.get(Long.parseLong(str(txn, "udf2")));
        t.plans.add(obj("tpId", nextTpId++, "planName", str(plan, "planName"), "tripsTotal", plan.get("tripsCount").getAsInt(),
                "tripsUsed", 0, "status", "WAITING", "purchasedAt", now(), "amountPaid", new BigDecimal(str(txn, "amount")),
                "freePlan", false));
        t.shadow += plan.get("tripsCount").getAsInt();
        activateIfNeeded(t);   // nothing active left: the new plan starts at once
        return html(200, "Payment " + str(txn, "txnid") + " successful: " + str(plan, "planName") + " credited to " + t.code);
    }

    // ------------------------------------------------------------------ enquiries and consignments
    private static long enqId(String ep) {
        try { return Long.parseLong(ep.substring(ep.lastIndexOf('/') + 1)); }
        catch (NumberFormatException e) { throw new HttpError(400, "Enquiry id must be a number"); }
    }

    private static JsonObject enqReply(String status, String error) {   // EnquiryActionResponse shape
        return obj("status", status, "errorMessage", error);
    }

    private Reply accept(Truck t, long id) {
        JsonObject enq = enquiries.get(id);
        if (enq == null) return json(404, enqReply("ERROR", "Enquiry " + id + " not found"));
        for (Cmnt c : cmnts.values())   // a repeated accept gets the same consignment, without a second charge
            if (c.enqId == id && c.truck.equals(t.code) && !c.closed()) return json(200, won(t, c));
        if (takenBy.containsKey(id) || closedEnqs.contains(id) || t.rejected.contains(id)) return json(200, enqReply("LOST", null));
        activateIfNeeded(t);
        if (t.clear <= 0) return json(200, enqReply("ERROR", "No trips left in your active plan. Please recharge."));
        Cmnt c = new Cmnt();
        c.truck = t.code; c.enqId = id; c.tpId = chargeTrip(t);   // one trip is charged at acceptance
        long cmntId = nextCmntId++;
        JsonObject r = obj("cmntId", cmntId, "cmntType", "L", "truckCode", t.code, "loadType", enq.get("loadType"),   // DeviceCmntRec
                "cmntOtp", String.format("%04d", random.nextInt(10000)), "pgSelected", "CASH", "reachDist", enq.get("truckDistance"),
                "tripDist", enq.get("tripDistance"), "freight", enq.get("totFreight"));
        for (String f : List.of("consrName", "consrAddress", "consrCell", "loadingLat", "loadingLon", "loadingAddress",
                "unloadingLat", "unloadingLon", "unloadingAddress")) r.add(f, enq.get(f));
        for (String side : List.of("loading", "unloading"))
            for (int n = 1; n <= 2; n++) {
                r.add(side + "Name" + n, enq.get(side + "Contact" + n + "Name"));
                r.add(side + "Cell" + n, enq.get(side + "Contact" + n + "Cell"));
            }
        c.rec = r;
        cmnts.put(cmntId, c);
        takenBy.put(id, t.code);
        t.curState = "4";
        return json(200, won(t, c));
    }

    private static JsonObject won(Truck t, Cmnt c) {
        JsonObject w = balances(t, enqReply("WON", null));
        w.add("devCmntRec", c.rec);
        return w;
    }

    private Reply reject(Truck t, long id) {
        if (!enquiries.containsKey(id)) return json(200, enqReply("ERROR", "Enquiry " + id + " not found"));
        if (t.code.equals(takenBy.get(id))) return json(200, enqReply("ERROR", "Enquiry " + id + " is already accepted by you"));
        t.rejected.add(id);
        return json(200, enqReply("REJECTED", null));
    }

    /** Plain text: "true|msg|clear|shadow" or "false|reason" (ToLoadingPointState splits on "|"). */
    private Reply cancel(Truck t, Req q) {
        Cmnt c;
        try { c = cmnts.get(Long.parseLong(q.q("cmntId"))); } catch (NumberFormatException e) { c = null; }
        if (c == null) return text(200, "false|Consignment " + q.q("cmntId") + " not found");
        if (!c.truck.equals(t.code)) return text(200, "false|Consignment " + q.q("cmntId") + " is not assigned to " + t.code);
        if (!c.progress.equals("ACCEPTED")) return text(200, "false|Consignment can not be cancelled, it is " + c.progress.toLowerCase());
        c.progress = "CANCELLED";
        c.finishedAt = now();
        c.rec.addProperty("cancelReasons", q.q("cancelReasons"));
        takenBy.remove(c.enqId);     // the enquiry is open again, for other trucks
        t.rejected.add(c.enqId);
        t.clear++; t.shadow++;       // refund the trip charged at acceptance
        for (JsonObject p : t.plans)
            if (c.tpId != null && p.get("tpId").getAsLong() == c.tpId && "ACTIVE".equals(str(p, "status")))
                p.addProperty("tripsUsed", p.get("tripsUsed").getAsInt() - 1);
        return text(200, "true|Consignment cancelled|" + t.clear + "|" + t.shadow);
    }

    // ------------------------------------------------------------------ reports
    private Reply makeReport(Req q, Truck t, boolean recharge) throws IOException {
        JsonArray rs = new JsonArray();
        LocalDate from = parseDate(q.q("fromDate")), to = parseDate(q.q("toDate"));
        String bad = from == null || to == null ? "fromDate and toDate must be dates as yyyy/MM/dd"
                : to.isBefore(from) ? "toDate is before fromDate"
                : ChronoUnit.DAYS.between(from, to) > 31 ? "Date range is over 31 days"
                : q.q("truckCode") != null && !q.q("truckCode").equals(t.code) ? "Truck code does not match the login" : null;
        if (bad != null) {
            rs.add(false); rs.add(bad);
            return json(200, serviceResult(rs));
        }
        List<String> lines = new ArrayList<>(List.of((recharge ? "Recharge History" : "Business Statement") + " - Truck " + t.code,
                "Period: " + from + " to " + to + "    Generated: " + now().replace('T', ' '), ""));
        BigDecimal total = BigDecimal.ZERO;
        int count = 0;
        if (recharge) {
            for (JsonObject p : t.plans) {
                LocalDate d = LocalDate.parse(str(p, "purchasedAt").substring(0, 10));
                if (d.isBefore(from) || d.isAfter(to)) continue;
                BigDecimal amt = p.get("amountPaid").getAsBigDecimal();
                lines.add(String.format("#%d  %s  %-12s  trips %d (used %d)  %-9s  Rs.%s%s", p.get("tpId").getAsLong(), d,
                        str(p, "planName"), p.get("tripsTotal").getAsInt(), p.get("tripsUsed").getAsInt(), str(p, "status"),
                        amt.setScale(2, RoundingMode.HALF_UP), p.get("freePlan").getAsBoolean() ? "  (free)" : ""));
                total = total.add(amt); count++;
            }
            lines.addAll(List.of("", count + " plan(s), total paid Rs." + total.setScale(2, RoundingMode.HALF_UP)));
        } else {
            for (Map.Entry<Long, Cmnt> e : cmnts.entrySet()) {
                Cmnt c = e.getValue();
                if (!c.truck.equals(t.code) || !c.progress.equals("FINISHED")) continue;
                LocalDate d = LocalDate.parse(c.finishedAt.substring(0, 10));
                if (d.isBefore(from) || d.isAfter(to)) continue;
                BigDecimal fr = c.rec.get("freight").getAsBigDecimal();
                lines.add(String.format("Cmnt %d  %s  %s  %s km  Rs.%s", e.getKey(), d, str(c.rec, "loadType"),
                        str(c.rec, "tripDist"), fr.setScale(2, RoundingMode.HALF_UP)));
                total = total.add(fr); count++;
            }
            lines.addAll(List.of("", count + " finished consignment(s), total freight Rs." + total.setScale(2, RoundingMode.HALF_UP)));
        }
        String name = (recharge ? "RechargeHistory-" : "BusinessStatement-") + t.code.replaceAll("[^A-Za-z0-9-]", "_")
                + "-" + (nextReport++) + ".pdf";
        Files.write(reportDir.resolve(name), pdf(lines));
        reports.add(name);
        rs.add(true); rs.add(baseUrl() + "/reports/"); rs.add(name);
        return json(200, serviceResult(rs));
    }

    private static LocalDate parseDate(String s) {
        try { return LocalDate.parse(s, QUERY_DATE); } catch (RuntimeException e) { return null; }
    }

    private static JsonObject serviceResult(JsonArray rs) {
        return obj("refMesgs", new JsonArray(), "resultSet", rs, "resultCount", rs.size());
    }

    private Reply report(String name) throws IOException {   // no auth: the app's DownloadManager sends none
        if (!reports.contains(name)) throw new HttpError(404, "No report " + name);
        return new Reply(200, "application/pdf", Files.readAllBytes(reportDir.resolve(name)));
    }

    /** A minimal one-page PDF 1.4 (Helvetica, one text line per entry). */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 40 800 Td 14 TL\n");
        for (String l : lines.subList(0, Math.min(lines.size(), 54)))
            text.append('(').append(l.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        text.append("ET\n");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(out.length());   // ASCII only, so chars = bytes
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format("%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ------------------------------------------------------------------ small helpers
    static String now() { return LocalDateTime.now(IST).format(TS); }

    /** A JSON object from name/value pairs; null values are left out (as the app's Gson would). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) { if (!e.isJsonNull()) o.add((String) kv[i], e); }
            else if (v instanceof Number n) o.addProperty((String) kv[i], n);
            else if (v instanceof Boolean b) o.addProperty((String) kv[i], b);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static double dbl(JsonObject o, String name) {
        try { return o.get(name).getAsDouble(); } catch (RuntimeException x) { return 0; }
    }

    static Integer intOr(JsonObject o, String name, Integer dflt) {
        try { return o.get(name).getAsInt(); } catch (RuntimeException x) { return dflt; }
    }

    static JsonArray arr(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject parseObject(String s) {
        try {
            JsonElement e = JsonParser.parseString(s);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void keep(List<JsonElement> list, JsonElement e) {
        list.add(e);
        if (list.size() > KEEP_ROWS) list.remove(0);
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    static String sha512(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
