/*
 * Fetches each page of the user's messages from HomeViewModel.getMineMessage, passes its items and
 * totalPage to the base class's onPage, and binds each row to a MineMessageItemView.
 */
package com.belnoren.mine.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.belnoren.R
import com.belnoren.mine.bean.MessageBean
import com.belnoren.mine.view.MineMessageItemView
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BasePageListFragment
import kotlinx.android.synthetic.main.fragment_mine_message_item.*

/**
 * 我的消息，分页加载；点击一条消息按 messageType 跳转
 */
class MineMessageItemFragment : BasePageListFragment<MessageBean>() {

    private val mViewModel: HomeViewModel by lazy {
        // Scoped to the host activity, so other fragments of that activity share it; activity!!
        // throws if read before attach.
        ViewModelProvider(activity!!)[HomeViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_message_item
    }

    override fun listView() = rv_message_item

    override fun refreshLayout() = refresh_layout

    override fun itemLayoutId() = R.layout.layout_mine_message_item

    override fun emptyText() = "暂无消息"

    override fun requestPage(page: Int) {
        mViewModel.getMineMessage(page, { onPage(it.course, it.totalPage) }, this::onError)
    }

    // A row whose root is not a MineMessageItemView is left unbound.
    override fun bindItem(itemView: View, item: MessageBean) {
        (itemView as? MineMessageItemView)?.setData(item)
    }
}
