package com.galritix.fishing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): FishingApplication, then an activity (MainActivity unless
 * -Dstart.activity names another, relative to com.galritix.fishing), with extras from -Dstart.extras
 * ("name=int:1,name=bool:true,name=text"), signed in as user 1 against the API server stand-in; saves target/start.png
 * and prints the texts the screen shows. Only run when named: mvn test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppTest() {
    @Test
    fun start() {
        val name = System.getProperty("start.activity", "structure.biz.MainActivity")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName("com.galritix.fishing." + name.removePrefix("com.galritix.fishing.")) as Class<Activity>
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        System.getProperty("start.extras", "").split(',').filter { it.contains('=') }.forEach {
            val (key, value) = it.split('=', limit = 2)
            when {
                value.startsWith("int:") -> intent.putExtra(key, value.removePrefix("int:").toInt())
                value.startsWith("bool:") -> intent.putExtra(key, value.removePrefix("bool:").toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // the screen asks the server as it starts: let its replies arrive until the texts stay the same
        waitFor(15000) {
            Thread.sleep(100)
            settled(ArrayList<String>().also { collect(activity.window.decorView, it) })
        }
        val texts = last
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== ${type.simpleName}: the screen's texts ==")
        texts.forEach { println(it) }
        println("== saved ${file.absolutePath} ==")
    }

    private var last: List<String> = emptyList()
    private var same = 0

    /** The texts have stayed the same for a few rounds. */
    private fun settled(texts: List<String>): Boolean {
        same = if (texts == last) same + 1 else 0
        last = texts
        return same >= 10
    }

    private fun collect(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
