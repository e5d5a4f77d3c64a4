/*
 * Serves as the base for fragments: it inflates the layout from getLayoutId, sizes an optional
 * status bar spacer, then runs initView and initData once the view exists. Subclasses that opt in
 * through needRegisterEvent are registered with the default EventBus for the view's lifetime. Page
 * states are switched by a lazily inflated PublicStateLayout that is shown over, or instead of,
 * the refresh layout, and a cached loading dialog covers blocking work.
 */
package com.belnoren.middle.base

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowInsetsController

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.belnoren.R
import com.belnoren.middle.interfaces.BaseCallback
import com.belnoren.middle.utils.AlertDialogFactory
import com.belnoren.middle.utils.UiUtils
import com.belnoren.middle.view.PublicStateLayout

import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment(), BaseCallback {

    /**
     * Created once and then reused, so the cancel flag passed to later calls has no effect.
     */
    private var mLoadingDialog: AlertDialog? = null
    private var mPublicStateLayout: PublicStateLayout? = null
    /**
     * Set in onCreateView; the state and padding helpers throw if called before then.
     */
    protected lateinit var mRootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(getLayoutId(), container, false)
        initPadding()
        return mRootView
    }

    private fun initPadding() {
        // Layouts without this spacer are left alone; otherwise its height becomes the status bar
        // height, so content starts below the bar.
        val statusView = mRootView.findViewById<View>(R.id.statusView) ?: return
        val layoutParams = statusView.layoutParams
        layoutParams.height = UiUtils.getStatusBarHeight()
        statusView.layoutParams = layoutParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        // Runs after initView and initData. The isRegistered guard avoids EventBus rejecting a
        // second registration when the view is recreated.
        if (needRegisterEvent() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun finish() {
        // Finishes unless the activity is already finishing; with no activity the safe call below
        // does nothing.
        if (activity == null || activity!!.isFinishing.not()) {
            activity?.finish()
        }
    }

    //获取内容区域
    open fun getContentView(): MutableList<View>? {
        return null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 设置黑色状态栏字体
     */
    fun setLightStatusBar() {
        // The insets controller exists only from API 30, so older devices raise NoSuchMethodError,
        // which is swallowed. Setting the light-bars flag gives dark status icons.
        try {
            activity?.apply {
                val controller = window?.insetsController
                controller?.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }
        } catch (_: NoSuchMethodError) {
        }
    }

    /**
     * 设置白色状态栏字体
     */
    fun setDarkStatusBar() {
        // A value of 0 under the light-bars mask clears the flag, giving light status icons.
        try {
            activity?.apply {
                val controller = window?.insetsController
                controller?.setSystemBarsAppearance(
                    0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }
        } catch (_: NoSuchMethodError) {
        }
    }

    /**
     * 弹出loading
     */
    fun showLoadingDialog(cancel: Boolean = true) {
        // The first call only builds the dialog through the factory, and throws if the fragment is
        // detached; later calls re-show the cached instance.
        if (mLoadingDialog == null) {
            mLoadingDialog = AlertDialogFactory.createLoadingDialog(activity!!, cancel)
        } else {
            mLoadingDialog?.show()
        }
    }

    /**
     * 关闭loading
     */
    fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }

    private fun getPublicStateLayout(): PublicStateLayout? {
        if (mPublicStateLayout == null) {
            // Inflating replaces the stub, so a second lookup would return null; caching keeps the
            // inflated layout. Without a stub this stays null and every state method does nothing.
            mPublicStateLayout = mRootView.findViewById<ViewStub>(R.id.stateStubView)?.inflate() as PublicStateLayout?
        }
        return mPublicStateLayout
    }

    private fun getRefreshLayout(): View? {
        return mRootView.findViewById(com.belnoren.R.id.refresh_layout)
    }

    /**
     * 显示页面正在加载中状态
     */
    fun showLoading() {
        // Unlike the empty and error states, this leaves the refresh layout's visibility
        // unchanged.
        getPublicStateLayout()?.visibility = View.VISIBLE
        getPublicStateLayout()?.showLoading()
    }

    /**
     * 显示页面空数据状态
     */
    fun showEmpty(emptyDesc: String = "暂无数据") {
        getPublicStateLayout()?.visibility = View.VISIBLE
        getPublicStateLayout()?.showEmpty(emptyDesc)
        getRefreshLayout()?.visibility = View.GONE
    }

    /**
     * 显示页面网络错误状态
     */
    fun showError() {
        getPublicStateLayout()?.visibility = View.VISIBLE
        getPublicStateLayout()?.showError()
        // The retry listener is re-bound on each call and forwards to the overridable
        // onRetryClick.
        getPublicStateLayout()?.setOnRetryClickListener {
            onRetryClick()
        }
        getRefreshLayout()?.visibility = View.GONE
    }

    open fun onRetryClick() {}

    /**
     * 显示页面正常内容状态
     */
    fun showContent() {
        getPublicStateLayout()?.visibility = View.GONE
        getRefreshLayout()?.visibility = View.VISIBLE
    }

    /**
     * Return true to be subscribed between onViewCreated and onDestroyView.
     */
    open fun needRegisterEvent(): Boolean {
        return false
    }

    /**
     * 初始化View
     */
    override fun initView() {

    }

    /**
     * 初始化数据
     */
    override fun initData() {

    }

    /**
     * The hosting activity asks this first; return true to consume the back press.
     */
    open fun onBackPressed(): Boolean {
        return false
    }

    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    open fun onNewIntent(intent: Intent?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Mirrors the registration in onViewCreated, so each recreated view registers again.
        if (needRegisterEvent() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
