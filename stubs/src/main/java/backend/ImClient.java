package backend;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the backend stand-in: a second IM client, to talk to the app through the IM stand-in (or
 * any server speaking the app's framing). From the command line it logs in as an account, sends one
 * text message in the app's own packet form, prints the server's acknowledgement and exits:
 * java -cp stubs/target/classes backend.ImClient &lt;host&gt; &lt;port&gt; &lt;account&gt; group &lt;group_id&gt; &lt;text&gt;
 * java -cp stubs/target/classes backend.ImClient &lt;host&gt; &lt;port&gt; &lt;account&gt; to &lt;peer account&gt; &lt;text&gt;
 * In the same JVM, {@link #logIn} gives a client that stays logged in: it joins groups by invite
 * code, sends text, photo and voice messages and receives what is relayed to it, as another member
 * would.
 */
public final class ImClient implements Closeable {
    private static final AtomicLong nextMsgId = new AtomicLong(System.currentTimeMillis() / 1000);
    private final String account;
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private int seq;

    private ImClient(String account, Socket socket) throws IOException {
        this.account = account;
        this.socket = socket;
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = socket.getOutputStream();
    }

    /** Connects and logs in as the account (16/1); fails if the server refuses. */
    public static ImClient logIn(String host, int port, String account) throws IOException {
        ImClient client = new ImClient(account, new Socket(host, port));
        client.socket.setSoTimeout(10000);
        String answer = client.request(16, 1, Json.obj("from_id", account, "user_type", 2,
                "version", "ImClient", "msg_id", "" + now(), "phone_str", "ImClient"));
        if (!Long.valueOf(200).equals(((Map<?, ?>) Json.parse(answer)).get("code"))) {
            client.close();
            throw new IOException("login refused: " + answer);
        }
        return client;
    }

    /** Joins a family group by its invite code (64/19); returns the server's answer. */
    public String join(String inviteCode) throws IOException {
        return request(64, 19, Json.obj("from_id", account, "invite_code", inviteCode, "msg_id", nextMsgId.incrementAndGet()));
    }

    /**
     * Sends a chat message to a group (64/17) or a peer (64/23) and returns the server's
     * acknowledgement. The content holds the fields of the message type, in pairs: "content", text
     * for "txt"; "url", url for "photo"; "url", url, "time_len", seconds for "voice".
     */
    public String send(boolean group, String to, String msgType, Object... content) throws IOException {
        Map<String, Object> message = Json.obj(group ? "group_id" : "to_id", group ? (Object) Long.parseLong(to) : to,
                "from_id", account, "msg_id", String.valueOf(nextMsgId.incrementAndGet()), "msg_type", msgType,
                msgType, Json.obj(content));
        return request(64, group ? 17 : 23, message);
    }

    /** Waits for what the server pushes: reads frames until a 64/minor comes and returns its body. */
    public String receive(int minor) throws IOException {
        return read(64, minor);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /** Writes a frame and reads frames until the reply (the next minor) comes, skipping the others. */
    private String request(int major, int minor, Map<String, Object> body) throws IOException {
        out.write(new ImServer.Frame(now(), major, minor, Json.write(body)).bytes(seq++));
        out.flush();
        return read(major, minor + 1);
    }

    private String read(int major, int minor) throws IOException {
        while (true) {
            ImServer.Frame frame = ImServer.Frame.read(in);
            if (frame == null) {
                throw new IOException("The server closed the connection");
            }
            if (frame.major == major && frame.minor == minor) {
                return frame.body;
            }
        }
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 6 || !(args[3].equals("group") || args[3].equals("to"))) {
            System.err.println("usage: ImClient <host> <port> <account> group <group_id> <text>\n"
                    + "       ImClient <host> <port> <account> to <peer account> <text>");
            System.exit(2);
        }
        boolean group = args[3].equals("group");
        String text = String.join(" ", Arrays.copyOfRange(args, 5, args.length));
        try (ImClient client = logIn(args[0], Integer.parseInt(args[1]), args[2])) {
            System.out.println("64/" + (group ? 18 : 24) + " " + client.send(group, args[4], "txt", "content", text));
        } catch (IOException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
