/*
 * Logs the message and throwable at error level under the ErrorReporter tag.
 */
package util;

import android.util.Log;

public final class ErrorReporter {

	public static void report(String message, Throwable t) {
		Log.e("ErrorReporter", message, t);
	}
}
