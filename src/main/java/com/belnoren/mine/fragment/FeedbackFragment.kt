/*
 * Collects free-text feedback and submits it through the activity's shared view model. Once the
 * view exists, the title bar's right action triggers submission and its back action calls finish.
 * The keyboard is opened for the content field automatically. Submission rejects empty text, shows
 * a loading dialog, then closes the screen on success or shows an error and stays open on failure.
 */
package com.belnoren.mine.fragment

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.belnoren.R
import com.belnoren.home.viewmodel.HomeViewModel
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.toast
import com.belnoren.middle.utils.ResUtils
import com.belnoren.middle.view.PublicTitleBar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FeedbackFragment : BaseFragment() {

    /**
     * Scoped to the activity, so fragments of the same activity share this instance; it is created
     * on first use, which needs an attached activity or activity!! throws.
     */
    private val mViewModel: HomeViewModel by lazy {
        ViewModelProvider(activity!!).get(
            HomeViewModel::class.java
        )
    }

    /**
     * Both calls use requireView, so this must run only after the fragment's view has been
     * created.
     */
    override fun initView() {
        super.initView()
        initListener()
        showSoftInput()
    }

    override fun getLayoutId() = R.layout.fragment_feedback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
    }

    /**
     * 弹出输入框
     */
    private fun showSoftInput() {
        // Runs in the view's lifecycle scope, so it ends with the view, after a 400 ms delay.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(400)
            // The field is focused first so that the following showSoftInput call has a focused
            // target to open the keyboard for.
            requireView().findViewById<EditText>(R.id.et_content)?.requestFocus()
            (context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(requireView().findViewById<EditText>(R.id.et_content), InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun onPublishClick() {
        val content = requireView().findViewById<EditText>(R.id.et_content).text.toString()
        // Only a zero-length string is rejected; whitespace such as "  " is still sent.
        if (content.isEmpty()) {
            toast(activity, "请输入内容")
            return
        }
        showLoadingDialog(false)
        mViewModel.feedback(requireView().findViewById<EditText>(R.id.et_content).text.toString(),
            {
                toast(activity, "反馈成功")
                dismissLoadingDialog()
                finish()
            },
            {
                // A null or empty error message falls back to the generic network error string.
                // The dialog is dismissed but the screen stays open, so the user can retry.
                toast(activity, if (it.isNullOrEmpty()) ResUtils.getString(R.string.public_net_error) else it)
                dismissLoadingDialog()
            })
    }

    private fun initListener() {
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setRightClickListener {
            onPublishClick()
        }
        requireView().findViewById<PublicTitleBar>(R.id.title_bar).setBackOnClickListener {
            finish()
        }
    }

    companion object {

        private const val TAG = "FeedbackFragment::"
    }
}
