/*
 * Holds one information type from JSON, with keys bound through SerializedName, and makes it
 * Parcelable so that writeToParcel and Creator carry its six properties across components in one
 * fixed order.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InfoTypeBean(
    @SerializedName("createTime")
    val createTime: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("sortIndex")
    val sortIndex: Int,
    @SerializedName("status")
    val status: Int,
    @SerializedName("updateTime")
    val updateTime: String
):Parcelable{

    /**
     * The write order here is string, int, string, int, int, string, and Creator reads back in
     * exactly this sequence. Reordering either side alone shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createTime)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(sortIndex)
        parcel.writeInt(status)
        parcel.writeString(updateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<InfoTypeBean> {
        /**
         * Any null String read fails at !!, since the constructor accepts only non-null strings.
         */
        override fun createFromParcel(parcel: Parcel): InfoTypeBean {
            return InfoTypeBean(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<InfoTypeBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InfoTypeBean> = Creator()
    }
}
