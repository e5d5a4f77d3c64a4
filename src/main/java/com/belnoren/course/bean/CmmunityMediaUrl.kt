/*
 * Holds an image URL with its pixel height and width, read from JSON by Gson. It implements
 * Parcelable by hand, so it can travel in a Bundle or Intent.
 */
package com.belnoren.course.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CmmunityMediaUrl(
    @SerializedName("imageHeight")
    val imageHeight: Int,
    @SerializedName("imageWidth")
    val imageWidth: Int,
    @SerializedName("mediaUrl")
    val mediaUrl: String
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order (height, width, url) must match the read order in createFromParcel.
        parcel.writeInt(imageHeight)
        parcel.writeInt(imageWidth)
        parcel.writeString(mediaUrl)
    }

    companion object CREATOR : Parcelable.Creator<CmmunityMediaUrl> {
        override fun createFromParcel(parcel: Parcel): CmmunityMediaUrl {
            // The first int read becomes the height and the second becomes the width. Swapping the
            // order would silently exchange them.
            return CmmunityMediaUrl(parcel.readInt(), parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CmmunityMediaUrl?> {
            return arrayOfNulls(size)
        }
    }
}
