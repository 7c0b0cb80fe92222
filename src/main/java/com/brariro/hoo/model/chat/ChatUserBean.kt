package com.brariro.hoo.model.chat

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import unnamed.c80
import unnamed.c82
import unnamed.c90
import unnamed.l80

/**
 * The Parcelable code is built from these five constructor properties in order, so adding or
 * reordering one changes the parcel layout. Only avatar may be null.
 */
@c82
@l80(tableName = "chat_user")
@Parcelize
data class ChatUserBean(
    @c80(name = "avatar") var avatar: String?,
    @c80(name = "userLevel") val userLevel: Int,
    @c80(name = "nickName") var nickName: String,
    @c80(name = "easemobUserName") val easemobUserName: String,
    @c90 val userId: String
) : Parcelable
