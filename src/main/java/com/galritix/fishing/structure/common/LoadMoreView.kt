/*
 * Footer for a SwipeMenuRecyclerView that reflects each load callback by switching the visibility
 * of a spinner, a message and an empty-state cover image. The recycler view calls the LoadMoreView
 * methods. onWaitToLoadMore keeps the listener that a tap on the footer later calls. setEmptyHint
 * and ignoreEmpty change only the empty case of onLoadFinish, so they take effect only if called
 * before that callback runs.
 */
package com.galritix.fishing.structure.common

import android.content.Context
import android.support.annotation.DrawableRes
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galritix.fishing.R
import com.yanzhenjie.loading.LoadingView
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

class LoadMoreView : LinearLayout, SwipeMenuRecyclerView.LoadMoreView {

    private lateinit var mCover: ImageView

    private lateinit var mLoadingView: LoadingView

    private lateinit var mTvMessage: TextView

    /**
     * Custom text for the empty case; null or empty falls back to R.string.load_data_empty.
     */
    private var emptyHint: String? = null

    /**
     * When true, the empty case shows only the message and leaves the cover's visibility as it
     * was.
     */
    private var ignoreEmpty = false

    /**
     * Set only by onWaitToLoadMore; until then it is null and a tap does nothing.
     */
    private var mLoadMoreListener: SwipeMenuRecyclerView.LoadMoreListener? = null

    constructor(context: Context, attrs: AttributeSet? = null, @DrawableRes emptyRes: Int = R.mipmap.ic_content_empty)
            : super(context, attrs) {

        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        gravity = Gravity.CENTER
        visibility = View.GONE
        // 60dp in pixels, rounded: density 2.0 gives 120.5, which toInt truncates to 120.
        minimumHeight = (60 * resources.displayMetrics.density + .5).toInt()

        View.inflate(context, R.layout.view_load_more, this)
        mLoadingView = findViewById(R.id.loading)
        mTvMessage = findViewById(android.support.design.R.id.message)
        mCover = findViewById(R.id.cover)
        mCover.setImageResource(emptyRes)

        // A tap in any state calls the last listener handed to onWaitToLoadMore, if there is one.
        this.setOnClickListener { mLoadMoreListener?.onLoadMore() }
    }

    override fun onLoading() {
        this.visibility = View.VISIBLE
        mLoadingView.visibility = View.VISIBLE
        mTvMessage.visibility = View.VISIBLE
        mTvMessage.setText(R.string.load_load_more_message)
    }

    override fun onLoadFinish(dataEmpty: Boolean, hasMore: Boolean) {
        // No more pages: the footer stays visible with either the empty message and cover, or the
        // no-more-data message.
        if (!hasMore) {
            this.visibility = View.VISIBLE
            if (dataEmpty) {
                mLoadingView.visibility = View.GONE
                mTvMessage.apply {
                    visibility = View.VISIBLE
                    if (TextUtils.isEmpty(emptyHint)) {
                        setText(R.string.load_data_empty)
                    } else {
                        text = emptyHint
                    }
                }
                if (!ignoreEmpty) {
                    mCover.visibility = View.VISIBLE
                }
            } else {
                mLoadingView.visibility = View.GONE
                mTvMessage.apply {
                    visibility = View.VISIBLE
                    setText(R.string.load_more_not)
                }
                mCover.visibility = View.GONE
            }
        } else {
            // More pages remain: INVISIBLE hides the footer but, unlike GONE, keeps its space.
            this.visibility = View.INVISIBLE
        }
    }

    override fun onWaitToLoadMore(loadMoreListener: SwipeMenuRecyclerView.LoadMoreListener?) {
        mLoadMoreListener = loadMoreListener

        this.visibility = View.VISIBLE
        mLoadingView.visibility = View.GONE
        mTvMessage.apply {
            visibility = View.VISIBLE
            setText(R.string.load_click_load_more)
        }
    }

    override fun onLoadError(errorCode: Int, errorMessage: String?) {
        this.visibility = View.VISIBLE
        mLoadingView.visibility = View.GONE
        mTvMessage.apply {
            visibility = View.VISIBLE
            // A null or empty message falls back to the generic load-error text.
            text = if (TextUtils.isEmpty(errorMessage)) context.getString(R.string.load_load_error) else errorMessage
        }
    }

    fun setEmptyHint(hint: String) {
        emptyHint = hint
    }

    fun ignoreEmpty() {
        ignoreEmpty = true
    }
}
