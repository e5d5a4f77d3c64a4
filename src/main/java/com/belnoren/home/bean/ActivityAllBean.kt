/*
 * Holds one page of competitions from a paged server response, with JSON names fixed by Gson
 * annotations, and carries it between Android components as a Parcelable. writeToParcel writes the
 * four paging integers, then the list length and each ActivityBean in turn; the CREATOR reads them
 * back in exactly that order.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * 平台全部比赛
 * **/
data class ActivityAllBean(
        @SerializedName(value = "currPage")
        val currPage: Int,
        @SerializedName(value = "totalCount")
        val totalCount: Int,
        @SerializedName(value = "pageSize")
        val pageSize: Int,
        @SerializedName(value = "totalPage")
        val totalPage: Int,
        @SerializedName(value = "list")
        val course:List<ActivityBean>
):Parcelable{
    companion object CREATOR : Parcelable.Creator<ActivityAllBean> {
        override fun createFromParcel(parcel: Parcel): ActivityAllBean {
            return ActivityAllBean(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    ArrayList<ActivityBean>().apply {
                        // The count is read once when the range is built, then that many
                        // ActivityBean records are read from the same parcel; a count of 0 yields
                        // an empty list.
                        for (i in 0 until parcel.readInt()){
                            this.add(ActivityBean.createFromParcel(parcel))
                        }
                    }
            )
        }

        override fun newArray(size: Int): Array<ActivityAllBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeInt(this.currPage)
        parcel.writeInt(this.totalCount)
        parcel.writeInt(this.pageSize)
        parcel.writeInt(this.totalPage)
        // The size must come before the elements so createFromParcel knows how many beans to read
        // back.
        parcel.writeInt(course.size)
        course.forEach {
            it.writeToParcel(parcel,p1)
        }
    }
}
