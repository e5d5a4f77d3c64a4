package com.belnoren.main.fragment

import android.content.Intent
import com.belnoren.FeatApplication
import com.belnoren.R
import com.belnoren.main.MainActivity
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.extensions.log
import com.belnoren.middle.utils.AlertDialogFactory
import com.tencent.mmkv.MMKV

/**
 * Start page: until the user agrees to the agreement ("agree" in MMKV), the agreement dialog;
 * agreeing starts the SDKs and opens MainActivity, declining closes the app.
 */
class SplashFragment : BaseFragment() {

    companion object {
        private const val TAG = "SplashFragment::"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_splash
    }

    override fun initData() {
        super.initData()
        val agree = MMKV.defaultMMKV().decodeBool("agree", false)
        log("initData: agree: $agree", TAG)
        if (agree) {
            openMain()
            return
        }
        AlertDialogFactory.createSplashDialog(requireActivity()) { isAgree ->
            if (isAgree) {
                MMKV.defaultMMKV().encode("agree", true)
                FeatApplication.initSDK()
                openMain()
            } else {
                finish()
            }
        }
    }

    private fun openMain() {
        startActivity(Intent(requireActivity(), MainActivity::class.java))
        finish()
    }
}
