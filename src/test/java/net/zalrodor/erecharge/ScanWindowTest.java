/*
 * Tests the layout and drawing of the scan screen on the 1080-wide test screen. It covers view
 * sizes and tip colouring, and cancelling by the exit icon and by back. It also covers hiding the
 * tip and input button for web data, the viewfinder's animation and result bitmap, and the
 * background mask with its cleared scan frame.
 */
package net.zalrodor.erecharge;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import camera.CameraManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalrodor.erecharge.QR.view.ViewfinderView;
import net.zalrodor.erecharge.avtivity.demo.ScanBackgroundView;

import org.junit.Test;

public class ScanWindowTest extends ScanTestBase {

	@Test
	public void opensWithViewsSizedToTheScreenAndTipColoured() {
		launch();
		FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) activity.scanFrame.getLayoutParams();
		// 633 and 141 are the design's 422 and 94 scaled by 1.5 and truncated.
		assertEquals(633, frame.width);
		assertEquals(141, frame.topMargin);
		// The bottom layout sits below the frame, at 80 + 141 + 141 + 633 = 995 pixels.
		assertEquals(80 + 141 + 141 + 633,
				((RelativeLayout.LayoutParams) activity.bottomLayout.getLayoutParams()).topMargin);
		Spanned tip = (Spanned) activity.tipText.getText();
		ForegroundColorSpan[] spans = tip.getSpans(0, tip.length(), ForegroundColorSpan.class);
		// The coloured span starts at index 4, the fifth character of the tip.
		assertEquals(4, tip.getSpanStart(spans[0]));
		assertEquals(0xFFFFAA00, spans[0].getForegroundColor());
		assertSame(activity.lineAnimation, activity.scanLine.getAnimation());
		assertNotNull(CameraManager.get().camera);
	}

	@Test
	public void exitIconAndBackCancelWithStatusZero() {
		launch().exitButton.performClick();
		assertEquals(Map.of("status", 0, "code", "", "message", ""), results.get(0));
		assertTrue(activity.isFinishing());

		launch().onBackPressed();
		// The second launch adds a second cancel result rather than replacing the first.
		assertEquals(2, results.size());
		assertEquals(Map.of("status", 0, "code", "", "message", ""), results.get(1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void webDataHidesTipAndActionButton() {
		launch(new Intent().putExtra("web_data", true));
		assertEquals(View.GONE, activity.tipText.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.scan_input_show).getVisibility());
	}

	@Test
	public void viewfinderAnimatesUntilAResultBitmapIsShown() {
		ViewfinderView viewfinder = launch().getViewfinderView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
		viewfinder.draw(canvas);
		// Each draw without a result bitmap advances scannerAlphaIndex; while a bitmap is shown it
		// stays put. drawViewfinder clears the bitmap, so the next draw advances the index again.
		assertEquals(1, viewfinder.scannerAlphaIndex);

		Bitmap result = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		viewfinder.drawResultBitmap(result);
		viewfinder.draw(canvas);
		assertSame(result, viewfinder.resultBitmap);
		assertEquals(1, viewfinder.scannerAlphaIndex);

		activity.drawViewfinder();
		assertNull(viewfinder.resultBitmap);
		viewfinder.draw(canvas);
		assertEquals(2, viewfinder.scannerAlphaIndex);
	}

	@Test
	public void backgroundDarkensAllButTheScanFrame() {
		ScanBackgroundView background = (ScanBackgroundView) launch().hideBackground;
		// Left 223 is (1080 - 633) / 2, and the background and CameraManager must agree on this
		// frame.
		Rect hole = new Rect(223, 141, 223 + 633, 141 + 633);
		assertEquals(hole, background.framingRect);
		assertEquals(hole, CameraManager.get().getFramingRect());
		// A resize to the same size leaves the hole where it was.
		background.onSizeChanged(1080, 1920, 1080, 1920);
		assertEquals(hole, background.framingRect);
		List<Object> drawn = new ArrayList<>();
		// This Canvas subclass records drawColor and drawPath calls in order instead of drawing
		// them.
		background.draw(new Canvas() {
			@Override
			public void drawColor(int color) {
				drawn.add(color);
			}

			@Override
			public void drawPath(Path path, Paint paint) {
				RectF bounds = new RectF();
				path.computeBounds(bounds, true);
				drawn.add(bounds);
				drawn.add(paint.getBlendMode());
			}
		});
		// The mask colour fills the screen first, then a path bounding exactly the hole is drawn
		// with BlendMode.CLEAR to cut it out.
		assertEquals(List.of(background.maskColor, new RectF(hole), BlendMode.CLEAR), drawn);
	}
}
