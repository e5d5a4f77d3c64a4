/*
 * Holds whether a competition entry is a group and the names of its projects, mapped from JSON by
 * Gson and passed between Android components as a Parcelable. writeToParcel writes the isGroup
 * flag pair and then the string list, and the CREATOR reads them in that same order.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ActivityProject(

        /*
        是否是团体
     */
        @SerializedName(value = "isGroup")
        var isGroup: Int? = 0,
        /*
                项目名称
         */
        @SerializedName(value = "project")
        var project: List<String>? = ArrayList()

) :Parcelable{
    companion object CREATOR : Parcelable.Creator<ActivityProject> {
        override fun createFromParcel(parcel: Parcel): ActivityProject {
            return ActivityProject(
                    // a leading 0 marks a null isGroup
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<ActivityProject?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        // A local copy lets the nullable var be smart-cast to Int for writeInt.
        val isGroup = this.isGroup
        if (isGroup == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isGroup)
        }
        // A null project list is written as a null marker, so createStringArrayList gives back
        // null rather than an empty list.
        parcel.writeStringList(this.project)
    }
}
