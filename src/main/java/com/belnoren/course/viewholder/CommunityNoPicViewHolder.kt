/*
 * Binds one community post without pictures to a list row and handles its taps: like, unlike,
 * comment, reply, delete, follow, unfollow and opening the author's page. bindData stores the post
 * in mData and wires every listener, so all handlers depend on it having run first. Each action
 * gets the CommunityViewModel scoped to the hosting activity and passes success and error
 * callbacks. On success, likes and comments change mData's lists in place and refresh the matching
 * view. Delete and follow changes post EventBus events and leave the row itself unchanged. The
 * comment dialog is kept in mCommentDialog so a successful submit can close it.
 */
package com.belnoren.course.viewholder

import android.content.Context
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.course.bean.CommentInfo
import com.belnoren.course.bean.CommunityBean
import com.belnoren.course.bean.LikeUserInfo
import com.belnoren.course.event.CommunityDeleteEvent
import com.belnoren.course.event.CommunityFocusSuccessEvent
import com.belnoren.course.fragment.PersonalPageFragment
import com.belnoren.course.view.CommunityCommentView
import com.belnoren.course.view.CommunityLikeView
import com.belnoren.course.viewmodel.CommunityViewModel
import com.belnoren.middle.RoundedCornersTransform
import com.belnoren.middle.extensions.getActivity
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.parseCommunityTime
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.ResUtils
import com.belnoren.mine.utils.UserManager
import com.weizi.powanimator.PowAnimator
import org.greenrobot.eventbus.EventBus

/**
 * 没有图片的视图 holder
 *
 */
open class CommunityNoPicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        private const val TAG = "CommunityNoPicViewHolde::"
    }

    /**
     * The most recently built comment dialog. Each createCommentDialog call overwrites it, and
     * onCommentCommit dismisses whichever dialog is stored when the server answers.
     */
    private var mCommentDialog: AlertDialog? = null

    /**
     * The post from the last bindData call, or null before the first bind. Every handler except
     * onDeleteClick reads it when its callback runs, not when the tap happened.
     */
    private var mData: CommunityBean? = null
    private val mIvAvatar = itemView.findViewById<ImageView>(com.belnoren.R.id.iv_avatar)
    private val mIvMore = itemView.findViewById<ImageView>(R.id.iv_more)
    private val mTvNickName = itemView.findViewById<TextView>(com.belnoren.R.id.tv_nick_name)
    private val mTvTime = itemView.findViewById<TextView>(R.id.tv_time)
    private val mTvDelete = itemView.findViewById<TextView>(R.id.tv_delete)
    private val mTvContent = itemView.findViewById<TextView>(com.belnoren.R.id.tv_content)
    private val mLikeView = itemView.findViewById<CommunityLikeView>(R.id.rv_like_avatar)
    private val mCommentView = itemView.findViewById<CommunityCommentView>(R.id.cl_comment_view)
    private val mFocusView = itemView.findViewById<View>(com.belnoren.R.id.cl_focus_status)
    private val mIvFocusAdd = itemView.findViewById<View>(R.id.iv_focus_add)
    private val mTvFocusStatus = itemView.findViewById<TextView>(com.belnoren.R.id.tv_focus_status)

    /**
     * 数据刷新
     */
    open fun bindData(position: Int, data: CommunityBean) {
        // Listeners below are set again on every bind, so a recycled holder's callbacks always act
        // on the post stored here.
        this.mData = data

        Glide.with(itemView).load(data.publishUserInfo?.headImg)
                .placeholder(R.drawable.shape_public_place_holder_bg)
                .transform(RoundedCornersTransform(ResUtils.getDimens(R.dimen.public_bg_corner)))
                .into(mIvAvatar)

        mTvTime.text = parseCommunityTime(data.createTime)

        mTvNickName.text = data.publishUserInfo?.userName

        mTvContent.text = data.publishText

        // The like and comment lists go to the views as they are, null included; later handlers
        // change these same lists in place.
        mLikeView.setData(data.likeUserInfos)

        log("bindData: content: ${data.publishText}, commentSize: ${data.commentInfos?.size}", TAG)
        mCommentView.setData(data.commentInfos)

        mIvAvatar.handleTouchDefault()
        mIvMore.handleTouchDefault()
        // 头像
        mIvAvatar.setOnClickListener { onAvatarClick(it) }
        // 更多
        mIvMore.setOnClickListener { onMoreClick(it) }
        // 评论列表点击
        mCommentView.setOnCommentItemClickListener(object : CommunityCommentView.OnCommentItemClickListener {
            // Tapping a listed comment opens the dialog with that comment as the reply target. The
            // name `data` here shadows the bound post.
            override fun onCommentItemClick(data: CommentInfo) {
                createCommentDialog(itemView.context, data)
            }
        })

        // 删除
        val isMyWork = mData?.publishUserInfo?.userId == UserManager.instance.getUserBean()?.userId
        // The delete option shows only when the author's id equals the logged-in user's id. If
        // both are null, they compare equal and it shows.
        mTvDelete.visibility = if (isMyWork) VISIBLE else GONE
        mTvDelete.handleTouchDefault()
        mTvDelete.setOnClickListener { onDeleteClick() }

        if (!isMyWork) {
            // 关注和取消关注
            mFocusView.visibility = VISIBLE
            mFocusView.handleTouchDefault()
            mFocusView.setOnClickListener { onFocusClick() }
            // Only a focus value of 0 counts as not followed. Any other value gets the followed
            // style and the unfollow text, matching the hasFocus test in onFocusClick.
            if (mData?.focus == 0) {
                mFocusView.setBackgroundResource(R.drawable.shape_button_not_foucs)
                mTvFocusStatus.text = "关注"
                mTvFocusStatus.setTextColor(ResUtils.getColor(R.color.public_primary_color))
                mIvFocusAdd.visibility = VISIBLE
            } else {
                mFocusView.setBackgroundResource(R.drawable.shape_button_has_focus)
                mTvFocusStatus.text = "取消关注"
                mTvFocusStatus.setTextColor(ResUtils.getColor(R.color.public_title_text_color))
                mIvFocusAdd.visibility = GONE
            }

        } else {
            // On the user's own post the follow control is hidden. A listener left from an earlier
            // bind stays attached but can't be tapped.
            mFocusView.visibility = GONE
        }
    }

    /**
     * 头像点击
     */
    private fun onAvatarClick(view: View) {
        // If the author id is null, calling toString on it gives the text "null", which is passed
        // on as the id.
        PersonalPageFragment.startActivity(context = view.context, id = mData?.publishUserInfo?.userId.toString())
    }

    /**
     * 某个 item更多按钮点击
     */
    private fun onMoreClick(view: View) {
        val width = ResUtils.getDimens(R.dimen.community_more_width)
        val height = ResUtils.getDimens(R.dimen.community_more_height)
        // The tapped view is passed only as the first content. It is replaced by the inflated menu
        // before the popup is shown.
        val window = PopupWindow(view, width, height)
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        window.isFocusable = true
        window.isOutsideTouchable = true
        val moreView = View.inflate(view.context, R.layout.layout_community_more_view, null)
        window.contentView = moreView

        val clFirst = moreView.findViewById<View>(com.belnoren.R.id.cl1)
        val clSecond = moreView.findViewById<View>(com.belnoren.R.id.cl2)
        val tvFirst = moreView.findViewById<TextView>(R.id.tv1)
        val ivFirst = moreView.findViewById<ImageView>(R.id.iv1)

        PowAnimator.useAt(clFirst).touch().setScale(1.0f).handleTouchOf(clFirst)
        PowAnimator.useAt(clSecond).touch().setScale(1.0f).handleTouchOf(clSecond)

        val isMyWork = mData?.publishUserInfo?.userId == UserManager.instance.getUserBean()?.userId
        // 第一个按钮是否是点赞还是取消点赞
        // 先标识是点赞还是取消点赞
        var isLike = false
        // Scans every liker. isLike becomes true if any entry has the current user's id, and a
        // null list leaves it false.
        mData?.likeUserInfos?.forEach {
            if (UserManager.instance.getUserBean()?.userId == it.userId) {
                isLike = true
            }
        }

        // 如果已经点过了就显示取消点赞，没点过就显示点赞

        tvFirst.text = if (isLike) "取消" else "赞"

        // Offsets are in pixels. For a 40×30 button, x = −200 and y = −30 − 20 = −50, which moves
        // the menu left of the button and lifts its top edge 20 above the button's top.
        window.showAsDropDown(view, -view.width * 5, (-view.height) - 20, Gravity.START)


        // Like or unlike is chosen from isLike as it was when the menu opened, not from the list
        // as it is now.
        clFirst.setOnClickListener {
            // 第一个按钮的点击，根据前面的判断，执行点赞或者取消点赞
            if (isLike) {
                onUnLikeClick()
            } else {
                onLikeClick()
            }
            window.dismiss()
        }

        clSecond.setOnClickListener {
            // 第二个按钮点击直接就是回复
            onCommentClick()
            window.dismiss()
        }
    }

    /**
     * 删除按钮
     */
    private fun onDeleteClick() {
        // The `!!` throws if the context doesn't resolve to an activity. Scoping to the activity
        // makes all holders share one CommunityViewModel.
        val viewModel = ViewModelProvider(getActivity(itemView.context)!!).get(CommunityViewModel::class.java)
        // The post tapped, kept in case the holder is bound to another before the answer. An
        // unbound holder sends an empty id.
        val data = mData
        viewModel.delete(data?.id ?: "", onSuccess = {
            toast(itemView.context, "删除成功")
            EventBus.getDefault().post(CommunityDeleteEvent(data))
        }, onError = {
            toast(itemView.context, if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
        })
    }

    /**
     * 关注点击
     */
    private fun onFocusClick() {
        val viewModel = ViewModelProvider(getActivity(itemView.context)!!).get(CommunityViewModel::class.java)
        // 是否已经关注
        val hasFocus = mData?.focus != 0
        if (hasFocus) {
            // 之前已经关注了，现在需要取消关注
            viewModel.unFocus(mData?.publishUserInfo?.userId?.toString() ?: "", onSuccess = {
                toast(itemView.context, "取消关注成功")
                EventBus.getDefault().post(CommunityFocusSuccessEvent(mData?.publishUserInfo?.userId?.toString(), focus = false))
            }, onError = {
                toast(itemView.context, if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
            })
        } else {
            // 之前没有关注，现在需要点关注
            viewModel.focus(mData?.publishUserInfo?.userId?.toString() ?: "", onSuccess = {
                toast(itemView.context, "关注成功")
                EventBus.getDefault().post(CommunityFocusSuccessEvent(mData?.publishUserInfo?.userId?.toString()))
            }, onError = {
                toast(itemView.context, if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
            })
        }
    }

    /**
     * 评论点击，一级评论，一般都是点击更多按钮之后出来
     */
    private fun onCommentClick() {
        createCommentDialog(itemView.context)
    }

    /**
     * 点击列表评论
     *
     * @param data 第二级评论数据
     */
    private fun createCommentDialog(context: Context, data: CommentInfo? = null) {
        // Each call makes a new dialog, so opening it twice yields two dialogs. Only the latest is
        // reachable through mCommentDialog.
        mCommentDialog = AlertDialog.Builder(context).create()

        mCommentDialog?.run {
            // The window settings and content below are applied after show(), once the dialog
            // window exists.
            show()


            // 弹窗宽度铺满、键盘始终弹出、背景变暗，并显示在底部
            val params: WindowManager.LayoutParams? = window?.attributes
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            // Plain assignment replaces all existing window flags with only FLAG_DIM_BEHIND; it
            // does not add to them.
            params?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            window?.attributes = params
            window?.setGravity(Gravity.BOTTOM)
            window?.setDimAmount(0.6f)
            setCanceledOnTouchOutside(true)
            setCancelable(true)

            setContentView(R.layout.layout_dialog_comment_view)
            // The transparent window background leaves only the dialog layout's own drawing
            // visible.
            window?.setBackgroundDrawableResource(android.R.color.transparent)

            val btnConfirm = findViewById<TextView>(R.id.tv_dialog_confirm)
            val etContent = findViewById<EditText>(R.id.et_evaluate)
            // Input is capped at 100 characters.
            etContent?.filters = arrayOf(InputFilter.LengthFilter(100))

            // Only a reply to a comment with a non-empty author name gets the "回复 name: " hint.
            // Top-level comments keep the layout's hint.
            if (data != null && !data.commentUserName.isNullOrEmpty()) {
                // 二级评论，直接将用户给定
                etContent?.hint = "回复 ${data.commentUserName}: "
            }

            btnConfirm?.setOnClickListener {
                // A missing field gives a null string, which counts as empty, so the `!!` below is
                // only reached when etContent exists. Whitespace-only text passes this check.
                if (etContent?.text?.toString().isNullOrEmpty()) {
                    toast(itemView.context, "请输入内容")
                    return@setOnClickListener
                }
                onCommentCommit(etContent!!.text.toString(), data)
            }
            // 打开软键盘
            itemView.postDelayed({
                etContent?.requestFocus()
                val inputManager: InputMethodManager =
                        itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as
                                InputMethodManager
                inputManager.showSoftInput(etContent, InputMethodManager.SHOW_IMPLICIT)
            }, 300)

            if (btnConfirm != null) {
                PowAnimator.useAt(btnConfirm).touch().setScale(1.0f).handleTouchOf(btnConfirm)
            }
        }
    }

    /**
     * 点击评论弹窗中的提交按钮
     */
    private fun onCommentCommit(content: String, commentInfo: CommentInfo?) {
        log("onCommentCommit: content: $content", TAG)
        val viewModel = ViewModelProvider(getActivity(itemView.context)!!).get(CommunityViewModel::class.java)
        // replyUserId is null for a top-level comment, and a null post id is sent as an empty
        // string.
        viewModel.comment(content = content, communityId = mData?.id ?: "", replyUserId = commentInfo?.commentUserId, onSuccess = {
            toast(itemView.context, "评论成功")
            mCommentDialog?.dismiss()

            val user = UserManager.instance.getUserBean()
            if (mData == null || user == null) {
                // Without a user or a post, the dialog still closes, but nothing is added to the
                // local list.
                return@comment
            }
            if (mData?.commentInfos == null) {
                // A null list is replaced so the new comment can be appended at the end. The
                // comment view then redraws from that list.
                mData?.commentInfos = mutableListOf()
            }

            mData?.commentInfos?.add(CommentInfo(content, user.userId, user.username, "null",
                    commentInfo?.commentUserId?.toString() ?: "", commentInfo?.commentUserName ?: ""))
            mCommentView.setData(mData?.commentInfos)
        }, onError = {
            toast(itemView.context, if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
        })
    }

    /**
     * 点赞
     */
    private fun onLikeClick() {
        val viewModel = ViewModelProvider(getActivity(itemView.context)!!).get(CommunityViewModel::class.java)
        // On success the local list is updated only if the current user isn't in it yet. This
        // guards against duplicates when the list already held the user.
        viewModel.updateLike(mData?.id ?: "", like = true, onSuccess = {
            val user = UserManager.instance.getUserBean() ?: return@updateLike
            if (mData == null) {
                return@updateLike
            }
            if (mData?.likeUserInfos == null) {
                mData?.likeUserInfos = mutableListOf()
            }
            var hasLike = false

            mData?.likeUserInfos?.forEach {
                if (it.userId == user.userId) {
                    hasLike = true
                }
            }

            if (!hasLike) {
                // A null avatar or username is stored as an empty string.
                mData?.likeUserInfos?.add(LikeUserInfo(user.headImg
                        ?: "", user.userId, user.username ?: ""))
                mLikeView.setData(mData?.likeUserInfos)
                toast(itemView.context, "点赞成功")
            } else {
                // When the user is already present, the list is left unchanged and only a message
                // is shown.
                toast(itemView.context, "已经点赞过了！")
            }
        }, onError = {
            toast(itemView.context, if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
        })
    }


    /**
     * 取消点赞
     */
    private fun onUnLikeClick() {
        val viewModel = ViewModelProvider(getActivity(itemView.context)!!).get(CommunityViewModel::class.java)
        // Unlike mirrors like: find the user's entry and remove it, or report that nothing was
        // removed.
        viewModel.updateLike(mData?.id ?: "", like = false, onSuccess = {
            val user = UserManager.instance.getUserBean() ?: return@updateLike
            if (mData == null) {
                return@updateLike
            }
            if (mData?.likeUserInfos == null) {
                // A freshly created empty list leaves index at −1, which leads to the "already
                // unliked" message.
                mData?.likeUserInfos = mutableListOf()
            }
            var index: Int = -1

            mData?.likeUserInfos?.forEach { item ->
                if (item.userId == user.userId) {
                    // If the user appears more than once, index ends up set from the last match,
                    // and only one entry is removed per success.
                    index = mData?.likeUserInfos!!.indexOf(item)
                }
            }

            if (index != -1) {
                mData?.likeUserInfos?.removeAt(index)
                mLikeView.setData(mData?.likeUserInfos)
                toast(itemView.context, "取消点赞成功")
            } else {
                toast(itemView.context, "已经取消点赞过了！")
            }
        }, onError = {
            toast(itemView.context, if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
        })
    }
}
