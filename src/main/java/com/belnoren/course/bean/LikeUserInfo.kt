/*
 * Parcels one liker as three fields written and read in the same fixed order. writeToParcel and
 * createFromParcel must change together, or the fields land in the wrong slots.
 */
package com.belnoren.course.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One user who liked a post, as listed in CommunityBean.likeUserInfos.
 */
data class LikeUserInfo(
    @SerializedName("headImg")
    val headImg: String,
    @SerializedName("userId")
    val userId: Int,
    @SerializedName("userName")
    val userName: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order must match createFromParcel: headImg, userId, then userName.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(headImg)
        parcel.writeInt(userId)
        parcel.writeString(userName)
    }

    companion object CREATOR : Parcelable.Creator<LikeUserInfo> {
        override fun createFromParcel(parcel: Parcel): LikeUserInfo {
            // A null string read back becomes "", because headImg and userName are non-null. A
            // liker written with "" and one read from a null look the same.
            return LikeUserInfo(parcel.readString() ?: "", parcel.readInt(), parcel.readString() ?: "")
        }

        override fun newArray(size: Int): Array<LikeUserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
