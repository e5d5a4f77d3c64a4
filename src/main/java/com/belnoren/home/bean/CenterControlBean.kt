/*
 * Wraps one string from JSON so it can go in a Parcel; writeToParcel and createFromParcel handle
 * that single string.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CenterControlBean(
    @SerializedName("wushu")
    val wushu: String
) : Parcelable{
    companion object CREATOR : Parcelable.Creator<CenterControlBean> {
        override fun createFromParcel(parcel: Parcel): CenterControlBean {
            // The !! makes a null string in the parcel throw instead of creating a bean with a
            // null field.
            return CenterControlBean(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CenterControlBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(wushu)
    }
}
