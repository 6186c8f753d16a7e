/*
 * Darkens the whole view with a translucent mask and cuts a clear square hole where the scan frame
 * sits. onSizeChanged computes framingRect from design sizes for a 720-pixel-wide layout. onDraw
 * then paints the mask and erases that rectangle with a CLEAR paint.
 */
package net.zalrodor.erecharge.avtivity.demo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ScanBackgroundView extends View {
    public int maskColor = Color.parseColor("#b3000000");
    public Rect framingRect = new Rect();
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path path = new Path();

    {
        // The initializer runs for both constructors, so every instance gets a software layer and
        // a paint that erases the pixels it covers.
        initPaint();
    }

    /**
     * Design values for a 720-pixel width; onSizeChanged scales local copies, so repeated size
     * changes don't compound.
     */
    public int frameTop = 94;
    public int frameSize = 422;

    public ScanBackgroundView(Context context) {
        this(context, null);
    }

    private void initPaint() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public ScanBackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first size change framingRect is all zeros, so no hole is cut.
        Rect frame = framingRect;
        buildFramePath(frame.left, frame.top, frame.right, frame.bottom, 30.0F, 30.0F);
        canvas.drawColor(maskColor);
        // The mask must come first; the CLEAR path then removes it inside the frame, and the
        // reverse order would leave the frame covered.
        canvas.drawPath(path, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 按720宽度的设计尺寸等比缩放
        float scale = w / 720f;
        // Scaled from the design sizes on every change, truncated to int. For example, w = 1080
        // gives scale 1.5, so the frame is 633 wide and 141 from the top.
        int frameSize = (int) (this.frameSize * scale);
        int frameTop = (int) (this.frameTop * scale);
        // 左边距 = (View宽 - 扫描框宽) / 2，使扫描框水平居中
        int horizontalMargin = (w - frameSize) / 2;
        // Continuing the example, w = 1080 gives a margin of (1080 - 633) / 2 = 223 and the
        // rectangle (223, 141, 856, 774).
        framingRect.left = horizontalMargin;
        framingRect.top = frameTop;
        framingRect.right = horizontalMargin + frameSize;
        framingRect.bottom = frameTop + frameSize;
    }

    private void buildFramePath(float left, float top, float right, float bottom, float rx, float ry) {
        // Reset on every draw so the path holds only the current rectangle instead of growing each
        // time.
        path.reset();
        RectF frameRect = new RectF(left, top, right, bottom);
        path.addRect(frameRect,Path.Direction.CW);
        path.close();
    }

}
