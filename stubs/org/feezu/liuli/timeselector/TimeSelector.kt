// Stand-in for liuli's org.feezu.liuli.timeselector.TimeSelector on plain widgets: a dialog with a DatePicker and a
// 24-hour TimePicker, kept between start and end ("yyyy-MM-dd HH:mm"); "确定" hands the chosen time, in that
// format, to the ResultHandler (a time outside the range is moved to its nearer end).
package org.feezu.liuli.timeselector

import android.app.AlertDialog
import android.content.Context
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TimePicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TimeSelector(context: Context?, private val handler: ResultHandler, startDate: String?, endDate: String?) {
    private val context: Context = checkNotNull(context) { "TimeSelector needs a context" }
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    private val start = format.parse(checkNotNull(startDate))
    private val end = format.parse(checkNotNull(endDate))

    interface ResultHandler {
        fun handle(time: String?)
    }

    fun show() {
        val calendar = Calendar.getInstance().apply { time = start }
        val date = DatePicker(context).apply {
            minDate = start.time
            maxDate = end.time
            updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        }
        val time = TimePicker(context).apply {
            setIs24HourView(true)
            hour = calendar.get(Calendar.HOUR_OF_DAY)
            minute = calendar.get(Calendar.MINUTE)
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(date)
            addView(time)
        }
        AlertDialog.Builder(context)
                .setTitle("选择时间")
                .setView(ScrollView(context).apply { addView(content) })
                .setPositiveButton("确定") { _, _ ->
                    val chosen = Calendar.getInstance().apply {
                        clear()
                        set(date.year, date.month, date.dayOfMonth, time.hour, time.minute)
                    }.time
                    handler.handle(format.format(if (chosen.before(start)) start else if (chosen.after(end)) end else chosen))
                }
                .setNegativeButton("取消", null)
                .show()
    }
}
