/*
 * Wraps a list of CourseBean items with a type string from Gson. It parcels them as an item count,
 * each item's own parcel form, then the type, and the constructor reads them back in that order.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CourseRecommendBean(
    /**
     * 数据
     */
    @SerializedName("data")
    val data: List<CourseBean>,
    /**
     * type
     */
    @SerializedName("type")
    val type: String
) : Parcelable {
    /**
     * Items go before type, so the Parcel constructor must read the list first. A null type would
     * make its readString()!! throw.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(data.size)
        for (bean in data) {
            bean.writeToParcel(parcel, flags)
        }
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this(
        // the item count precedes the items themselves
        List(parcel.readInt()) { CourseBean.CREATOR.createFromParcel(parcel) },
        parcel.readString()!!
    )

    companion object CREATOR : Parcelable.Creator<CourseRecommendBean> {
        override fun createFromParcel(parcel: Parcel): CourseRecommendBean {
            return CourseRecommendBean(parcel)
        }

        override fun newArray(size: Int): Array<CourseRecommendBean?> {
            return arrayOfNulls(size)
        }
    }

}
