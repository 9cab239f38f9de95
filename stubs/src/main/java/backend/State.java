package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Part of the backend stand-in: what the app told it, kept in memory (accounts, tokens, groups and
 * their members, watches, fences, uploads, feedback), and the data file with what only the watches
 * would report. Callers hold the lock of this object.
 */
public final class State {
    static final class Account {
        String phone;
        String password;
        String email;
        String nickname = "";
        String image = "";
    }

    static final class Group {
        long id;
        int type;
        String admin;
        String name;
        String img;
        String inviteCode;
        String activeImei = "";
        final List<String> members = new ArrayList<>();
        final List<String> imeis = new ArrayList<>();
    }

    static final class Device {
        long id;
        String imei;
        String name = "";
        int sex = 1;
        String birthday = "";
        String height = "";
        String weight = "";
        String img = "";
        int deviceType;
        int expireDay = 365;
        int healthFrequency = 60;
        /** What the app set on the watch over IM: contact book and white list ({set_name, set_phone}). */
        final List<Map<String, Object>> contacts = new ArrayList<>();
        final List<Map<String, Object>> whiteList = new ArrayList<>();
        /** SOS numbers by their 1-based slot: {set_name, set_phone}. */
        final Map<Integer, Map<String, Object>> sos = new TreeMap<>();
        boolean whiteListOn;
        /** The last timing command: {type, opening}; null until one is sent. */
        Map<String, Object> timing;
        /** Reminders by their msg_id, as the app sent them. */
        final Map<String, Map<String, Object>> reminders = new LinkedHashMap<>();
    }

    static final class Fence {
        long id;
        String imei;
        String user;
        String name;
        String start;
        String end;
        double x;
        double y;
        int radius;
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> tokens = new LinkedHashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<Long, Fence> fences = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    final Map<String, Long> healthClearedAt = new LinkedHashMap<>();
    /** The addresses made for reverse geocoding, by their text: each result as it was answered. */
    final Map<String, Map<String, Object>> places = new LinkedHashMap<>();
    /** Readings a watch sent after a test: {"health", imei, days, "HH:mm", beat, high, low}. */
    final List<String[]> measured = new ArrayList<>();
    final List<String> feedback = new ArrayList<>();
    final Data data;
    private long nextId = 1000;

    public State(Data data) {
        this.data = data;
    }

    /** The feedback the app posted, as "phone: text". */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    Account accountByToken(String token) {
        return token == null ? null : accounts.get(tokens.get(token));
    }

    void register(String phone, String password, String email) {
        Account account = new Account();
        account.phone = phone;
        account.password = password;
        account.email = email;
        account.nickname = phone; // until one is set, an account is named by its number
        accounts.put(phone, account);
    }

    String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.phone);
        return token;
    }

    void deleteAccount(Account account) {
        accounts.remove(account.phone);
        tokens.values().removeIf(account.phone::equals);
        for (Group group : new ArrayList<>(groups.values())) {
            group.members.remove(account.phone);
            if (group.members.isEmpty() || (group.type == 2 && group.members.size() < 2 && group.imeis.isEmpty())) {
                groups.remove(group.id);
            }
        }
    }

    Group newGroup(int type, String admin, String name, String img) {
        Group group = new Group();
        group.id = ++nextId;
        group.type = type;
        group.admin = admin;
        group.name = name;
        group.img = img;
        group.inviteCode = String.format("%08d", (group.id * 7919) % 100000000);
        group.members.add(admin);
        groups.put(group.id, group);
        return group;
    }

    /** The private chat of two accounts, or of an account and a watch, made on first use. */
    Group privateChat(String phone, String peer) {
        for (Group group : groups.values()) {
            if (group.type == 2 && group.members.contains(phone) && group.members.contains(peer)) {
                return group;
            }
        }
        Group group = newGroup(2, phone, peer, "");
        group.members.add(peer);
        return group;
    }

    Group groupByInviteCode(String code) {
        for (Group group : groups.values()) {
            if (group.type == 1 && group.inviteCode.equals(code)) {
                return group;
            }
        }
        return null;
    }

    Device device(String imei) {
        Device device = devices.get(imei);
        if (device == null) {
            device = new Device();
            device.id = ++nextId;
            device.imei = imei;
            for (String[] row : data.rows("watch")) {
                if (row[1].equals(imei)) {
                    device.deviceType = ApiServer.parseInt(row[2], 0);
                }
            }
            devices.put(imei, device);
        }
        return device;
    }

    Fence newFence(String imei, String user) {
        Fence fence = new Fence();
        fence.id = ++nextId;
        fence.imei = imei;
        fence.user = user;
        fences.put(fence.id, fence);
        return fence;
    }

    /** Stores an upload and returns the URL it is fetched from again. */
    String store(String base, Request.Upload file) {
        String name = (++nextId) + "-" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, file.data);
        return base + "/files/" + name;
    }

    /** The data file's readings and the measured ones for a watch, after the last clearing. */
    List<String[]> health(String imei) {
        long clearedAt = healthClearedAt.containsKey(imei) ? healthClearedAt.get(imei) : 0;
        List<String[]> rows = new ArrayList<>();
        List<String[]> all = new ArrayList<>(data.rows("health"));
        all.addAll(measured);
        for (String[] row : all) {
            long time = ApiServer.time(row);
            if ((row[1].equals("*") || row[1].equals(imei)) && time > clearedAt && time <= System.currentTimeMillis()) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The data file: tab-separated rows whose first field names their kind; '#' starts a comment. */
    public static final class Data {
        private final List<String[]> rows = new ArrayList<>();

        public static Data load() throws IOException {
            Data data = new Data();
            try (InputStream in = State.class.getResourceAsStream("/backend/watch-data.tsv");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        data.rows.add(line.split("\t"));
                    }
                }
            }
            return data;
        }

        List<String[]> rows(String kind) {
            List<String[]> kindRows = new ArrayList<>();
            for (String[] row : rows) {
                if (row[0].equals(kind)) {
                    kindRows.add(row);
                }
            }
            return kindRows;
        }

        String[] latestVersion() {
            List<String[]> versions = rows("version");
            return versions.get(versions.size() - 1);
        }
    }
}
