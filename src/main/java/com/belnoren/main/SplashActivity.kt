/*
 * Shows the splash screen by hosting SplashFragment.
 */
package com.belnoren.main

import android.content.Context
import android.content.Intent

import com.belnoren.main.fragment.SplashFragment
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.base.BaseFragmentActivity

class SplashActivity: BaseFragmentActivity(){
    companion object {
        /**
         * Lets callers write SplashActivity(context) like a constructor. It returns Unit rather
         * than an instance, and it does nothing when the context is null.
         */
        operator fun invoke(context: Context?) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, SplashActivity::class.java))
        }
    }


    override fun getFragment(): BaseFragment {
        return SplashFragment()
    }

    override fun onPause() {
        super.onPause()
    }
}
