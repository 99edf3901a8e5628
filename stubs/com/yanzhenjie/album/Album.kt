// Stand-in for the photo picker com.yanzhenjie.album.Album (1.x calls): the photo gallery is another program on the
// phone, so start(...) asks the system's image picker (ACTION_GET_CONTENT, image/*, several) for the request code,
// and parseResult(data) gives the picked files' paths: the string list extra KEY_OUTPUT_IMAGE_PATH_LIST, or else
// the file:// Uris in the reply's clip data / data. The album's own look (colours, title, columns, camera button,
// pre-checked photos, location) belongs to the picker program, which keeps the photos' EXIF location.
package com.yanzhenjie.album

import android.app.Activity
import android.content.Intent
import android.net.Uri

object Album {
    const val KEY_OUTPUT_IMAGE_PATH_LIST = "KEY_OUTPUT_IMAGE_PATH_LIST"

    @JvmStatic
    fun album(activity: Activity) = AlbumWrapper(activity)

    @JvmStatic
    fun parseResult(data: Intent?): ArrayList<String> {
        data?.getStringArrayListExtra(KEY_OUTPUT_IMAGE_PATH_LIST)?.let { return it }
        val uris = ArrayList<Uri>()
        data?.clipData?.let { clip -> for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) } }
        if (uris.isEmpty()) data?.data?.let { uris.add(it) }
        return uris.filter { it.scheme == "file" }.mapNotNullTo(ArrayList()) { it.path }
    }
}

class AlbumWrapper internal constructor(private val activity: Activity) {
    private var title: String? = null
    private var selectCount = Int.MAX_VALUE

    fun toolBarColor(color: Int) = this

    fun statusBarColor(color: Int) = this

    fun title(title: String): AlbumWrapper {
        this.title = title
        return this
    }

    fun withLocation(withLocation: Boolean) = this

    fun checkedList(checked: List<String>) = this

    fun selectCount(count: Int): AlbumWrapper {
        selectCount = count
        return this
    }

    fun columnCount(count: Int) = this

    fun camera(camera: Boolean) = this

    fun start(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectCount > 1)
                .putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        title?.let { intent.putExtra(Intent.EXTRA_TITLE, it) }
        activity.startActivityForResult(intent, requestCode)
    }
}
