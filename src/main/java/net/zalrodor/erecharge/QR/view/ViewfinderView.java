/*
 * A view laid over the camera preview that either shows a decoded result image or animates the
 * scanning frame. onDraw reads the framing rectangle from CameraManager. With resultBitmap set, it
 * draws that bitmap at the frame's top-left corner at full alpha. Otherwise it sets the laser
 * colour at the next alpha in the cycle and schedules a redraw of just the frame area 100 ms
 * later. drawResultBitmap and clearResultBitmap switch between these two modes, and each requests
 * a redraw.
 */
package net.zalrodor.erecharge.QR.view;

import camera.CameraManager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

import net.zalrodor.erecharge.R;

public final class ViewfinderView extends View {

	/**
	 * Alpha cycle of eight steps, rising to 255 and falling back; at one step per 100 ms redraw, a
	 * full pulse takes 800 ms.
	 */
	public static final int[] SCANNER_ALPHAS = {0, 64, 128, 192, 255, 192,
			128, 64};
	public static final long ANIMATION_DELAY = 100L;
	public static final int MAX_ALPHA = 255;

	public final Paint paint;
	public Bitmap resultBitmap;
	public Collection<ResultPoint> possibleResultPoints;
	public Collection<ResultPoint> lastPossibleResultPoints;
	/**
	 * Index into SCANNER_ALPHAS, advanced once per scanning draw and kept in 0..7 by the modulo.
	 */
	public int scannerAlphaIndex;

	public final int maskColor;
	public final int resultColor;
	public final int frameColor;
	public final int laserColor;
	public final int resultPointColor;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize these once for performance rather than calling them every
		// time in onDraw().
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		resultPointColor = resources.getColor(R.color.possible_result_points);
		scannerAlphaIndex = 0;
		possibleResultPoints = new HashSet<ResultPoint>(5);
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Any exception while drawing is caught and ignored, and then no further redraw is
		// scheduled.
		try {
			Rect frame = CameraManager.get().getFramingRect();
			// With no framing rectangle nothing is drawn and no redraw is scheduled, so the
			// animation stays stopped until something else invalidates the view.
			if (frame == null) {
				return;
			}
			paint.setColor(resultBitmap != null ? resultColor : maskColor);

			if (resultBitmap != null) {
				// Draw the opaque result bitmap over the scanning rectangle
				paint.setAlpha(MAX_ALPHA);
				canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
			} else {

				// 扫描中：循环改变透明度，并定时重绘扫描框区域
				paint.setColor(frameColor);
				paint.setColor(laserColor);
				paint.setAlpha(SCANNER_ALPHAS[scannerAlphaIndex]);
				// Wraps around: from index 7, (7 + 1) % 8 gives 0.
				scannerAlphaIndex = (scannerAlphaIndex + 1)
						% SCANNER_ALPHAS.length;

				// Invalidating only the frame rectangle calls onDraw again, so the cycle keeps
				// running for as long as no result bitmap is set.
				postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top,
						frame.right, frame.bottom);

			}
		} catch (Exception e) {

		}
	}

	public void drawResultBitmap(Bitmap barcode) {
		// Once this is set, the next onDraw draws the bitmap and schedules no more animation
		// frames.
		resultBitmap = barcode;
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

	public void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}
}
