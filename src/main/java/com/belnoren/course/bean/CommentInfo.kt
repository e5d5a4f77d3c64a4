/*
 * Holds one comment: its text, the author's id and name, the time, and the user being replied to,
 * read from JSON by Gson. It implements Parcelable by hand, writing the fields in the same order
 * that createFromParcel reads them back.
 */
package com.belnoren.course.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CommentInfo(
    @SerializedName("commentText")
    val commentText: String,
    @SerializedName("commentUserId")
    val commentUserId: Int,
    @SerializedName("commentUserName")
    val commentUserName: String,
    @SerializedName("creatTime")
    val creatTime: String,
    @SerializedName("replyUserId")
    val replyUserId: String,
    @SerializedName("replyUserName")
    val replyUserName: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here is the wire format. Adding, removing or reordering a field requires the
     * same change in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(commentText)
        parcel.writeInt(commentUserId)
        parcel.writeString(commentUserName)
        parcel.writeString(creatTime)
        parcel.writeString(replyUserId)
        parcel.writeString(replyUserName)
    }

    companion object CREATOR : Parcelable.Creator<CommentInfo> {
        override fun createFromParcel(parcel: Parcel): CommentInfo {
            // The reads follow the constructor order. The single int is commentUserId, and every
            // string is forced non-null with !!.
            return CommentInfo(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CommentInfo?> {
            return arrayOfNulls(size)
        }
    }
}
