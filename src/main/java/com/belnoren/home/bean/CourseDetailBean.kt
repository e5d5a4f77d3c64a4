/*
 * Holds one course's detail as Gson fills it from the JSON keys named in each @SerializedName, and
 * lets it pass between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must stay in step. Fields go in declaration order, with the chapter list first as a
 * count followed by each chapter's own parcel form. Adding, removing or reordering a property
 * means changing both sides the same way, or later reads pick up the wrong values.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CourseDetailBean(
    /**
     * 目录/课件列表
     */
    @SerializedName("chapterList")
    val chapterList: List<Chapter>,
    /**
     * 封面
     */
    @SerializedName("coverImg")
    val coverImg: String,
    @SerializedName("createTime")
    val createTime: String,
    /**
     * id
     */
    @SerializedName("id")
    val id: String,
    @SerializedName("introduction")
    var introduction: String,
    @SerializedName("isFree")
    val isFree: Int,
    @SerializedName("isSale")
    val isSale: Int,
    @SerializedName("linePrice")
    val linePrice: Double,
    /**
     * 标题
     */
    @SerializedName("name")
    val name: String,
    @SerializedName("orderCount")
    val orderCount: Int,
    /**
     * 价格
     */
    @SerializedName("priceRetail")
    val priceRetail: Double,
    @SerializedName("sortIndex")
    val sortIndex: Int,
    @SerializedName("isBuyCourse") val isBuyCourse: Int,
    @SerializedName("tmpCount")
    val tmpCount: Int,
    @SerializedName("type")
    val type: Int,
    @SerializedName("updateTime")
    val updateTime: String,
    @SerializedName("userBrowseCount")
    val userBrowseCount: Int
):Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. Each readString()!! throws a
     * NullPointerException if a null string was written, so every String property must be non-null
     * when parcelled.
     */
    constructor(parcel: Parcel) : this(
        // the chapter count precedes the chapters themselves
        List(parcel.readInt()) { Chapter.CREATOR.createFromParcel(parcel) },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writing the size first tells the reader how many chapter records follow. For example, 3
        // is followed by three chapters, and an empty list writes just 0.
        parcel.writeInt(chapterList.size)
        for (chapter in chapterList) {
            chapter.writeToParcel(parcel, flags)
        }
        parcel.writeString(coverImg)
        parcel.writeString(createTime)
        parcel.writeString(id)
        parcel.writeString(introduction)
        parcel.writeInt(isFree)
        parcel.writeInt(isSale)
        parcel.writeDouble(linePrice)
        parcel.writeString(name)
        parcel.writeInt(orderCount)
        parcel.writeDouble(priceRetail)
        parcel.writeInt(sortIndex)
        // isBuyCourse sits between sortIndex and tmpCount here, matching its place in the
        // constructor, so the reader's fourth-to-last readInt gets it.
        parcel.writeInt(isBuyCourse)
        parcel.writeInt(tmpCount)
        parcel.writeInt(type)
        parcel.writeString(updateTime)
        parcel.writeInt(userBrowseCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this object by the name CREATOR to rebuild instances, and newArray only
     * allocates null slots.
     */
    companion object CREATOR : Parcelable.Creator<CourseDetailBean> {
        override fun createFromParcel(parcel: Parcel): CourseDetailBean {
            return CourseDetailBean(parcel)
        }

        override fun newArray(size: Int): Array<CourseDetailBean?> {
            return arrayOfNulls(size)
        }
    }
}
