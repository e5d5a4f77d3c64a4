/*
 * Gson model of a single message that also implements Parcelable. writeToParcel writes the seven
 * fields in declaration order, and createFromParcel reads them back in that same order.
 * MessageAllBean calls both methods for each list entry, so the two sequences must stay in step or
 * every later field and entry is misread.
 */
package com.belnoren.mine.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MessageBean(
        @SerializedName("contentId") val contentId: String,
        @SerializedName("id") val id: String,
        @SerializedName("messageContent") val messageContent: String,
        @SerializedName("messageTitile") val messageTitile: String,
        @SerializedName("messageType") val messageType: Int,
        @SerializedName("picUrl") val picUrl: String,
        @SerializedName("pushTime") val pushTime: Long

        ):Parcelable{
        companion object CREATOR : Parcelable.Creator<MessageBean> {
                override fun createFromParcel(parcel: Parcel): MessageBean {
                        return MessageBean(
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readInt(),
                                parcel.readString()!!,
                                parcel.readLong()

                        )
                }

                override fun newArray(size: Int): Array<MessageBean?> {
                        return arrayOfNulls(size)
                }
        }

        override fun describeContents() = 0

        /**
         * This order is the parcel layout: contentId, id, messageContent, messageTitile,
         * messageType, picUrl, then pushTime. flags is not used.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.apply {
                        writeString(contentId)
                        writeString(id)
                        writeString(messageContent)
                        writeString(messageTitile)
                        writeInt(messageType)
                        writeString(picUrl)
                        writeLong(pushTime)
                }
        }
}
