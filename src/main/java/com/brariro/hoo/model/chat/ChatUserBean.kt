/*
 * Stores a chat user as a Room row in chat_user, keyed by userId, and passes it between Android
 * components as a Parcelable.
 */
package com.brariro.hoo.model.chat

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import androidx.room.ColumnInfo
import androidx.annotation.Keep
import androidx.room.PrimaryKey
import androidx.room.Entity

/**
 * Only avatar may be null; avatar and nickName can be reassigned, but the userId key cannot.
 */
@Keep
@Entity(tableName = "chat_user")
@Parcelize
data class ChatUserBean(
    @ColumnInfo(name = "avatar") var avatar: String?,
    @ColumnInfo(name = "userLevel") val userLevel: Int,
    @ColumnInfo(name = "nickName") var nickName: String,
    @ColumnInfo(name = "easemobUserName") val easemobUserName: String,
    @PrimaryKey val userId: String
) : Parcelable
