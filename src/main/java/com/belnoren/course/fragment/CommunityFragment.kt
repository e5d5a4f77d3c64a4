/*
 * Shows two community pages, "recommend" and "focus", in a ViewPager2 whose tabs are kept in step
 * by a TabLayout. The title bar starts a publish flow: first a storage permission request, then a
 * bottom dialog offering camera or album, then PictureSelector. PictureSelector returns the chosen
 * images through this fragment's onActivityResult. From there they go to CommunityPublishFragment
 * as an extra. initView attaches the listeners, and initData must fill the page list before the
 * pager adapter reads it.
 */
package com.belnoren.course.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.belnoren.R
import com.belnoren.middle.GlideEngine
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import com.belnoren.middle.extensions.startActivity
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.view.PublicTitleBar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.permissionx.guolindev.PermissionX

class CommunityFragment : BaseFragment() {

    /**
     * Holds the pager pages. initData fills this list and CommunityPageAdapter reads it, so the
     * pages must be added before the adapter is queried.
     */
    private val mFragments: MutableList<BaseFragment> = mutableListOf()

    /**
     * Holds the tab titles indexed by pager position, so their order must match mFragments: 0 is
     * the recommend page and 1 is the focus page.
     */
    private val mTypeData = arrayOf("推荐", "关注")

    override fun getLayoutId(): Int {
        return R.layout.fragment_community
    }

    override fun initView() {
        super.initView()
        initListener()
    }

    override fun initData() {
        super.initData()

        mFragments.run {
            add(CommunityItemFragment.newInstance("recommend"))
            add(CommunityItemFragment.newInstance("focus"))
        }

        view!!.findViewById<TabLayout>(R.id.tl_middle).visibility = View.VISIBLE
        view!!.findViewById<ViewPager2>(R.id.vp_community).adapter = CommunityPageAdapter(this)
        // The mediator calls the lambda once for each adapter position to set that tab's title.
        // attach() is needed for any tabs to appear and for the tabs and pages to stay in step.
        TabLayoutMediator(
            view!!.findViewById<TabLayout>(R.id.tl_middle),
            view!!.findViewById<ViewPager2>(R.id.vp_community)
        ) { tab, i ->
            tab.setText(mTypeData[i])
        }.attach()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        log(
            "onActivityResult: requestCode: $requestCode, resultCode: $resultCode",
            TAG
        )
        // Handles only successful results from the two PictureSelector request codes;
        // cancellations and any other request codes are only logged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == PictureConfig.REQUEST_CAMERA) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                log("onActivityResult: ${selectList.size}", TAG)
                selectList?.let {
                    // Passes the selection under "param_data", cast to ArrayList so that it can be
                    // put as a Parcelable list extra.
                    startActivity(CommunityPublishFragment()) { intent: Intent ->
                        intent.putExtra("param_data", it as ArrayList<LocalMedia>)
                    }
                }
            }
        }
    }

    private fun initListener() {
        // Sets up the title bar: a right click opens the permission-gated picker dialog, a long
        // press opens the publish screen with no media, and back finishes.
        view!!.findViewById<PublicTitleBar>(R.id.title_bar).run {
            setRightClickListener {
                // allGranted is true only when both storage permissions are granted. Permanently
                // denied permissions lead to a dialog that points the user to system settings.
                PermissionX.init(activity!!)
                    .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .onForwardToSettings { scope, deniedList ->
                        scope.showForwardToSettingsDialog(
                            deniedList,
                            "您需要到设置中打开权限",
                            "确定",
                            "取消"
                        )
                    }
                    .request { allGranted, _, _ ->
                        if (allGranted) {
                            createPublishDialog(activity!!)
                        } else {
                            toast(activity, "请打开文件读写权限")
                        }
                    }

            }
            setRightLongClickListener {
                startActivity(CommunityPublishFragment())
            }
            setBackOnClickListener {
                finish()
            }
        }
    }

    /**
     * Builds a full-width dialog anchored at the bottom of the screen. AlertDialog sets up its own
     * layout when first shown, so the window attributes and the custom content are applied after
     * show().
     */
    private fun createPublishDialog(context: Context) {
        val dialog = AlertDialog.Builder(context).create()
        dialog.show()
        val layoutParams = dialog.window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = layoutParams
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setDimAmount(0.6f)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.layout_dialog_publish_view)
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val cameraTv = dialog.findViewById<TextView>(R.id.tv_camera)
        val albumTv = dialog.findViewById<TextView>(R.id.tv_album)
        val cancelTv = dialog.findViewById<TextView>(R.id.tv_cancel)
        // Dismisses the dialog first, then opens the camera from this fragment, so the result
        // returns to this onActivityResult with REQUEST_CAMERA. Only images are allowed, up to 9,
        // compressed.
        cameraTv?.setOnClickListener {
            dialog.dismiss()
            PictureSelector.create(this@CommunityFragment)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isWithVideoImage(false)
                .maxSelectNum(9)
                .isCompress(true)
                .forResult(PictureConfig.REQUEST_CAMERA)
        }
        albumTv?.setOnClickListener {
            dialog.dismiss()
            // Works like the camera option but opens the gallery, and the result comes back under
            // CHOOSE_REQUEST.
            PictureSelector.create(this@CommunityFragment)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isWithVideoImage(false)
                .maxSelectNum(9)
                .isCompress(true)
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }
        cancelTv?.setOnClickListener {
            dialog.dismiss()
        }

    }

    /**
     * An inner class, so it reads the outer mFragments. It returns the existing instances rather
     * than creating new ones for each position.
     */
    inner class CommunityPageAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount() = mFragments.size

        override fun createFragment(position: Int) = mFragments[position]
    }

    companion object {
        private const val TAG = "CommunityFragment::"
    }
}
