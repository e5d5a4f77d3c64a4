/*
 * Holds one information item that Gson parses from JSON by the keys in its SerializedName
 * annotations, and lets Android pass it between components as a Parcelable. writeToParcel flattens
 * the twelve properties, and Creator rebuilds an instance by reading them back in the same order.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InfoDetailBean(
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
     * A parcel stores no field names, only values, so position alone identifies each value: nine
     * strings and three ints in declaration order.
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

    class Creator : Parcelable.Creator<InfoDetailBean> {
        /**
         * Reads must mirror writeToParcel exactly: string, string, int, string, string, string,
         * int, then four strings and an int. A null string read here throws through !!, because
         * every String property is non-null.
         */
        override fun createFromParcel(parcel: Parcel): InfoDetailBean {
            return InfoDetailBean(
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

        override fun newArray(size: Int): Array<InfoDetailBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which is where Android looks for it
         * when it unparcels this type.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<InfoDetailBean> = Creator()
    }
}
