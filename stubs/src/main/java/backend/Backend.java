package backend;

import java.nio.charset.StandardCharsets;

/**
 * Starts the backend stand-in (see {@link ApiServer}) on this machine:
 * java -cp stubs/target/classes backend.Backend [api port] [im port]. The app is pointed at it with
 * the system property wefam.server=http://127.0.0.1:&lt;api port&gt;.
 */
public final class Backend {
    private Backend() {
    }

    public static ApiServer start(int apiPort, int imPort) throws Exception {
        State state = new State(State.Data.load());
        for (String[] version : state.data.rows("version")) {
            String name = version[3].substring(version[3].lastIndexOf('/') + 1);
            state.uploads.put(name, ("WeFam " + version[1] + " package").getBytes(StandardCharsets.UTF_8));
        }
        ApiServer api = new ApiServer(state, apiPort, imPort);
        api.start();
        return api;
    }

    public static void main(String[] args) throws Exception {
        int apiPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int imPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        ApiServer api = start(apiPort, imPort);
        System.out.println("Backend stand-in: API on http://127.0.0.1:" + api.port());
    }
}
