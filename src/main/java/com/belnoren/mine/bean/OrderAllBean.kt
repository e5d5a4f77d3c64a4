/*
 * Holds one page of OrderBean entries parsed by Gson and makes it Parcelable. writeToParcel writes
 * currPage, totalCount, pageSize and totalPage, then the entry count, then has each OrderBean
 * write itself. createFromParcel reads the same sequence back and uses the count to decide how
 * many OrderBean records to rebuild. Both methods must keep the same order.
 */
package com.belnoren.mine.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OrderAllBean(
        @SerializedName("currPage") val currPage: Int,
        @SerializedName("totalCount") val totalCount: Int,
        @SerializedName("pageSize") val pageSize: Int,
        @SerializedName("totalPage") val totalPage: Int,
        @SerializedName("list") val course: MutableList<OrderBean>

):Parcelable{
        companion object CREATOR : Parcelable.Creator<OrderAllBean> {
                override fun createFromParcel(parcel: Parcel): OrderAllBean {
                        return OrderAllBean(
                                parcel.readInt(),
                                parcel.readInt(),
                                parcel.readInt(),
                                parcel.readInt(),
                                 mutableListOf<OrderBean>().apply {
                                         // A count of 0 makes 1..0 an empty range and leaves the
                                         // list empty; a count of 2 makes
                                         // OrderBean.createFromParcel run twice.
                                         for (i in 1..parcel.readInt()) {
                                                 add(OrderBean.createFromParcel(parcel))
                                         }
                                 }
                                )
                }

                override fun newArray(size: Int): Array<OrderAllBean?> {
                        return arrayOfNulls(size)
                }
        }

        override fun describeContents()= 0



        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(currPage)
                dest.writeInt(totalCount)
                dest.writeInt(pageSize)
                dest.writeInt(totalPage)
                dest.writeInt(course.size)
                // Entries are written after their count, so createFromParcel knows how many to
                // read back before it reaches them.
                course.forEach {
                        it.writeToParcel(dest,flags)
                }
        }


}
