/*
 * Checks connectivity through the active network info of ConnectivityManager, and can show the
 * no_network string as a toast.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.zalrodor.erecharge.R;
import net.zalrodor.erecharge.ScanApp;

import ui.ToastUtils;

public final class NetworkUtils {

	/**
	 * Whether a network is connected; when none is and toast is set, says so in a toast.
	 * A null context means the application's.
	 */
	public static boolean isAvailable(boolean toast, Context context) {
		Context ctx = context != null ? context : ScanApp.context;
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// An active network of null counts as unavailable, and so does a network that is present
		// but not connected.
		boolean available = info != null && info.isConnected();
		if (!available && toast) {
			ToastUtils.show(ctx.getString(R.string.no_network));
		}
		return available;
	}
}
