/*
 * Room entity storing one ticket string per record id and uid in the video_auth table.
 */
package com.brariro.hoo.model.watch

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room fills in authId on insert when it is 0.
 */
@Entity(tableName = "video_auth")
data class VideoAuthBean(
        @PrimaryKey(autoGenerate = true) val authId: Int,

        @ColumnInfo(name = "ticket") val ticket: String = "",
        
        @ColumnInfo(name = "recordId") val recordId: Long,

        @ColumnInfo(name = "uid") val uid: String
)
