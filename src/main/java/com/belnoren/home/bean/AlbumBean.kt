/*
 * Describes one album media item parsed from JSON. Its seven fields are written to and read from a
 * Parcel in a fixed order, and AlbumAllBean nests these records directly in its own parcel.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AlbumBean(
    @SerializedName("communityId")
    val communityId: String,
    @SerializedName("createTime")
    val createTime: Long,
    @SerializedName("id")
    val id: String,
    @SerializedName("imageHeight")
    val imageHeight: Int,
    @SerializedName("imageWidth")
    val imageWidth: Int,
    @SerializedName("mediaType")
    val mediaType: String,
    @SerializedName("mediaUrl")
    val mediaUrl: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<AlbumBean> {
        override fun createFromParcel(parcel: Parcel): AlbumBean {
            // Kotlin evaluates the arguments left to right, so the reads follow the write order;
            // each string is asserted with !!, so a null string here throws NullPointerException.
            return AlbumBean(parcel.readString()!!,parcel.readLong(),parcel.readString()!!,parcel.readInt(),
                parcel.readInt(),parcel.readString()!!,parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AlbumBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order must match createFromParcel exactly, or later fields are read from the wrong
     * bytes; flags is passed on but not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(communityId)
        parcel.writeLong(createTime)
        parcel.writeString(id)
        parcel.writeInt(imageHeight)
        parcel.writeInt(imageWidth)
        parcel.writeString(mediaType)
        parcel.writeString(mediaUrl)
    }
}
