/*
 * Carries the user fields of a login token response between Android components through a
 * hand-written Parcelable. Unlike UserBean it has no Room annotations. writeToParcel writes the
 * thirteen fields in constructor order, including unionid as a string after the two Boolean ints.
 * createFromParcel must read in that same order.
 */
package com.brariro.hoo.model.login

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class WechatAccessTokenBean(
    val avatar: String,
    val easemobPassWord: String,
    val easemobUserName: String?,
    val nickName: String,
    val openId: String,
    val phoneNum: String,
    val psd: String?,
    val userId: String,
    val userLevel: String?,
    val random: String?,
    val hasPsd: Boolean,
    val isBindPhone: Boolean,
    val unionid: String
) :
    Parcelable {
    companion object CREATOR : Parcelable.Creator<WechatAccessTokenBean> {
        /**
         * Each read matches one write in writeToParcel. readString()!! throws on a null in a
         * non-null slot, while easemobUserName, psd, userLevel and random may be null. The final
         * readString is unionid and must stay after the two readInt calls.
         */
        override fun createFromParcel(source: Parcel): WechatAccessTokenBean = WechatAccessTokenBean(
            source.readString()!!,
            source.readString()!!,
            source.readString(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString(),
            source.readString()!!,
            source.readString(),
            source.readString(),
            source.readInt() != 0,
            source.readInt() != 0,
            source.readString()!!
        )

        override fun newArray(size: Int): Array<WechatAccessTokenBean?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans go out as 1 or 0 ints, read back with != 0. The trailing unionid string keeps its
     * place after them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(avatar)
        dest.writeString(easemobPassWord)
        dest.writeString(easemobUserName)
        dest.writeString(nickName)
        dest.writeString(openId)
        dest.writeString(phoneNum)
        dest.writeString(psd)
        dest.writeString(userId)
        dest.writeString(userLevel)
        dest.writeString(random)
        dest.writeInt(if (hasPsd) 1 else 0)
        dest.writeInt(if (isBindPhone) 1 else 0)
        dest.writeString(unionid)
    }

}
