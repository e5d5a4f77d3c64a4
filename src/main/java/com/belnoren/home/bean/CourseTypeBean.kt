/*
 * Holds an id and name pair mapped by Gson from the keys id and name, and flattens it into a
 * Parcel as an int followed by a string.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CourseTypeBean(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String
):Parcelable {
    /**
     * Reads the fields in the same order that writeToParcel writes them. If the parcel holds a
     * null string, the non-null assertion throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseTypeBean> {
        override fun createFromParcel(parcel: Parcel): CourseTypeBean {
            return CourseTypeBean(parcel)
        }

        override fun newArray(size: Int): Array<CourseTypeBean?> {
            return arrayOfNulls(size)
        }
    }
}
