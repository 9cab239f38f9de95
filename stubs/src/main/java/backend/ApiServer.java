package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A stand-in for the app's backend, which can't be had: a small HTTP server on this machine for every
 * path the app calls under /api/index.php/, answering in the {code, msg, data} envelope (code 0 for
 * success) from what the app sent it before (accounts, tokens, groups and their members, devices,
 * fences, uploads), kept in memory in {@link State}. What only the watches would report (positions,
 * tracks, health readings), and the discover, actions, banner, version and avatar lists, come from
 * the data file backend/watch-data.tsv. It also stands in for the geocoding call
 * (maps/api/geocode/json: with latlng, an address made from the latitude and longitude it is
 * given; with address, the places of those made addresses that contain the text), serves
 * the display/service pages as plain HTML, the uploaded files, and user/im_ip_port points at the IM
 * stand-in. It commands no watch.
 */
public final class ApiServer {
    private static final String API = "/api/index.php/";
    private final State state;
    private final HttpServer server;
    private final int imPort;

    public ApiServer(State state, int port, int imPort) throws IOException {
        this.state = state;
        this.imPort = imPort;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The state it answers from. */
    public State state() {
        return state;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            String path = request.path;
            if (path.startsWith(API + "display/service")) {
                send(exchange, 200, "text/html; charset=utf-8", page(request.params.containsKey("index") ? request.get("index")
                        : path.substring(path.lastIndexOf('/') + 1)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(API)) {
                Object[] answer;
                synchronized (state) {
                    answer = api(path.substring(API.length()), request);
                }
                send(exchange, 200, "application/json; charset=utf-8", Json.write(Json.obj("code", answer[0],
                        "msg", answer[1], "data", answer[2])).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/maps/api/geocode/json")) {
                String answer;
                synchronized (state) {
                    // Google's Geocoding API refuses a request without an API key and answers with
                    // status REQUEST_DENIED, but this stub reads and checks no key.
                    answer = request.params.containsKey("address") ? places(request.get("address")) : geocode(request.get("latlng"));
                }
                send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (state) {
                    data = state.uploads.get(path.substring("/files/".length()));
                }
                if (data == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", data);
                }
            } else if (path.startsWith("/avatars/")) {
                send(exchange, 200, "image/png", avatar(path));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object[] ok(Object data) {
        return new Object[]{0, "ok", data};
    }

    private static Object[] fail(int code, String msg) {
        return new Object[]{code, msg, null};
    }

    /** One API call: {code, msg, data}. */
    private Object[] api(String call, Request r) {
        String base = "http://" + r.host;
        State.Account me = state.accountByToken(r.token);
        switch (call) {
            case "user/register": {
                String phone = r.get("phone");
                if (phone.isEmpty() || r.get("password").isEmpty()) {
                    return fail(1, "Phone number and password are required");
                }
                if (!r.get("password").equals(r.get("confirm_password"))) {
                    return fail(2, "The two passwords do not match");
                }
                if (state.accounts.containsKey(phone)) {
                    return fail(3, "This phone number is already registered");
                }
                state.register(phone, r.get("password"), r.get("email"));
                return ok(null);
            }
            case "user/login": {
                State.Account account = state.accounts.get(r.get("phone"));
                if (account == null) {
                    return fail(10, "No account has this phone number");
                }
                if (!account.password.equals(r.get("password"))) {
                    return fail(1, "Wrong password");
                }
                return ok(Json.obj("token", state.newToken(account)));
            }
            case "user/reset_password": {
                State.Account account = state.accounts.get(r.get("phone"));
                if (account == null) {
                    return fail(1, "No account has this phone number");
                }
                return ok(Json.obj("email", maskEmail(account.email)));
            }
            case "user/im_ip_port":
                return new Object[]{200, "ok", Json.obj("ip", "127.0.0.1", "port", imPort)};
            case "display/service":
                return ok(null);
            case "maps/api/geocode/json":
                return ok(null);
            default:
                break;
        }
        if (call.equals("user/find")) {
            int page = Math.max(1, parseInt(r.get("page"), 1));
            List<Object> items = new ArrayList<>();
            List<String[]> rows = state.data.rows("discover");
            for (int i = (page - 1) * 10; i < Math.min(rows.size(), page * 10); i++) {
                String[] f = rows.get(i);
                items.add(Json.obj("id", parseInt(f[1], 0), "title", f[2], "description", f[3],
                        "image", base + "/avatars/discover-" + f[1] + ".png", "url", base + f[4], "addtime", f[5]));
            }
            return ok(items);
        }
        if (call.equals("user/get_my_gift") || call.equals("user/get_adv")) {
            List<Object> items = new ArrayList<>();
            for (String[] f : state.data.rows(call.equals("user/get_adv") ? "banner" : "action")) {
                items.add(Json.obj("id", parseInt(f[1], 0), "num", parseInt(f[2], 0), "title", f[3],
                        "description", f[4], "thumbnail_url", base + "/avatars/action-" + f[1] + ".png",
                        "external_link", base + f[5], "start_time", f[6], "end_time", f[7], "addtime", f[6]));
            }
            return ok(items);
        }
        if (call.equals("avata/list")) {
            List<Object> urls = new ArrayList<>();
            for (String[] f : state.data.rows("avatar")) {
                if (f[1].equals(r.get("type"))) {
                    urls.add(base + "/avatars/" + f[1] + "-" + f[2] + ".png");
                }
            }
            return ok(urls);
        }
        if (call.equals("maps/api/geocode/json")) {
            return ok(null);
        }
        if (me == null) {
            return fail(401, "Please log in again");
        }
        switch (call) {
            case "user/user_info":
                return ok(Json.obj("nickname", me.nickname, "image", me.image));
            case "user/check_version": {
                String[] latest = state.data.latestVersion();
                return ok(Json.obj("version", latest[1], "url", base + latest[3]));
            }
            case "user/version": {
                List<String[]> versions = state.data.rows("version");
                String[] latest = state.data.latestVersion();
                String[] old = versions.size() > 1 ? versions.get(versions.size() - 2) : latest;
                return ok(Json.obj("old", Json.obj("release_date", old[2], "version", old[1]),
                        "new", Json.obj("release_date", latest[2], "version", latest[1], "url", base + latest[3])));
            }
            case "user/update_user":
                if (!r.get("nickname").isEmpty()) {
                    me.nickname = r.get("nickname");
                }
                me.image = image(r, "image", base, me.image);
                return ok(Json.obj("nickname", me.nickname, "image", me.image));
            case "user/feedback":
                if (r.get("content").trim().isEmpty()) {
                    return fail(1, "Please enter your feedback");
                }
                state.feedback.add(me.phone + ": " + r.get("content"));
                return ok(null);
            case "user/update_pd":
                if (!me.password.equals(r.get("password_old"))) {
                    return fail(1, "The old password is wrong");
                }
                if (r.get("password_new").isEmpty() || !r.get("password_new").equals(r.get("password_confirm"))) {
                    return fail(2, "The new passwords do not match");
                }
                me.password = r.get("password_new");
                return ok(null);
            case "upload/index": {
                Request.Upload file = r.files.get("file");
                if (file == null) {
                    return fail(1, "No file was sent");
                }
                return ok(Json.obj("url", state.store(base, file)));
            }
            case "bind/delete_user":
                state.deleteAccount(me);
                return ok(null);
            default:
                return group(call, r, me, base);
        }
    }

    /** The group, device, location, fence and health calls. */
    private Object[] group(String call, Request r, State.Account me, String base) {
        State.Group group = state.groups.get(parseLong(r.get("id")));
        if (group != null && !group.members.contains(me.phone)) {
            group = null;
        }
        State.Device device = state.devices.get(r.get("imei"));
        switch (call) {
            case "bind/list_group": {
                List<Object> list = new ArrayList<>();
                for (State.Group g : state.groups.values()) {
                    if (g.members.contains(me.phone)) {
                        list.add(groupJson(g, me.phone));
                    }
                }
                return ok(list);
            }
            case "bind/create_groups":
                if ("2".equals(r.get("type"))) {
                    String peer = r.get("phone");
                    if (peer.isEmpty() || (!state.accounts.containsKey(peer) && !state.devices.containsKey(peer))) {
                        return fail(1, "No such user or watch");
                    }
                    State.Group chat = state.privateChat(me.phone, peer);
                    return ok(Json.obj("id", chat.id, "invite_code", chat.inviteCode));
                } else {
                    if (r.get("group_name").trim().isEmpty()) {
                        return fail(1, "Please enter the group name");
                    }
                    State.Group family = state.newGroup(1, me.phone, r.get("group_name"), image(r, "group_img", base, ""));
                    return ok(Json.obj("id", family.id, "invite_code", family.inviteCode,
                            "group_name", family.name, "group_img", family.img));
                }
            default:
                break;
        }
        if (call.startsWith("bind/") && !call.equals("bind/set_imei_info") && !call.equals("bind/update_imei_info")
                && group == null) {
            return fail(1, "No such group");
        }
        switch (call) {
            case "bind/update_group_info":
                if (!r.get("group_name").trim().isEmpty()) {
                    group.name = r.get("group_name");
                }
                group.img = image(r, "group_img", base, group.img);
                return ok(Json.obj("group_name", group.name, "group_img", group.img));
            case "bind/delete_privately_group":
                if (group.type != 2) {
                    return fail(1, "Only a private chat can be deleted");
                }
                state.groups.remove(group.id);
                return ok(null);
            case "bind/invite_friends":
                return ok("Join my family group \"" + group.name + "\" in WeFam with the invite code " + group.inviteCode);
            case "bind/get_code":
                return ok(Json.obj("invite_code", group.inviteCode));
            case "bind/switch_imei":
                if (!group.imeis.contains(r.get("imei"))) {
                    return fail(1, "This watch is not in the group");
                }
                group.activeImei = r.get("imei");
                return ok(null);
            case "bind/group_bind_imei": {
                String imei = r.get("imei");
                if (imei.length() != 15) {
                    return fail(1, "The IMEI must have 15 digits");
                }
                if (group.imeis.contains(imei)) {
                    return fail(2, "This watch is already bound to the group");
                }
                device = state.device(imei);
                return ok(Json.obj("device_type", device.deviceType));
            }
            case "bind/set_imei_info":
            case "bind/update_imei_info": {
                if (device == null || group == null) {
                    return fail(1, "No such watch or group");
                }
                device.name = r.get("name");
                device.sex = parseInt(r.get("sex"), 1);
                device.birthday = r.get("birthday");
                device.height = r.get("height");
                device.weight = r.get("weight");
                device.img = image(r, "img", base, device.img);
                if (!group.imeis.contains(device.imei)) {
                    group.imeis.add(device.imei);
                }
                if (group.activeImei.isEmpty()) {
                    group.activeImei = device.imei;
                }
                return ok(Json.obj("expire_day", device.expireDay, "name", device.name, "sex", device.sex,
                        "height", device.height, "weight", device.weight, "birthday", device.birthday, "img", device.img));
            }
            case "locate/last_location": {
                String[] last = null;
                for (String[] p : state.data.rows("position")) {
                    if (matches(p[1], r.get("imei")) && (last == null || time(p) > time(last)) && time(p) <= System.currentTimeMillis()) {
                        last = p;
                    }
                }
                return last == null ? fail(1, "The watch has not reported a location yet") : ok(position(last));
            }
            case "locate/locus": {
                List<Object> points = new ArrayList<>();
                int day = parseInt(r.get("day"), 0);
                for (String[] p : state.data.rows("position")) {
                    if (matches(p[1], r.get("imei")) && sameDay(time(p), day)) {
                        points.add(position(p));
                    }
                }
                return ok(points);
            }
            case "locate/get_calendar": {
                Calendar last = Calendar.getInstance();
                last.add(Calendar.MONTH, -1);
                int days = Math.max(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), last.getActualMaximum(Calendar.DAY_OF_MONTH));
                Map<String, Object> calendar = Json.obj();
                for (int day = 1; day <= days; day++) {
                    int has = 0;
                    for (String[] p : state.data.rows("position")) {
                        if (matches(p[1], r.get("imei")) && sameDay(time(p), day)) {
                            has = 1;
                        }
                    }
                    calendar.put("day_" + day, has);
                }
                return ok(calendar);
            }
            case "locate/list_fence": {
                List<Object> list = new ArrayList<>();
                for (State.Fence f : state.fences.values()) {
                    if (f.imei.equals(r.get("imei"))) {
                        list.add(Json.obj("id", f.id, "fence_name", f.name, "imei", f.imei, "user", f.user,
                                "radius", f.radius, "start_time", f.start, "end_time", f.end, "location", Json.obj("y", f.y, "x", f.x)));
                    }
                }
                return ok(list);
            }
            case "locate/add_fence":
            case "locate/update_fence": {
                State.Fence fence = call.equals("locate/add_fence") ? state.newFence(r.get("imei"), me.phone)
                        : state.fences.get(parseLong(r.get("id")));
                if (fence == null) {
                    return fail(1, "No such fence");
                }
                if (r.get("fence_name").trim().isEmpty()) {
                    return fail(2, "Please enter the fence name");
                }
                fence.name = r.get("fence_name");
                fence.start = r.get("start_time");
                fence.end = r.get("end_time");
                fence.x = Double.parseDouble(r.get("x"));
                fence.y = Double.parseDouble(r.get("y"));
                fence.radius = parseInt(r.get("radius"), 200);
                return ok(null);
            }
            case "locate/delete_fence":
                return state.fences.remove(parseLong(r.get("id"))) == null ? fail(1, "No such fence") : ok(null);
            case "health/infolist": {
                List<Object> pressure = new ArrayList<>();
                List<Object> heart = new ArrayList<>();
                for (String[] h : state.health(r.get("imei"))) {
                    long seconds = time(h) / 1000;
                    heart.add(Json.obj("beat_count", parseInt(h[4], 0), "time", seconds));
                    pressure.add(Json.obj("pressure_high", parseInt(h[5], 0), "pressure_low", parseInt(h[6], 0), "time", seconds));
                }
                return ok(Json.obj("blood_presure", pressure, "heart_count", heart));
            }
            case "health/inforemove":
                state.healthClearedAt.put(r.get("imei"), System.currentTimeMillis());
                return ok(null);
            default:
                return fail(404, "Unknown call " + call);
        }
    }

    /** A group as the member asking sees it: a private chat is named after its other member. */
    private Map<String, Object> groupJson(State.Group g, String asking) {
        String name = g.name;
        for (String member : g.members) {
            if (g.type == 2 && !member.equals(asking)) {
                name = nameOf(member);
            }
        }
        List<Object> devices = new ArrayList<>();
        for (String imei : g.imeis) {
            State.Device d = state.devices.get(imei);
            String[] last = null;
            for (String[] p : state.data.rows("position")) {
                if (matches(p[1], imei) && (last == null || time(p) > time(last)) && time(p) <= System.currentTimeMillis()) {
                    last = p;
                }
            }
            devices.add(Json.obj("id", d.id, "sex", d.sex, "imei", d.imei, "name", d.name, "img", d.img,
                    "checktime", "", "birthday", d.birthday, "height", d.height, "weight", d.weight,
                    "expire_day", d.expireDay, "location", last == null ? null : position(last),
                    "device_type", d.deviceType, "health_frequency", d.healthFrequency));
        }
        List<Object> members = new ArrayList<>();
        // the bound watches are listed among the members too: the app marks a member whose phone is a bound IMEI as a watch
        List<String> listed = new ArrayList<>(g.members);
        for (String imei : g.imeis) {
            if (!listed.contains(imei)) {
                listed.add(imei);
            }
        }
        for (String phone : listed) {
            State.Account a = state.accounts.get(phone);
            if (a != null) {
                members.add(Json.obj("nickname", a.nickname, "phone", a.phone, "image", a.image));
            } else if (state.devices.containsKey(phone)) {
                members.add(Json.obj("nickname", state.devices.get(phone).name, "phone", phone, "image", state.devices.get(phone).img));
            }
        }
        return Json.obj("id", g.id, "type", g.type, "admin", g.admin, "group_name", name, "group_img", g.img,
                "invite_code", g.inviteCode, "active_imei", g.activeImei.isEmpty() ? null : Json.obj("imei", g.activeImei),
                "bind_imeis", devices, "members", members);
    }

    /** An account's nickname or a watch's name, or the number until one is set. */
    private String nameOf(String phone) {
        State.Account a = state.accounts.get(phone);
        State.Device d = state.devices.get(phone);
        String name = a != null ? a.nickname : d != null ? d.name : "";
        return name.isEmpty() ? phone : name;
    }

    private String image(Request r, String fileField, String base, String current) {
        Request.Upload file = r.files.get(fileField);
        if (file != null) {
            return state.store(base, file);
        }
        return r.params.containsKey("image_url") ? r.get("image_url") : current;
    }

    static Map<String, Object> position(String[] p) {
        return Json.obj("y", Double.parseDouble(p[4]), "x", Double.parseDouble(p[5]),
                "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time(p))),
                "type", parseInt(p[6], 1), "kwh", parseInt(p[7], 100));
    }

    /** Rows give days before today and a time of day: "-1 08:30" is yesterday at 08:30. */
    static long time(String[] row) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, parseInt(row[2], 0));
        String[] hm = row[3].split(":");
        c.set(Calendar.HOUR_OF_DAY, parseInt(hm[0], 0));
        c.set(Calendar.MINUTE, parseInt(hm[1], 0));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Day of month as the app counts it: up to today in this month, later days in the last one. */
    private static boolean sameDay(long millis, int day) {
        Calendar want = Calendar.getInstance();
        if (day > want.get(Calendar.DAY_OF_MONTH)) {
            want.add(Calendar.MONTH, -1);
        }
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(millis);
        return at.get(Calendar.YEAR) == want.get(Calendar.YEAR) && at.get(Calendar.MONTH) == want.get(Calendar.MONTH)
                && at.get(Calendar.DAY_OF_MONTH) == day;
    }

    static boolean matches(String rowImei, String imei) {
        return rowImei.equals("*") || rowImei.equals(imei);
    }

    private static String maskEmail(String email) {
        int at = email.indexOf('@');
        if (at < 0) {
            return email;
        }
        return email.substring(0, Math.min(2, at)) + "***" + email.substring(at);
    }

    /** An address made for the point, kept with the point for the place search. */
    private String geocode(String latlng) {
        String[] ll = latlng.split(",");
        if (ll.length != 2) {
            return Json.write(Json.obj("status", "INVALID_REQUEST", "results", new ArrayList<>()));
        }
        double lat = Double.parseDouble(ll[0].trim());
        double lng = Double.parseDouble(ll[1].trim());
        String street = String.format(Locale.US, "Street %d", (int) Math.floor(Math.abs(lat * 1000)) % 1000 + 1);
        String area = String.format(Locale.US, "%.4f%s %.4f%s", Math.abs(lat), lat >= 0 ? "N" : "S", Math.abs(lng), lng >= 0 ? "E" : "W");
        List<Object> components = new ArrayList<>();
        components.add(Json.obj("long_name", street, "types", list("route")));
        components.add(Json.obj("long_name", area, "types", list("locality", "political")));
        List<Object> results = new ArrayList<>();
        String address = street + ", " + area;
        // Each result here has only formatted_address, address_components and a geometry holding
        // just location. Google's results also carry place_id and types, and their geometry also
        // has location_type and viewport.
        Map<String, Object> result = Json.obj("formatted_address", address, "address_components", components,
                "geometry", Json.obj("location", Json.obj("lat", lat, "lng", lng)));
        state.places.putIfAbsent(address, result);
        results.add(result);
        return Json.write(Json.obj("status", "OK", "results", results));
    }

    /** The places whose made addresses contain the text, whatever its case. */
    private String places(String text) {
        List<Object> results = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> place : state.places.entrySet()) {
            if (!text.trim().isEmpty() && place.getKey().toLowerCase(Locale.US).contains(text.trim().toLowerCase(Locale.US))) {
                results.add(place.getValue());
            }
        }
        return Json.write(Json.obj("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results));
    }

    private static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        for (Object item : items) {
            l.add(item);
        }
        return l;
    }

    private static String page(String index) {
        String[] titles = {"", "Terms of Service", "User Agreement", "Terms of Use", "Privacy Policy", "Watch terms of use"};
        int i = parseInt(index, 0);
        String title = i > 0 && i < titles.length ? titles[i] : "WeFam";
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>This page stands in for the service's page " + index + ".</p></body></html>";
    }

    /** A plain square in a colour made from the file name. */
    private static byte[] avatar(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
