/*
 * Carries one order record, mapped from JSON by Gson's SerializedName keys, and lets it cross
 * Android component boundaries as a Parcelable. writeToParcel flattens the fields into a fixed
 * sequence, including the nested OrderDetailVO's own fields, and CREATOR.createFromParcel reads
 * them back in that same sequence. The two methods must therefore change together, since any
 * reordering or added field shifts every later read.
 */
package com.belnoren.mine.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OrderBean(
    @SerializedName("goodsId") val goodsId: String,
    @SerializedName("id") val id: String,
    @SerializedName("orderDetailVO") val orderDetailVO: OrderDetailVO,
    @SerializedName("orderId") val orderId: String,
    @SerializedName("orderPrice") val orderPrice: Double,
    @SerializedName("orderStatus") val orderStatus: Int,
    @SerializedName("orderTime") val orderTime: Long,
    @SerializedName("orderType") val orderType: Int,
    @SerializedName("payTime") val payTime: Long,
    @SerializedName("paymentId") var paymentId: String,
    @SerializedName("userId") val userId: Int

): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeString(goodsId)
            writeString(id)
            // Detail is written inline, not as a nested Parcelable
            orderDetailVO.writeToParcel(parcel, flags)
            writeString(orderId)
            writeDouble(orderPrice)
            writeInt(orderStatus)
            writeLong(orderTime)
            writeInt(orderType)
            writeLong(payTime)
            writeString(paymentId)
            writeInt(userId)
        }
    }

    /**
     * Zero because no file descriptors are flattened into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderBean> {
        override fun createFromParcel(parcel: Parcel): OrderBean {
            // Reads in the exact write order, handing the parcel to OrderDetailVO's creator
            // between id and orderId to consume the detail fields; each !! throws
            // NullPointerException if a string slot held null.
            return OrderBean(
                parcel.readString()!!, parcel.readString()!!, OrderDetailVO.CREATOR.createFromParcel(parcel),
                parcel.readString()!!, parcel.readDouble(), parcel.readInt(), parcel.readLong(),
                parcel.readInt(), parcel.readLong(), parcel.readString()!!, parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<OrderBean?> {
            return arrayOfNulls(size)
        }
    }
}
