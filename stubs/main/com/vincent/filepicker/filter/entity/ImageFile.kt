/*
 * Stand-in for the file picker library's ImageFile, which no registry serves here: the path of a
 * picked image, passed back in an Intent.
 */
package com.vincent.filepicker.filter.entity

import android.os.Parcel
import android.os.Parcelable

class ImageFile() : Parcelable {
    var path: String? = null

    constructor(parcel: Parcel) : this() {
        path = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ImageFile> {
        override fun createFromParcel(parcel: Parcel): ImageFile = ImageFile(parcel)

        override fun newArray(size: Int): Array<ImageFile?> = arrayOfNulls(size)
    }
}
