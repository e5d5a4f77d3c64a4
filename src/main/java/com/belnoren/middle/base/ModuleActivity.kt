/*
 * Hosts a single fragment whose class name comes from the intent's FRAGMENT_NAME extra. The
 * fragment is created by reflection and cached in mFragment. Its name is registered with the
 * application when the fragment is created and removed in onDestroy.
 */
package com.belnoren.middle.base

import com.belnoren.FeatApplication
import com.belnoren.middle.extensions.log

class ModuleActivity : BaseFragmentActivity() {

    companion object {
        private const val TAG = "ModuleActivity::"
    }

    private var mFragmentName: String? = null
    override fun getFragment(): BaseFragment? {
        return newInsFragment()
    }

    // creates the fragment named by the "fragmentName" extra via reflection
    private fun newInsFragment(): BaseFragment? {
        // Builds the fragment only once, on later calls it returns the cached instance.
        if (mFragment == null) {
            try {
                mFragmentName = intent.getStringExtra(BaseConstant.FRAGMENT_NAME)
                // Registration happens before instantiation, so a name is registered even when its
                // class then fails to load.
                FeatApplication.getInstance().addResumeFragment(mFragmentName ?: "")
                mFragment = Class.forName(mFragmentName!!).newInstance() as BaseFragment
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        log("displayed: $mFragmentName", TAG)
        return mFragment
    }

    override fun onDestroy() {
        super.onDestroy()
        FeatApplication.getInstance().removeResumeFragment(mFragmentName)
    }
}
