/*
 * Tests the camera path of the scan screen under Robolectric. A QR code shown to the preview
 * reaches the server with a beep and a vibration, and a blank frame asks for another. The flash
 * icon reopens the camera with the torch on, and a camera that fails to open still leaves the
 * screen usable. Pause and resume release and reopen the camera, and a decode puts off the
 * inactivity finish.
 */
package net.zalrodor.erecharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;

import camera.CameraManager;

import decoding.InactivityTimer;

import java.time.Duration;
import java.util.EnumSet;

import net.zalrodor.erecharge.avtivity.demo.ScanWindow;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class CameraDecodeTest extends ScanTestBase {

	@Test
	public void aQrCodeInThePreviewIsDecodedAndParsed() throws Exception {
		launch();
		answer(1, 0, "Unknown charger");
		ScanHost.showToCamera(ScanWindow.WX_CODE_URL + "sId=1001");
		ScanHost.waitFor(() -> server.getRequestCount() == 1);
		RecordedRequest request = server.takeRequest();
		// The link goes out as a form field, so the expected body is link= followed by the
		// URL-encoded scanned text.
		assertEquals("link=" + java.net.URLEncoder.encode(ScanWindow.WX_CODE_URL + "sId=1001", "UTF-8"),
				request.getBody().readUtf8());
		// Either state passes, so the check holds whether or not the beep has finished playing
		// yet.
		assertTrue(EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED)
				.contains(shadowOf(activity.mediaPlayer).getState()));
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The shadow vibrator records the duration last asked for, which must equal
		// VIBRATE_DURATION.
		assertEquals(ScanWindow.VIBRATE_DURATION, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void aFrameWithNoCodeAsksForTheNext() throws Exception {
		launch();
		answer(1, 0, "Unknown charger");
		ScanHost.showToCamera(null);
		// Only a frame asked for is decoded: this one counts only once the blank one asked again.
		ScanHost.waitFor(() -> {
			try {
				// Each poll shows the code again. Frames that arrive before the blank frame's new
				// request is posted are dropped, so the loop repeats until one frame is decoded
				// and one request reaches the server.
				ScanHost.showToCamera("42");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return server.getRequestCount() == 1;
		});
	}

	@Test
	public void flashIconSwapsItsImageAndReopensTheCamera() {
		launch();
		Camera first = CameraManager.get().camera;
		activity.flashIcon.performClick();
		// The shadow drawable records the resource it was created from, which tells the two icon
		// images apart.
		assertEquals(R.drawable.scan_light2, shadowOf(activity.flashIcon.getDrawable()).getCreatedFromResId());
		// Turning the flash on releases the old camera and opens a new one in torch mode, rather
		// than changing the mode in place.
		assertTrue(shadowOf(first).isReleased());
		Camera torch = CameraManager.get().camera;
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch.getParameters().getFlashMode());
		assertTrue(shadowOf(torch).isPreviewing());

		activity.flashIcon.performClick();
		assertEquals(R.drawable.scan_light1, shadowOf(activity.flashIcon.getDrawable()).getCreatedFromResId());
		assertTrue(shadowOf(torch).isReleased());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF,
				CameraManager.get().camera.getParameters().getFlashMode());
	}

	@Implements(Camera.class)
	public static class BusyCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aCameraThatFailsToOpenIsToldAndFlashStillWorks() {
		launch();
		// The failed open at launch shows a toast instead of crashing.
		assertNotNull(ShadowToast.getTextOfLatestToast());
		activity.flashIcon.performClick();
		// The flash click tries to open the camera again and shows a second toast.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void pauseReleasesTheCameraAndResumeOpensItAgain() {
		launch();
		Camera camera = CameraManager.get().camera;
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertNull(CameraManager.get().camera);
		controller.resume();
		assertTrue(shadowOf(CameraManager.get().camera).isPreviewing());
	}

	@Test
	public void idleSpellClosesTheScreenAndADecodePutsItOff() throws Exception {
		launch();
		answer(1, 0, "Unknown charger");
		// The screen idles four minutes, one short of the delay. The decode then restarts the
		// timer, so two more minutes, six in all, leave the screen open, and a full delay after
		// that closes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		ScanHost.showToCamera("42");
		ScanHost.waitFor(() -> server.getRequestCount() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InactivityTimer.INACTIVITY_DELAY_MS));
		assertTrue(activity.isFinishing());
	}
}
