/*
 * Parcels one chapter as its name, then the video count, then each video's fields in turn, using
 * Video's own writer and reader. The constructor and writeToParcel must keep this sequence in
 * step.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 课程目录的一章及其视频
 */
data class Chapter(
    @SerializedName("chapterName")
    val chapterName: String?,
    @SerializedName("videoList")
    val videoList: MutableList<Video>
) : Parcelable {
    /**
     * The count is read first, then exactly that many videos are read in order with Video.CREATOR.
     * For example, 2 videos are read as the int 2 followed by the fields of two videos.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        // the video count precedes the videos themselves
        MutableList(parcel.readInt()) { Video.CREATOR.createFromParcel(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(chapterName)
        parcel.writeInt(videoList.size)
        // Each video writes its fields inline, so only Video.CREATOR can read them back, and only
        // in this order.
        videoList.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Chapter> {
        override fun createFromParcel(parcel: Parcel): Chapter {
            return Chapter(parcel)
        }

        override fun newArray(size: Int): Array<Chapter?> {
            return arrayOfNulls(size)
        }
    }
}
