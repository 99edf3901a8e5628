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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): FishingApplication, then an activity (MainActivity unless
 * -Dstart.activity names another, relative to com.galritix.fishing), with extras from -Dstart.extras
 * ("name=int:1,name=bool:true,name=text"), signed in as user 1 against the API server stand-in; then taps the views
 * that -Dstart.taps names by id ("tab_mine,wallet"), going on in each screen a tap starts; saves target/start.png
 * and prints the texts the last screen shows. Only run when named: mvn test -Dtest=Start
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
        var activity = Robolectric.buildActivity(type, intent).setup().get()
        settle(activity)
        // taps: the shown views named by id, one after another; a screen a tap starts is started in turn
        System.getProperty("start.taps", "").split(',').filter { it.isNotEmpty() }.forEach { id ->
            val view = find(activity.window.decorView, activity.resources.getIdentifier(id, "id", activity.packageName))
                    ?: throw IllegalArgumentException("no view $id shown")
            view.performClick()
            settle(activity)
            shadowOf(activity).nextStartedActivity?.let {
                @Suppress("UNCHECKED_CAST")
                activity = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get()
                settle(activity)
            }
        }
        val texts = last
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== ${activity.javaClass.simpleName}: the screen's texts ==")
        texts.forEach { println(it) }
        println("== saved ${file.absolutePath} ==")
    }

    private var last: List<String> = emptyList()
    private var same = 0

    /** The screen asks the server as it starts: lets its replies arrive until the texts stay the same. */
    private fun settle(activity: Activity) {
        same = 0
        waitFor(15000) {
            Thread.sleep(100)
            settled(ArrayList<String>().also { collect(activity.window.decorView, it) })
        }
    }

    private fun find(view: View, id: Int): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view.id == id) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), id)?.let { return it }
        return null
    }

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
