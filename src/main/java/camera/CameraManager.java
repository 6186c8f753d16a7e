/*
 * Keeps a process-wide singleton around one android.hardware.Camera; init must run before get
 * returns anything. openDriver opens the camera if none is open, binds it to the preview surface
 * and sets the torch on or off. closeDriver releases the camera and clears the field, so the next
 * openDriver opens a fresh one. The preview and frame methods call straight through to the camera,
 * so they need an open camera first. getFramingRect scales the fixed design frame to the current
 * screen width.
 */
package camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the one android.hardware.Camera of the scan screen: opens it on the preview surface with
 * the torch on or off, runs its preview and hands single preview frames to the decoder.
 */
public final class CameraManager {

	// The scan frame at the 720-wide design, as in ScanWindow and ScanBackgroundView.
	private static final int FRAME_TOP = 94;
	private static final int FRAME_SIZE = 422;

	private static CameraManager cameraManager;

	private final Context context;
	public Camera camera;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		// The application context is stored, so the singleton holds no activity.
		cameraManager = new CameraManager(context.getApplicationContext());
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder, boolean flash) throws IOException {
		// When a camera is already open it is reused, and only the surface and flash mode are set
		// again.
		if (camera == null) {
			camera = Camera.open();
		}
		camera.setPreviewDisplay(holder);
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(flash ? Camera.Parameters.FLASH_MODE_TORCH
				: Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		camera.startPreview();
	}

	public void stopPreview() {
		camera.stopPreview();
	}

	public void requestPreviewFrame(Camera.PreviewCallback callback) {
		camera.setOneShotPreviewCallback(callback);
	}

	/**
	 * The scan frame on screen: the design sizes scaled to the screen width, centred across it.
	 */
	public Rect getFramingRect() {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		float scale = width / 720f;
		int size = (int) (FRAME_SIZE * scale);
		int top = (int) (FRAME_TOP * scale);
		// At 1080 pixels wide the scale is 1.5, which gives size 633, top 141 and left (1080 -
		// 633) / 2 = 223.
		int left = (width - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}
}
