/*
 * Declares a Room database over four entity tables and hands out one shared instance. Callers go
 * through getInstance, which builds the database from the application context on the first call
 * and caches it. The abstract DAO accessors on that instance give access to each table.
 */
package com.brariro.hoo.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.brariro.hoo.ShiAoApplication
import com.brariro.hoo.model.chat.ChatUserBean
import com.brariro.hoo.model.home.SearchHistoryBean
import com.brariro.hoo.model.login.UserBean
import com.brariro.hoo.model.watch.VideoAuthBean
import unnamed.ChatUserDao
import unnamed.SearchHistoryDao
import unnamed.UserDao
import unnamed.VideoAuthDao

@Database(
    entities = [UserBean::class, SearchHistoryBean::class, ChatUserBean::class,VideoAuthBean::class],
    exportSchema = false,
    version = 1
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun searchHistoryDao(): SearchHistoryDao
    abstract fun chatUserDao(): ChatUserDao
    abstract fun userDao(): UserDao
    abstract fun videoAuthDao(): VideoAuthDao

    companion object {
        val DB_NAME = "shiao-db"

        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(): AppDatabase {
            // The unsynchronized read is the fast path once the instance exists. The second read
            // inside synchronized stops two threads that both saw null from each building a
            // database, and @Volatile makes the assigned instance visible to other threads.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(ShiAoApplication.getAppContext()).also { instance = it }
            }
        }

        private fun buildDatabase(context: Context): AppDatabase {
            // allowMainThreadQueries lets DAO calls run on the main thread without Room throwing,
            // and the onCreate callback only delegates to super.
            return Room.databaseBuilder(context, AppDatabase::class.java, DB_NAME)
                .addCallback(object : RoomDatabase.Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                    }
                })
                .allowMainThreadQueries()
                .build()
        }
    }

    // Schema migration 1 -> 2; not registered with the database builder.
    val migration = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE user ADD COLUMN last_update INTEGER")
        }
    }
}
