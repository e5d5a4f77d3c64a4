/*
 * Holds one community post as parsed by Gson and lets it pass between Android components as a
 * Parcelable. writeToParcel writes the media, comment and like lists each as a count followed by
 * their elements, then the strings, the publisher and focus. Creator reads them back in that exact
 * order. imageSize and type derive a layout kind from the number of media entries.
 */
package com.belnoren.course.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CommunityBean(
    @SerializedName("communityMediaUrl")
    val communityMediaUrl: List<CmmunityMediaUrl>,
    @SerializedName("commentInfos")
    var commentInfos: MutableList<CommentInfo>,
    @SerializedName("createTime")
    val createTime: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("likeUserInfos")
    var likeUserInfos: MutableList<LikeUserInfo>,
    @SerializedName("publishText")
    val publishText: String,
    @SerializedName("publishUserInfo")
    val publishUserInfo: PublishUserInfo,
    @SerializedName("focus")
    var focus: Int
) : Parcelable {
    // Gson may leave the list null despite the declared type
    val imageSize: Int get() = communityMediaUrl?.size ?: 0
    /**
     * Maps the media count to a layout kind: 0 gives ITEM_NO_PIC, 1 gives ITEM_ONE_PIC, and 2 or
     * more, say 3 images, gives ITEM_MORE_PIC.
     */
    val type: CommunityType
        get(){
            return when(imageSize){
                0 -> CommunityType.ITEM_NO_PIC
                1 -> CommunityType.ITEM_ONE_PIC
                else -> CommunityType.ITEM_MORE_PIC
            }
        }

    /**
     * Zero means the parceled contents carry no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The size prefix tells createFromParcel how many elements to read before the next field.
        parcel.writeInt(communityMediaUrl.size)
        communityMediaUrl.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(commentInfos.size)
        commentInfos.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeString(createTime)
        parcel.writeString(id)
        parcel.writeInt(likeUserInfos.size)
        likeUserInfos.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeString(publishText)
        publishUserInfo.writeToParcel(parcel, flags)
        parcel.writeInt(focus)
    }

    class Creator : Parcelable.Creator<CommunityBean> {
        /**
         * Reads fields in the same order writeToParcel wrote them, so any change to one side must
         * be mirrored in the other. A null string read fails at the !! assertion.
         */
        override fun createFromParcel(parcel: Parcel): CommunityBean {
            return CommunityBean(
                mutableListOf<CmmunityMediaUrl>().apply {
                    repeat(parcel.readInt()){
                        add(CmmunityMediaUrl.CREATOR.createFromParcel(parcel))
                    }
                },
                mutableListOf<CommentInfo>().apply {
                    repeat(parcel.readInt()){
                        add(CommentInfo.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                mutableListOf<LikeUserInfo>().apply {
                    repeat(parcel.readInt()){
                        add(LikeUserInfo.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readString()!!,
                PublishUserInfo.CREATOR.createFromParcel(parcel),
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<CommunityBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommunityBean> = Creator()
    }
}
