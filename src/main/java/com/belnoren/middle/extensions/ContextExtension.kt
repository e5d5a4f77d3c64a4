/*
 * Launches module screens from a Context, Fragment or View, shows toasts, finds the hosting
 * BaseActivity and opens the dialer. The three startActivity extensions all pass the target
 * fragment's class name to startModuleActivity, so the BaseFragment instance serves only as a type
 * marker, and the optional lambda edits the Intent before launch. The top-level functions at the
 * end mirror each extension for Java callers.
 */
package com.belnoren.middle.extensions

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.eiffelyk.weather.weizi.middle.base.BaseActivity
import com.belnoren.FeatApplication
import com.belnoren.R
import com.belnoren.middle.base.BaseFragment

private const val TAG = "ContextExtension:"

fun Context?.startActivity(fragment: BaseFragment, handleIntent: ((Intent) -> Unit)? = null) {
    this ?: return
    com.belnoren.middle.utils.CommonUtils.startModuleActivity(this, fragment::class.java.name, handleIntent)
}

/**
 * Returns silently when the fragment is null or detached from its activity, so the non-null
 * assertion runs only after that check.
 */
fun Fragment?.startActivity(fragment: BaseFragment, handleIntent: ((Intent) -> Unit)? = null) {
    if (this == null || this.activity == null) return
    com.belnoren.middle.utils.CommonUtils.startModuleActivity(this.activity!!, fragment::class.java.name, handleIntent)
}

fun View?.startActivity(fragment: BaseFragment, handleIntent: ((Intent) -> Unit)? = null) {
    if (this == null || this.context == null) return
    com.belnoren.middle.utils.CommonUtils.startModuleActivity(this.context!!, fragment::class.java.name, handleIntent)
}

fun Context?.toast(content: String) {
    Toast.makeText(this, content, Toast.LENGTH_SHORT).show()
}

/**
 * Shows 50sp black text on the toast background as a long, vertically centred toast. The Toast is
 * created from the application instance, and the receiver only supplies the TextView's context.
 */
fun Context?.toastBig(content: String) {
    val tv = TextView(this)
    tv.textSize = 50f
    tv.setTextColor(Color.BLACK)
    tv.setBackgroundResource(R.drawable.shape_toast_bg)
    tv.setPadding(20, 10, 20, 10)
    tv.text = content
    val toast = Toast(FeatApplication.getInstance())
    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
    toast.duration = Toast.LENGTH_LONG
    toast.view = tv
    toast.show()
}

/**
 * Unwraps ContextWrapper layers through baseContext until one is a BaseActivity. A plain Activity
 * is passed over, and reaching a context that is not a wrapper returns null.
 */
fun Context.getActivity(): BaseActivity? {
    var context = this
    while (context is ContextWrapper) {
        if (context is BaseActivity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

/**
 * ACTION_DIAL only opens the dialer with the number filled in. Any exception from parsing or
 * launching is logged and swallowed.
 */
fun Context.callPhone(phoneNum: String) {
    try {
        "callPhone: $phoneNum".log(TAG)
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    } catch (e: Exception) {
        "callPhone: ${e.message}".log(TAG)
    }
}

/**
 * The JvmName is needed because this function and the Context extension compile to the same static
 * signature, with the receiver becoming the first parameter.
 */
@JvmName("startActivityOf") fun startActivity(context: Context?, fragment: BaseFragment, handleIntent: ((Intent) -> Unit)? = null) = context.startActivity(fragment, handleIntent)

@JvmName("startActivityOf") fun startActivity(fragment: Fragment?, target: BaseFragment, handleIntent: ((Intent) -> Unit)? = null) = fragment.startActivity(target, handleIntent)

@JvmName("startActivityOf") fun startActivity(view: View?, fragment: BaseFragment, handleIntent: ((Intent) -> Unit)? = null) = view.startActivity(fragment, handleIntent)

@JvmName("toastOf") fun toast(context: Context?, content: String) = context.toast(content)

@JvmName("toastBigOf") fun toastBig(context: Context?, content: String) = context.toastBig(content)

@JvmName("getActivityOf") fun getActivity(context: Context): BaseActivity? = context.getActivity()

@JvmName("callPhoneOf") fun callPhone(context: Context, phoneNum: String) = context.callPhone(phoneNum)
