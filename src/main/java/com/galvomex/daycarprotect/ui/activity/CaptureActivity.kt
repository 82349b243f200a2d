/*
 * Scans a QR code from the back camera's preview or from a picked album picture, and returns its
 * text to the caller. surfaceCreated opens the camera and makes this activity the frame callback;
 * surfaceDestroyed releases it. Each frame, and each picked picture, goes to the single decode
 * thread. The text comes back through runOnUiThread to deliver, which sets the result once and
 * finishes. The decoding and delivered flags keep at most one frame in flight and stop all work
 * after the first result.
 */
package com.galvomex.daycarprotect.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.galvomex.daycarprotect.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.util.concurrent.Executors

/**
 * QR code scanner. Decodes camera preview frames, or a picture picked from the album when the
 * "showXC" extra is not "0". The decoded text is returned as the "result_string" extra with
 * RESULT_OK.
 */
class CaptureActivity : Activity(), SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Request code of the album pick; onActivityResult ignores any other.
     */
    private val reqAlbum = 1101

    private var camera: Camera? = null
    private var previewWidth = 0
    private var previewHeight = 0

    // Frames and album pictures are decoded one at a time on this thread; the reader is not
    // thread-safe.
    private val decodeExecutor = Executors.newSingleThreadExecutor()
    private val reader = MultiFormatReader()
    /**
     * True from the moment a frame is handed to the decode thread until its answer is back on the
     * main thread; frames that arrive in between are dropped.
     */
    private var decoding = false
    /**
     * Set by the first delivered result. After that, frames are ignored and later results are
     * dropped, so setResult runs once.
     */
    private var delivered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture)
        findViewById<SurfaceView>(R.id.sv_capture_preview)!!.holder.addCallback(this)

        val album = findViewById<TextView>(R.id.tv_capture_album)!!
        if (intent.getStringExtra("showXC") == "0") {
            album.visibility = View.GONE
        } else {
            album.setOnClickListener {
                val pick = Intent(Intent.ACTION_PICK, null)
                pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                startActivityForResult(pick, reqAlbum)
            }
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        openCamera(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        releaseCamera()
    }

    private fun openCamera(holder: SurfaceHolder) {
        try {
            var cameraId = 0
            val info = Camera.CameraInfo()
            for (i in 0 until Camera.getNumberOfCameras()) {
                Camera.getCameraInfo(i, info)
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i
                    break
                }
            }
            // Read again for the chosen id, because when no back camera is found the loop leaves
            // info holding the last camera while cameraId stays 0.
            Camera.getCameraInfo(cameraId, info)
            val c = Camera.open(cameraId)
            camera = c

            val degrees = when (windowManager.defaultDisplay.rotation) {
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }
            // Turns the preview to match the screen. For example, a sensor orientation of 90 with
            // the display at ROTATION_0 gives (90 - 0 + 360) % 360 = 90, and at ROTATION_90 gives
            // 0.
            c.setDisplayOrientation((info.orientation - degrees + 360) % 360)

            val params = c.parameters
            // Continuous focus is set only when the camera lists it.
            if (params.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
                params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                c.parameters = params
            }
            val size = c.parameters.previewSize
            previewWidth = size.width
            previewHeight = size.height

            c.setPreviewDisplay(holder)
            c.setPreviewCallback(this)
            c.startPreview()
        } catch (e: Exception) {
            // Any failure while opening or configuring releases what was opened, so a half-set-up
            // camera is not left running.
            e.printStackTrace()
            releaseCamera()
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show()
        }
    }

    private fun releaseCamera() {
        camera?.let {
            // The frame callback is removed before stopping, so no more frames reach
            // onPreviewFrame.
            it.setPreviewCallback(null)
            it.stopPreview()
            it.release()
        }
        camera = null
    }

    override fun onPreviewFrame(data: ByteArray?, cam: Camera?) {
        if (data == null || decoding || delivered) return
        decoding = true
        // Copied now so the decode task uses the size that belongs to this frame.
        val width = previewWidth
        val height = previewHeight
        decodeExecutor.execute {
            // The whole frame is read as it comes from the camera; a QR code decodes in any
            // orientation.
            val text = decode(PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false), false)
            runOnUiThread {
                decoding = false
                if (text != null) deliver(text)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, or a result for another request, leaves the scanner running.
        if (requestCode != reqAlbum || resultCode != RESULT_OK || uri == null) return
        decodeExecutor.execute {
            // The album decode shares the single thread with frame decodes, so the reader is never
            // used by two at once. Any failure becomes null and shows the not-found toast.
            val text = try {
                loadBitmap(uri)?.let { bitmap ->
                    val pixels = IntArray(bitmap.width * bitmap.height)
                    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                    decode(RGBLuminanceSource(bitmap.width, bitmap.height, pixels), true)
                }
            } catch (e: Exception) {
                null
            }
            runOnUiThread {
                if (text != null) deliver(text)
                else Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reads the picked picture, scaled down by powers of two to at most 2048 px a side.
     */
    private fun loadBitmap(uri: Uri): Bitmap? {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sampleSize = 1
        // Doubles until both sides fit. For example, a 5000 x 3000 picture goes 1 -> 2 (2500 is
        // still over) -> 4, and is decoded at 1250 x 750. If the bounds could not be read, the
        // loop does not run.
        while (bounds.outWidth / sampleSize > 2048 || bounds.outHeight / sampleSize > 2048) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        return contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }

    /**
     * Runs on the decode thread; null when no code is found.
     */
    private fun decode(source: LuminanceSource, tryHarder: Boolean): String? {
        return try {
            // Album pictures get TRY_HARDER. Camera frames use no hints, and a miss just waits for
            // the next frame.
            val hints = if (tryHarder) mapOf(DecodeHintType.TRY_HARDER to true) else null
            reader.decode(BinaryBitmap(HybridBinarizer(source)), hints).text
        } catch (e: Exception) {
            null
        } finally {
            // Reset after every attempt, found or not, so each decode starts from a clean reader.
            reader.reset()
        }
    }

    private fun deliver(text: String) {
        // A frame and an album picture can both finish; only the first one sets the result.
        if (delivered) return
        delivered = true
        val result = Intent()
        result.putExtra("result_string", text)
        setResult(RESULT_OK, result)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops decode tasks still queued; the camera itself is released through surfaceDestroyed.
        decodeExecutor.shutdownNow()
    }
}
