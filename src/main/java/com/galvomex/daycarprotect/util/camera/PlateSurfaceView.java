/*
 * Stacks a camera preview surface under a translucent mask view that shades everything outside a
 * rounded frame, raised above centre by verticalOffset. The constructor registers the view with
 * the CameraPlateHelper singleton. The surface callbacks then open the camera with the surface and
 * screen sizes whenever the surface changes, and release it when the surface is destroyed.
 * setMaskSize and setVerticalOffset store the frame geometry, redraw the mask and pass the new
 * values to the helper. Each completed draw records the frame as currentMaskRect for callers.
 */
package com.galvomex.daycarprotect.util.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PlateSurfaceView extends FrameLayout {

    /**
     * Added before the mask, so FrameLayout draws the preview underneath and the mask on top.
     */
    private MSurfaceView surfaceView;
    private MaskView imageView;
    private Context mContext;

    private int screenHeight;
    private int screenWidth;

    /**
     * Surface size in pixels from the last surfaceChanged. It is zero before the first one, so the
     * mask geometry only means something once the surface exists.
     */
    private int width;
    private int height;
    /**
     * Pixels the frame is raised above the vertical centre; default 100.
     */
    private int verticalOffset = 100;

    public PlateSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        surfaceView = new MSurfaceView(mContext);
        imageView = new MaskView(mContext);

        addView(surfaceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Screen size is read once here and passed to the helper on every openCamera call.
        screenHeight = Utils.getHeight(mContext);
        screenWidth = Utils.getWidth(mContext);

        // Registered during construction, before any surface callback can fire, so the helper
        // already holds this view when openCamera runs.
        CameraPlateHelper.getInstance(mContext).setMaskSurfaceView(this);
    }

    private class MSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

        private SurfaceHolder holder;

        public MSurfaceView(Context context) {
            super(context);
            holder = getHolder();
            holder.setFormat(PixelFormat.TRANSPARENT);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(this);
        }

        /**
         * Nothing is done on creation; the camera is opened in surfaceChanged, which follows
         * creation and supplies the size.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        /**
         * Runs at least once after creation and again on each format or size change, so openCamera
         * may be called repeatedly with updated dimensions.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            PlateSurfaceView.this.width = width;
            PlateSurfaceView.this.height = height;

            CameraPlateHelper.getInstance(mContext).openCamera(holder,format,PlateSurfaceView.this.width,PlateSurfaceView.this.height,screenWidth,screenHeight);
        }

        /**
         * Releases the camera as the surface is torn down, pairing with the open in
         * surfaceChanged.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            CameraPlateHelper.getInstance(mContext).releaseCamera();
        }
    }

    private class MaskView extends View {

        private Paint linePaint;
        private Paint rectPaint;

        /**
         * A 5-pixel white stroke for the frame outline and a black fill at alpha 180 of 255 for
         * the shaded area.
         */
        public MaskView(Context context) {
            super(context);
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(Color.WHITE);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setAntiAlias(true);
            linePaint.setStrokeWidth(5);

            rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rectPaint.setColor(Color.BLACK);
            rectPaint.setStyle(Paint.Style.FILL);
            rectPaint.setAlpha(180);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            // Nothing is shaded until setMaskSize has supplied a size; the check only skips when
            // both dimensions are zero.
            if (maskHeight == 0 && maskWidth == 0) {
                return;
            }
            //预览的宽或高和遮罩相等时，不处理。
            if (maskHeight == height || maskWidth == width) {
                return;
            }

            int centerTop;
            int top;
            int left;
            int bottom;

            // Both branches require maskHeight > maskWidth, so the swap happens whenever the mask
            // is taller than wide and the preview is not square. Example: a mask 300 wide by 600
            // tall on a 1080 by 1920 preview becomes 600 by 300. The swap writes the outer fields,
            // so it persists and getMaskSize reports the swapped values.
            if ((height > width && maskHeight > maskWidth) || (height < width && maskHeight > maskWidth)) {  //宽高算反时交换。
                int temp = maskHeight;
                maskHeight = maskWidth;
                maskWidth = temp;
            }

            //居中时的上边距，实际绘制时再向上偏移 verticalOffset
            centerTop = Math.abs((height - maskHeight) / 2);
            // Integer halves of the gaps. Example: width 1080, height 1920 and mask 600 by 300
            // give left 240 and centerTop 810; with verticalOffset 100, top is 710 and bottom
            // 1010. If verticalOffset exceeds centerTop, top goes negative and the top band is
            // empty.
            left = Math.abs((width - maskWidth) / 2);
            top = centerTop - verticalOffset;

            bottom = top + maskHeight;

            //上
            canvas.drawRect(0, 0, width, top, rectPaint);
            // Top and bottom bands span the full width, while the side bands cover only the rows
            // from top to bottom, so no area is shaded twice and the translucent black stays even.
            Log.i("上-M---------------L>>", String.valueOf(0));
            Log.i("上-M---------------T>>", String.valueOf(0));
            Log.i("上-M---------------R>>", String.valueOf(width));
            Log.i("上-M---------------B>>", String.valueOf(centerTop));

            //右
            canvas.drawRect(width - left, top, width, bottom, rectPaint);
            // These logs report positions from centerTop, the centred place before the shift, not
            // the top and bottom used for drawing.
            Log.i("右-M---------------L>>", String.valueOf(width - left));
            Log.i("右-M---------------T>>", String.valueOf(centerTop));
            Log.i("右-M---------------R>>", String.valueOf(width));
            Log.i("右-M---------------B>>", String.valueOf(height - centerTop));

            //下
            canvas.drawRect(0, bottom, width, height, rectPaint);
            Log.i("下-M---------------L>>", String.valueOf(0));
            Log.i("下-M---------------T>>", String.valueOf(height - centerTop));
            Log.i("下-M---------------R>>", String.valueOf(width));
            Log.i("下-M---------------B>>", String.valueOf(height));

            //左
            canvas.drawRect(0, top, left, bottom, rectPaint);
            Log.i("左-M---------------L>>", String.valueOf(0));
            Log.i("左-M---------------T>>", String.valueOf(centerTop));
            Log.i("左-M---------------R>>", String.valueOf(left));
            Log.i("左-M---------------B>>", String.valueOf(maskHeight + centerTop));

            // The outline uses the same left, top and bottom as the bands, so it sits on the edge
            // of the unshaded hole. The same object is kept as currentMaskRect.
            rectFLine = new RectF(left, top, left + maskWidth, bottom);
            currentMaskRect = rectFLine;
            // Corner radius 10 on both axes.
            canvas.drawRoundRect(rectFLine, 10, 10, linePaint);

            Log.i("框-M---------------L>>", String.valueOf(left));
            Log.i("框-M---------------T>>", String.valueOf(centerTop));
            Log.i("框-M---------------R>>", String.valueOf(left + maskWidth));
            Log.i("框-M---------------B>>", String.valueOf(centerTop + maskHeight));

            super.onDraw(canvas);
        }

        private RectF rectFLine;
    }

    /**
     * Null until onDraw gets past its early returns; afterwards it holds the last frame drawn, in
     * this view's pixels.
     */
    private RectF currentMaskRect;

    /**
     * Frame size set by setMaskSize; onDraw may swap the two so the frame is landscape on a
     * non-square preview.
     */
    private int maskWidth;
    private int maskHeight;

    /**
     * The Integer arguments are unboxed, so a null argument throws NullPointerException. The
     * helper receives the values as given; any swap happens later, in onDraw.
     */
    public void setMaskSize(Integer newMaskWidth, Integer newMaskHeight) {
        this.maskHeight = newMaskHeight;
        this.maskWidth = newMaskWidth;
        if (imageView != null) {
            imageView.invalidate();
        }
        CameraPlateHelper.getInstance(mContext).onMaskSizeChanged(PlateSurfaceView.this.maskWidth, PlateSurfaceView.this.maskHeight, verticalOffset);
    }

    /**
     * Returns a new array on each call: mask width, mask height, surface width, surface height and
     * vertical offset, as they stand at the moment of the call.
     */
    public int[] getMaskSize() {
        MaskSize maskSize = new MaskSize();
        return maskSize.size;
    }

    /**
     * Redraws the mask at the new offset and passes it to the helper; the frame size is unchanged.
     */
    public void setVerticalOffset(int offset) {
        this.verticalOffset = offset;
        if (imageView != null) {
            imageView.invalidate();
        }
        CameraPlateHelper.getInstance(mContext).onMaskOffsetChanged(verticalOffset);
    }

    /**
     * Returns the RectF the mask last drew, not a copy, so a caller changing it alters the stored
     * frame until the next draw replaces it.
     */
    public RectF getCurrentMaskRect() {
        return currentMaskRect;
    }

    /**
     * Snapshot holder: the array is filled from the outer fields when it is constructed.
     */
    private class MaskSize {
        private int[] size;

        private MaskSize() {
            size = new int[]{maskWidth, maskHeight, width, height, verticalOffset};
        }
    }
}
