package backend;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;

/**
 * Part of the backend stand-in: a second IM client, to talk to the app through the IM stand-in (or
 * any server speaking the app's framing). It logs in as an account, sends one text message in the
 * app's own packet form, prints the server's acknowledgement and exits:
 * java -cp stubs/target/classes backend.ImClient &lt;host&gt; &lt;port&gt; &lt;account&gt; group &lt;group_id&gt; &lt;text&gt;
 * java -cp stubs/target/classes backend.ImClient &lt;host&gt; &lt;port&gt; &lt;account&gt; to &lt;peer account&gt; &lt;text&gt;
 */
public final class ImClient {
    private ImClient() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 6 || !(args[3].equals("group") || args[3].equals("to"))) {
            System.err.println("usage: ImClient <host> <port> <account> group <group_id> <text>\n"
                    + "       ImClient <host> <port> <account> to <peer account> <text>");
            System.exit(2);
        }
        String account = args[2];
        boolean group = args[3].equals("group");
        String text = String.join(" ", Arrays.copyOfRange(args, 5, args.length));
        int now = (int) (System.currentTimeMillis() / 1000);
        try (Socket socket = new Socket(args[0], Integer.parseInt(args[1]))) {
            socket.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            out.write(new ImServer.Frame(now, 16, 1, Json.write(Json.obj("from_id", account, "user_type", 2,
                    "version", "ImClient", "msg_id", "" + now, "phone_str", "ImClient"))).bytes(0));
            out.flush();
            ImServer.Frame login = await(in, 16, 2);
            Object code = ((Map<?, ?>) Json.parse(login.body)).get("code");
            if (!Long.valueOf(200).equals(code)) {
                System.err.println("login refused: " + login.body);
                System.exit(1);
            }
            Map<String, Object> message = Json.obj(group ? "group_id" : "to_id", group ? (Object) Long.parseLong(args[4]) : args[4],
                    "from_id", account, "msg_id", String.valueOf(now), "msg_type", "txt", "txt", Json.obj("content", text));
            out.write(new ImServer.Frame(now, 64, group ? 17 : 23, Json.write(message)).bytes(1));
            out.flush();
            ImServer.Frame ack = await(in, 64, group ? 18 : 24);
            System.out.println(ack.major + "/" + ack.minor + " " + ack.body);
        }
    }

    /** Reads frames until one of the given type comes, skipping the others. */
    private static ImServer.Frame await(DataInputStream in, int major, int minor) throws IOException {
        while (true) {
            ImServer.Frame frame = ImServer.Frame.read(in);
            if (frame == null) {
                throw new IOException("The server closed the connection");
            }
            if (frame.major == major && frame.minor == minor) {
                return frame;
            }
        }
    }
}
