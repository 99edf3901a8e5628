/*
 * Builds a toolbar view: it inflates a layout into this FrameLayout, then sets up a back control,
 * a title and a right-hand action from XML attributes. The constructor finds the child views
 * first, then applies the attributes, then attaches the click handlers, and both later steps rely
 * on those views. On each side an icon attribute takes priority; without one, a non-empty title
 * shows a text label instead. Clicks go through replaceable ActionListener fields, and a back-icon
 * click with no listener finishes the hosting Activity.
 */
package com.galritix.fishing.structure.common

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.galritix.fishing.R

class Toolbar(private val mContext: Context, private val attrs: AttributeSet) :
    FrameLayout(mContext, attrs) {

    private var buttonActionBack: ImageView? = null
    private var buttonAction: ImageView? = null
    private var textTitle: TextView? = null
    private var textAction: View? = null
    private var textActionBack: TextView? = null
    private var textActionText: TextView? = null
    var titleActionListener: ActionListener? = null
    private lateinit var contentView: View
    private var titleAction: String? = null
    private var titleActionBack: String? = null
    private var backActionListener: ActionListener? = null
    private var actionListener: ActionListener? = null

    init {
        // Passing this as the root attaches the inflated children directly to this FrameLayout.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.view_toolbar, this)

        buttonActionBack = contentView.findViewById(R.id.toolbar_action_back)
        buttonAction = contentView.findViewById(R.id.toolbar_action)
        textTitle = contentView.findViewById(R.id.toolbar_title)
        textAction = contentView.findViewById(R.id.toolbar_action_name)
        textActionText = contentView.findViewById(R.id.toolbar_action_name_text)
        textActionBack = contentView.findViewById(R.id.toolbar_action_back_name)

        handleAttrs()
        handleAction()

    }

    private fun handleAttrs() {
        // indices into R.styleable.Toolbar
        val typeArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.Toolbar)
        val titleStr: String? = typeArray.getString(R.styleable.Toolbar_toolbarTitle)

        titleAction = typeArray.getString(R.styleable.Toolbar_actionTitle)
        titleActionBack = typeArray.getString(R.styleable.Toolbar_backActionTitle)
        val action: Drawable? = typeArray.getDrawable(R.styleable.Toolbar_actionIcon)
        val actionBack: Drawable? = typeArray.getDrawable(R.styleable.Toolbar_backIcon)
        // Defaults to true, so the back icon is shown unless the attribute says false.
        val back: Boolean = typeArray.getBoolean(R.styleable.Toolbar_showBack, true)

        // This is only the first pass: a backIcon attribute makes the icon visible again further
        // down, so showBack=false plus a backIcon still ends up visible.
        buttonActionBack!!.visibility = if (back) View.VISIBLE else View.INVISIBLE

        if (!TextUtils.isEmpty(titleStr)) {
            textTitle!!.text = titleStr
        }

        // When both actionIcon and actionTitle are given, the icon is shown and the text is
        // hidden, but titleAction is still kept for the long-press toast.
        if (action != null) {
            buttonAction!!.setImageDrawable(action)
            buttonAction!!.visibility = View.VISIBLE
            textAction!!.visibility = View.INVISIBLE
        } else {
            buttonAction!!.visibility = View.INVISIBLE
            if (!TextUtils.isEmpty(titleAction)) {
                textActionText!!.text = titleAction
                textAction!!.visibility = View.VISIBLE
            } else {
                textAction!!.visibility = View.INVISIBLE
            }
        }

        if (actionBack != null) {
            buttonActionBack!!.setImageDrawable(actionBack)
            buttonActionBack!!.visibility = View.VISIBLE
            textActionBack!!.visibility = View.INVISIBLE
        } else {
            // With neither an icon nor a text, the back icon keeps whatever visibility showBack
            // gave it.
            if (!TextUtils.isEmpty(titleActionBack)) {
                buttonActionBack!!.visibility = View.INVISIBLE
                textActionBack!!.text = titleActionBack
                textActionBack!!.visibility = View.VISIBLE
            } else {
                textActionBack!!.visibility = View.INVISIBLE
            }
        }

        // Returns the TypedArray to the shared pool, so it must not be read after this.
        typeArray.recycle()
    }

    private fun handleAction() {
        // With no back listener, a context that is not an Activity makes this click do nothing.
        buttonActionBack!!.setOnClickListener {
            if (backActionListener != null) {
                backActionListener!!.onClick(it!!)
            } else {
                (mContext as? Activity)?.finish()
            }
        }
        // Unlike the back icon, the back text has no Activity fallback and ignores clicks when no
        // listener is set.
        textActionBack!!.setOnClickListener {
            backActionListener?.onClick(it)
        }
        // Returning true consumes the long press, so no click fires after the toast.
        buttonActionBack!!.setOnLongClickListener {
            if (!TextUtils.isEmpty(titleActionBack))
                Toast.makeText(mContext, titleActionBack, Toast.LENGTH_SHORT).show()
            true
        }
        buttonAction!!.setOnClickListener {
            actionListener?.onClick(it!!)
        }
        textAction!!.setOnClickListener {
            actionListener?.onClick(it!!)
        }
        buttonAction!!.setOnLongClickListener {
            if (!TextUtils.isEmpty(titleAction))
                Toast.makeText(mContext, titleAction, Toast.LENGTH_SHORT).show()
            true
        }
        textTitle!!.setOnClickListener {
            titleActionListener?.onClick(it!!)
        }
    }

    fun getActionBackButton(): ImageView? {
        return buttonActionBack
    }

    fun getActionButton(): ImageView? {
        return buttonAction
    }

    fun getActionTextView(): View? {
        return textAction
    }

    val backActionTextView: TextView? get() {
        return textActionBack
    }


    fun getActionTextViewReal(): TextView?{
        return textActionText
    }

    fun getTitleTextView(): TextView? {
        return textTitle
    }

    fun setTbTitle(title: String) {
        textTitle?.text = title
    }

    fun setBackActionListener(listener: ActionListener?) { backActionListener = listener }

    fun setActionListener(listener: ActionListener?) { actionListener = listener }

    /**
     * INVISIBLE keeps the icon's space, so the title does not shift position.
     */
    fun showBack() {
        buttonActionBack!!.visibility = View.VISIBLE
    }

    fun hideBack() {
        buttonActionBack!!.visibility = View.INVISIBLE
    }

    /**
     * Also updates titleAction, so later long presses on the icon toast the new text.
     */
    fun setActionTitle(title: String) {
        titleAction = title
        if (textAction != null) {
            textActionText!!.text = titleAction
            textAction!!.visibility = View.VISIBLE
        }
        // Uses GONE here, unlike the INVISIBLE used in handleAttrs, so the icon also gives up its
        // layout space.
        buttonAction?.visibility  = View.GONE
    }

    interface ActionListener {
        fun onClick(v: View)
    }
}
