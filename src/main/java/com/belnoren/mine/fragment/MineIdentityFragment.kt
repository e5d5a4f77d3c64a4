/*
 * Runs an identity check screen: a user who isn't yet verified enters a name and an ID number and
 * picks two ID photos from the gallery, and a verified user only sees the stored values. Photo
 * picks come back through onActivityResult, and mPicClick1 records which of the two slots opened
 * the picker. Every change to the text or the photos re-runs updateCommitButtonStatus, which
 * enables submit only when all four values are non-empty. Submitting uploads both compressed
 * images first, then sends the returned storage paths with the text through updateUserInfo, under
 * one loading dialog that spans both requests.
 */
package com.belnoren.mine.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.belnoren.R
import com.belnoren.course.bean.UploadIdCardBean
import com.belnoren.middle.GlideEngine
import com.belnoren.middle.RoundedCornersTransform
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.extensions.handleTouchDefault
import com.belnoren.middle.extensions.handleTouchScale
import com.belnoren.middle.utils.ResUtils
import com.belnoren.middle.view.PublicTitleBar
import com.belnoren.mine.bean.UserRequestBean
import com.belnoren.mine.utils.UserManager
import com.belnoren.mine.viewmodel.UserViewModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MineIdentityFragment : BaseFragment() {

    companion object {
        /**
         * Passed as the tag to every log call in this class.
         */
        private const val TAG = "MineIdentityFragment::"
    }

    /**
     * True when the first slot (cl_pic1) opened the picker and false for the second;
     * onActivityResult reads it to decide which preview and path to fill.
     */
    private var mPicClick1 = false

    /**
     * Scoped to the host activity, so fragments of the same activity share this instance;
     * activity!! throws if first used while the fragment is detached.
     */
    private val mUserViewModel by lazy { ViewModelProvider(activity!!)[UserViewModel::class.java] }

    /**
     * Compressed local file paths of the chosen photos, with an empty string meaning none picked
     * yet; their order in the upload list decides which stored field each one fills.
     */
    private var mPicPath1 = ""
    private var mPicPath2 = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    /**
     * initListener runs before the user check, so the title bar, submit and text listeners are
     * attached in both modes.
     */
    override fun initView() {
        super.initView()
        initListener()
        // 检查用户是否认证过
        val userBean = UserManager.instance.getUserBean()
        if (userBean == null) {
            finish()
            return
        }
        // Only isAuth == 0 gives the editable form; any other value is shown as already verified.
        if (userBean.isAuth == 0) {
            requireView().findViewById<EditText>(R.id.et_name).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.et_code).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_name_sub_title).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_code_sub_title).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_add1).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_add2).visibility = View.VISIBLE

            requireView().findViewById<ConstraintLayout>(R.id.cl_pic1).handleTouchScale()
            requireView().findViewById<ConstraintLayout>(R.id.cl_pic2).handleTouchScale()
            requireView().findViewById<ConstraintLayout>(R.id.cl_pic1).setOnClickListener {
                mPicClick1 = true
                onAddClick()
            }
            requireView().findViewById<ConstraintLayout>(R.id.cl_pic2).setOnClickListener {
                mPicClick1 = false
                onAddClick()
            }
            showSoftInput()
        } else {
            // The verified view loads the stored remote images into the same ImageViews the picker
            // previews use, and hides the inputs, add icons and submit button.
            Glide.with(this).load(userBean.idCardPath)
                .placeholder(R.drawable.shape_public_place_holder_bg)
                .transform(RoundedCornersTransform(ResUtils.getDimens(R.dimen.public_bg_corner)))
                .into(requireView().findViewById<ImageView>(R.id.iv_pic1))
            Glide.with(this).load(userBean.idCardBackPath)
                .placeholder(R.drawable.shape_public_place_holder_bg)
                .transform(RoundedCornersTransform(ResUtils.getDimens(R.dimen.public_bg_corner)))
                .into(requireView().findViewById<ImageView>(R.id.iv_pic2))

            requireView().findViewById<EditText>(R.id.et_name).visibility = View.GONE
            requireView().findViewById<EditText>(R.id.et_code).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_name_sub_title).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_code_sub_title).visibility = View.VISIBLE

            requireView().findViewById<ImageView>(R.id.iv_add1).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_add2).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.tv_name_sub_title).text = userBean.name
            requireView().findViewById<TextView>(R.id.tv_code_sub_title).text = userBean.idCard

            requireView().findViewById<TextView>(R.id.tv_commit).visibility = View.GONE
        }
        // In verified mode both photo paths stay empty, so this always leaves submit disabled.
        updateCommitButtonStatus()
    }

    /**
     * Launched in the view model's scope, not the view lifecycle; the 500 ms delay comes before
     * focusing the name field, and SHOW_IMPLICIT is only a request the system may decline.
     */
    private fun showSoftInput() {
        mUserViewModel.viewModelScope.launch {
            delay(500)
            requireView().findViewById<EditText>(R.id.et_name)?.requestFocus()
            val imm =
                context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(
                requireView().findViewById<EditText>(R.id.et_name),
                InputMethodManager.SHOW_IMPLICIT
            )
        }
    }

    /**
     * Single image selection with GIFs excluded and compression on, so the result carries a
     * compressPath; the result comes back to onActivityResult under CHOOSE_REQUEST.
     */
    private fun onAddClick() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.SINGLE)
            .isGif(false)
            .isCompress(true)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        log("onActivityResult: ", TAG)
        // A cancelled pick or another request code changes nothing, so any earlier selection and
        // its preview stay in place.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (!selectList.isNullOrEmpty()) {
                // Single selection mode means only the first entry matters.
                val localMedia = selectList[0]
                if (mPicClick1) {
                    requireView().findViewById<ImageView>(R.id.iv_add1).visibility = View.GONE
                    // The preview shows the original path, while the path kept for upload is the
                    // compressed copy.
                    Glide.with(this).load(localMedia.path)
                        .placeholder(R.drawable.shape_public_place_holder_bg)
                        .transform(RoundedCornersTransform(ResUtils.getDimens(R.dimen.public_bg_corner)))
                        .into(requireView().findViewById<ImageView>(R.id.iv_pic1))
                    mPicPath1 = localMedia.compressPath
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_add2).visibility = View.GONE
                    Glide.with(this).load(localMedia.path)
                        .placeholder(R.drawable.shape_public_place_holder_bg)
                        .transform(RoundedCornersTransform(ResUtils.getDimens(R.dimen.public_bg_corner)))
                        .into(requireView().findViewById<ImageView>(R.id.iv_pic2))
                    mPicPath2 = localMedia.compressPath
                }
                // Re-checked here because choosing a photo can complete the last missing value.
                updateCommitButtonStatus()
            }
        }
    }

    private fun initListener() {
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setBackOnClickListener {
            finish()
        }
        requireView().findViewById<TextView>(R.id.tv_commit).handleTouchDefault()
        requireView().findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            onCommitClick()
        }
        // Both watchers only use afterTextChanged, so each keystroke re-evaluates the submit
        // button.
        requireView().findViewById<EditText>(R.id.et_name).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                updateCommitButtonStatus()
            }
        })
        requireView().findViewById<EditText>(R.id.et_code).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                updateCommitButtonStatus()
            }
        })
    }

    /**
     * Example: name and code filled and only the first photo picked leaves mPicPath2 empty, so
     * submit stays disabled with the gray background; picking the second photo turns it green.
     */
    private fun updateCommitButtonStatus() {
        val name = requireView().findViewById<EditText>(R.id.et_name).text
        val code = requireView().findViewById<EditText>(R.id.et_code).text
        // isNotEmpty only checks length, so a name made of spaces still counts as filled.
        if (name.isNotEmpty() && code.isNotEmpty() && mPicPath1.isNotEmpty() && mPicPath2.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_commit).isEnabled = true
            requireView().findViewById<TextView>(R.id.tv_commit)
                .setBackgroundResource(R.drawable.shape_button_green_bg)
        } else {
            requireView().findViewById<TextView>(R.id.tv_commit).isEnabled = false
            requireView().findViewById<TextView>(R.id.tv_commit)
                .setBackgroundResource(R.drawable.shape_button_gray_bg)
        }
    }

    private fun onCommitClick() {
        // Dismissed in either error callback, on an empty upload result or after the profile
        // update succeeds.
        showLoadingDialog(false)
        // Order matters: index 0 becomes idCardPath and index 1 becomes idCardBackPath in
        // onUserInfoUpload.
        val list = mutableListOf<String>()
        list.add(mPicPath1)
        list.add(mPicPath2)
        mUserViewModel.uploadIdCardFile(list, {
            log("onCommitClick success: ${it.result}", TAG)
            // A null or empty upload result skips the profile update and counts as a failure.
            it.result?.takeIf { bean -> bean.isNotEmpty() }?.let { bean ->
                onUserInfoUpload(bean)
            } ?: run {
                dismissLoadingDialog()
                toast(activity, ResUtils.getString(R.string.public_net_error))
            }
        }, {
            dismissLoadingDialog()
            log("onCommitClick error: $it", TAG)
            toast(
                activity, if (it.isNullOrEmpty()) {
                    ResUtils.getString(R.string.public_net_error)
                } else {
                    it
                }
            )
        })
    }

    /**
     * Called only with a non-empty list, so data[0] exists; the text is read again at this point,
     * so edits made during the upload are what get sent.
     */
    private fun onUserInfoUpload(data: List<UploadIdCardBean>) {
        val name = requireView().findViewById<EditText>(R.id.et_name).text.toString()
        val code = requireView().findViewById<EditText>(R.id.et_code).text.toString()

        val cosPath1 = data[0].cosPath
        var cosPath2 = ""
        // If the upload returns a single item, the back image path is sent as an empty string.
        if (data.size > 1) {
            cosPath2 = data[1].cosPath
        }
        val bean = UserRequestBean(
            name = name, idCard = code, idCardPath = cosPath1,
            idCardBackPath = cosPath2
        )
        // On success the screen closes; on failure it stays open with the entries and photos
        // intact, so tapping submit again repeats both the upload and the update.
        mUserViewModel.updateUserInfo(bean, {
            toast(activity, "提交成功")
            dismissLoadingDialog()
            finish()
        }, {
            dismissLoadingDialog()
            toast(
                activity, if (it.isNullOrEmpty()) {
                    ResUtils.getString(R.string.public_net_error)
                } else {
                    it
                }
            )
        })
    }

    /**
     * Supplies the layout that BaseFragment inflates; every findViewById in this class looks up
     * views in it.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_identity
    }

}
