/*
 * Lets the user view and edit an emergency contact name and relation. Both values are read from
 * default shared preferences, and the current ones are handed back to the caller as RESULT_OK
 * extras "contact_person" and "contact_relation". This happens on leaving by the toolbar back
 * action, system back or the confirm button. The toConfirm flag switches the screen between a
 * read-only display mode and an editing mode, and the relation picker and the confirm action work
 * only in editing mode. The picker is built on first use and then reused, and nothing in this
 * activity writes back to preferences.
 */
package com.galritix.fishing.structure.biz.mine.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.bigkoo.pickerview.OptionsPickerView
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.structure.common.Toolbar
import com.galritix.fishing.util.getVersionName

class EmergencyActivity : BaseActivity() {

    /**
     * True while the screen is in editing mode. It starts true only when no saved contact name
     * exists; otherwise the modify button sets it.
     */
    private var toConfirm: Boolean = false
    private var relationPicker: OptionsPickerView<String>? = null
    /**
     * The picker's selected index options1 indexes straight into this list, so the order here
     * decides which string is stored.
     */
    private val relations = arrayListOf("父母", "子女", "朋友", "其他")
    /**
     * Currently chosen relation, where empty means none is chosen. It is returned as is, even when
     * empty, on any back navigation.
     */
    private var relationStr = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emergency)
        val contactPerson =
            PreferenceManager.getDefaultSharedPreferences(mContext).getString(
                "contact_person", ""
            )
        relationStr =
            PreferenceManager.getDefaultSharedPreferences(mContext).getString(
                "contact_person_relation", ""
            )
        // An empty relation shows the placeholder text instead of a blank label.
        findViewById<TextView>(R.id.relation).text =
                if (TextUtils.isEmpty(relationStr))
                    "选择关系"
                else
                    relationStr

        // With a saved name, the field is made unfocusable so it reads as display-only until the
        // modify button unlocks it. With none, the screen opens straight in editing mode and the
        // button shows the confirm label.
        if (!TextUtils.isEmpty(contactPerson)) {
            findViewById<EditText>(R.id.input_person).setText(contactPerson)
            findViewById<EditText>(R.id.input_person).isFocusable = false
            findViewById<EditText>(R.id.input_person).isFocusableInTouchMode = false

        } else {
            toConfirm = true
            findViewById<TextView>(R.id.button_modify).text = "确定"
        }

        findViewById<TextView>(R.id.version).text = mContext!!.getVersionName()

        findViewById<Toolbar>(R.id.toolbar)
            .setBackActionListener(object : Toolbar.ActionListener {
                override fun onClick(v: View) {
                    // Toolbar back returns RESULT_OK with the field text and relationStr, without
                    // the empty-relation check that the confirm button applies.
                    this@EmergencyActivity.setResult(
                        Activity.RESULT_OK, Intent().also { intent ->
                            intent.putExtra("contact_person", findViewById<EditText>(R.id.input_person).text.toString())
                            intent.putExtra("contact_relation", relationStr)
                        }
                    )
                    finish()
                }
            })


        findViewById<TextView>(R.id.relation).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Relation can change only in editing mode. The keyboard is hidden before the
                // picker is shown.
                if (!toConfirm) return
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view!!.windowToken, 0)
                // The first tap builds the picker and loads relations into it. Later taps show the
                // same instance, so the option list is set once.
                if (relationPicker == null) {
                    this@EmergencyActivity.relationPicker =
                            OptionsPickerView.Builder(mContext, OptionsPickerView.OnOptionsSelectListener { options1, options2, options3, v ->
                                relationStr = relations[options1]
                                findViewById<TextView>(R.id.relation).text =
                                        if (TextUtils.isEmpty(relationStr))
                                            "选择关系"
                                        else
                                            relationStr
                            })
                            .setTitleText("请选择关系")
                            .setTextColorCenter(ContextCompat.getColor(mContext, R.color.colorContentDark))
                            .setTitleColor(ContextCompat.getColor(mContext, R.color.colorTitleLight))
                            .setDividerColor(Color.TRANSPARENT)
                            .setContentTextSize(17)
                            .build<String>()
                    relationPicker!!.setPicker(relations)
                    relationPicker!!.show()
                } else {
                    relationPicker?.show()
                }
            }
        })

        findViewById<TextView>(R.id.button_modify).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // In editing mode the button confirms: it refuses an empty relation with a toast,
                // otherwise it returns the values and closes. The name field is not checked, so an
                // empty name can be returned.
                if (toConfirm) {

                    if (TextUtils.isEmpty(relationStr)) {
                        toast("请选择紧急联系人与您的关系")
                        return
                    }

                    toConfirm = false
                    setResult(
                        Activity.RESULT_OK, Intent().also { intent ->
                            intent.putExtra("contact_person", findViewById<EditText>(R.id.input_person).text.toString())
                            intent.putExtra("contact_relation", relationStr)
                        }
                    )
                    finish()
                } else {
                    // In display mode the button unlocks the field and puts the cursor after the
                    // existing text. It then opens the keyboard and switches to editing mode with
                    // the confirm label.
                    findViewById<EditText>(R.id.input_person).isFocusable = true
                    findViewById<EditText>(R.id.input_person).isFocusableInTouchMode = true
                    findViewById<EditText>(R.id.input_person).requestFocus()
                    findViewById<EditText>(R.id.input_person).setSelection(findViewById<EditText>(R.id.input_person).text.length)
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                        findViewById(R.id.input_person)
                        , 0)
                    toConfirm = true
                    findViewById<TextView>(R.id.button_modify).text = "确定"
                }
            }
        })
    }

    /**
     * System back returns the same extras as the toolbar back action before the default back
     * handling finishes the activity.
     */
    override fun onBackPressed() {
        this@EmergencyActivity.setResult(
            Activity.RESULT_OK, Intent().also { intent ->
                intent.putExtra("contact_person", findViewById<EditText>(R.id.input_person).text.toString())
                intent.putExtra("contact_relation", relationStr)
            }
        )
        super.onBackPressed()
    }
}
