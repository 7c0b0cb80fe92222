/*
 * Stores one signed-in user as a row of the Room table "user", keyed by userId, and also lets the
 * same object travel between Android components as a Parcelable. writeToParcel writes the fourteen
 * fields in constructor order, and createFromParcel reads them back in that same order. The two
 * sequences must stay matched field for field. Adding, removing or reordering a property means
 * editing both.
 */
package com.brariro.hoo.model.login

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room maps each constructor property to the column named in its ColumnInfo. The defaults on
 * hasUnSetPsd and isBindPhone only apply when Kotlin code leaves those arguments out.
 */
@Keep
@Entity(tableName = "user")
data class UserBean(
    @ColumnInfo(name = "easemobPassWord")
    val easemobPassWord: String,
    @ColumnInfo(name = "easemobUserName")
    val easemobUserName: String,
    @ColumnInfo(name = "avatar")
    var avatar: String?,
    @ColumnInfo(name = "nickName")
    var nickName: String,
    @ColumnInfo(name = "openId")
    var openId: String?,
    @ColumnInfo(name = "unionid")
    val unionid: String,
    @ColumnInfo(name = "phoneNum")
    val phoneNum: String,
    @PrimaryKey
    val userId: String,
    @ColumnInfo(name = "userLevel")
    val userLevel: String,
    @ColumnInfo(name = "ps256")
    var ps256: String?,
    @ColumnInfo(name = "hasPsd")
    var hasPsd: Boolean,
    @ColumnInfo(name = "hasUnSetPsd")
    var hasUnSetPsd: Boolean = false,
    @ColumnInfo(name = "isBindPhone")
    var isBindPhone: Boolean = false,
    @ColumnInfo(name = "randomTime")
    val randomTime: Long
) :
    Parcelable {

    companion object CREATOR : Parcelable.Creator<UserBean> {
        /**
         * Reads follow writeToParcel exactly. Non-null fields use readString()!!, so a null in
         * their slot throws NullPointerException. Only avatar, openId and ps256 may come back
         * null.
         */
        override fun createFromParcel(source: Parcel): UserBean = UserBean(
            source.readString()!!,
            source.readString()!!,
            source.readString(),
            source.readString()!!,
            source.readString(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString(),
            source.readInt() != 0,
            source.readInt() != 0,
            source.readInt() != 0,
            source.readLong()
        )

        override fun newArray(size: Int): Array<UserBean?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each Boolean is written as 1 or 0, and createFromParcel rebuilds it with readInt() != 0. For
     * example, isBindPhone true writes 1 and reads back as true.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(easemobPassWord)
        dest.writeString(easemobUserName)
        dest.writeString(avatar)
        dest.writeString(nickName)
        dest.writeString(openId)
        dest.writeString(unionid)
        dest.writeString(phoneNum)
        dest.writeString(userId)
        dest.writeString(userLevel)
        dest.writeString(ps256)
        dest.writeInt(if (hasPsd) 1 else 0)
        dest.writeInt(if (hasUnSetPsd) 1 else 0)
        dest.writeInt(if (isBindPhone) 1 else 0)
        dest.writeLong(randomTime)
    }

}
