/*
 * Stacks a camera preview surface under a translucent mask view that shades everything outside a
 * rounded frame centred on the preview. The constructor registers the view with the
 * CameraVinHelper singleton. surfaceChanged records the surface size and opens the camera with it
 * and the screen size, and surfaceDestroyed releases the camera. setMaskSize stores the frame
 * size, which is read back with the surface size through getMaskSize.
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

public class VinSurfaceView extends FrameLayout {
    /**
     * Added before the mask in the constructor, so the preview is drawn beneath it.
     */
    private MSurfaceView surfaceView;
    private MaskView imageView;
    private Context mContext;

    private int screenHeight;
    private int screenWidth;

    /**
     * Surface size from the last surfaceChanged; zero until then.
     */
    private int width;
    private int height;

    public VinSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        surfaceView = new MSurfaceView(mContext);
        imageView = new MaskView(mContext);

        addView(surfaceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Screen size is read once here and passed to every openCamera call.
        screenHeight = Utils.getHeight(mContext);
        screenWidth = Utils.getWidth(mContext);

        // Registered before any surface callback can fire, so the helper holds this view when the
        // camera opens.
        CameraVinHelper.getInstance(mContext).setMaskSurfaceView(this);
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
         * Camera opening waits for surfaceChanged, which brings the size.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        /**
         * May run more than once; each call stores the new size and calls openCamera again.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            VinSurfaceView.this.width = width;
            VinSurfaceView.this.height = height;

            CameraVinHelper.getInstance(mContext).openCamera(holder, format, VinSurfaceView.this.width, VinSurfaceView.this.height, screenWidth, screenHeight);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Pairs with the open in surfaceChanged.
            CameraVinHelper.getInstance(mContext).releaseCamera();
        }
    }

    private class MaskView extends View {
        /**
         * A 5-pixel white stroke for the outline and a black fill at alpha 180 of 255 for the
         * shading.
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
            // Skips drawing while both mask dimensions are zero, that is, before a size has been
            // set.
            if (maskHeight == 0 && maskWidth == 0) {
                return;
            }
            //预览的宽或高和遮罩相等时，不处理。
            if (maskHeight == height || maskWidth == width) {
                return;
            }

            int top;
            int left;

            // Example: a mask 600 wide by 300 tall on a 1080 by 1920 preview becomes 300 by 600; a
            // square preview or a square mask is never swapped. The swap writes the outer fields,
            // so it persists and getMaskSize reports it.
            if ((height > width && maskHeight < maskWidth) || (height < width && maskHeight > maskWidth)) {  //遮罩方向与预览不一致时交换宽高。
                int temp = maskHeight;
                maskHeight = maskWidth;
                maskWidth = temp;
            }

            // Example: a 1080 by 1920 preview with a 300 by 600 mask gives top 660 and left 390,
            // so the frame spans 390 to 690 across and 660 to 1260 down.
            top = Math.abs((height - maskHeight) / 2);
            left = Math.abs((width - maskWidth) / 2);

            //上
            canvas.drawRect(0, 0, width, top, rectPaint);
            // Top and bottom bands span the full width and the side bands only the rows between
            // them, so no area is shaded twice.
            Log.i("上-M---------------L>>", String.valueOf(0));
            Log.i("上-M---------------T>>", String.valueOf(0));
            Log.i("上-M---------------R>>", String.valueOf(width));
            Log.i("上-M---------------B>>", String.valueOf(top));

            //右
            canvas.drawRect(width - left, top, width, height - top, rectPaint);
            Log.i("右-M---------------L>>", String.valueOf(width - left));
            Log.i("右-M---------------T>>", String.valueOf(top));
            Log.i("右-M---------------R>>", String.valueOf(width));
            Log.i("右-M---------------B>>", String.valueOf(height - top));

            //下
            canvas.drawRect(0, height - top, width, height, rectPaint);
            Log.i("下-M---------------L>>", String.valueOf(0));
            Log.i("下-M---------------T>>", String.valueOf(height - top));
            Log.i("下-M---------------R>>", String.valueOf(width));
            Log.i("下-M---------------B>>", String.valueOf(height));

            //左
            canvas.drawRect(0, top, left, maskHeight + top, rectPaint);
            Log.i("左-M---------------L>>", String.valueOf(0));
            Log.i("左-M---------------T>>", String.valueOf(top));
            Log.i("左-M---------------R>>", String.valueOf(left));
            Log.i("左-M---------------B>>", String.valueOf(maskHeight + top));

            // The outline is drawn on the edge of the unshaded hole with corner radius 10; the
            // rect is kept only in rectFLine.
            rectFLine = new RectF(left, top, left + maskWidth, top + maskHeight);
            canvas.drawRoundRect(rectFLine, 10, 10, linePaint);

            Log.i("框-M---------------L>>", String.valueOf(left));
            Log.i("框-M---------------T>>", String.valueOf(top));
            Log.i("框-M---------------R>>", String.valueOf(left + maskWidth));
            Log.i("框-M---------------B>>", String.valueOf(top + maskHeight));

            super.onDraw(canvas);
        }

        private RectF rectFLine;
        private Paint linePaint;
        private Paint rectPaint;
    }

    /**
     * Set by setMaskSize and possibly swapped by onDraw.
     */
    private int maskWidth;
    private int maskHeight;

    /**
     * Only stores the size and does not invalidate the mask, so the new frame appears on the
     * mask's next draw. The Integer arguments are unboxed, so a null argument throws
     * NullPointerException.
     */
    public void setMaskSize(Integer newMaskWidth, Integer newMaskHeight) {
        this.maskHeight = newMaskHeight;
        this.maskWidth = newMaskWidth;
    }

    /**
     * New array on each call: mask width, mask height, surface width and surface height.
     */
    public int[] getMaskSize() {
        MaskSize maskSize = new MaskSize();
        return maskSize.size;
    }

    /**
     * Snapshot holder filled from the outer fields when it is constructed.
     */
    private class MaskSize {
        private int[] size;

        private MaskSize() {
            size = new int[]{maskWidth, maskHeight, width, height};
        }
    }
}
