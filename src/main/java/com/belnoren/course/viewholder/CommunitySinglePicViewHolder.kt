/*
 * Displays a community post with a single image, on top of what the base holder binds. bindData
 * loads the first media URL into the one image view with a placeholder and rounded corners. It
 * also attaches a click listener that opens the external full-screen preview of that URL alone,
 * plus the default touch effect. With a null or empty media list none of this runs, so nothing is
 * loaded and any listener set by an earlier bind stays attached.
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
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.utils.ResUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureParameterStyle

class CommunitySinglePicViewHolder(itemView: View) : CommunityNoPicViewHolder(itemView) {

    private val mIvSingle = itemView.findViewById<ImageView>(R.id.iv_pic)

    override fun bindData(position: Int, data: CommunityBean) {
        super.bindData(position, data)
        data.communityMediaUrl?.let {
            if (it.isEmpty()) {
            } else {
                // Only the first entry is shown; any further URLs in the list are not used by this
                // holder.
                val imgUrl = it[0].mediaUrl
                Glide.with(itemView)
                    .load(imgUrl)
                    .placeholder(R.drawable.shape_public_place_holder_bg)
                    .transform(RoundedCornersTransform(ResUtils.getDimens(R.dimen.public_bg_corner)))
                    .into(mIvSingle)

                // The listener captures imgUrl from this bind, so it is replaced on every bind
                // instead of being set once in the constructor.
                mIvSingle.setOnClickListener {
                    val ps = PictureParameterStyle.ofDefaultStyle().apply {
                        pictureExternalPreviewGonePreviewDelete = false
                    }
                    val imgList = ArrayList<LocalMedia>().apply {
                        add(LocalMedia().apply {
                            path = imgUrl
                        })
                    }
                    PictureSelector.create(itemView.context.getActivity())
                        .setPictureStyle(ps)
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .openExternalPreview(0, imgList)
                }

                mIvSingle.handleTouchDefault()
            }
        }
    }

}
