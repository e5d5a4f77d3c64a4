package com.belnoren.mine.fragment

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.home.bean.AlbumBean
import com.belnoren.home.view.MineAlbumItemView
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BasePageListFragment
import kotlinx.android.synthetic.main.fragment_mine_album_detail.*

/**
 * 我的相册: the pictures of the user's posts in a grid, paged through HomeViewModel.getMineAlbum
 * with refresh and load-more.
 */
class MineAlbumDetailFragment : BasePageListFragment<AlbumBean>() {

    companion object {
        private const val SPAN_COUNT = 3
    }

    private val mViewModel: HomeViewModel by lazy {
        ViewModelProvider(requireActivity())[HomeViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_album_detail
    }

    override fun listView() = rv_mine_album

    override fun refreshLayout() = refresh_layout

    override fun layoutManager() = GridLayoutManager(context, SPAN_COUNT)

    override fun itemLayoutId() = R.layout.layout_mine_album_item

    override fun emptyText() = "暂无相册"

    override fun requestPage(page: Int) {
        mViewModel.getMineAlbum(page, { onPage(it.course, it.totalPage) }, this::onError)
    }

    override fun bindItem(itemView: View, item: AlbumBean) {
        // A MineAlbumItemView opens this album page when tapped; inside the album itself a
        // picture does not open the same page again.
        if (itemView is MineAlbumItemView) itemView.setOnClickListener(null)
        Glide.with(itemView)
            .load(item.mediaUrl)
            .placeholder(R.drawable.shape_public_place_holder_bg)
            .into(itemView.findViewById<ImageView>(R.id.iv_album))
    }
}
