/*
 * Carries seven nullable strings and makes them Parcelable by hand. writeToParcel writes the
 * fields in declaration order, and CREATOR.createFromParcel reads them back positionally in that
 * same order. Adding, removing or reordering a field therefore means changing both methods
 * together, or values land in the wrong properties.
 */
package com.brariro.hoo.model

import android.os.Parcel
import android.os.Parcelable

data class ExtInfoBean(
    val action: String?,
    val unionid: String?,
    val uid: String?,
    val tagId: String?,
    val videoId: String?,
    val price: String?,
    val linkCode: String?
):Parcelable
{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(action)
        parcel.writeString(unionid)
        parcel.writeString(uid)
        parcel.writeString(tagId)
        parcel.writeString(videoId)
        parcel.writeString(price)
        parcel.writeString(linkCode)
    }

    override fun describeContents(): Int {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExtInfoBean> {
        override fun createFromParcel(parcel: Parcel): ExtInfoBean {
            return ExtInfoBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ExtInfoBean?> {
            return arrayOfNulls(size)
        }
    }

}
