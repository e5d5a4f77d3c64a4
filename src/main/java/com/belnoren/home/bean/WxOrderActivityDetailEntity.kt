/*
 * Holds a list of project strings that Gson reads from the "project" key and that travels between
 * Android components as a Parcelable. writeToParcel writes the list and the Parcel constructor
 * reads it back.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class WxOrderActivityDetailEntity(
    @SerializedName("project")
    var project: List<String>? = arrayListOf()
) : Parcelable {
    /**
     * createStringArrayList gives null if a null list was written, so project can come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(project)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WxOrderActivityDetailEntity> {
        override fun createFromParcel(parcel: Parcel): WxOrderActivityDetailEntity {
            return WxOrderActivityDetailEntity(parcel)
        }

        override fun newArray(size: Int): Array<WxOrderActivityDetailEntity?> {
            return arrayOfNulls(size)
        }
    }
}
