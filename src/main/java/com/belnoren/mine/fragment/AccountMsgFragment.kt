/*
 * Shows the signed-in user's avatar, nickname and phone number, and lets the user rename, open the
 * password screen or replace the avatar. Displayed data comes only from the shared UserViewModel's
 * mUserBean, which refreshView redraws on every change. A nickname edit goes from a dialog through
 * onUsernameConfirm to updateUserInfo. An avatar change runs in order: onAvatarClick opens the
 * picker, onActivityResult takes the chosen image, uploadAvatar uploads it, and updateAvatar saves
 * the returned URL. A loading dialog stays up across both avatar requests.
 */
package com.belnoren.mine.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.middle.GlideEngine
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.startActivity
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.AlertDialogFactory
import com.belnoren.middle.utils.ResUtils
import com.belnoren.middle.view.PublicForm
import com.belnoren.middle.view.PublicTitleBar
import com.belnoren.mine.bean.UserBean
import com.belnoren.mine.bean.UserRequestBean
import com.belnoren.mine.bean.getPhoneNum
import com.belnoren.mine.viewmodel.UserViewModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import de.hdodenhof.circleimageview.CircleImageView

class AccountMsgFragment : BaseFragment() {

    companion object {
        private const val TAG = "AccountMsgFragment::"
        // 选择头像图片的请求码
        private const val REQUEST_CODE_CHOOSE_AVATAR = 188
    }

    /**
     * Scoped to the host activity, so fragments in the same activity share one UserViewModel and
     * its mUserBean. Created lazily on first use, and activity!! throws if the fragment is not
     * attached then.
     */
    private val mViewModel: UserViewModel by lazy {
        ViewModelProvider(activity!!)[UserViewModel::class.java]
    }

    /**
     * Kept so onUsernameConfirm can close the rename dialog only after the server accepts the new
     * name.
     */
    private var mDialog: AlertDialog? = null


    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    override fun initView() {
        super.initView()
        initListener()
    }

    private fun initListener() {
        //返回
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setBackOnClickListener { finish() }
        //修改昵称
        requireView().findViewById<PublicForm>(R.id.pf_account_nickname).setItemOnClickListener {
            // Before user data has loaded, tapping the nickname row does nothing.
            val userBean = mViewModel.mUserBean.value ?: return@setItemOnClickListener
            val username = userBean.username
            // The name captured here is compared later, so edits that arrive while the dialog is
            // open are not seen. Null or empty input only shows a toast and leaves the dialog
            // open.
            mDialog = AlertDialogFactory.createChangeUserNameDialog(username, activity!!) {
                if (it?.text.isNullOrEmpty()) {
                    toast(activity, "输入内容为空!")
                } else {
                    onUsernameConfirm(it!!.text.toString(), userBean.username)
                }
            }
        }
        //修改密码
        requireView().findViewById<PublicForm>(R.id.pf_account_change_password).setItemOnClickListener {
            startActivity(ForgetPasswordFragment())
        }

        // The view's lifecycle owner removes this observer when the fragment view is destroyed.
        mViewModel.mUserBean.observe(viewLifecycleOwner, ::refreshView)

        requireView().findViewById<ConstraintLayout>(R.id.cl_avatar).setOnClickListener { onAvatarClick() }
        requireView().findViewById<ConstraintLayout>(R.id.cl_avatar).handleTouchDefault()
    }

    private fun onAvatarClick() {
        // Single image, no GIFs, cropped and compressed at quality 20 out of 100. Compression
        // matters because uploadAvatar sends compressPath. The result comes back in
        // onActivityResult under REQUEST_CODE_CHOOSE_AVATAR.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.SINGLE) //单选
            .isGif(false) //不展示gif
            .isEnableCrop(true) // 是否裁剪
            .isCompress(true) // 是否压缩
            .compressQuality(20) // 压缩质量 0~100
            .forResult(REQUEST_CODE_CHOOSE_AVATAR)
    }

    /**
     * An unchanged name is rejected before any request; for example, "Tom" to "Tom" only shows a
     * toast. The request bean sets only username. On failure the dialog stays open, and the toast
     * shows the server message or the generic network error if the message is null or empty.
     */
    internal fun onUsernameConfirm(newUserName: String?, oldName: String?) {
        if (newUserName == oldName) {
            toast(activity, "请输入不同的名称")
            return
        }
        val bean = UserRequestBean(username = newUserName)
        mViewModel.updateUserInfo(bean, {
            toast(activity, "更新成功")
            mDialog?.dismiss()
        }, {
            toast(activity, if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
        })
    }

    /**
     * Runs on each mUserBean change while the view is alive; a null bean leaves the current views
     * untouched.
     */
    private fun refreshView(bean: UserBean?) {
        if (bean != null) {
            Glide.with(this)
                .load(bean.headImg)
                .placeholder(R.mipmap.icon_default_avatar)
                .into(requireView().findViewById<CircleImageView>(R.id.iv_account_avatar))
            requireView().findViewById<PublicForm>(R.id.pf_account_nickname).setRightText(bean.username)
            requireView().findViewById<PublicForm>(R.id.pf_account_phone_num).setRightText(bean.getPhoneNum())
        }
    }

    override fun getLayoutId() = R.layout.fragment_account_msg

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        log("onActivityResult: ", TAG)
        // A cancelled or failed pick, such as the user backing out of the gallery, ends here with
        // nothing uploaded.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQUEST_CODE_CHOOSE_AVATAR -> {
                // 图片选择结果回调
                val localMediaList = PictureSelector.obtainMultipleResult(data)
                if (localMediaList.isNullOrEmpty()) return
                // Single selection mode means only the first entry is used.
                val localMedia = localMediaList[0]
                printMediaMsg(localMedia)
                uploadAvatar(localMedia)
            }
        }
    }


    /**
     * Every exit path must call dismissLoadingDialog. An upload error or an empty result list does
     * so here, and every other path hands off to updateAvatar, which dismisses it when its own
     * request finishes.
     */
    private fun uploadAvatar(localMedia: LocalMedia) {
        log("uploadAvatar: ${localMedia.realPath}", TAG)
        showLoadingDialog()
        val filePath = mutableListOf(localMedia.compressPath)
        // 上传文件，之后进行更新头像操作
        mViewModel.uploadSingleFile(filePath, {
            log("uploadAvatar: $it", TAG)
            if (it.result.isNullOrEmpty()) {
                dismissLoadingDialog()
                toast(activity, ResUtils.getString(R.string.public_net_error))
            } else {
                // Only the first uploaded file's URL is used as the new avatar.
                updateAvatar(it.result[0].url)
            }
        }, {
            log("uploadAvatar: $it", TAG)
            dismissLoadingDialog()
            toast(activity, if (it.isNullOrEmpty()) {
                ResUtils.getString(R.string.public_net_error)
            } else it)
        })
    }

    private fun updateAvatar(imgUrl: String?) {
        log("updateAvatar: imgUrl: $imgUrl", TAG)
        // Only headImg is set, so the username is left out of this request.
        val bean = UserRequestBean(headImg = imgUrl)
        mViewModel.updateUserInfo(bean, {
            toast(activity, "更新成功")
            dismissLoadingDialog()
        }, {
            dismissLoadingDialog()
            toast(activity, if (it.isNullOrEmpty()) {
                ResUtils.getString(R.string.public_net_error)
            } else it)
        })
    }

    /**
     * Logging only; writes every LocalMedia path and attribute so picker and compression output
     * can be checked.
     */
    private fun printMediaMsg(localMedia: LocalMedia) {
        log(
            "onActivityResult: id: ${localMedia.id}, path: ${localMedia.path}," +
                    "  realPath: ${localMedia.realPath}," +
                    "  originalPath: ${localMedia.originalPath}," +
                    "  androidQToPath: ${localMedia.androidQToPath}," +
                    "  duration: ${localMedia.duration}," +
                    "  isChecked: ${localMedia.isChecked}," +
                    "  mimeType: ${localMedia.mimeType}," +
                    "  width: ${localMedia.width}," +
                    "  height: ${localMedia.height}," +
                    "  size: ${localMedia.size}," +
                    "  fileName: ${localMedia.fileName}," +
                    "  parentFolderName: ${localMedia.parentFolderName}," +
                    "  isMaxSelectEnabledMask: ${localMedia.isMaxSelectEnabledMask}," +
                    "  compressPath: ${localMedia.compressPath}," +
                    "  cutPath: ${localMedia.cutPath}, ", TAG
        )
    }
}
