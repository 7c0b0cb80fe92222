package com.brariro.hoo.model.home

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import unnamed.c80
import unnamed.c82
import unnamed.c90
import unnamed.l80

@c82
@l80(tableName = "search_history")
@Parcelize
data class SearchHistoryBean(
    @c80(name = "searchId") var searchId: String,
    @c80(name = "searchName") @c90 var searchName: String,
    @c80(name = "insertDate") var insertDate: Long
) : Parcelable
