// Stand-in for the app's REST server (base http://127.0.0.1:<port>/hxk/), and, as the JVM's HTTP proxy, for the weather, calendar, boot-video and update hosts the app names.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static stub.server.Pages.str;

/**
 * Keeps users, results and uploads in memory and answers from them. Every app path lives under
 * /hxk/; a request in proxy form (absolute URI, Host header) for one of the third-party hosts is
 * answered by that host's stand-in.
 */
public class StubServer {

    private static final String WEATHER_360 = "tqapi.mobile.360.cn";
    private static final String AMAP = "restapi.amap.com";
    private static final String BOOT_VIDEO = "203.0.113.22";
    private static final String JUHE = "v.juhe.cn";
    private static final String UPDATES = "updates.example";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final int REGISTER_LIMIT = 10;
    private static final int SMS_PER_DAY = 10;
    private static final long CODE_LIFE = 5 * 60 * 1000;
    private static final Pattern USER_PIC = Pattern.compile("\\d+_(\\d+)\\.jpg");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private long nextId = 1;

    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    // pad -> the user signed in on it last (updateUserId)
    private final Map<Long, Long> padUsers = new HashMap<>();
    private Long lastUser;
    private final Map<Long, Integer> registerLimits = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    // phone/date -> codes sent that day
    private final Map<String, Integer> codesSent = new HashMap<>();
    private final Map<String, JsonObject> results = new LinkedHashMap<>();
    private final Map<String, List<String>> ecgData = new HashMap<>();
    private final Map<String, JsonObject> tongues = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    // the update host's packages by name
    private final Map<String, byte[]> packages = new HashMap<>();
    // user -> goods in the cart
    private final Map<Long, Integer> carts = new HashMap<>();
    private final List<JsonObject> videos = new ArrayList<>();
    private final List<JsonObject> bookings = new ArrayList<>();
    // bug and error reports, pad infos, pad version codes: kept as sent
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> padInfos = new ArrayList<>();
    private final Map<Long, Long> padVersions = new HashMap<>();
    private String version = "{\"currentVersion\":0}";
    private boolean down;

    /**
     * Binds 127.0.0.1 on the port, 0 for any free one.
     */
    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/hxk/";
    }

    /**
     * While down, every request is answered 503, as by a server out of service.
     */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    /**
     * The JSON served at rest/transmit/version (the update check) and queryVersionInterface.
     */
    public synchronized void setVersion(String json) {
        version = json;
    }

    /**
     * A help video: its file is served by the server; the first one is also the boot video.
     */
    public synchronized void addVideo(String name, File file) throws IOException {
        JsonObject v = new JsonObject();
        v.addProperty("name", name);
        v.addProperty("fileUrl", store(file.getName(), Files.readAllBytes(file.toPath())));
        v.addProperty("picUrl", getBaseUrl() + "image/video_" + videos.size() + ".png");
        videos.add(v);
    }

    /**
     * A file to download: it is served at the URL returned.
     */
    public synchronized String addFile(String name, byte[] data) throws IOException {
        return store(name, data);
    }

    /**
     * A package the update host serves at /files/{name}.
     */
    public synchronized void addPackage(String name, byte[] data) {
        packages.put(name, data);
    }

    /**
     * The number of goods in a user's cart.
     */
    public synchronized void setCartCount(long userId, int count) {
        carts.put(userId, count);
    }

    /**
     * The pad infos sent to deviceService/updatePadInfo, in order.
     */
    public synchronized List<JsonObject> getPadInfos() {
        return new ArrayList<>(padInfos);
    }

    /**
     * The version code a pad last synced, or null.
     */
    public synchronized Long getPadVersion(long padId) {
        return padVersions.get(padId);
    }

    /**
     * Sets a user's vip mark ("99" = expired) and account status ("02" = guest); null keeps one.
     */
    public synchronized void markUser(long userId, String userVip, String accountStatus) {
        JsonObject u = users.get(userId);
        if (userVip != null) {
            u.addProperty("userVip", userVip);
        }
        if (accountStatus != null) {
            u.addProperty("accountStatus", accountStatus);
        }
    }

    public synchronized void setRegisterLimit(long padId, int limit) {
        registerLimits.put(padId, limit);
    }

    /**
     * The last SMS code sent to a phone, as the phone would show it.
     */
    public synchronized String getSmsCode(String phone) {
        return codes.get(phone);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println(server.getBaseUrl());
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private Reply json(Object o) {
        return raw(gson.toJson(o));
    }

    private static Reply raw(String json) {
        return new Reply(200, JSON, json.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String page) {
        return new Reply(200, HTML, page.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, HTML, Pages.notFound("404").getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            byte[] body = read(ex.getRequestBody());
            synchronized (this) {
                reply = down ? new Reply(503, "text/plain; charset=utf-8", new byte[0])
                        : route(host, uri, body, ex.getRequestHeaders().getFirst("Content-Type"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Reply route(String host, URI uri, byte[] body, String type) throws IOException {
        List<String> s = segments(uri.getRawPath());
        Map<String, String> q = form(uri.getRawQuery());
        String path = String.join("/", s);
        if (WEATHER_360.equals(host)) {
            return s.size() == 2 && "city".equals(s.get(0)) ? json(Weather.summary360(s.get(1), LocalDate.now())) : notFound();
        }
        if (AMAP.equals(host)) {
            // No key parameter is checked here, while AMap's weatherInfo refuses a request without
            // a valid key.
            return "v3/weather/weatherInfo".equals(path) ? json(Weather.amap(q.get("city"), q.get("extensions"), LocalDateTime.now())) : notFound();
        }
        if (JUHE.equals(host)) {
            // The juhe key parameter is ignored here, while juhe's own API requires it.
            return "calendar/day".equals(path) ? json(Almanac.day(q.get("date"))) : notFound();
        }
        if (BOOT_VIDEO.equals(host)) {
            return "video/bootstrapvideo".equals(path) && !videos.isEmpty() ? json(videos.get(0)) : notFound();
        }
        if (UPDATES.equals(host)) {
            byte[] p = s.size() == 2 && "files".equals(s.get(0)) ? packages.get(s.get(1)) : null;
            return p == null ? notFound() : new Reply(200, "application/vnd.android.package-archive", p);
        }
        if (s.size() < 2 || !"hxk".equals(s.get(0))) {
            return notFound();
        }
        s = s.subList(1, s.size());
        switch (s.get(0)) {
            case "rest":
                return s.size() < 3 ? notFound() : rest(s.get(1) + "/" + s.get(2), s.subList(3, s.size()), body, type);
            case "webpage":
                String page = webPage(s.get(s.size() - 1), q);
                return page == null ? notFound() : html(page);
            case "files":
                byte[] f = s.size() == 3 ? files.get(s.get(1) + "/" + s.get(2)) : null;
                if (f == null) {
                    return notFound();
                }
                String t = URLConnection.guessContentTypeFromName(s.get(2));
                return new Reply(200, t != null ? t : "application/octet-stream", f);
            case "image":
                return new Reply(200, "image/png", png(path));
            case "api": {
                // api/tongue: the analysis of an uploaded tongue photo, named by its file name, as a JSON string
                String name = "/" + form(new String(body, StandardCharsets.UTF_8)).get("filename");
                for (JsonObject tongue : tongues.values()) {
                    if (String.valueOf(str(tongue, "imagePath")).endsWith(name)) {
                        return json(tongue.toString());
                    }
                }
                return json("{\"code\":0}");
            }
            default:
                return notFound();
        }
    }

    private Reply rest(String call, List<String> a, byte[] body, String type) throws IOException {
        switch (call) {
            case "transmit/getuserlist":
                return json(usersOf(Long.parseLong(a.get(0))));
            case "transmit/queryUserExist":
                for (JsonObject u : usersOf(Long.parseLong(a.get(0)))) {
                    if (a.get(1).equals(str(u, "userName"))) {
                        return json(1);
                    }
                }
                return json(0);
            case "transmit/queryUsername":
                for (JsonObject u : users.values()) {
                    if (a.get(0).equals(str(u, "userName"))) {
                        return json(1);
                    }
                }
                return json(0);
            case "transmit/saveUserInfo":
            case "transmit/saveVisitorInfo":
                return json(saveUser(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(),
                        call.endsWith("VisitorInfo") ? "02" : "01"));
            case "transmit/updateUserId": {
                long pad = Long.parseLong(a.get(0));
                long id = Long.parseLong(a.get(1));
                JsonObject u = users.get(id);
                if (u == null || !String.valueOf(pad).equals(str(u, "padId"))) {
                    return json(0);
                }
                padUsers.put(pad, id);
                lastUser = id;
                return json(1);
            }
            case "transmit/queryRegisterStatus":
                return json(registered(Long.parseLong(a.get(0))) ? "02" : "01");
            case "MessageAuth/getPhoneVerificationCode":
                return json(sendCode(a.get(0), a.get(1)));
            case "MessageAuth/verifyPhoneVerificationCode": {
                String code = codes.get(a.get(0));
                if (code == null || !code.equals(a.get(1))) {
                    return json(-1);
                }
                return json(System.currentTimeMillis() - codeTimes.get(a.get(0)) > CODE_LIFE ? 0 : 1);
            }
            case "transmit/appoint": {
                JsonObject o = new JsonObject();
                o.addProperty("userPhone", a.get(0));
                o.addProperty("padId", a.get(1));
                o.addProperty("time", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
                bookings.add(o);
                return json(1);
            }
            case "transmit/video":
                return json(videos);
            case "transmit/version":
            case "transmit/queryVersionInterface":
                return raw(version);
            case "transmit/saveOrUpdateUserVersion":
                padVersions.put(Long.parseLong(a.get(0)), Long.parseLong(a.get(1)));
                return json(1);
            case "deviceService/updatePadInfo":
            case "transmit/userBug":
            case "transmit/errorInfo":
                (call.startsWith("device") ? padInfos : reports).add(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                return json(1);
            case "deviceService/getWeatherCityByPositionId": {
                String code = Weather.cityCode(a.get(0));
                return code == null ? raw("") : json(code);
            }
            case "transmit/queryCartNum":
                return json(cartCount(Long.parseLong(a.get(0))));
            case "check/queryCheckInfo":
                return json(saveResult(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(), null));
            case "check/queryEcg": {
                Map<String, Part> parts = multipart(body, type);
                List<String> samples = new ArrayList<>();
                for (String line : new String(parts.get("ecg").data, StandardCharsets.UTF_8).split("\\s+")) {
                    if (!line.isEmpty()) {
                        samples.add(line);
                    }
                }
                return json(saveResult(JsonParser.parseString(new String(parts.get("info").data, StandardCharsets.UTF_8)).getAsJsonObject(), samples));
            }
            case "check/queryCkResult":
                return json(checkResult(str(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(), "analysisId")));
            case "health/queryCheckSug":
                return json(checkResult(a.get(0)));
            case "check/dataStatus":
                return json(results.containsKey(a.get(0)) && a.get(1).equals(str(results.get(a.get(0)), "checkType")) ? 1 : 0);
            case "transmit/addTotalCheckInfo":
                return json(checkItems(a.get(0), a.get(1)).isEmpty() ? 0 : 1);
            case "health/queryEcgAnalysisDetailData":
                return results.containsKey(a.get(0)) ? json(results.get(a.get(0))) : notFound();
            case "health/queryEcgChartDataByAnalysisId": {
                if (!ecgData.containsKey(a.get(0))) {
                    return notFound();
                }
                Map<String, Object> points = new HashMap<>();
                points.put("data", ecgData.get(a.get(0)));
                return json(points);
            }
            case "upload/uploadTxt": {
                Part file = multipart(body, type).get("file");
                String url = store(file.name, file.data);
                Matcher m = USER_PIC.matcher(file.name);
                if ("01".equals(a.get(0)) && m.matches() && users.containsKey(Long.parseLong(m.group(1)))) {
                    users.get(Long.parseLong(m.group(1))).addProperty("userLocalPic", url);
                }
                return json(url);
            }
            case "upload/uploadTongue": {
                Part file = multipart(body, type).get("file");
                String url = store(file.name, file.data);
                JsonObject t = TongueAnalysis.analyse(file.data, getBaseUrl());
                if (t.get("code").getAsInt() == 1) {
                    String id = String.valueOf(nextId++);
                    t.addProperty("id", id);
                    t.addProperty("addTime", System.currentTimeMillis());
                    t.addProperty("imagePath", url);
                    t.addProperty("checkType", "08");
                    t.addProperty("checkId", a.get(0));
                    t.addProperty("userId", a.get(1));
                    tongues.put(id, t);
                }
                return json(t);
            }
            case "transmit/updateUserTongue": {
                JsonObject t = tongue(a.get(1), null);
                if (t == null) {
                    return json(0);
                }
                t.addProperty("checkId", a.get(0));
                return json(1);
            }
            case "transmit/queryUserTongueSingle":
            case "transmit/queryUserTongueByCheckId": {
                JsonObject t = tongue(a.get(0), call.endsWith("CheckId") ? a.get(1) : null);
                return t != null ? json(t) : raw("{\"code\":0}");
            }
            case "transmit/updateTongueStatus":
                return json(tongues.remove(a.get(0)) != null ? 1 : 0);
            case "transmit/querySym":
                // the server holds no symptom catalogue (the app reads its own from assets)
                return json(new JsonArray());
            case "transmit/queryImageInterface": {
                List<Object> images = new ArrayList<>();
                for (int i = 1; i <= 2; i++) {
                    images.add(Collections.singletonMap("imageUrl", getBaseUrl() + "image/tips_" + a.get(0) + "_" + i + ".png"));
                }
                return json(images);
            }
            case "mall/queryCart": {
                JsonObject u = user(a.get(0));
                return html(Pages.cart(u, u == null ? 0 : cartCount(u.get("id").getAsLong())));
            }
            case "health/reportHealthIndex":
                return html(history(user(a.get(0))));
            default:
                return notFound();
        }
    }

    private String webPage(String name, Map<String, String> q) {
        if (name.startsWith("detectDetails")) {
            return results.containsKey(q.get("analysisId")) ? Pages.detail(results.get(q.get("analysisId"))) : null;
        }
        switch (name) {
            case "hisDataSxjyDetails.html":
                return tongues.containsKey(q.get("tongueId")) ? Pages.detail(tongues.get(q.get("tongueId"))) : null;
            case "utIndexzs.html":
            case "utIndexbase.html":
                return Pages.index(user(q.get("padId")), name.equals("utIndexzs.html"));
            case "utReport.html": {
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject r : results.values()) {
                    if (String.valueOf(q.get("cId")).equals(str(r, "checkId"))) {
                        items.add(r);
                    }
                }
                for (JsonObject t : tongues.values()) {
                    if (String.valueOf(q.get("cId")).equals(str(t, "checkId"))) {
                        items.add(t);
                    }
                }
                return Pages.list("全套检测报告", user(q.get("padId")), items, getBaseUrl());
            }
            case "hisDataIndex.html":
                return history(user(q.get("padId")));
            case "personalc_info.html":
                return Pages.profile(user(q.get("padId")));
            case "noticeIndex.html": {
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject o : bookings) {
                    if (q.get("padId") == null || q.get("padId").equals(str(o, "padId"))) {
                        items.add(o);
                    }
                }
                return Pages.notices(items);
            }
            default:
                return null;
        }
    }

    /**
     * The user signed in on the pad, or, for a page that names no pad, the one signed in last.
     */
    private JsonObject user(String padId) {
        Long id = padId != null ? padUsers.get(Long.parseLong(padId)) : lastUser;
        return id == null ? null : users.get(id);
    }

    private String history(JsonObject user) {
        List<JsonObject> items = new ArrayList<>();
        String id = str(user, "id");
        for (JsonObject r : results.values()) {
            if (id != null && id.equals(str(r, "userId"))) {
                items.add(r);
            }
        }
        for (JsonObject t : tongues.values()) {
            if (id != null && id.equals(str(t, "userId"))) {
                items.add(t);
            }
        }
        return Pages.list("历史数据", user, items, getBaseUrl());
    }

    private int cartCount(long userId) {
        return carts.containsKey(userId) ? carts.get(userId) : 0;
    }

    private List<JsonObject> usersOf(long padId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (String.valueOf(padId).equals(str(u, "padId"))) {
                list.add(u);
            }
        }
        return list;
    }

    /**
     * True when the pad holds as many registered (non-guest) users as its limit.
     */
    private boolean registered(long padId) {
        int n = 0;
        for (JsonObject u : usersOf(padId)) {
            if (!"02".equals(str(u, "accountStatus"))) {
                n++;
            }
        }
        return n >= (registerLimits.containsKey(padId) ? registerLimits.get(padId) : REGISTER_LIMIT);
    }

    /**
     * Stores the user map the app sent under a new id, with its age from the birth date; 0 when
     * the pad is full.
     */
    private long saveUser(JsonObject u, String accountStatus) {
        if ("01".equals(accountStatus) && registered(u.get("padId").getAsLong())) {
            return 0;
        }
        long id = nextId++;
        u.addProperty("id", id);
        u.addProperty("accountStatus", accountStatus);
        if (u.has("userBirth")) {
            LocalDate birth = Instant.ofEpochMilli(u.get("userBirth").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
            u.addProperty("userAge", Period.between(birth, LocalDate.now()).getYears());
        }
        users.put(id, u);
        return id;
    }

    /**
     * Replies 1 sent, -2 no mobile number, -3 (binding, type 01) number already bound to a
     * user, -4 daily limit reached.
     */
    private int sendCode(String phone, String type) {
        if (!phone.matches("1[3-9]\\d{9}")) {
            return -2;
        }
        if ("01".equals(type)) {
            for (JsonObject u : users.values()) {
                if (phone.equals(str(u, "userPhone"))) {
                    return -3;
                }
            }
        }
        String day = phone + "/" + LocalDate.now();
        int sent = codesSent.containsKey(day) ? codesSent.get(day) : 0;
        if (sent >= SMS_PER_DAY) {
            return -4;
        }
        codesSent.put(day, sent + 1);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        codeTimes.put(phone, System.currentTimeMillis());
        // No message is sent; the code is only printed and kept for getSmsCode.
        System.out.println("SMS to " + phone + ": " + code);
        return 1;
    }

    private Map<String, Object> checkResult(String analysisId) {
        Map<String, Object> r = new HashMap<>();
        r.put("analysisId", analysisId);
        r.put("returnCode", results.containsKey(analysisId) ? "1" : "0");
        return r;
    }

    private Map<String, Object> saveResult(JsonObject data, List<String> samples) {
        String id = String.valueOf(nextId++);
        data.addProperty("analysisId", id);
        results.put(id, data);
        if (samples != null) {
            ecgData.put(id, samples);
        }
        return checkResult(id);
    }

    private List<JsonObject> checkItems(String checkId, String userId) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject r : results.values()) {
            if (checkId.equals(str(r, "checkId")) && userId.equals(str(r, "userId"))) {
                items.add(r);
            }
        }
        JsonObject t = tongue(userId, checkId);
        if (t != null) {
            items.add(t);
        }
        return items;
    }

    /**
     * The user's latest kept tongue, of the check when one is named.
     */
    private JsonObject tongue(String userId, String checkId) {
        JsonObject found = null;
        for (JsonObject t : tongues.values()) {
            if (userId.equals(str(t, "userId")) && (checkId == null || checkId.equals(str(t, "checkId")))) {
                found = t;
            }
        }
        return found;
    }

    /**
     * Keeps an upload and returns the URL it is served at.
     */
    private String store(String name, byte[] data) throws IOException {
        String key = (nextId++) + "/" + URLEncoder.encode(name.substring(name.lastIndexOf('/') + 1), "UTF-8").replace("+", "%20");
        files.put(URLDecoder.decode(key, "UTF-8"), data);
        return getBaseUrl() + "files/" + key;
    }

    /**
     * A plain image for a name (tips, video covers, foods): one colour drawn from the name.
     */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.9f));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static List<String> segments(String rawPath) throws IOException {
        List<String> s = new ArrayList<>();
        for (String seg : String.valueOf(rawPath).split("/")) {
            if (!seg.isEmpty()) {
                s.add(URLDecoder.decode(seg.replace("+", "%2B"), "UTF-8"));
            }
        }
        return s;
    }

    /**
     * A query string or form body as a map.
     */
    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return m;
    }

    private static final class Part {
        final String name;
        final byte[] data;

        Part(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    /**
     * A multipart/form-data body: part name -> (file name or null, bytes).
     */
    private static Map<String, Part> multipart(byte[] body, String type) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        for (String chunk : text.split(Pattern.quote(boundary))) {
            int head = chunk.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = new String(chunk.substring(0, head).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                // the part ends with the CRLF before the next boundary
                byte[] data = chunk.substring(head + 4, Math.max(head + 4, chunk.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                parts.put(name.group(1), new Part(file.find() ? file.group(1) : null, data));
            }
        }
        return parts;
    }
}
