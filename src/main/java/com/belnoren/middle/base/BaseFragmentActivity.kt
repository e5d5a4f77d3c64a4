/*
 * Hosts a single BaseFragment in a shared layout. Subclasses supply the fragment, which is placed
 * into the root container during initView. New intents, key presses and back presses go to the
 * fragment before the activity's own handling.
 */
package com.belnoren.middle.base

import android.content.Intent
import android.view.KeyEvent

import com.eiffelyk.weather.weizi.middle.base.BaseActivity
import com.belnoren.R

abstract class BaseFragmentActivity : BaseActivity() {

    var mFragment: BaseFragment? = null

    override fun initView() {
        super.initView()
        mFragment = getFragment()
        if (mFragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fl_root, mFragment!!)
            // Committing this way avoids the exception raised after state is saved, but the
            // transaction can be lost if state is restored.
            transaction.commitAllowingStateLoss()
        }
    }

    abstract fun getFragment(): BaseFragment?

    override fun getLayoutId(): Int {
        return R.layout.layout_public_activity
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        mFragment?.onNewIntent(intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (mFragment?.onKeyDown(keyCode, event) != true) {
            return super.onKeyDown(keyCode, event)
        }
        // the fragment consumed the key event
        return true
    }

    override fun onBackPressed() {
        if (mFragment?.onBackPressed() == true) return
        super.onBackPressed()
    }


}
