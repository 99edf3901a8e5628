/*
 * Shows one zoomable image with a caption, both read from the arguments Bundle that newInstance
 * builds. onCreate reads the "image" and "title" strings. onViewCreated then starts a Glide load
 * into the ZoomageView with id cover, and a RequestListener takes the loaded drawable and decides
 * what the view shows. A bitmap smaller than the screen on both axes is enlarged by one uniform
 * factor first, and anything else is shown as Glide delivered it.
 */
package com.galritix.fishing.structure.common

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jsibbold.zoomage.ZoomageView
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseFragment
import com.galritix.fishing.util.checkString
import com.galritix.fishing.util.getScreenHeight
import com.galritix.fishing.util.getScreenWidth

import kotlin.math.min

class GalleryFragment : BaseFragment() {

    private var image: String? = null
    private var title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if no arguments were set, so the fragment must be created through newInstance. An
        // absent key leaves its field null.
        arguments!!.let {
            image = it.getString("image")
            title = it.getString("title")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater!!.inflate(R.layout.fragment_gallery, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener runs before Glide would set the image on the target, so it decides what the
        // ZoomageView finally displays.
        Glide.with(this)
            .load(image)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A null resource leaves the view untouched, and true is still returned below.
                    resource?.let {
                        if (it is BitmapDrawable) {
                            val screenWidth = activity!!.getScreenWidth()
                            val screenHeight = activity!!.getScreenHeight()

                            val bitmap = it.bitmap
                            val bitmapWidth = it.intrinsicWidth
                            val bitmapHeight = it.intrinsicHeight

                            // scale small images up to fit the screen
                            if (bitmapWidth < screenWidth && bitmapHeight < screenHeight) {
                                // The smaller ratio is used so the image fits both dimensions. For
                                // example, a 400x300 bitmap on a 1080x1920 screen gives ratioW 2.7
                                // and ratioH 6.4, so ratio is 2.7 and the result is 1080x810.
                                val ratioW = screenWidth / bitmapWidth.toDouble()
                                val ratioH = screenHeight / bitmapHeight.toDouble()
                                val ratio = min(ratioW, ratioH)

                                val matrix = Matrix()
                                matrix.postScale(ratio.toFloat(), ratio.toFloat())
                                // Copies the whole source area with the scale matrix applied.
                                // Because filter is false, pixels are scaled without smoothing.
                                val scaledBitmap = Bitmap.createBitmap(
                                    bitmap,
                                    0,
                                    0,
                                    bitmapWidth,
                                    bitmapHeight,
                                    matrix,
                                    false
                                )
                                view!!.findViewById<ZoomageView>(R.id.cover)
                                    .setImageBitmap(scaledBitmap)

                                // Leaves the let block so the fallback below does not replace the
                                // scaled bitmap.
                                return@let
                            }
                        }

                        // Reached for drawables that are not BitmapDrawable, and for images that
                        // reach or exceed the screen on at least one side.
                        view!!.findViewById<ZoomageView>(R.id.cover).setImageDrawable(it)
                    }

                    // Returning true tells Glide the resource was handled, so Glide does not set
                    // it on the target itself.
                    return true
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide carry on with its normal failure handling on the
                    // target.
                    return false
                }
            })
            .into(view!!.findViewById<ZoomageView>(R.id.cover))

        val textView = view.findViewById<TextView>(R.id.text)
        textView.text = title.checkString()
    }

    companion object {

        /**
         * image cannot be null but title may be, and both are stored under the keys that onCreate
         * reads back.
         */
        fun newInstance(image: String, title: String?): GalleryFragment {
            return GalleryFragment().apply {
                arguments = Bundle().apply {
                    putString("image", image)
                    putString("title", title)
                }
            }
        }
    }
}
