/*
 * Holds an isLeve integer and the project and levels string lists, mapped by Gson from keys of the
 * same names, and round-trips them through a Parcel. Because isLeve may be null, writeToParcel
 * puts a presence flag before it, and the Parcel constructor checks that flag before reading the
 * value.
 */
package com.belnoren.home.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ExamProject(
    @SerializedName("isLeve")
    var isLeve: Int?=1,
    @SerializedName("project")
    var project:List<String>? = arrayListOf() ,
    @SerializedName("levels")
    var levels:List<String>? = arrayListOf() ,
):Parcelable {
    constructor(parcel: Parcel) : this(
        // A leading 0 marks a null isLeve, otherwise the value follows
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.createStringArrayList(),
        parcel.createStringArrayList()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val leve = isLeve
        // For example, isLeve 3 is written as 1 followed by 3, while a null isLeve writes only 0,
        // so the reader skips its second read.
        if (leve == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(leve)
        }
        // The lists follow the isLeve slot. A null list is written as a null marker and comes back
        // as null.
        parcel.writeStringList(project)
        parcel.writeStringList(levels)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExamProject> {
        override fun createFromParcel(parcel: Parcel): ExamProject {
            return ExamProject(parcel)
        }

        override fun newArray(size: Int): Array<ExamProject?> {
            return arrayOfNulls(size)
        }
    }
}
