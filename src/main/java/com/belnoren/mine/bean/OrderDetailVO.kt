/*
 * Holds the display details of one order (address, times, name, picture URL and viewPercent) and
 * parcels them as six consecutive values. The creator rebuilds the object by passing reads
 * straight into the constructor by position, which works only because the write order matches the
 * constructor's parameter order. OrderBean relies on this same layout when it embeds these values
 * inline.
 */
package com.belnoren.mine.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OrderDetailVO(
    @SerializedName("address") var address: String = "",
    @SerializedName("endTime") var endTime: String = "",
    @SerializedName("name") val name: String,
    @SerializedName("picUrl") val picUrl: String,
    @SerializedName("startTime") var startTime: String = "",
    @SerializedName("viewPercent") var viewPercent: Int

): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeString(address)
            writeString(endTime)
            writeString(name)
            writeString(picUrl)
            writeString(startTime)
            writeInt(viewPercent)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderDetailVO> {
        override fun createFromParcel(parcel: Parcel): OrderDetailVO {
            // Five strings are read, then one Int, and a null string in any slot throws at its !!.
            return OrderDetailVO(
                parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                parcel.readString()!!, parcel.readString()!!, parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<OrderDetailVO?> {
            return arrayOfNulls(size)
        }
    }
}
