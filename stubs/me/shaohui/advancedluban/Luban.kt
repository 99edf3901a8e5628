// Stand-in for the image compressor me.shaohui.advancedluban.Luban: each image is decoded (sampled down so its long
// side fits the gear's limit) and written into the target folder as a JPEG of the gear's quality, on an RxJava io
// thread; the list of compressed files is emitted on the main thread. Gear 1 (first gear): long side <= 1280 px,
// quality 60; other gears: long side <= 1920 px, quality 75. An image that cannot be read ends in onError.
package me.shaohui.advancedluban

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import kotlin.math.max

class Luban private constructor(private val files: List<File>, private val dir: File) {
    private var gear = 3

    fun putGear(gear: Int): Luban {
        this.gear = gear
        return this
    }

    fun asListObservable(): Observable<List<File>> {
        val main = Handler(Looper.getMainLooper())
        return Observable.fromCallable { compressAll() }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from { main.post(it) })
    }

    private fun compressAll(): List<File> {
        dir.mkdirs()
        val names = HashSet<String>()
        return files.map { file ->
            var name = file.nameWithoutExtension
            while (!names.add(name)) name += "_"
            compress(file, File(dir, "$name.jpg"))
        }
    }

    private fun compress(source: File, target: File): File {
        val maxSide = if (gear == 1) 1280 else 1920
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        source.inputStream().use { BitmapFactory.decodeStream(it, null, bounds) }
        val longSide = max(bounds.outWidth, bounds.outHeight)
        if (longSide <= 0) throw IOException("not an image: $source")
        var sample = 1
        while (longSide / sample > maxSide) sample *= 2
        val bitmap = source.inputStream().use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample }) }
                ?: throw IOException("cannot decode $source")
        target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, if (gear == 1) 60 else 75, it) }
        bitmap.recycle()
        return target
    }

    companion object {
        @JvmStatic
        fun compress(files: List<File>, dir: File) = Luban(files, dir)
    }
}
