package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 分页课程
 */
data class CourseAllBean(
    @SerializedName("currPage")
    val currPage: Int,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("pageSize")
    val pageSize: Int,
    @SerializedName("totalPage")
    val totalPage: Int,
    @SerializedName("list")
    val course: List<CourseBean>
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        List<CourseBean>(parcel.readInt()) { CourseBean.CREATOR.createFromParcel(parcel) },
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(currPage)
        parcel.writeInt(totalCount)
        parcel.writeInt(pageSize)
        parcel.writeInt(totalPage)
        // The size goes ahead of the items so the reader knows how many to read.
        parcel.writeInt(course.size)
        course.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseAllBean> {
        override fun createFromParcel(parcel: Parcel): CourseAllBean {
            return CourseAllBean(parcel)
        }

        override fun newArray(size: Int): Array<CourseAllBean?> {
            return arrayOfNulls(size)
        }
    }
}
