/*
 * Shows a short toast through the application context, so it needs ScanApp.onCreate to have run
 * first.
 */
package ui;

import android.widget.Toast;

import net.zalrodor.erecharge.ScanApp;

public final class ToastUtils {

	public static void show(String text) {
		Toast.makeText(ScanApp.context, text, Toast.LENGTH_SHORT).show();
	}
}
