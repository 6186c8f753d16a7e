/*
 * Tests the dialog for typing a code. Opening it sends a track event and releases the camera. A
 * failed parse keeps the dialog up, while a successful one finishes the screen with the code.
 * Resume reopens the camera, exit cancels, and a blank code is refused before any request is sent.
 */
package net.zalrodor.erecharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import camera.CameraManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ui.ScanInputDialogFragment;

public class InputDialogTest extends ScanTestBase {

	private ScanInputDialogFragment openDialog() {
		launch().findViewById(R.id.scan_input_show).performClick();
		// The dialog is shown through a fragment transaction, so the main looper is idled before
		// the dialog is looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		ScanInputDialogFragment dialog = (ScanInputDialogFragment)
				activity.getSupportFragmentManager().findFragmentByTag("ScanInputDialogFragment");
		assertTrue(dialog.getDialog().isShowing());
		return dialog;
	}

	private void type(ScanInputDialogFragment dialog, String code) {
		((EditText) dialog.requireView().findViewById(R.id.et_scan_code)).setText(code);
		dialog.requireView().findViewById(R.id.btn_scan_confirm).performClick();
	}

	@Test
	public void clickSendsTheTrackEventAndShowsTheDialogWithTheCameraReleased() {
		openDialog();
		assertEquals(Map.of("name", "trackPoint", "data", Map.of("pointName", "button_scan_input")),
				events.get(0));
		// The camera stays released for as long as the dialog is up.
		assertNull(CameraManager.get().camera);
	}

	@Test
	public void aTypedCodeIsParsedAndAFailureKeepsTheDialogUp() throws Exception {
		ScanInputDialogFragment dialog = openDialog();
		answer(1, 0, "Unknown charger");
		type(dialog, "99");
		ScanHost.waitFor(() -> "Unknown charger".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.getDialog().isShowing());
		// After the failure the camera is still released, because it is the dialog, not scanning,
		// that resumes.
		assertNull(CameraManager.get().camera);

		answer(0, 1001, "");
		type(dialog, "1001");
		ScanHost.waitFor(activity::isFinishing);
		// connectorId 1001 comes back as the string code "1001" in the result map.
		assertEquals("1001", ((Map<?, ?>) results.get(0)).get("code"));
	}

	@Test
	public void backToScanningReopensTheCamera() throws Exception {
		openDialog().requireView().findViewById(R.id.btn_scan_resume).performClick();
		// inputDialog is cleared once the dismissal reaches the screen, so waiting on it orders
		// the camera check after that point.
		ScanHost.waitFor(() -> activity.inputDialog == null);
		assertNotNull(CameraManager.get().camera);
	}

	@Test
	public void exitCancels() {
		openDialog().requireView().findViewById(R.id.btn_scan_exit).performClick();
		assertEquals(Map.of("status", 0, "code", "", "message", ""), results.get(0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anEmptyCodeIsNotSent() throws Exception {
		ScanInputDialogFragment dialog = openDialog();
		// A single space trims to empty, so the empty-input toast shows and no request is made.
		type(dialog, " ");
		assertEquals(activity.getString(R.string.scan_input_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.getDialog().isShowing());
		assertEquals(0, server.getRequestCount());
	}
}
