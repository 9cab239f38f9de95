package app.net.builder;

/**
 * A POST builder; a step of the chain callers cast the result of newPostBuilder to.
 */
public abstract class PostBuilder extends BodyRequestBuilder {
}
