/*
 * Runs the device camera for a plate photo: a process-wide singleton opens the camera, sets
 * preview size, picture size, flash and display orientation from the surface size, and starts the
 * preview. tackPicture autofocuses, takes a JPEG, plays a beep on shutter, rotates the picture for
 * portrait views and crops it to the mask rectangle reported by the attached PlateSurfaceView. It
 * then writes the result under the app files folder, stops the preview and reports the path
 * through the callback. Mask size and offset changes are turned into a focus area in the camera's
 * -1000..1000 coordinate space. The open camera, the isPreview flag and the cached preview and
 * picture sizes are shared by all callers. openCamera must run before tackPicture,
 * setMaskSurfaceView before a capture that should be cropped, and releaseCamera at the end.
 */
package com.galvomex.daycarprotect.util.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one Camera handle at a time, so every public method acts on the same open camera and
 * cached sizes.
 */
public class CameraPlateHelper {
    /**
     * Created lazily by getInstance; the fluent setters return this field rather than this.
     */
    private static CameraPlateHelper helper = null;
    private final String TAG = CameraPlateHelper.this.getClass().getSimpleName();
    private Context mContext;
    private Camera camera;

    /**
     * True between startPreview and stopPreview or releaseCamera; stopPreview checks it so
     * camera.stopPreview only runs while a preview is active.
     */
    private boolean isPreview;
    /**
     * Passed to the camera as the "jpeg-quality" parameter in setParameter; the saved file is
     * re-encoded at 100 regardless.
     */
    private int picQuality = 100;
    /**
     * Read only in setParameter, so a mode set through setFlashState takes effect on the next
     * openCamera.
     */
    private String flashStatus = Camera.Parameters.FLASH_MODE_AUTO;

    /**
     * Chosen on the first setParameter call and kept for the life of the singleton; later
     * openCamera calls with other sizes reuse it, as does resolution below.
     */
    private Camera.Size pictureSize;
    private Camera.Size resolution;

    /**
     * Built on the first shutter event and reused for every later capture.
     */
    private ToneGenerator tone;

    /**
     * Gives the mask geometry for cropping and the portrait test; with no view set, cutPicture
     * returns the whole photo without rotating it.
     */
    private PlateSurfaceView surfaceView;
    
    /**
     * 偏移量
     */
    private int verticalOffset = 0;

    /**
     * 遮罩框尺寸
     */
    private int currentMaskWidth = 0;
    /**
     * Written with verticalOffset by the onMask* methods and read only by calculateFocusArea;
     * cutPicture takes its own values from the view.
     */
    private int currentMaskHeight = 0;
    public enum Flashlight {
        AUTO, ON, OFF
    }

    /**
     * getInstance passes the application context, so the singleton keeps no reference to an
     * Activity.
     */
    private CameraPlateHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Double-checked creation under the class lock; once the instance exists, the context passed
     * on later calls is ignored.
     */
    public static CameraPlateHelper getInstance(Context context) {
        if (helper == null) {
            synchronized (CameraPlateHelper.class) {
                if (helper == null) {
                    helper = new CameraPlateHelper(context.getApplicationContext());
                }
            }
        }
        return helper;
    }

    /**
     * Only records the mode string; nothing is sent to the camera here.
     */
    public CameraPlateHelper setFlashState(Flashlight state) {
        switch (state) {
            case AUTO:
                flashStatus = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case ON:
                flashStatus = Camera.Parameters.FLASH_MODE_ON;
                break;
            case OFF:
                flashStatus = Camera.Parameters.FLASH_MODE_OFF;
                break;
            default:
                flashStatus = Camera.Parameters.FLASH_MODE_AUTO;
        }

        return helper;
    }

    public CameraPlateHelper setMaskSurfaceView(PlateSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        return helper;
    }

    /**
     * 获取 Camera 对象
     *
     * @return Camera 对象
     */
    private Camera getCamera() {
        // On any failure the exception is printed and null returned; setParameter's catch then
        // absorbs the resulting error, and startPreview and tackPicture skip a null camera.
        Camera c = null;

        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            e.printStackTrace();
        }

        return c; // returns null if camera is unavailable
    }

    /**
     * 开启相机,进行预览
     *
     * @param holder      SurfaceHolder 对象
     */
    public void openCamera(SurfaceHolder holder, int orientation, int width, int height, int pictureWidth, int pictureHeight) {
        // A camera that is still held must be released before Camera.open can succeed again.
        if (camera != null) {
            camera.release();
        }
        camera = getCamera();
        // The preview display and parameters must be set before startPreview is called.
        setParameter(holder, orientation, width, height, pictureWidth, pictureHeight);
        startPreview();
    }

    /**
     * 拍摄照片，通过回调返回图片完整路径
     */
    public void tackPicture(final TakePhotoCallback callback) {
        if (camera == null)
            return;
        // The focus result is ignored, so the picture is taken whether or not focus succeeded.
        camera.autoFocus(new Camera.AutoFocusCallback() { // auto focus before tack picture.
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // The raw callback is null; only the third callback receives the JPEG bytes.
                camera.takePicture(new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {
                        if (tone == null) {
                            // ToneGenerator at 100% volume
                            tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                        }
                        tone.startTone(ToneGenerator.TONE_PROP_BEEP2); // took pic sound
                    }
                }, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // savePicture returns null on failure, which becomes hasPhoto == false.
                        String path = savePicture(data);
                        boolean hasPhoto = !(path == null);
                        // 停止预览
                        stopPreview();
                        callback.onCapture(hasPhoto, path);
                    }
                });
            }
        });
    }

    /**
     * 保存照片
     */
    private String savePicture(byte[] bytes) {
        // Always the same file, so each capture replaces the previous one.
        String sdPath = mContext.getFilesDir().getAbsolutePath() + "/ttcb/vehicle.jpg";
        // 裁剪图片
        Bitmap bitmap = cutPicture(bytes);
        try {
            // Splits after the last "/" so that path is the directory and fileName is "vehicle.jpg".
            int startIndex = sdPath.lastIndexOf("/") + 1;
            int endIndex = sdPath.length();
            String path = sdPath.substring(0, startIndex);
            String fileName = sdPath.substring(startIndex, endIndex);
            // The file is written only when Utils.isExist(path, fileName) returns true; otherwise
            // the caller gets a null path.
            if (Utils.isExist(path, fileName)) {
                File file = new File(sdPath);
                FileOutputStream fos = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                try {
                    // Stores the cropped and rotated bitmap re-encoded as JPEG, not the camera's
                    // original bytes.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                } finally {
                    // Both closes sit in finally so the streams are closed even if compress or
                    // flush throws.
                    bos.close();
                    fos.close();
                }
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Null when the photo could not be written.
        return sdPath;
    }

    /**
     * 设置有关照片的参数
     */
    private void setParameter(SurfaceHolder holder, int orientation, int width, int height, int pictureWidth, int pictureHeight) {
        // Any failure is logged and setParameters at the end is skipped, leaving the camera's
        // previous parameters in place.
        try {
            Camera.Parameters parameters = camera.getParameters();
            
            camera.setPreviewDisplay(holder);
            
            // 根据SurfaceView的尺寸来设置预览方向
            if (width > height) {
                // 横屏预览
                camera.setDisplayOrientation(0);
            } else {
                // 竖屏预览
                camera.setDisplayOrientation(90);
            }

            parameters.set("jpeg-quality", picQuality); // 照片质量
            parameters.setPictureFormat(PixelFormat.JPEG); // 图片格式
            parameters.setFlashMode(flashStatus);//设置闪光灯

            // 设置预览分辨率
            List<Camera.Size> csList = parameters.getSupportedPreviewSizes();
            // Example: a 1080x1920 portrait view asks for the ratio closest to 1.78; the result is
            // cached with the first choice kept.
            if (resolution == null) {
                // 获取最佳的预览分辨率
                resolution = getOptimalPreviewSize(csList, width, height);
            }
            try {
                // An unsupported size is logged and skipped, so the remaining parameters are still
                // applied.
                parameters.setPreviewSize(resolution.width, resolution.height);
            } catch (Exception e) {
                Log.e(TAG, "不支持的预览分辨率: " + resolution.width + " × " + resolution.height);
            }
            
            // 设置照片尺寸（最高质量）
            if (pictureSize == null) {
                // 选择支持的最高质量照片尺寸
                setPicutreSize(parameters.getSupportedPictureSizes(), pictureWidth, pictureHeight);
            }
            try {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            } catch (Exception e) {
                Log.e(TAG, "不支持的照片尺寸: " + pictureSize.width + " × " + pictureSize.height);
            }

            // Every collected parameter is applied in this single call; if the camera rejects it
            // the outer catch logs the error.
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "相机参数设置错误");
        }
    }

    /**
     * 停止预览，释放相机
     */
    public void releaseCamera() {
        if (camera != null) {
            if (isPreview)
                stopPreview();
            // Clears any preview callback before the handle is released.
            camera.setPreviewCallback(null);

            isPreview = false;
            camera.release();
            // Nulling the field makes later calls see no camera, so openCamera will not release it
            // a second time.
            camera = null;
        }
    }

    /**
     * 停止预览
     */
    private void stopPreview() {
        if (camera != null && isPreview) {
            camera.stopPreview();
            isPreview = false;
        }
    }

    /**
     * 开始预览
     */
    public void startPreview() {
        if (camera != null) {
            // autoFocus needs a running preview, so it follows startPreview; null means one focus
            // pass with no listener.
            camera.startPreview();
            camera.autoFocus(null);
            isPreview = true;
        }
    }

    /**
     * 裁剪照片
     * 
     * 根据遮罩框在预览界面中的位置和尺寸比例，裁剪出对应区域
     */
    private Bitmap cutPicture(byte[] bytes) {
        // 将原始照片数据转换为Bitmap
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Log.i("原始照片尺寸", bitmap.getWidth() + "x" + bitmap.getHeight());
        
        // 通常相机照片是横向的（宽>高），如果显示需要是竖向，就需要旋转90度
        // 通过SurfaceView的宽高关系判断需要旋转
        boolean needRotate = surfaceView != null && surfaceView.getWidth() < surfaceView.getHeight();
        
        if (needRotate) {
            // 创建矩阵并设置旋转角度为90度（顺时针）
            Matrix matrix = new Matrix();
            matrix.reset();
            // A 90 degree turn swaps the sides, e.g. 4000x3000 becomes 3000x4000, so all later
            // sizes are post-rotation.
            matrix.setRotate(90);
            // 根据旋转矩阵重新创建Bitmap对象
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Log.i("旋转后照片尺寸", bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        // With no view there is neither rotation nor crop.
        if (surfaceView == null) {
            return bitmap;
        }

        // 获取遮罩框的位置和尺寸信息
        int[] data = surfaceView.getMaskSize();
        
        // 如果数据无效，返回原图
        if (data[0] == 0 || data[1] == 0) {
            return bitmap;
        }
        
        // The array is read as mask width, mask height, view width, view height and vertical
        // offset, in that order.
        int maskWidth = data[0];       // 遮罩框宽度（像素）
        int maskHeight = data[1];      // 遮罩框高度（像素）
        int viewWidth = data[2];       // SurfaceView宽度（像素）
        int viewHeight = data[3];      // SurfaceView高度（像素）
        int verticalOffset = data[4];  // 垂直偏移（像素）
        
        // 获取照片尺寸
        int photoWidth = bitmap.getWidth();
        int photoHeight = bitmap.getHeight();
        
        // 计算预览画面和照片的宽高比
        double viewRatio = (double) viewWidth / viewHeight;
        double photoRatio = (double) photoWidth / photoHeight;
        
        Log.i("比例分析", "view比例: " + viewRatio + ", photo比例: " + photoRatio);
        
        int x, y, cropWidth, cropHeight;
        
        // 两种情况的处理：
        // 1. 宽高比例相同或接近，直接按比例裁剪
        // 2. 宽高比例不同，按宽高分别计算缩放系数
        
        if (Math.abs(viewRatio - photoRatio) < 0.1) {
            // 情况1：比例相同或接近，直接等比例缩放
            double scaleRatio = (double)photoWidth / viewWidth;
            cropWidth = (int)(maskWidth * scaleRatio);
            cropHeight = (int)(maskHeight * (photoHeight / (double)viewHeight));
            x = (photoWidth - cropWidth) / 2;
            y = (photoHeight - cropHeight) / 2;
        } else {
            // 情况2：比例不同
            
            if (viewRatio > photoRatio) {
                // SurfaceView更宽
                double heightScale = (double)photoHeight / viewHeight;
                cropHeight = (int)(maskHeight * heightScale);
                cropWidth = (int)(maskWidth * (photoWidth / (double)viewWidth));
                x = (photoWidth - cropWidth) / 2;
                y = (photoHeight - cropHeight) / 2;
            } else {
                // SurfaceView更窄
                double widthScale = (double)photoWidth / viewWidth;
                // Example: view 1080x1920, photo 3000x4000, mask 900x300; ratios 0.5625 and 0.75
                // differ by more than 0.1, so this branch gives cropWidth 2500, cropHeight 625, x
                // 250, y 1687.
                cropWidth = (int)(maskWidth * widthScale);
                cropHeight = (int)(maskHeight * (photoHeight / (double)viewHeight));
                x = (photoWidth - cropWidth) / 2;
                y = (photoHeight - cropHeight) / 2;
            }
        }
        
        // 应用垂直偏移到照片上（根据高度缩放系数计算）
        double verticalScaleFactor = (photoHeight / (double)viewHeight);
        // A positive offset moves the crop up; continuing the example, offset 100 scales to 208 so
        // adjustedY is 1479.
        int adjustedY = y - (int)(verticalOffset * verticalScaleFactor);
        
        // 确保裁剪边界不越界
        x = Math.max(0, x);
        adjustedY = Math.max(0, adjustedY);
        cropWidth = Math.min(cropWidth, photoWidth - x);
        cropHeight = Math.min(cropHeight, photoHeight - adjustedY);
        
        Log.i("裁剪参数", "crop: " + x + "," + adjustedY + " " + cropWidth + "x" + cropHeight);
        
        // 进行裁剪
        return Bitmap.createBitmap(bitmap, x, adjustedY, cropWidth, cropHeight);
    }

    /**
     * 获取最佳预览尺寸
     * 
     * 根据屏幕方向和比例匹配最合适的相机预览尺寸
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        // A null list gives a null size.
        if (sizes == null) return null;
        // targetRatio below is long side over short side, e.g. 1080x1920 gives 1.78, to compare
        // with the width/height of each listed size.
        Camera.Size optimalSize = null;

        // 判断是否为竖屏
        boolean isPortrait = h > w;
        
        // 计算目标宽高比
        double targetRatio = isPortrait ? ((double) h / w) : ((double) w / h);
        Log.d(TAG, "SurfaceView尺寸: " + w + "x" + h + ", 目标比例: " + targetRatio + 
              (isPortrait ? " (竖屏)" : " (横屏)"));

        // 记录最佳匹配的差异值
        double minDiff = Double.MAX_VALUE;

        // 打印所有支持的尺寸用于调试
        for (Camera.Size size : sizes) {
            // Logging only; the choice is made in the next loop.
            double ratio = (double) size.width / size.height;
            Log.d(TAG, "相机预览尺寸: " + size.width + "x" + size.height + " 比例: " + ratio);
        }

        // 寻找最匹配的尺寸
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            double diff = Math.abs(ratio - targetRatio);

            // Only the ratio counts, not the size; with strict less-than the earliest size wins
            // among ties.
            if (diff < minDiff) {
                optimalSize = size;
                minDiff = diff;
            }
        }

        if (optimalSize != null) {
            Log.d(TAG, "选择的预览尺寸: " + optimalSize.width + "x" + optimalSize.height + 
                  " 比例: " + ((double) optimalSize.width / optimalSize.height) + 
                  ", 比例差异: " + minDiff);
        }

        return optimalSize;
    }

    /**
     * 设置照片尺寸
     * 选择支持的最高质量照片尺寸
     */
    private void setPicutreSize(List<Camera.Size> sizes, int width, int height) {
        // A null or empty list leaves pictureSize unset.
        if (sizes == null || sizes.isEmpty()) return;
        
        // 选择最大尺寸（最高质量）
        Camera.Size maxSize = sizes.get(0);
        for (Camera.Size size : sizes) {
            // 选择面积最大的尺寸（质量最高）
            if (size.width * size.height > maxSize.width * maxSize.height) {
                maxSize = size;
            }
        }
        
        pictureSize = maxSize;
        Log.d(TAG, "选择最高质量照片尺寸: " + maxSize.width + "x" + maxSize.height);
    }

    /**
     * 遮罩框尺寸变化时调用此方法更新对焦区域
     *
     * @param width  遮罩框宽度（像素）
     * @param height 遮罩框高度（像素）
     * @param offset 遮罩框偏移量（像素）
     */
    public void onMaskSizeChanged(int width, int height, int offset) {
        this.currentMaskWidth = width;
        this.currentMaskHeight = height;
        this.verticalOffset = offset;
        // Does nothing while no camera or view is set; the stored values are used on the next
        // call.
        calculateFocusArea();
    }

    /**
     * 遮罩框偏移量变化时调用此方法
     *
     * @param offset 遮罩框偏移量（像素）
     */
    public void onMaskOffsetChanged(int offset) {
        this.verticalOffset = offset;
        calculateFocusArea();
    }

    private void calculateFocusArea() {
        if (camera == null || surfaceView == null) return;

        try {
            Camera.Parameters params = camera.getParameters();

            // Devices reporting no focus areas skip the area, but parameters are still written
            // back below.
            if (params.getMaxNumFocusAreas() > 0) {
                // 获取屏幕尺寸
                int screenWidth = Utils.getWidth(mContext);
                int screenHeight = Utils.getHeight(mContext);

                // 计算遮罩框在屏幕中的实际位置和尺寸
                // 遮罩框在屏幕中的左上角坐标
                int maskLeft = (screenWidth - currentMaskWidth) / 2;
                // Example: screen 1080x1920, mask 900x300, offset 100 gives maskLeft 90 and
                // maskTop 710.
                int maskTop = (screenHeight - currentMaskHeight) / 2  - verticalOffset;

                // 将屏幕坐标系转换为相机坐标系（-1000-1000）
                Rect focusRect = convertScreenToCameraRect(
                        maskLeft,
                        maskTop,
                        currentMaskWidth,
                        currentMaskHeight,
                        screenWidth,
                        screenHeight
                );

                List<Camera.Area> focusAreas = new ArrayList<>();
                // 1000 is the highest weight a Camera.Area accepts.
                focusAreas.add(new Camera.Area(focusRect, 1000));
                params.setFocusAreas(focusAreas);
            }

            camera.setParameters(params);

        } catch (Exception e) {
            Log.e(TAG, "设置对焦区域失败: " + e.getMessage());
        }
    }

    /**
     * Maps linearly so 0 becomes -1000 and the full screen size 1000; the example mask becomes
     * left -834, top -261, right 833, bottom 52.
     */
    private Rect convertScreenToCameraRect(
            int screenX, int screenY, int width, int height,
            int screenWidth, int screenHeight) {

        // 将屏幕坐标转换为相机坐标系 (-1000 到 1000)
        int left = (screenX * 2000 / screenWidth) - 1000;
        int top = (screenY * 2000 / screenHeight) - 1000;
        int right = ((screenX + width) * 2000 / screenWidth) - 1000;
        int bottom = ((screenY + height) * 2000 / screenHeight) - 1000;

        // 确保坐标在有效范围内
        left = Math.max(-1000, Math.min(1000, left));
        // Clamping covers a mask reaching past the screen edge, e.g. a negative maskTop from a
        // large offset.
        top = Math.max(-1000, Math.min(1000, top));
        right = Math.max(-1000, Math.min(1000, right));
        bottom = Math.max(-1000, Math.min(1000, bottom));

        return new Rect(left, top, right, bottom);
    }
}
