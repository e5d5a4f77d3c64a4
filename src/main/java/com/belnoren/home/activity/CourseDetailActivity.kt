/*
 * Opens the course detail screen, which hosts a CourseDetailFragment, and only after the login
 * check passes. The course id travels in the "id" intent extra.
 */
package com.belnoren.home.activity

import android.content.Context
import android.content.Intent
import android.content.res.Resources

import com.belnoren.course.fragment.CourseDetailFragment
import com.belnoren.middle.base.BaseFragment
import com.belnoren.middle.base.BaseFragmentActivity
import com.belnoren.mine.utils.UserManager

import me.jessyan.autosize.AutoSizeCompat

class CourseDetailActivity : BaseFragmentActivity() {

    companion object {
        fun startActivity(context: Context, id: String, newTask: Boolean=false) {
            // When checkLogin returns false, no intent is sent and the call simply returns.
            if (UserManager.instance.checkLogin(context)) {
                val intent = Intent(context, CourseDetailActivity::class.java)
                intent.putExtra("id", id)
                if (newTask) {
                    // This flag is needed when the given context is not an Activity, such as an
                    // application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
    }

    override fun getFragment(): BaseFragment {
        return CourseDetailFragment()
    }

    override fun getResources(): Resources {
        // Density is re-adapted on every resource lookup, against a design size of 812, with the
        // last argument false so scaling follows height rather than width.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 812f, false);
        return super.getResources();
    }
}
