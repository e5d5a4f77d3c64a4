/*
 * Builds the app's reusable dialogs. Each AlertDialog method creates a dialog and shows it, then
 * sets the window width, dim and transparent background, installs a layout, finds its views by id
 * and wires click handlers, often with a PowAnimator touch setup. The share sheet instead sets its
 * layout first and shows the dialog last. Results reach the caller through listeners or lambdas.
 * Six methods return the dialog so the caller can dismiss it later, while the share sheet returns
 * nothing. Apart from the log tag, no state is kept between calls.
 */
package com.belnoren.middle.utils

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belnoren.R
import com.belnoren.middle.base.BaseWebViewFragment
import com.belnoren.middle.extensions.handleTouchScale
import com.belnoren.middle.extensions.toast
import com.belnoren.mine.bean.UserBean
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.weizi.powanimator.PowAnimator
import me.jessyan.autosize.AutoSizeCompat

/**
 * 所有可重用的弹窗在这里
 */

object AlertDialogFactory {
    /**
     * Prefix for this object's Log.d calls, so its lines can be filtered in logcat.
     */
    private const val TAG = "AlertDialogFactory::"

    /**
     * 创建确定弹窗
     */
    fun createConfirmDialog(
        context: Context, title: String,
        desc: String? = "",
        cancelClick: View.OnClickListener? = null,
        confirmClick: View.OnClickListener? = null
    ): AlertDialog {
        val dialog = AlertDialog.Builder(context)
            .create()
        // show() comes before setContentView because AlertDialog installs its own content when it
        // is first shown; setting the layout earlier would be replaced, and the findViewById calls
        // below would return null.
        dialog.show()
        val attributes = dialog.window?.attributes
        // Width comes from a shared dimension so every dialog built with public_dialog_width has
        // the same size; the modified attributes only take effect once assigned back to the window
        // on the next line.
        attributes?.width = context.resources.getDimensionPixelOffset(R.dimen.public_dialog_width)
        dialog.window?.attributes = attributes
        dialog.window?.setDimAmount(0.6f)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.layout_public_dialog_confirm)
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        dialog.window?.setBackgroundDrawableResource(
            android.R.color.transparent
        )
        val tvDialogTitle = dialog.findViewById<TextView>(R.id.tv_dialog_title)
        val tvDialogDesc = dialog.findViewById<TextView>(R.id.tv_dialog_desc)
        val tvDialogCancel = dialog.findViewById<TextView>(R.id.tv_dialog_cancel)
        val tvDialogConfirm = dialog.findViewById<TextView>(R.id.tv_dialog_confirm)
        // Both null and "" hide the description row, so a title-only dialog has no empty gap.
        if (desc.isNullOrEmpty()) {
            tvDialogDesc?.visibility = View.GONE
        } else {
            tvDialogDesc?.visibility = View.VISIBLE
            tvDialogDesc?.text = desc
        }
        tvDialogTitle?.text = title
        tvDialogCancel?.setOnClickListener {
            dialog.dismiss()
            // The listener receives the clicked TextView, which is the view that a plain
            // OnClickListener expects.
            cancelClick?.onClick(tvDialogCancel)
        }
        tvDialogConfirm?.setOnClickListener {
            dialog.dismiss()
            confirmClick?.onClick(tvDialogConfirm)
        }
        tvDialogCancel?.let {
            PowAnimator.useAt(it)
                .touch()
                .setScale(1f)
                .handleTouchOf(it)
        }
        tvDialogConfirm?.let {
            PowAnimator.useAt(it)
                .touch()
                .setScale(1f)
                .handleTouchOf(it)
        }
        return dialog
    }

    /**
     * 创建闪屏弹窗
     */
    fun createSplashDialog(
        context: Context,
        callback: (Boolean) -> Unit
    ): AlertDialog {
        val dialog = AlertDialog.Builder(context).create()
        // Recomputes the resources' density against a 375 design width before the layout is
        // inflated, so this layout is sized the same on different screens.
        AutoSizeCompat.autoConvertDensity(
            context.resources,
            375f,
            true
        )
        dialog.show()
        val attributes = dialog.window?.attributes
        // MATCH_PARENT in both directions makes the dialog window cover the screen, while the
        // layout decides where the content sits.
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = attributes
        dialog.window?.setDimAmount(0.6f)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_public_dialog_splash)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val tvAgreement = dialog.findViewById<TextView>(com.belnoren.R.id.tv_agreement)
        val btnYes = dialog.findViewById<TextView>(R.id.tv_yes)
        val btnNo = dialog.findViewById<TextView>(R.id.tv_no)
        val strAgreement =
            SpannableString("3.您可查看完整版《隐私政策》和《用户协议》。")
        // Opens the privacy policy page in the web-view screen. The draw-state override removes
        // the underline and the background highlight.
        val privacyPolicySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                BaseWebViewFragment.startActivity(context, "https://portal.example/law.html")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.linkColor = ResUtils.getColor(R.color.public_primary_color)
                ds.bgColor = 0
                ds.isUnderlineText = false
            }
        }
        // Indexes 9 to 15 (end exclusive) cover characters 9–14, the six characters of 《隐私政策》
        // including both brackets. Changing the sentence means recounting these offsets.
        strAgreement.setSpan(
            privacyPolicySpan,
            9,
            15,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val userAgreementSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                BaseWebViewFragment.startActivity(context, "https://portal.example/user.html")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.linkColor = ResUtils.getColor(R.color.public_primary_color)
                ds.bgColor = 0
                ds.isUnderlineText = false
                ds.drawableState = IntArray(0)
            }
        }
        // Indexes 16 to 22 cover characters 16–21, which is 《用户协议》. Index 15, the 和 between the
        // two spans, is left unclickable.
        strAgreement.setSpan(
            userAgreementSpan,
            16,
            22,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvAgreement?.text = strAgreement
        // ClickableSpan clicks are only delivered when the TextView uses LinkMovementMethod;
        // without it the spans draw but do not respond.
        tvAgreement?.movementMethod = LinkMovementMethod.getInstance()
        btnYes?.setOnClickListener {
            dialog.dismiss()
            callback(true)
        }
        btnNo?.setOnClickListener {
            dialog.dismiss()
            callback(false)
        }
        btnNo?.postDelayed({
            Log.d(TAG,"createSplashDialog: ")
        }, 2000)
        return dialog
    }

    /**
     * 创建活动确认弹窗
     */
    fun createSignUpConfirmDialog(
        context: Context,
        userBean: UserBean,
        activityName: String?,
        date: String?,
        noteMsg: String?,
        address: String?,
        isMine: Boolean = true,
        cancelClick: View.OnClickListener? = null,
        confirmClick: ((String, String) -> Unit)? = null
    ): AlertDialog {
        val dialog = AlertDialog.Builder(context).create()
        dialog.show()
        val attributes = dialog.window?.attributes
        attributes?.width = context.resources.getDimensionPixelOffset(R.dimen.public_dialog_width)
        dialog.window?.attributes = attributes
        if (!isMine) {
            attributes?.softInputMode =
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        }
        // Assigns FLAG_DIM_BEHIND as the whole flags value, which replaces any other flags the
        // attributes held.
        attributes?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        dialog.window?.setDimAmount(0.6f)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.layout_public_dialog_confirm_message)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The cancel button dismisses the dialog before calling its listener. The confirm button
        // is wired further down because it needs the text views.
        val tvDialogCancel = dialog.findViewById<TextView>(R.id.tv_dialog_cancel)
        val tvDialogConfirm = dialog.findViewById<TextView>(R.id.tv_dialog_confirm)
        tvDialogCancel?.setOnClickListener {
            dialog.dismiss()
            cancelClick?.onClick(tvDialogCancel)
        }

        tvDialogCancel?.let {
            PowAnimator.useAt(it)
                .touch()
                .setScale(1f)
                .handleTouchOf(it)
        }
        tvDialogConfirm?.let {
            PowAnimator.useAt(it)
                .touch()

                .setScale(1f)
                .handleTouchOf(it)
        }

        val tvName = dialog.findViewById<TextView>(R.id.tv_desc1)
        val tvIdCard = dialog.findViewById<TextView>(R.id.tv_desc2)
        val tvActivityName = dialog.findViewById<TextView>(R.id.tv_desc3)
        val tvDate = dialog.findViewById<TextView>(R.id.tv_desc4)
        val tvAddress = dialog.findViewById<TextView>(R.id.tv_desc5)
        val tvNoteMsg = dialog.findViewById<TextView>(R.id.tv_desc6)
        val titleNoteMsg = dialog.findViewById<TextView>(R.id.tv_title6)

        // ColorDrawable(0) is fully transparent, so the read-only fields show no box. In the other
        // branch, shape_edit_bg marks them as fields to fill in.
        if (isMine) {
            tvName?.text = userBean.name
            tvIdCard?.text = userBean.idCard
            tvName?.background = ColorDrawable(0)
            tvIdCard?.background = ColorDrawable(0)
        } else {
            tvName?.setBackgroundResource(R.drawable.shape_edit_bg)
            tvIdCard?.setBackgroundResource(R.drawable.shape_edit_bg)
            tvName?.isFocusableInTouchMode = true
            tvName?.requestFocus()
            tvName?.hint = "请输入姓名"
            tvIdCard?.hint = "请输入身份证号"
        }

        tvActivityName?.text = activityName
        tvDate?.text = date
        tvAddress?.text = address

        // An empty date hides both the value and its tv_title4 label. An empty address does the
        // same with tv_title5. The activity name row is always shown.
        if (date.isNullOrEmpty()) {
            tvDate?.visibility = View.GONE
            val titleDate = dialog.findViewById<TextView>(R.id.tv_title4)
            titleDate?.visibility = View.GONE
        }
        if (address.isNullOrEmpty()) {
            tvAddress?.visibility = View.GONE
            val titleAddress = dialog.findViewById<TextView>(R.id.tv_title5)
            titleAddress?.visibility = View.GONE
        }

        if (noteMsg.isNullOrEmpty()) {
            tvNoteMsg?.visibility = View.GONE
            titleNoteMsg?.visibility = View.GONE
        } else {
            tvNoteMsg?.visibility = View.VISIBLE
            titleNoteMsg?.visibility = View.VISIBLE
            tvNoteMsg?.text = noteMsg
        }

        // The labeled lambda lets a failed check return from the click handler only. The dialog
        // stays open and the user can correct the input.
        tvDialogConfirm?.setOnClickListener tvConfirm@{
            val nameStr = tvName?.text.toString()
            val idCardStr = tvIdCard?.text.toString()
            // Only the editable case is validated. For example, an empty name shows a toast and
            // stops there, and the ID card is checked only once a name is present.
            if (!isMine) {
                if (nameStr.isEmpty()) {
                    context.toast("请输入姓名！")
                    return@tvConfirm
                }
                if (idCardStr.isEmpty()) {
                    context.toast("请输入身份证号！")
                    return@tvConfirm
                }
            }
            dialog.dismiss()
            confirmClick?.invoke(nameStr, idCardStr)
        }
        return dialog
    }

    /**
     * 创建加载中
     */
    fun createLoadingDialog(
        context: Context,
    cancel: Boolean = true
    ): AlertDialog {
        val dialog = AlertDialog.Builder(context).create()
        dialog.show()
        val attributes = dialog.window?.attributes
        attributes?.width = context.resources.getDimensionPixelOffset(R.dimen.public_dialog_width)
        dialog.window?.attributes = attributes
        dialog.window?.setDimAmount(0.6f)
        dialog.setCanceledOnTouchOutside(cancel)
        dialog.setCancelable(cancel)
        dialog.setContentView(R.layout.layout_public_dialog_loading)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    /**
     * 创建评论弹窗
     */
    fun createEvaluateDialog(
        context: Context,
        confirmClick: ((EditText?, Float?) -> Unit)? = null
    ): AlertDialog {
        val dialog = AlertDialog.Builder(context).create()
        dialog.show()
        val attributes = dialog.window?.attributes
        attributes?.width = context.resources.getDimensionPixelOffset(R.dimen.public_dialog_width)
        // Asks for the keyboard to be shown when the window gets focus, so the comment field can
        // be typed into at once.
        attributes?.softInputMode =
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        attributes?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        dialog.window?.attributes = attributes
        dialog.window?.setDimAmount(0.6f)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.layout_public_dialog_elvaluate)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val tvConfirm = dialog.findViewById<TextView>(R.id.tv_dialog_confirm)
        val etEvaluate = dialog.findViewById<EditText>(R.id.et_evaluate)
        val rbEvaluate = dialog.findViewById<RatingBar>(R.id.rb_evaluate)
        val arrayFilters = arrayOfNulls<InputFilter>(1)
        // The length filter caps the comment at 100 characters. Input beyond that is not accepted,
        // so no separate length check is needed on confirm.
        arrayFilters[0] = InputFilter.LengthFilter(100)
        etEvaluate?.filters = arrayFilters
        tvConfirm?.setOnClickListener {
            confirmClick?.invoke(
                etEvaluate,
                rbEvaluate?.rating
            )
        }
        tvConfirm?.let {
            PowAnimator.useAt(it)
                .touch()
                .setScale(1f)
                .handleTouchOf(it)
        }
        return dialog
    }

    /**
     * 创建修改昵称弹窗
     */
    fun createChangeUserNameDialog(
        username: String,
        context: Context,
        confirmClick: ((EditText?) -> Unit)? = null
    ): AlertDialog {
        val dialog = AlertDialog.Builder(context).create()
        dialog.show()
        val attributes = dialog.window?.attributes
        attributes?.width =
            context.resources.getDimensionPixelOffset(R.dimen.public_dialog_width)
        attributes?.softInputMode =
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        attributes?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        dialog.window?.attributes = attributes
        dialog.window?.setDimAmount(0.6f)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.layout_dialog_change_username)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val tvConfirm = dialog.findViewById<TextView>(R.id.tv_dialog_confirm)
        val etUserName = dialog.findViewById<EditText>(com.belnoren.R.id.et_content)
        etUserName?.setText(username)
        etUserName?.isFocusableInTouchMode = true
        etUserName?.requestFocus()
        // Setting filters replaces any input filters declared in the layout with this single
        // length filter.
        etUserName?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        tvConfirm?.setOnClickListener {
            confirmClick?.invoke(etUserName)
        }
        tvConfirm?.let {
            PowAnimator.useAt(it)
                .touch()
                .setScale(1f)
                .handleTouchOf(it)
        }
        return dialog
    }


    /**
     * 微信分享
     */
    fun createShareBottomSheetDialog(
        context: Context,
        title: String,
        content: String,
        url: String
    ) {
        Log.d(TAG,"createShareBottomSheetDialog: url: $url")
        val dialog = BottomSheetDialog(context)
        AutoSizeCompat.autoConvertDensity(
            context.resources,
            375f,
            true
        )
        // Unlike the AlertDialog methods, the content is set before show(), which works for a
        // BottomSheetDialog. The sheet is shown last, after all handlers are attached.
        dialog.setContentView(R.layout.layout_dialog_share)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val vWeChat = dialog.findViewById<View>(R.id.cl_wechat)
        val vWeChatCircle = dialog.findViewById<View>(R.id.cl_wecircle)
        vWeChat?.handleTouchScale()
        vWeChatCircle?.handleTouchScale()
        vWeChat?.setOnClickListener {
            WxShareManager.instance.share(context,false,title,content,url)
            dialog.dismiss()
        }
        vWeChatCircle?.setOnClickListener {
            WxShareManager.instance.share(context,true,title,content,url)
            dialog.dismiss()

        }
        // Nothing is returned, so after this call the sheet can only close through a share tap or
        // the user dismissing it.
        dialog.show()
    }
}
