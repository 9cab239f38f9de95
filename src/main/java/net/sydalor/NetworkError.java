/*
 * Wraps either a failed response or a cause, passing it straight to NetBaseError.
 */
package net.sydalor;

public class NetworkError extends NetBaseError {

	public NetworkError(NetResponse response) {
		super(response);
	}

	public NetworkError(Throwable cause) {
		super(cause);
	}
}
