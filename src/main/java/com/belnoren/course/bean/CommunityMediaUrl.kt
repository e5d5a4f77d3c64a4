/*
 * Carries one post media entry's image size and URL, and flattens it to a Parcel as height, then
 * width, then URL.
 */
package com.belnoren.course.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CommunityMediaUrl(
    @SerializedName("imageHeight")
    val imageHeight: Int,
    @SerializedName("imageWidth")
    val imageWidth: Int,
    @SerializedName("mediaUrl")
    val mediaUrl: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(imageHeight)
        parcel.writeInt(imageWidth)
        parcel.writeString(mediaUrl)
    }

    class Creator : Parcelable.Creator<CommunityMediaUrl> {
        override fun createFromParcel(parcel: Parcel): CommunityMediaUrl {
            // Kotlin evaluates arguments left to right, so the first readInt yields imageHeight
            // and the second imageWidth, matching the write order. A null URL string fails at !!.
            return CommunityMediaUrl(parcel.readInt(), parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CommunityMediaUrl?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommunityMediaUrl> = Creator()
    }
}
