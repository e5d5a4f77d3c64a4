package com.belnoren.middle.extensions

/**
 * An 11-digit mainland China mobile number: 1, then 3-9, then nine more digits.
 */
fun CharSequence?.isPhoneNum(): Boolean {
    if (this.isNullOrEmpty()) return false
    return Regex("^1[3-9]\\d{9}$").matches(this)
}

@JvmName("isPhoneNumOf") fun isPhoneNum(text: CharSequence?): Boolean = text.isPhoneNum()
