/*
 * Turns a failed call's throwable into a message, calling IOExceptions network errors and anything
 * else unexpected.
 */
package api;

import java.io.IOException;

/**
 * Readable texts for failed server calls.
 */
public final class ApiErrors {

	public static String describe(Throwable t) {
		return (t instanceof IOException ? "Network error" : "Unexpected error")
				+ " calling the server: " + t.getMessage();
	}
}
