/*
 * Publishes the Application in a static field during onCreate, for helpers that have no context of
 * their own.
 */
package net.zalrodor.erecharge;

import android.app.Application;
import android.content.Context;

/**
 * Gives the helpers that take no context the application's.
 */
public class ScanApp extends Application {

	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}
}
