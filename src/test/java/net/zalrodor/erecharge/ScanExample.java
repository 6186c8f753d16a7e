/*
 * Prints what the scan screen sends to each sink for one QR code, together with any toast and
 * whether the screen finished. The sinks are set before launch, so no message from launch is
 * dropped. It waits until either a result or a toast appears, whichever the server's answer
 * brings.
 */
package net.zalrodor.erecharge;

import channel.ScanChannel;

import net.zalrodor.erecharge.avtivity.demo.ScanWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the launching app and the camera for the scan screen under Robolectric, with
 * the stand-in server of stubs/ answering. Run as the README says; the plain test run leaves it
 * out. The QR code carries -Dtext, by default a charger link.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanExample {

	@Test
	public void scan() throws Exception {
		// The text system property overrides the default charger link; for example, -Dtext=42
		// shows a code of 42.
		String text = System.getProperty("text", ScanWindow.WX_CODE_URL + "sId=1001");
		Object[] result = new Object[1];
		ScanChannel.getInstance().setEventSink(message -> System.out.println("event sink: " + message));
		ScanChannel.getInstance().setResultSink(message -> {
			System.out.println("result sink: " + message);
			result[0] = message;
		});
		ScanWindow activity = ScanHost.launch(null).get();
		System.out.println("camera shows a QR code of: " + text);
		ScanHost.showToCamera(text);
		ScanHost.waitFor(() -> result[0] != null || ShadowToast.getTextOfLatestToast() != null);
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("screen finished: " + activity.isFinishing());
	}
}
