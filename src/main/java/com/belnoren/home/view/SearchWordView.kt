/*
 * Shows a titled, wrapping list of search words and hides itself whenever that list is empty. The
 * android:tag given to the view picks one of two modes. With "history" it observes mHistoryWords
 * and shows a delete icon that calls deleteHistoryWord; with any other tag it observes mFindWords.
 * Each emission replaces the shared mData list that SearchAdapter reads. A tap on a word writes it
 * to mItemClickWord on the same SearchViewModel, so other observers learn of the choice.
 */
package com.belnoren.home.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.R
import com.belnoren.home.viewmodel.SearchViewModel
import com.belnoren.middle.extensions.getActivity
import com.belnoren.middle.extensions.log
import com.belnoren.middle.utils.ResUtils
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.weizi.powanimator.PowAnimator
import kotlinx.android.synthetic.main.layout_search_word_view.view.*

/**
 * 搜索历史/发现词汇
 */

class SearchWordView : ConstraintLayout {
    companion object {
        private const val TAG = "SearchWordView::"
    }

    // Scoped to the hosting activity, so this view shares one SearchViewModel with anything else
    // in that activity; without an activity a standalone instance is created that nothing else
    // sees.
    private val mViewModel: SearchViewModel
            by lazy {
                if (this.context.getActivity() == null) SearchViewModel()
                else ViewModelProvider(
                    this.context.getActivity()!!
                )[SearchViewModel::class.java]
            }
    // Backing list for SearchAdapter, cleared and refilled on each LiveData emission.
    private val mData = mutableListOf<String>()
    private var mIsHistory = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView()
    }

    private fun initView() {
        // Inflating with this as root attaches the layout's children, which the synthetic
        // rv_search, tv_search_title and iv_search_delete lookups below depend on.
        View.inflate(context, R.layout.layout_search_word_view, this)

        // Stays hidden until an observer delivers a non-empty list.
        visibility = View.GONE

        val flexBoxLayoutManager = FlexboxLayoutManager(context)
        // Words are laid out left to right in rows.
        flexBoxLayoutManager.flexDirection = FlexDirection.ROW
        rv_search.layoutManager = flexBoxLayoutManager

        // Read inside the constructor, so only a tag given through the layout's attributes counts;
        // setting the tag later in code does not switch the mode.
        mIsHistory = this.tag?.toString() == "history"
        val adapter = SearchAdapter()
        rv_search.adapter = adapter
        if (mIsHistory) {
            tv_search_title.text = "搜索历史"
            mViewModel.mHistoryWords.observe(
                this.context.getActivity()!!
            ) {
                var show = true
                log("initView: history size: ${it?.size}", TAG)
                mData.clear()
                // A null or empty list hides the whole view rather than refreshing the adapter.
                if (it.isNullOrEmpty()) {
                    show = false
                } else {
                    mData.addAll(it)
                    adapter.notifyDataSetChanged()
                }

                visibility = if (show) View.VISIBLE else View.GONE

                iv_search_delete.visibility = View.VISIBLE

                // Runs on every emission, so the click listener is replaced each time rather than
                // stacked.
                PowAnimator.useAt(iv_search_delete).touch().handleTouchOf(iv_search_delete)
                iv_search_delete.setOnClickListener {
                    mViewModel.deleteHistoryWord()
                }
            }
        } else {
            tv_search_title.text = "搜索发现"
            mViewModel.mFindWords.observe(
                this.context.getActivity()!!
            ) {
                var show = true
                mData.clear()
                if (it.isNullOrEmpty()) {
                    show = false
                } else {
                    mData.addAll(it)
                    adapter.notifyDataSetChanged()
                }

                visibility = if (show) View.VISIBLE else View.GONE
            }
            // Discovery mode never offers deletion.
            iv_search_delete.visibility = View.GONE
        }
        // Added once here; another addItemDecoration call would add its offsets on top of these.
        rv_search.addItemDecoration(SearchDecoration())
    }

    inner class SearchAdapter : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(this@SearchWordView.context).inflate(
                    R.layout.layout_search_word_item,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(mData[position])
        }

        override fun getItemCount(): Int {
            return mData.size
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(searchWordData: String) {
            if (itemView is TextView) {
                (itemView as TextView).text = searchWordData
            }

            PowAnimator.useAt(itemView).touch().handleTouchOf(itemView)
            itemView.setOnClickListener {
                // Passes the tapped word out through the view model rather than handling it here.
                mViewModel.mItemClickWord.value = searchWordData
            }
        }
    }

    class SearchDecoration : RecyclerView.ItemDecoration() {
        // 每个 item 的间距
        private val mMargin = ResUtils.getDimens(R.dimen.public_content_margin)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Every item gets bottom and right spacing, so neighbours are separated by one margin
            // each way.
            outRect.bottom = mMargin
            outRect.right = mMargin

            // 只在第一列设置左侧间距
            val pos = parent.getChildAdapterPosition(view)
            // Positions 0, 3, 6 and so on also get a left margin, matching rows of three;
            // NO_POSITION (-1) yields -1 and gets none.
            if (pos % 3 == 0) {
                outRect.left = mMargin
            }
        }
    }
}
