package net.sydalor;

/**
 * Base of the network errors; keeps the response that caused it, if any.
 */
public class NetBaseError extends Exception {

	/**
	 * The response received, or null when the error came from an exception.
	 */
	public final NetResponse networkResponse;

	public NetBaseError(NetResponse response) {
		networkResponse = response;
	}

	public NetBaseError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}
}
