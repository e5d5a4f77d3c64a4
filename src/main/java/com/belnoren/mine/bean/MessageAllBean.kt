/*
 * Holds one page of MessageBean entries parsed by Gson, and lets that page be passed through an
 * Android Parcel. writeToParcel writes the four paging ints, then the list size, then each
 * message's own fields. CREATOR.createFromParcel reads them back in that same order and uses the
 * size to know how many MessageBean records follow. A change to the order on one side must be made
 * on the other side too.
 */
package com.belnoren.mine.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MessageAllBean(
        @SerializedName("currPage") val currPage: Int,
        @SerializedName("totalCount") val totalCount: Int,
        @SerializedName("pageSize") val pageSize: Int,
        @SerializedName("totalPage") val totalPage: Int,
        @SerializedName("list") val course: MutableList<MessageBean>

):Parcelable{
        companion object CREATOR : Parcelable.Creator<MessageAllBean> {
                override fun createFromParcel(parcel: Parcel): MessageAllBean {
                        return MessageAllBean(
                                parcel.readInt(),
                                parcel.readInt(),
                                parcel.readInt(),
                                parcel.readInt(),
                                 mutableListOf<MessageBean>().apply {
                                         // The count is read once to build the range. A count of 0
                                         // gives 1..0, which is empty, so no messages are read; a
                                         // count of 3 reads three records.
                                         for (i in 1..parcel.readInt()) {
                                                 add(MessageBean.createFromParcel(parcel))
                                         }
                                 }
                                )
                }

                override fun newArray(size: Int): Array<MessageAllBean?> {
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
                course.forEach {
                        it.writeToParcel(dest,flags)
                }
        }


}
