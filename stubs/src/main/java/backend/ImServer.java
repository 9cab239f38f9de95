package backend;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the backend stand-in: a stand-in for the app's IM server, which can't be had. A TCP server
 * on this machine speaking the app's framing (14-byte header 0x10 0x10, int32 id, major, minor, u16
 * sequence, u16 body length, 0x00 0x00, then a UTF-8 JSON body). It takes logins, heartbeats and
 * logouts, acknowledges chat messages and relays them to the logged-in members of the group or to
 * the peer, and answers the app's group and watch commands from the {@link State} it shares with
 * {@link ApiServer}: joins, exits, removals and unbinding change the groups the HTTP side lists and
 * are pushed to the other members; contact books, white lists, SOS numbers, switches, timing and
 * reminders are kept per watch. A watch bound to a group counts as online: live location answers
 * with the newest position of the data file, and a health test with its next "measure" row, which
 * is then recorded so the HTTP health list shows it. It commands no watch.
 */
public final class ImServer {
    /** The 64/n commands that go to a watch (to_id); a watch bound to no group is unreachable (204). */
    private static final Set<Integer> WATCH_COMMANDS = new HashSet<>(Arrays.asList(
            27, 33, 49, 51, 53, 55, 57, 59, 61, 65, 83, 85, 87, 113, 145, 149));
    private static final int SOS_SLOTS = 5;

    private final State state;
    private final ServerSocket server;
    /** The connection each logged-in account uses; guarded by state. */
    private final Map<String, Connection> online = new HashMap<>();
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    /** The heartbeats answered per account; guarded by state. */
    private final Map<String, Integer> heartbeats = new HashMap<>();
    private final AtomicLong nextMsgId = new AtomicLong(System.currentTimeMillis());
    private final AtomicInteger nextSeq = new AtomicInteger();

    public ImServer(State state, int port) throws IOException {
        this.state = state;
        server = new ServerSocket();
        server.bind(new InetSocketAddress("127.0.0.1", port));
    }

    public void start() {
        Thread thread = new Thread(this::accept, "im-accept");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Whether the account is logged in on an open connection. */
    public boolean online(String account) {
        synchronized (state) {
            return online.containsKey(account);
        }
    }

    /** How many heartbeats (31/31) of the account were answered. */
    public int heartbeats(String account) {
        synchronized (state) {
            return heartbeats.getOrDefault(account, 0);
        }
    }

    /** Closes the connection the account is logged in on, as a server dropping the link does. */
    public void drop(String account) {
        Connection connection;
        synchronized (state) {
            connection = online.remove(account);
        }
        if (connection != null) {
            connection.close();
        }
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (Connection connection : connections) {
            connection.close();
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Connection connection = new Connection(socket);
                connections.add(connection);
                Thread thread = new Thread(() -> serve(connection), "im-" + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // stop() closed the server socket
            }
        }
    }

    private void serve(Connection connection) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(connection.socket.getInputStream()));
            Frame frame;
            while ((frame = Frame.read(in)) != null) {
                List<Out> outs = new ArrayList<>();
                try {
                    synchronized (state) {
                        handle(connection, frame, outs);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                for (Out out : outs) {
                    out.to.send(out.frame);
                }
            }
        } catch (IOException e) {
            // the client went away or sent something that is not a frame
        } finally {
            synchronized (state) {
                online.remove(connection.account, connection);
            }
            connections.remove(connection);
            connection.close();
        }
    }

    /** Answers one frame from a client; what is to be written goes into outs, in order. */
    private void handle(Connection connection, Frame frame, List<Out> outs) {
        Map<String, Object> body;
        try {
            body = frame.body.isEmpty() ? Json.obj() : map(Json.parse(frame.body));
        } catch (IllegalArgumentException e) {
            return;
        }
        if (body == null) {
            return;
        }
        String from = str(body, "from_id");
        if (frame.major == 16 && frame.minor == 1) {
            connection.account = from;
            online.put(from, connection);
            reply(outs, connection, frame, 2, Json.obj("code", 200));
        } else if (frame.major == 31 && frame.minor == 31) {
            heartbeats.merge(String.valueOf(connection.account), 1, Integer::sum);
            reply(outs, connection, frame, 47, Json.obj());
        } else if (frame.major == 112 && frame.minor == 1) {
            online.remove(connection.account, connection);
            reply(outs, connection, frame, 1, Json.obj("code", 200));
        } else if (frame.major == 65 && frame.minor == 16) {
            String imei = str(body, "to_id");
            reply(outs, connection, frame, 17, Json.obj("code", 200, "from_id", from, "to_id", imei,
                    "alarm", new ArrayList<>(state.device(imei).reminders.values())));
        } else if (frame.major == 64 && frame.minor % 2 == 1) {
            // even minors are the client's own ACKs of what was pushed to it
            List<Out> pushes = new ArrayList<>();
            Map<String, Object> answer = command(frame.minor, body, from, pushes);
            reply(outs, connection, frame, frame.minor + 1, answer);
            outs.addAll(pushes);
        }
    }

    /** One 64/n request: returns the body of the 64/(n+1) reply; pushes to others go into pushes. */
    private Map<String, Object> command(int minor, Map<String, Object> body, String from, List<Out> pushes) {
        Map<String, Object> answer = Json.obj("code", 200, "from_id", from);
        if (body.containsKey("msg_id")) {
            answer.put("msg_id", body.get("msg_id"));
        }
        String imei = str(body, "to_id");
        State.Group group = state.groups.get(lng(body, "group_id"));
        if (group != null && !group.members.contains(from)) {
            group = null;
        }
        if (WATCH_COMMANDS.contains(minor) && !bound(imei)) {
            answer.put("code", 204);
            return answer;
        }
        State.Device device = WATCH_COMMANDS.contains(minor) ? state.device(imei) : null;
        switch (minor) {
            case 17: // group chat
                if (group == null) {
                    answer.put("code", 404);
                    break;
                }
                pushToOthers(group, from, 17, relayed(body), pushes);
                break;
            case 23: // direct chat
                push(imei, 23, relayed(body), pushes);
                break;
            case 19: { // join by invite code
                State.Group joined = state.groupByInviteCode(str(body, "invite_code"));
                if (joined == null) {
                    answer.put("code", 404);
                    break;
                }
                if (!joined.members.contains(from)) {
                    joined.members.add(from);
                    pushToOthers(joined, from, 19, notice(joined.id, from, Collections.singletonList(from)), pushes);
                }
                answer.put("group_id", joined.id);
                break;
            }
            case 21: // leave a group
                if (group == null) {
                    answer.put("code", 404);
                    break;
                }
                group.members.remove(from);
                if (group.members.isEmpty()) {
                    state.groups.remove(group.id);
                }
                pushToOthers(group, from, 21, notice(group.id, from, Collections.singletonList(from)), pushes);
                break;
            case 99: { // the admin removes members or watches; removing himself dissolves the group
                if (group == null || !from.equals(group.admin)) {
                    answer.put("code", 404);
                    break;
                }
                List<String> gone = new ArrayList<>();
                for (Object item : list(body.get("phones"))) {
                    gone.add(str(map(item), "member"));
                }
                List<String> before = new ArrayList<>(group.members);
                group.members.removeAll(gone);
                group.imeis.removeAll(gone);
                fixActiveWatch(group);
                if (gone.contains(group.admin) || group.members.isEmpty()) {
                    state.groups.remove(group.id);
                }
                Map<String, Object> notice = notice(group.id, from, gone);
                for (String member : before) {
                    if (!member.equals(from)) {
                        push(member, 21, notice, pushes);
                    }
                }
                break;
            }
            case 101: // unbind a watch
                if (group == null || !group.imeis.remove(imei)) {
                    answer.put("code", 404);
                    break;
                }
                fixActiveWatch(group);
                pushToOthers(group, from, 99, notice(group.id, from, Collections.singletonList(imei)), pushes);
                break;
            case 103: // a watch was bound to the group
            case 105: // the group or a watch was renamed
                if (group == null) {
                    answer.put("code", 404);
                    break;
                }
                pushToOthers(group, from, minor, relayed(body), pushes);
                break;
            case 27: { // add, edit, switch or delete a reminder
                Map<String, Object> alarm = map(body.get("alarm"));
                if (alarm == null) {
                    answer.put("code", 400);
                    break;
                }
                String id = str(alarm, "msg_id");
                long action = lng(alarm, "action");
                if (action == 0) {
                    device.reminders.remove(id);
                    break;
                }
                Map<String, Object> old = device.reminders.get(id);
                boolean switched = (action == 2 || action == 3) && old != null;
                // a switch only turns the kept reminder on or off; the rest is set as sent
                Map<String, Object> kept = new LinkedHashMap<>(switched ? old : alarm);
                // 1 creates, 3 switches on, 2 off (RemindActivity sends 3 for a box just checked), 4 edits;
                // the app reads 1 as on
                kept.put("action", action == 2 ? 2L : action == 4 && old != null ? old.get("action") : 1L);
                String time = str(kept, "time");
                if (time.length() == 5) {
                    kept.put("time", time + ":00");
                }
                device.reminders.put(id, kept);
                break;
            }
            case 29: { // is the watch online
                String watch = str(body, "get_user_id");
                answer.put("get_user_id", watch);
                answer.put("state", bound(watch) ? 1 : 0);
                break;
            }
            case 33: { // locate now
                String[] last = null;
                for (String[] p : state.data.rows("position")) {
                    if (ApiServer.matches(p[1], imei) && (last == null || ApiServer.time(p) > ApiServer.time(last))
                            && ApiServer.time(p) <= System.currentTimeMillis()) {
                        last = p;
                    }
                }
                Map<String, Object> fix = Json.obj("from_id", imei, "to_id", from, "msg_id", nextMsgId.getAndIncrement());
                if (last != null) {
                    Map<String, Object> position = ApiServer.position(last);
                    fix.put("address", Json.obj("latitude", position.get("y"), "longitude", position.get("x"),
                            "real_time", position.get("time"), "type", position.get("type")));
                }
                fix.put("server_time", serverTime());
                push(from, 35, fix, pushes);
                break;
            }
            case 49: // add to the contact book
            case 53: { // add to the white list
                List<Map<String, Object>> contacts = minor == 49 ? device.contacts : device.whiteList;
                for (Object item : list(body.get("msg_txt"))) {
                    String phone = str(map(item), "set_phone");
                    contacts.removeIf(c -> phone.equals(c.get("set_phone")));
                    contacts.add(Json.obj("set_name", str(map(item), "set_name"), "set_phone", phone));
                }
                break;
            }
            case 51: // delete from the contact book
            case 55: { // delete from the white list
                List<Map<String, Object>> contacts = minor == 51 ? device.contacts : device.whiteList;
                for (Object item : list(body.get("msg_txt"))) {
                    String phone = str(map(item), "set_phone");
                    contacts.removeIf(c -> phone.equals(c.get("set_phone")));
                }
                break;
            }
            case 57: { // the contact book (0), white list (1) or SOS numbers (2)
                List<Object> items = new ArrayList<>();
                long type = lng(body, "phone_type");
                if (type == 2) {
                    for (Map.Entry<Integer, Map<String, Object>> slot : device.sos.entrySet()) {
                        Map<String, Object> item = new LinkedHashMap<>(slot.getValue());
                        item.put("index_id", slot.getKey());
                        items.add(item);
                    }
                } else {
                    List<Map<String, Object>> contacts = type == 1 ? device.whiteList : device.contacts;
                    for (int i = 0; i < contacts.size(); i++) {
                        Map<String, Object> item = new LinkedHashMap<>(contacts.get(i));
                        item.put("index_id", i + 1);
                        items.add(item);
                    }
                }
                answer.put("to_id", imei);
                answer.put("msg_txt", items);
                break;
            }
            case 59: // white list switch
                if (lng(body, "type") == 1 && device.whiteList.isEmpty()) {
                    answer.put("code", 204);
                    break;
                }
                device.whiteListOn = lng(body, "type") == 1;
                break;
            case 61:
                answer.put("type", device.whiteListOn ? 1 : 0);
                break;
            case 65: { // set or clear an SOS slot
                int index = (int) lng(body, "index_id");
                if (index < 1 || index > SOS_SLOTS) {
                    answer.put("code", 400);
                } else if (str(body, "sos_numbers").isEmpty()) {
                    device.sos.remove(index);
                } else {
                    device.sos.put(index, Json.obj("set_name", str(body, "sos_name"), "set_phone", str(body, "sos_numbers")));
                }
                break;
            }
            case 83: // timed switching on and off
                device.timing = Json.obj("type", str(body, "type"));
                if (body.get("opening") != null) {
                    device.timing.put("opening", body.get("opening"));
                }
                break;
            case 85:
                if (device.timing == null) {
                    answer.put("code", 204);
                } else {
                    answer.putAll(device.timing);
                }
                break;
            case 145: { // health test: the watch measures and reports
                List<String[]> rows = new ArrayList<>();
                for (String[] row : state.data.rows("measure")) {
                    if (ApiServer.matches(row[1], imei)) {
                        rows.add(row);
                    }
                }
                if (rows.isEmpty()) {
                    answer.put("code", 404);
                    break;
                }
                int done = 0;
                for (String[] m : state.measured) {
                    done += m[1].equals(imei) ? 1 : 0;
                }
                String[] row = rows.get(done % rows.size());
                state.measured.add(new String[]{"health", imei, "0", new SimpleDateFormat("HH:mm", Locale.US).format(new Date()),
                        row[2], row[3], row[4]});
                push(from, 147, Json.obj("from_id", imei, "to_id", from, "msg_id", nextMsgId.getAndIncrement(),
                        "health_info", Json.obj("heart_rate", ApiServer.parseInt(row[2], 0),
                                "blood_pressure_high", ApiServer.parseInt(row[3], 0), "blood_pressure_low", ApiServer.parseInt(row[4], 0)),
                        "server_time", serverTime()), pushes);
                break;
            }
            case 149:
                device.healthFrequency = (int) lng(body, "interval");
                break;
            default:
                // set clock (87), find the watch (113) and the rest only need the watch to be online
                break;
        }
        return answer;
    }

    private boolean bound(String imei) {
        for (State.Group group : state.groups.values()) {
            if (group.imeis.contains(imei)) {
                return true;
            }
        }
        return false;
    }

    private static void fixActiveWatch(State.Group group) {
        if (!group.imeis.contains(group.activeImei)) {
            group.activeImei = group.imeis.isEmpty() ? "" : group.imeis.get(0);
        }
    }

    /** A chat message or notice as passed on: a copy with a new msg_id and the server time. */
    private Map<String, Object> relayed(Map<String, Object> body) {
        Map<String, Object> copy = new LinkedHashMap<>(body);
        copy.put("msg_id", nextMsgId.getAndIncrement());
        copy.put("server_time", serverTime());
        return copy;
    }

    /** A membership notice: who did it and which members or watches it concerns. */
    private Map<String, Object> notice(long groupId, String from, List<String> phones) {
        List<Object> items = new ArrayList<>();
        for (String phone : phones) {
            items.add(Json.obj("member", phone));
        }
        return relayed(Json.obj("group_id", groupId, "from_id", from, "phones", items));
    }

    private void pushToOthers(State.Group group, String from, int minor, Map<String, Object> body, List<Out> pushes) {
        for (String member : group.members) {
            if (!member.equals(from)) {
                push(member, minor, body, pushes);
            }
        }
    }

    /** Pushes 64/minor to an account if it is logged in. */
    private void push(String account, int minor, Map<String, Object> body, List<Out> pushes) {
        Connection to = online.get(account);
        if (to != null) {
            pushes.add(new Out(to, new Frame((int) lng(body, "msg_id"), 64, minor, Json.write(body))));
        }
    }

    private static void reply(List<Out> outs, Connection to, Frame request, int minor, Map<String, Object> body) {
        outs.add(new Out(to, new Frame(request.id, request.major, minor, Json.write(body))));
    }

    /** The server's clock as the app reads it: China time. */
    private static String serverTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date());
    }

    private static String str(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static long lng(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return ApiServer.parseLong(String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    /** One frame: header id (bytes 2-5), major and minor type, and the JSON body. */
    static final class Frame {
        final int id;
        final int major;
        final int minor;
        final String body;

        Frame(int id, int major, int minor, String body) {
            this.id = id;
            this.major = major;
            this.minor = minor;
            this.body = body;
        }

        /** Reads the next frame (its body may be empty), or null at the end of the stream. */
        static Frame read(DataInputStream in) throws IOException {
            byte[] header = new byte[14];
            try {
                in.readFully(header);
            } catch (EOFException e) {
                return null;
            }
            if (header[0] != 0x10 || header[1] != 0x10) {
                throw new IOException("Not a frame");
            }
            byte[] body = new byte[((header[10] & 0xff) << 8) | (header[11] & 0xff)];
            in.readFully(body);
            return new Frame(ByteBuffer.wrap(header, 2, 4).getInt(), header[6] & 0xff, header[7] & 0xff,
                    new String(body, StandardCharsets.UTF_8));
        }

        /** The whole frame as written, with the given sequence number. */
        byte[] bytes(int seq) {
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            return ByteBuffer.allocate(14 + data.length).put((byte) 0x10).put((byte) 0x10).putInt(id)
                    .put((byte) major).put((byte) minor).putShort((short) seq).putShort((short) data.length)
                    .putShort((short) 0).put(data).array();
        }
    }

    private final class Connection {
        final Socket socket;
        /** The account that logged in here; guarded by state. */
        String account;

        Connection(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(Frame frame) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame.bytes(nextSeq.getAndIncrement() & 0xffff));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static final class Out {
        final Connection to;
        final Frame frame;

        Out(Connection to, Frame frame) {
            this.to = to;
            this.frame = frame;
        }
    }
}
