/*
 * Holds a level and a project string that Gson reads from JSON and that travels between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor write and read the two
 * fields in turn.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class WxOrderTestDetailEntity(
    @SerializedName("level")
    var level: String? = "",
    @SerializedName("project")
    var project: String? = ""
) : Parcelable {
    /**
     * Reads level, then project, in the order writeToParcel writes them; changing either order
     * alone would swap the values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(), parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(level)
        parcel.writeString(project)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WxOrderTestDetailEntity> {
        override fun createFromParcel(parcel: Parcel): WxOrderTestDetailEntity {
            return WxOrderTestDetailEntity(parcel)
        }

        override fun newArray(size: Int): Array<WxOrderTestDetailEntity?> {
            return arrayOfNulls(size)
        }
    }
}
