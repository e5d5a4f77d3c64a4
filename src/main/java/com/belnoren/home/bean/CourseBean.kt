/*
 * Parcels one course by writing its fields in declaration order. A nullable price is written as a
 * presence flag followed by the value only when there is one. The secondary constructor reads them
 * back in the same order.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 课程列表项
 */
data class CourseBean(
    @SerializedName("id")
    val id: String,
    /**
     * 封面
     */
    @SerializedName("coverImg")
    val coverImg: String,
    /**
     * 标题
     */
    @SerializedName("name")
    val name: String,
    @SerializedName("userBrowseCount")
    val userBrowseCount: Int,
    /**
     * 划线价
     */
    @SerializedName("linePrice")
    val linePrice: Double,
    @SerializedName("isFree")
    val isFree: Int,
    /**
     * 价格
     */
    @SerializedName("priceRetail")
    val priceRetail: Double?
) : Parcelable {
    /**
     * Reads the fields back in writeToParcel's order.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readInt(),
        // a leading 0 marks a null priceRetail
        if (parcel.readInt() == 0) null else parcel.readDouble()
    )

    /**
     * The order here must match the Parcel constructor exactly, field by field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(coverImg)
        parcel.writeString(name)
        parcel.writeInt(userBrowseCount)
        parcel.writeDouble(linePrice)
        parcel.writeInt(isFree)
        // The local copy lets the null check smart-cast the value for writeDouble. For example,
        // 19.9 is written as 1 followed by 19.9, while null is written as 0 alone.
        val priceRetail = this.priceRetail
        if (priceRetail == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(priceRetail)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseBean> {
        override fun createFromParcel(parcel: Parcel): CourseBean {
            return CourseBean(parcel)
        }

        override fun newArray(size: Int): Array<CourseBean?> {
            return arrayOfNulls(size)
        }
    }
}
