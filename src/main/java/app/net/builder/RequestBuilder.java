package app.net.builder;

/**
 * A request builder, the type callers hold the result of newGetBuilder/newPostBuilder as before
 * casting to the GET or POST builder.
 */
public abstract class RequestBuilder extends HttpRequest {
}
