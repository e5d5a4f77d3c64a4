/*
 * Describes one competition as received from the server, with field names fixed by Gson
 * annotations, and carries it across Android components as a Parcelable. writeToParcel and the
 * CREATOR walk the fields in the same declared order, so the parcel holds no tags and every read
 * depends on position alone. Most fields are non-null Strings; enterPrice is a Double, tmpCount an
 * Int, and orderCount a nullable Int sent behind a presence flag.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ActivityBean(
    /*
        活动地点
    */
    @SerializedName(value = "activityAddr")
    val activityAddr: String,

    /*
        活动封面
    */
    @SerializedName(value = "activityCover")
    val activityCover: String,
    /*
        活动截稿时间
    */
    @SerializedName(value = "activityEndTime")
    val activityEndTime: String,
    /*
        消息
    */
    @SerializedName(value = "activityMsg")
    val activityMsg: String,
    /*
        比赛名字
    */
    @SerializedName(value = "activityName")
    val activityName: String,
    /*
        比赛开始时间
    */
    @SerializedName(value = "activityStartTime")
    val activityStartTime: String,
    /*
        比赛类型
    */
    @SerializedName(value = "activityType")
    val activityType: String,
    /*
        联系人名字
    */
    @SerializedName(value = "contactName")
    val contactName: String,
    /*
        联系人电话
    */
    @SerializedName(value = "contactPhone")
    val contactPhone: String,
    /*
        报名结束时间
    */
    @SerializedName(value = "enterEndTime")
    val enterEndTime: String,
    /*
        报名费用
    */
    @SerializedName(value = "enterPrice")
    val enterPrice: Double,
    /*
        报名开始时间
    */
    @SerializedName(value = "enterStartTime")
    val enterStartTime: String,
    /*
        id
    */
    @SerializedName(value = "id")
    val id: String,
    /*
        大赛介绍
    */
    @SerializedName(value = "introduction")
    val introduction: String,
    /*
        是否参与
    */
    @SerializedName(value = "tmpCount")
    val tmpCount: Int,
    /*
        大赛地址
    */
    @SerializedName(value = "orderAddr")
    val orderAddr: String,
    /*
        当前人
     */
    @SerializedName(value = "orderCount")
    var orderCount: Int? = 0

):Parcelable{
    companion object CREATOR : Parcelable.Creator<ActivityBean> {
        /**
         * Reads must mirror writeToParcel exactly: sixteen values, then the flagged orderCount.
         * Each readString()!! throws NullPointerException if the parcel holds a null string at
         * that position.
         */
        override fun createFromParcel(parcel: Parcel): ActivityBean {
            return ActivityBean(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readDouble(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    // a leading 0 marks a null orderCount
                    if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ActivityBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes in constructor order; adding, removing or reordering a field here needs the same
     * change in createFromParcel, or every later value is read from the wrong slot.
     */
    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeString(this.activityAddr)
        parcel.writeString(this.activityCover)
        parcel.writeString(this.activityEndTime)
        parcel.writeString(this.activityMsg)
        parcel.writeString(this.activityName)
        parcel.writeString(this.activityStartTime)
        parcel.writeString(this.activityType)
        parcel.writeString(this.contactName)
        parcel.writeString(this.contactPhone)
        parcel.writeString(this.enterEndTime)
        // enterPrice is the only Double, the eleventh value written, and createFromParcel reads it
        // with readDouble at that same slot.
        parcel.writeDouble(this.enterPrice)
        parcel.writeString(this.enterStartTime)
        parcel.writeString(this.id)
        parcel.writeString(this.introduction)
        parcel.writeInt(this.tmpCount)
        parcel.writeString(this.orderAddr)
        // Copying the var into a local lets Kotlin smart-cast it to Int after the null check.
        val orderCount = this.orderCount
        // A flag Int marks presence: null writes only 0, while an orderCount of 5 writes 1 then 5,
        // and the reader takes the second Int only when the flag is non-zero.
        if (orderCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(orderCount)
        }
    }
}
