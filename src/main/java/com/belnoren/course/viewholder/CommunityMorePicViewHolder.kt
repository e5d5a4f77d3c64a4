/*
 * Displays a community post with a grid of up to nine images in three rows, on top of what the
 * base holder binds. The constructor collects the nine cells in row-major order, plus rows two and
 * three as separate lists, and gives each cell the touch-scale effect and this holder as its click
 * listener. bindData first sets each cell's visibility from the post's image count, then loads
 * each media URL into the cell at the same list position and records the URLs. A click on a cell
 * opens the external full-screen preview of the recorded URLs at that cell's index, so it relies
 * on the URLs stored by the most recent bind.
 */
package com.belnoren.course.viewholder

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.course.bean.CommunityBean
import com.belnoren.middle.GlideEngine
import com.belnoren.middle.RoundedCornersTransform
import com.belnoren.middle.extensions.getActivity
import com.belnoren.middle.extensions.handleTouchScale
import com.belnoren.middle.utils.ResUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureParameterStyle

class CommunityMorePicViewHolder(itemView: View) : CommunityNoPicViewHolder(itemView), View.OnClickListener {

    /**
     * Cells in row-major order. A cell's index is both the index of the media URL loaded into it
     * and the page the preview opens on when it is clicked.
     */
    private val mPicView = ArrayList<ImageView>()
    /**
     * The same view objects as indices 3 to 5 of mPicView, kept apart so the whole second row can
     * be collapsed at once.
     */
    private val mRowTwo = ArrayList<ImageView>()
    /**
     * The same view objects as indices 6 to 8 of mPicView, kept apart so the whole third row can
     * be collapsed at once.
     */
    private val mRowThree = ArrayList<ImageView>()
    /**
     * Media URLs of the bound post, in cell order; rebuilt by bindData and read by onClick to
     * build the preview list.
     */
    private val mIconUrl = ArrayList<String>()

    init {
        itemView.findViewById<ImageView>(com.belnoren.R.id.iv_pic1).apply {
            mPicView.add(this)
        }
        itemView.findViewById<ImageView>(com.belnoren.R.id.iv_pic2).apply {
            mPicView.add(this)
        }
        itemView.findViewById<ImageView>(R.id.iv_pic3).apply {
            mPicView.add(this)
        }
        itemView.findViewById<ImageView>(R.id.iv_pic4).apply {
            mPicView.add(this)
        }
        itemView.findViewById<ImageView>(R.id.iv_pic5).apply {
            mPicView.add(this)
        }
        itemView.findViewById<ImageView>(R.id.iv_pic6).apply {
            mPicView.add(this)
        }
        itemView.findViewById<ImageView>(R.id.iv_pic7).apply {
            mPicView.add(this)
        }
        itemView.findViewById<ImageView>(R.id.iv_pic8).apply {
            mPicView.add(this)
        }
        itemView.findViewById<ImageView>(R.id.iv_pic9).apply {
            mPicView.add(this)
        }
        // The row lists hold the same instances already added to mPicView, so a visibility change
        // through either list acts on the same cell.
        itemView.findViewById<ImageView>(R.id.iv_pic4).apply {
            mRowTwo.add(this)
        }
        itemView.findViewById<ImageView>(R.id.iv_pic5).apply {
            mRowTwo.add(this)
        }
        itemView.findViewById<ImageView>(R.id.iv_pic6).apply {
            mRowTwo.add(this)
        }
        itemView.findViewById<ImageView>(R.id.iv_pic7).apply {
            mRowThree.add(this)
        }
        itemView.findViewById<ImageView>(R.id.iv_pic8).apply {
            mRowThree.add(this)
        }
        itemView.findViewById<ImageView>(R.id.iv_pic9).apply {
            mRowThree.add(this)
        }

        // Listeners are attached once per holder rather than per bind, so what a click shows
        // depends only on mIconUrl at click time.
        mPicView.forEach {
            it.handleTouchScale()
            it.setOnClickListener(this)
        }
    }

    override fun bindData(position: Int, data: CommunityBean) {
        super.bindData(position, data)
        // Visibility is reset before any loading, so a recycled holder does not keep the cell
        // layout of the post it showed before.
        refreshImageView(data)
        data.communityMediaUrl?.let {
            if (it.isEmpty()) {
            } else {
                // This step runs only when the media list is non-null and non-empty; otherwise
                // mIconUrl keeps its earlier contents.
                mIconUrl.clear()
                it.forEach { img ->
                    mIconUrl.add(img.mediaUrl)
                    // The target cell is the image's index in the media list, e.g. the third entry
                    // loads into mPicView[2], the view iv_pic3.
                    val index = it.indexOf(img)
                    Glide.with(itemView)
                        .load(img.mediaUrl)
                        .placeholder(R.drawable.shape_public_place_holder_bg)
                        .transform(RoundedCornersTransform(ResUtils.getDimens(R.dimen.public_bg_corner)))
                        .into(mPicView[index])
                }
            }
        }
    }

    /**
     * Cells below imageSize become VISIBLE and the rest INVISIBLE, which keeps their space; whole
     * rows are then set GONE. Example with 5: cells 0 to 4 are visible, cell 5 stays invisible and
     * holds its slot in row two, row three is GONE since 5 <= 6, and row two stays since 5 > 3.
     */
    private fun refreshImageView(data: CommunityBean) {
        val pics = data.imageSize
        mPicView.forEach {
            it.visibility = View.INVISIBLE
        }

        for (i in 0 until pics) {
            mPicView[i].visibility = View.VISIBLE
        }

        if (pics <= 6) {
            mRowThree.forEach {
                it.visibility = View.GONE
            }
        }

        if (pics <= 3) {
            mRowTwo.forEach {
                it.visibility = View.GONE
            }
        }

    }

    override fun onClick(v: View?) {
        // indexOf returns -1 for a view that is not one of the cells, and the range check rejects
        // it.
        val position = mPicView.indexOf(v)
        if (position >= 0 && position < mPicView.size) {
            if (mIconUrl.isNullOrEmpty()) {

            } else {
                val ps = PictureParameterStyle.ofDefaultStyle().apply {
                    pictureExternalPreviewGonePreviewDelete = false
                }
                // Each recorded URL is wrapped as a LocalMedia whose path is that URL, so the
                // preview can page through all of the post's images.
                val imgList = ArrayList<LocalMedia>().apply {
                    mIconUrl.forEach { url ->
                        add(LocalMedia().apply {
                            path = url
                        })
                    }
                }
                // The preview opens at the clicked cell's index, e.g. tapping the second cell
                // starts on the second image of imgList.
                PictureSelector.create(itemView.context.getActivity())
                    .setPictureStyle(ps)
                    .isNotPreviewDownload(true)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .openExternalPreview(position, imgList)
            }
        }
    }

}
