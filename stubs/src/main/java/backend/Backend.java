package backend;

import java.nio.charset.StandardCharsets;

/**
 * Starts the backend stand-in on this machine: the HTTP server (see {@link ApiServer}) and the IM
 * server (see {@link ImServer}) over one shared {@link State}:
 * java -cp stubs/target/classes backend.Backend [api port] [im port]. The app is pointed at it with
 * the system property wefam.server=http://127.0.0.1:&lt;api port&gt;; user/im_ip_port gives it the IM port.
 */
public final class Backend {
    public final ApiServer api;
    public final ImServer im;

    private Backend(ApiServer api, ImServer im) {
        this.api = api;
        this.im = im;
    }

    /** Port 0 picks a free port; the IM server starts first so the API server names its real port. */
    public static Backend start(int apiPort, int imPort) throws Exception {
        State state = new State(State.Data.load());
        for (String[] version : state.data.rows("version")) {
            String name = version[3].substring(version[3].lastIndexOf('/') + 1);
            state.uploads.put(name, ("WeFam " + version[1] + " package").getBytes(StandardCharsets.UTF_8));
        }
        ImServer im = new ImServer(state, imPort);
        im.start();
        ApiServer api = new ApiServer(state, apiPort, im.port());
        api.start();
        return new Backend(api, im);
    }

    public void stop() {
        api.stop();
        im.stop();
    }

    public static void main(String[] args) throws Exception {
        int apiPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int imPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        Backend backend = start(apiPort, imPort);
        System.out.println("Backend stand-in: API on http://127.0.0.1:" + backend.api.port()
                + ", IM on 127.0.0.1:" + backend.im.port());
    }
}
