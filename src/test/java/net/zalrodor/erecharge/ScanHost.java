/*
 * Drives the scan screen the way the system and the camera would under Robolectric. launch builds
 * the activity and fires surfaceCreated on its holder's callbacks. showToCamera paints a QR code
 * into a preview frame and hands it to the camera's preview callback. waitFor pumps the main
 * looper until a condition holds, and fails after ten seconds.
 */
package net.zalrodor.erecharge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import net.zalrodor.erecharge.avtivity.demo.ScanWindow;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part, as Android and the camera play it: for the tests and ScanExample. */
public final class ScanHost {

	/** Launches the scan screen and creates its preview surface, which opens the camera. */
	public static ActivityController<ScanWindow> launch(Intent intent) {
		// Gives every data source empty media info, so the shadow media player can prepare
		// whatever source the screen sets.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		ActivityController<ScanWindow> controller =
				Robolectric.buildActivity(ScanWindow.class, intent).setup();
		SurfaceView surfaceView = controller.get().getSurfaceView();
		for (SurfaceHolder.Callback callback :
				shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(surfaceView.getHolder());
		}
		return controller;
	}

	/** Hands the open camera one NV21 preview frame whose Y plane shows text as a QR code. */
	public static void showToCamera(String text) throws WriterException {
		Camera camera = CameraManager.get().camera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full Y plane followed by a half-size interleaved chroma plane, so the frame
		// holds width × height × 3 / 2 bytes; filling it with 255 gives a white picture.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		if (text != null) {
			// The code is a square as wide as the shorter side, drawn at the top left of the Y
			// plane, with dark modules set to 0. With null text the frame stays blank.
			int side = Math.min(size.width, size.height);
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** Runs the main looper until done holds, as work of other threads reaches it. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The ten-second limit is measured on the wall clock, because decoding and network answers
		// arrive from other threads.
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The 10 ms pause gives the decode and network threads time to post back before the
			// looper is pumped again.
			Thread.sleep(10);
		}
	}
}
