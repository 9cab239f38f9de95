package app.net.builder;

/**
 * The POST builder HttpManager.newPostBuilder() returns.
 */
public class BodyRequest extends PostRequestBuilder {
}
