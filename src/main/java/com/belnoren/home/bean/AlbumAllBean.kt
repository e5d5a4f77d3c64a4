/*
 * Holds one page of album results read by Gson, with the JSON "list" array stored in course, and
 * lets that page travel inside an Android Parcel. writeToParcel writes the four paging ints, then
 * the list length, then each AlbumBean. createFromParcel reads them back in that same order, so
 * the two methods must be changed together.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AlbumAllBean(
    @SerializedName("currPage")
    val currPage: Int,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("pageSize")
    val pageSize: Int,
    @SerializedName("totalPage")
    val totalPage: Int,
    @SerializedName("list")
    val course:List<AlbumBean>
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<AlbumAllBean> {
        override fun createFromParcel(parcel: Parcel): AlbumAllBean {
            val currPage = parcel.readInt()
            val totalCount =parcel.readInt()
            val pageSize =parcel.readInt()
            val totalPage = parcel.readInt()
            // This is the count written by writeToParcel; a value of 3 means exactly three
            // AlbumBean records follow.
            val size = parcel.readInt()
            val albums = ArrayList<AlbumBean>(size)
            for (i in 0 until size){
                // Each AlbumBean read consumes only that bean's seven fields, so the next loop
                // pass starts at the next bean.
                albums.add(i,AlbumBean.createFromParcel(parcel))
            }
            return AlbumAllBean(currPage,totalCount,pageSize,totalPage,albums)
        }

        override fun newArray(size: Int): Array<AlbumAllBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(currPage)
        parcel.writeInt(totalCount)
        parcel.writeInt(pageSize)
        parcel.writeInt(totalPage)
        // The length goes before the items so the reader knows how many beans to read; an empty
        // list writes 0 and nothing after it.
        parcel.writeInt(course.size)
        course.forEach {
            it.writeToParcel(parcel,flags)
        }
    }
}
