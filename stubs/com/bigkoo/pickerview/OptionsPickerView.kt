// Stand-in for Android-PickerView's com.bigkoo.pickerview.OptionsPickerView on plain widgets: the options (their
// toString()) in a single-choice list dialog with the builder's title, colours and text size; choosing one closes it
// and calls the listener with its index. The list given to setPicker is read at each show(); the last choice stays
// checked.
package com.bigkoo.pickerview

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class OptionsPickerView<T> private constructor(private val builder: Builder) {
    private var items: List<T> = emptyList()
    private var selected = -1

    fun setPicker(items: List<T>) {
        this.items = items
    }

    fun show() {
        val context = builder.context
        val labels = items.map { it.toString() }
        // Every row gets the center text colour; in Android-PickerView that colour marks only the
        // wheel's middle item.
        val adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, labels) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                    (super.getView(position, convertView, parent) as TextView).apply {
                        builder.textColorCenter?.let { setTextColor(it) }
                        builder.contentTextSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
                    }
        }
        val title = TextView(context).apply {
            text = builder.titleText
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setPadding(48, 32, 48, 16)
            builder.titleColor?.let { setTextColor(it) }
        }
        val dialog = AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setSingleChoiceItems(adapter, selected) { dialog, which ->
                    selected = which
                    // A tap picks and closes at once, passing 0 as the second and third index,
                    // where the library's wheels report the choice from its confirm button.
                    dialog.dismiss()
                    builder.listener.onOptionsSelect(which, 0, 0, (dialog as AlertDialog).listView)
                }
                .setNegativeButton("取消", null)
                .create()
        dialog.show()
        builder.dividerColor?.let {
            dialog.listView.divider = ColorDrawable(it)
            dialog.listView.dividerHeight = if (it == Color.TRANSPARENT) 0 else 1
        }
    }

    fun interface OnOptionsSelectListener {
        fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
    }

    class Builder(context: Context?, internal val listener: OnOptionsSelectListener) {
        internal val context: Context = checkNotNull(context) { "OptionsPickerView needs a context" }
        internal var titleText = ""
        internal var titleColor: Int? = null
        internal var textColorCenter: Int? = null
        internal var dividerColor: Int? = null
        internal var contentTextSize: Int? = null

        fun setTitleText(text: String): Builder {
            titleText = text
            return this
        }

        fun setTitleColor(color: Int): Builder {
            titleColor = color
            return this
        }

        fun setTextColorCenter(color: Int): Builder {
            textColorCenter = color
            return this
        }

        fun setDividerColor(color: Int): Builder {
            dividerColor = color
            return this
        }

        fun setContentTextSize(size: Int): Builder {
            contentTextSize = size
            return this
        }

        fun <T> build() = OptionsPickerView<T>(this)

        /** build() without a type argument (callers cast the picker to their item type). */
        @JvmName("buildAny")
        fun build() = OptionsPickerView<Any?>(this)
    }
}
