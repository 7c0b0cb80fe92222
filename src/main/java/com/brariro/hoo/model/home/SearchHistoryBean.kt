/*
 * Stores one search as a Room row in search_history and as a Parcelable.
 */
package com.brariro.hoo.model.home

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import androidx.room.ColumnInfo
import androidx.annotation.Keep
import androidx.room.PrimaryKey
import androidx.room.Entity

/**
 * searchName, not searchId, is the primary key, so each name has at most one row.
 */
@Keep
@Entity(tableName = "search_history")
@Parcelize
data class SearchHistoryBean(
    @ColumnInfo(name = "searchId") var searchId: String,
    @ColumnInfo(name = "searchName") @PrimaryKey var searchName: String,
    @ColumnInfo(name = "insertDate") var insertDate: Long
) : Parcelable
