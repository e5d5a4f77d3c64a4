/*
 * Parcels one video as four strings followed by a flagged percentage, with reading and writing
 * kept in the same order. id and videoPath are read with !!, so both must have been written
 * non-null.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 课件视频
 */
data class Video(
    @SerializedName("id")
    val id: String,
    @SerializedName("videoName")
    val videoName: String?,
    @SerializedName("videoPath")
    val videoPath: String,
    /**
     * "<分>分<秒>秒"
     */
    @SerializedName("totalTime")
    val totalTime: String?,
    /**
     * 已学习百分比
     */
    @SerializedName("viewPercent")
    val viewPercent: Int?
) : Parcelable {
    /**
     * videoName and totalTime are read without !!, so a null written for either comes back as
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        // a leading 0 marks a null viewPercent
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(videoName)
        parcel.writeString(videoPath)
        parcel.writeString(totalTime)
        // The flag keeps a real 0% apart from null: 0% is written as 1 followed by 0, while null
        // is written as 0 alone.
        val viewPercent = this.viewPercent
        if (viewPercent == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(viewPercent)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Video> {
        override fun createFromParcel(parcel: Parcel): Video {
            return Video(parcel)
        }

        override fun newArray(size: Int): Array<Video?> {
            return arrayOfNulls(size)
        }
    }
}
