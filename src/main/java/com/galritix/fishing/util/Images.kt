/*
 * Holds shared Glide transforms, an app temp folder and compress. compress re-encodes an image as
 * JPEG until it fits a size limit, then writes it into that folder.
 */
package com.galritix.fishing.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.io.ByteArrayOutputStream
import java.io.File

val GLIDE_CONFIG_CIRCLE: RequestOptions = RequestOptions.circleCropTransform()

/**
 * Crops to fill first, then rounds the corners by 24 pixels; GLIDE_CONFIG_CORNER does the same
 * with 8.
 */
val GLIDE_CONFIG_ROUND: RequestOptions = RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(24)))

val GLIDE_CONFIG_CORNER: RequestOptions = RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8)))

/**
 * The app's temp folder (the cache folder on a device), made when missing
 */
val APP_TEMP: String
    get() = File(System.getProperty("java.io.tmpdir"), "fishing").apply { mkdirs() }.absolutePath

/**
 * A JPEG copy of the image at [path] no larger than about [kb] kilobytes, in [APP_TEMP]; null on failure
 */
fun compress(path: String, kb: Float): File? {
    return try {
        var bitmap: Bitmap = BitmapFactory.decodeFile(path) ?: return null
        val out = ByteArrayOutputStream()
        var quality = 90
        while (true) {
            out.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            // Stops when the bytes fit within kb*1024, or when either side is 8 pixels or less.
            // The second condition ends the loop even for a limit that can never be met.
            if (out.size() <= kb * 1024 || bitmap.width <= 8 || bitmap.height <= 8) break
            // Quality steps through 90, 70, 50 and 30. After that, each round shrinks the bitmap
            // to 70% at quality 30, for example 1000×800 to 700×560 to 490×392.
            if (quality > 30) {
                quality -= 20
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width * 7 / 10, bitmap.height * 7 / 10, true)
            }
        }
        File(APP_TEMP, "thumb_${System.currentTimeMillis()}.jpg").apply { writeBytes(out.toByteArray()) }
    } catch (e: Exception) {
        error("compress", e.toString())
        null
    }
}
