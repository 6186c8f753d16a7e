/*
 * Decodes barcodes from camera preview frames with a ZXing MultiFormatReader on a background
 * HandlerThread, while the handler itself lives on the main looper. The constructor sets the
 * hints, starts the thread and the preview, and asks for the first frame. onPreviewFrame takes
 * only a frame that was asked for and passes it to the decode thread. A frame with no code asks
 * for the next one on the main thread; a decoded frame goes to the activity's handleDecode with a
 * thumbnail. quitSynchronously stops the preview, joins the thread and drops any posts still
 * pending.
 */
package decoding;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import net.zalrodor.erecharge.avtivity.demo.ScanWindow;

/**
 * Runs the preview and decodes one requested preview frame at a time on a thread of its own. A
 * decoded code goes back on the main thread to ScanWindow.handleDecode; a frame without one asks
 * for the next frame.
 */
public final class CaptureActivityHandler extends Handler implements Camera.PreviewCallback {

	private final ScanWindow activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	// Only the frame asked for is decoded; any other frame is dropped.
	private boolean frameRequested;

	public CaptureActivityHandler(ScanWindow activity, Vector<BarcodeFormat> decodeFormats,
								  String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// The reader calls this back on the decode thread, during decodeWithState, for each
		// candidate point it finds, and the viewfinder draws these points.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, (ResultPointCallback) point ->
				activity.getViewfinderView().addPossibleResultPoint(point));
		reader.setHints(hints);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!frameRequested) {
			return;
		}
		// The flag is cleared before the frame is queued, so later frames are dropped until this
		// one has been decoded or has asked again.
		frameRequested = false;
		// The preview size is read here because the frame bytes carry no dimensions of their own.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeHandler.post(() -> decode(data, size.width, size.height));
	}

	private void decode(byte[] data, int width, int height) {
		// The crop is the whole frame, width by height from the origin, not the framing rectangle.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// When no code is found, the next request is posted back to the main looper, so the
			// flag and the camera are touched there rather than on the decode thread.
			post(this::requestFrame);
			return;
		} finally {
			// reset runs in finally, so no reader state from this frame carries into the next one,
			// whether or not it decoded.
			reader.reset();
		}
		// The thumbnail is built on the decode thread, before the post, so the main thread only
		// gets the finished bitmap.
		Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		post(() -> activity.handleDecode(result, barcode));
	}

	private void requestFrame() {
		frameRequested = true;
		CameraManager.get().requestPreviewFrame(this);
	}

	public void restartPreviewAndDecode() {
		requestFrame();
		activity.drawViewfinder();
	}

	/**
	 * Stops the preview and ends the decode thread; nothing it had under way reaches the screen.
	 */
	public void quitSynchronously() {
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Joining first means the decode thread can post nothing more, so clearing the queue
		// afterwards drops every pending result or frame request.
		removeCallbacksAndMessages(null);
	}
}
