package com.belnoren.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.home.bean.AlbumAllBean
import com.belnoren.home.bean.AlbumBean
import com.belnoren.home.view.MineAlbumItemView
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import kotlinx.android.synthetic.main.fragment_mine_album_detail.*

/**
 * 我的相册: the pictures of the user's posts in a grid, paged through HomeViewModel.getMineAlbum
 * with refresh and load-more.
 */
class MineAlbumDetailFragment : BaseFragment() {

    companion object {
        private const val TAG = "MineAlbumDetailFragment::"
        private const val SPAN_COUNT = 3
    }

    private val mData = mutableListOf<AlbumBean>()

    private var mCurrentPage: Int = 1

    private val mViewModel: HomeViewModel by lazy {
        ViewModelProvider(requireActivity())[HomeViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_album_detail
    }

    override fun initView() {
        super.initView()
        title_bar.setBackOnClickListener { finish() }
        rv_mine_album.adapter = AlbumAdapter()
        rv_mine_album.layoutManager = GridLayoutManager(context, SPAN_COUNT)
        refresh_layout.setOnRefreshListener {
            mCurrentPage = 1
            requestData()
        }
        refresh_layout.setOnLoadMoreListener {
            requestData()
        }
    }

    override fun initData() {
        super.initData()
        requestData()
    }

    override fun onRetryClick() {
        super.onRetryClick()
        requestData()
    }

    private fun requestData() {
        if (mData.isEmpty()) showLoading()
        mViewModel.getMineAlbum(mCurrentPage, this::onSuccess, this::onError)
    }

    private fun onSuccess(data: AlbumAllBean) {
        log("onSuccess: page: $mCurrentPage, size: ${data.course?.size}", TAG)
        if (data.course.isNullOrEmpty()) {
            if (mCurrentPage == 1) {
                mData.clear()
                rv_mine_album.adapter?.notifyDataSetChanged()
                refresh_layout.finishRefresh(true)
                showEmpty("暂无相册")
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
            return
        }
        if (mData.isEmpty()) showContent()
        if (mCurrentPage == 1) {
            refresh_layout.finishRefresh(true)
            mData.clear()
            mData.addAll(data.course)
            rv_mine_album.adapter?.notifyDataSetChanged()
        } else {
            refresh_layout.finishLoadMore(true)
            mData.addAll(data.course)
            rv_mine_album.adapter?.notifyItemRangeInserted(mData.size - data.course.size, data.course.size)
        }
        // The last page turns load-more off.
        if (mCurrentPage >= data.totalPage) {
            refresh_layout.finishLoadMoreWithNoMoreData()
        } else {
            refresh_layout.setNoMoreData(false)
        }
        mCurrentPage += 1
    }

    private fun onError() {
        log("onError: ", TAG)
        if (mData.isEmpty()) {
            showError()
        } else {
            refresh_layout.finishRefresh(false)
            refresh_layout.finishLoadMore(false)
        }
    }

    inner class AlbumAdapter : RecyclerView.Adapter<AlbumViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
            return AlbumViewHolder(
                LayoutInflater.from(context).inflate(R.layout.layout_mine_album_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
            holder.bind(mData[position])
        }

        override fun getItemCount(): Int {
            return mData.size
        }
    }

    inner class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // A MineAlbumItemView opens this album page when tapped; inside the album itself a
            // picture does not open the same page again.
            if (itemView is MineAlbumItemView) itemView.setOnClickListener(null)
        }

        fun bind(bean: AlbumBean) {
            Glide.with(itemView)
                .load(bean.mediaUrl)
                .placeholder(R.drawable.shape_public_place_holder_bg)
                .into(itemView.findViewById<ImageView>(R.id.iv_album))
        }
    }
}
