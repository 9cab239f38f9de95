package app.net.request;

/**
 * The call object a builder's build() returns.
 */
public class RequestCall extends HttpRequest {

    public RequestCall(app.net.builder.HttpRequest request) {
        super(request);
    }
}
