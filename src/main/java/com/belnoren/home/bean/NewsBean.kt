/*
 * Holds one news item parsed by Gson through SerializedName keys, with the same twelve properties
 * and parcel order as InfoDetailBean. writeToParcel and Creator must keep matching sequences,
 * because values are stored by position and not by name.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NewsBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("infoTitle")
    val infoTitle: String,
    @SerializedName("infoTypeId")
    val infoTypeId: Int,
    @SerializedName("introduction")
    val introduction: String,
    @SerializedName("mainInfo")
    val mainInfo: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("optionId")
    val optionId: Int,
    @SerializedName("optionName")
    val optionName: String,
    @SerializedName("picUrl")
    val picUrl: String,
    @SerializedName("publishTime")
    val publishTime: String,
    @SerializedName("sourceInfo")
    val sourceInfo: String,
    @SerializedName("tmpCount")
    val tmpCount: Int
):Parcelable{

    /**
     * Writes strings with writeString and the three ints with writeInt. infoTypeId, optionId and
     * tmpCount sit at the third, seventh and twelfth positions.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(infoTitle)
        parcel.writeInt(infoTypeId)
        parcel.writeString(introduction)
        parcel.writeString(mainInfo)
        parcel.writeString(name)
        parcel.writeInt(optionId)
        parcel.writeString(optionName)
        parcel.writeString(picUrl)
        parcel.writeString(publishTime)
        parcel.writeString(sourceInfo)
        parcel.writeInt(tmpCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<NewsBean> {
        override fun createFromParcel(parcel: Parcel): NewsBean {
            // Rebuilds the bean by reading values in write order. An int read where a string was
            // written, or the reverse, would misalign every later field, so both methods must
            // change together.
            return NewsBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<NewsBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Android finds the creator through this static CREATOR field, which JvmField exposes
         * without a getter.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<NewsBean> = Creator()
    }
}
