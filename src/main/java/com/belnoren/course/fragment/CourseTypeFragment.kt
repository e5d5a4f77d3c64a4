/*
 * Shows the course types as a three-column grid for the user to pick one. initData copies the
 * types once from the host activity's intent into mData, which the adapter reads. A tap posts
 * CourseTypeClickEvent with that type and then finishes the page, so the choice goes out before
 * the page closes.
 */
package com.belnoren.course.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.R
import com.belnoren.course.event.CourseTypeClickEvent
import com.belnoren.home.bean.CourseTypeBean
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.extensions.log
import kotlinx.android.synthetic.main.fragment_course_type.*
import org.greenrobot.eventbus.EventBus

/**
 * The course type picker. The types come in the "data" extra; a click posts CourseTypeClickEvent
 * with the chosen type and closes the page.
 */
class CourseTypeFragment : BaseFragment() {

    companion object {
        private const val TAG = "CourseTypeFragment::"
        /**
         * This is public so the code that starts this page can put the types under the same key.
         */
        const val PARAM_DATA = "data"
    }

    private val mData = mutableListOf<CourseTypeBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_type
    }

    override fun initView() {
        super.initView()
        title_bar.setBackOnClickListener { finish() }
        rv_course_type.layoutManager = GridLayoutManager(context, 3)
        rv_course_type.adapter = TypeAdapter()
    }

    override fun initData() {
        super.initData()
        // A missing extra gives null, which leaves the grid empty.
        val data = activity?.intent?.getParcelableArrayListExtra<CourseTypeBean>(PARAM_DATA)
        log("initData: ${data?.size}", TAG)
        mData.clear()
        if (data != null) mData.addAll(data)
        rv_course_type.adapter?.notifyDataSetChanged()
    }

    private fun onTypeClick(type: CourseTypeBean) {
        // The event is posted before finish(), so the choice is sent out before the page closes.
        EventBus.getDefault().post(CourseTypeClickEvent(type))
        finish()
    }

    private inner class TypeAdapter : RecyclerView.Adapter<TypeViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder {
            return TypeViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.layout_course_type_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
            val type = mData[position]
            holder.mTvName.text = type.name
            holder.mTvName.handleTouchDefault()
            // The lambda captures the type bound to this row, not a position, so it stays correct
            // even if the holder is reused for another row.
            holder.mTvName.setOnClickListener { onTypeClick(type) }
        }

        override fun getItemCount() = mData.size
    }

    private class TypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTvName: TextView = itemView.findViewById(R.id.tv_course_type_name)
    }
}
