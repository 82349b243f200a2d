/*
 * Converts between Bitmaps and Base64 text. encodeImage and imageToCompressedBase64 JPEG-compress
 * a bitmap into an in-memory buffer and Base64-encode the bytes. decode turns a bare Base64 string
 * back into a Bitmap.
 */
package com.galvomex.daycarprotect.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream

class Base64Util {

    companion object {

        /**
         * 图片转压缩成base64字符串
         */
        fun encodeImage(bitmap: Bitmap): String {

            val os = ByteArrayOutputStream()
            // The fixed quality of 45 gives a shorter string at the cost of detail, while
            // imageToCompressedBase64 lets the caller pick the quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 45, os)

            // The data-URI prefix and NO_WRAP make the result a single-line data URI, not the bare
            // Base64 that imageToCompressedBase64 returns.
            return "data:image/jpeg;base64," +
                    Base64.encodeToString(
                        os.toByteArray(),
                        Base64.NO_WRAP
                    )
        }

        /**
         * 将base64转化为Bitmap图片
         */
        fun decode(bmMsg: String): Bitmap {
            val buffer = Base64.decode(bmMsg, Base64.NO_WRAP)

            return BitmapFactory.decodeByteArray(buffer, 0, buffer.size)
        }

        /**
         * Bitmap压缩
         * @param bitmap 原图
         * @param quality JPEG压缩质量
         */
        fun imageToCompressedBase64(bitmap: Bitmap, quality: Int): String {
            //用于接收压缩后的数据
            val byteArrayOutputStream = ByteArrayOutputStream()
            //压缩
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream)
            val imageBytes = byteArrayOutputStream.toByteArray()
            // DEFAULT inserts line breaks into the output, unlike the NO_WRAP used by encodeImage.
            return Base64.encodeToString(imageBytes, Base64.DEFAULT)
        }
    }
}
