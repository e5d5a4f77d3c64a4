/*
 * Holds one banner ad entry parsed by Gson that can be passed in a Parcel. Of its twelve fields,
 * only adPic and goodsId are nullable, and they are read without !!, so null values survive a
 * round trip. BannerData.convert turns a list of these into the smaller display form.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BannerBean(
    @SerializedName("adName")
    val adName: String,
    @SerializedName("adPic")
    val adPic: String?,
    @SerializedName("adPosition")
    val adPosition: Int,
    @SerializedName("courseId")
    val courseId: String,
    @SerializedName("endTime")
    val endTime: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("showType")
    val showType: Int,
    @SerializedName("sortIndex")
    val sortIndex: Int,
    @SerializedName("startTime")
    val startTime: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("typeName")
    val typeName: String,
    @SerializedName("goodsId")
    val goodsId: String?
) : Parcelable {
    companion object CREATOR :Parcelable.Creator<BannerBean> {
        override fun createFromParcel(parcel: Parcel): BannerBean {
            // Reads are positional: adName, adPic, adPosition, courseId, endTime, id, showType,
            // sortIndex, startTime, status, typeName, goodsId. This matches both the constructor
            // order and writeToParcel, and every non-null string throws if it reads null.
            return BannerBean(parcel.readString()!!,parcel.readString(),parcel.readInt(),parcel.readString()!!,
                parcel.readString()!!,parcel.readString()!!
            ,parcel.readInt(),parcel.readInt(),parcel.readString()!!,parcel.readInt(),parcel.readString()!!,
                parcel.readString())
        }

        override fun newArray(size: Int): Array<BannerBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adName)
        // writeString accepts null here and for goodsId, and the matching reads return that null.
        parcel.writeString(adPic)
        parcel.writeInt(adPosition)
        parcel.writeString(courseId)
        parcel.writeString(endTime)
        parcel.writeString(id)
        parcel.writeInt(showType)
        parcel.writeInt(sortIndex)
        parcel.writeString(startTime)
        parcel.writeInt(status)
        parcel.writeString(typeName)
        parcel.writeString(goodsId)
    }
}
