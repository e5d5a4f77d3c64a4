/*
 * Holds one page of NewsBean results mapped by Gson, with currPage, totalCount, pageSize and
 * totalPage stored alongside the list from the key list. It parcels these as four ints followed by
 * a count and then the NewsBean records.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class InfoAllBean(
    @SerializedName("currPage")
    val currPage: Int,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("pageSize")
    val pageSize: Int,
    @SerializedName("totalPage")
    val totalPage: Int,
    @SerializedName("list")
    val course: List<NewsBean>
) :Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        List<NewsBean>(parcel.readInt()) { NewsBean.CREATOR.createFromParcel(parcel) },
    ) {
    }

    /**
     * For example, a page with currPage 1, pageSize 10 and three items writes 1, totalCount, 10
     * and totalPage, then 3 and three NewsBean records, which the Parcel constructor reads back in
     * that order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(currPage)
        parcel.writeInt(totalCount)
        parcel.writeInt(pageSize)
        parcel.writeInt(totalPage)
        parcel.writeInt(course.size)
        course.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InfoAllBean> {
        override fun createFromParcel(parcel: Parcel): InfoAllBean {
            return InfoAllBean(parcel)
        }

        override fun newArray(size: Int): Array<InfoAllBean?> {
            return arrayOfNulls(size)
        }
    }
}
