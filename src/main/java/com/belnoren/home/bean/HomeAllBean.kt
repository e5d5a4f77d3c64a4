/*
 * Groups five lists mapped by Gson from the keys activity, information, course, test and banner,
 * and parcels them as five runs of nested records, each preceded by its count. The Parcel
 * constructor rebuilds each list by reading a count and then calling that element type's CREATOR
 * that many times. Its read order must therefore match writeToParcel exactly. The exam list holds
 * ActivityBean items and uses the ActivityBean creator.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class HomeAllBean(
    @SerializedName("activity")
    val activity: List<ActivityBean>,
    @SerializedName("information")
    val news: List<NewsBean>,
    @SerializedName("course")
    val course: List<CourseBean>,
    @SerializedName("test")
    val exam: List<ActivityBean>,
    @SerializedName("banner")
    val banner: List<BannerBean>
) :Parcelable {
    /**
     * Each List(n) builder reads its n elements one after another from the shared parcel position.
     * For example, a count of 2 causes two back-to-back ActivityBean reads before the next count
     * is read.
     */
    constructor(parcel: Parcel) : this(
        List<ActivityBean>(parcel.readInt()) { ActivityBean.CREATOR.createFromParcel(parcel) },
        List<NewsBean>(parcel.readInt()) { NewsBean.CREATOR.createFromParcel(parcel) },
        List<CourseBean>(parcel.readInt()) { CourseBean.CREATOR.createFromParcel(parcel) },
        List<ActivityBean>(parcel.readInt()) { ActivityBean.CREATOR.createFromParcel(parcel) },
        List<BannerBean>(parcel.readInt()) { BannerBean.CREATOR.createFromParcel(parcel) }
    ) {
    }

    /**
     * An empty list writes only its count of 0, and the reader then builds an empty list from it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(activity.size)
        activity.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(news.size)
        news.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(course.size)
        course.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(exam.size)
        exam.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(banner.size)
        banner.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeAllBean> {
        override fun createFromParcel(parcel: Parcel): HomeAllBean {
            return HomeAllBean(parcel)
        }

        override fun newArray(size: Int): Array<HomeAllBean?> {
            return arrayOfNulls(size)
        }
    }
}
