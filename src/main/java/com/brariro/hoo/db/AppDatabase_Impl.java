/*
 * Provides the SQLite storage behind AppDatabase for four tables: user, search_history, chat_user
 * and video_auth. createOpenHelper installs a RoomOpenHelper delegate that creates or drops these
 * tables and, when the file is opened, checks that the on-disk schema still matches the expected
 * column definitions. The delegate also passes lifecycle events to any registered callbacks.
 * createInvalidationTracker registers the same four tables for change tracking, and clearAllTables
 * empties them in one transaction. Each DAO accessor builds its DAO lazily, at most once, and
 * shares it across threads.
 */
package com.brariro.hoo.db;

import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import unnamed.ChatUserDao;
import unnamed.ChatUserDaoImpl;
import androidx.room.util.DBUtil;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import unnamed.SearchHistoryDao;
import unnamed.SearchHistoryDaoImpl;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import unnamed.UserDao;
import unnamed.UserDaoImpl;
import unnamed.VideoAuthDao;
import unnamed.VideoAuthDaoImpl;

/**
 * Every DAO this class hands out is built with this instance, so all DAOs share one open helper
 * and one transaction state.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field is volatile so that the unlocked null check in its accessor sees a fully built
  // instance. Each field stays null until its accessor is first called.
  public volatile SearchHistoryDao searchHistoryDao;

  public volatile UserDao userDao;

  public volatile ChatUserDao chatUserDao;

  public volatile VideoAuthDao videoAuthDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper receives the delegate's version 1 and the two hash strings below. It uses
    // them to decide whether to create, migrate or validate the database file when it opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS turns the statement into a no-op for a table that is already present.
        // Because userId is the primary key, a second row with the same userId conflicts instead
        // of adding a duplicate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`easemobPassWord` TEXT NOT NULL, `easemobUserName` TEXT NOT NULL, `avatar` TEXT, `nickName` TEXT NOT NULL, `openId` TEXT, `unionid` TEXT NOT NULL, `phoneNum` TEXT NOT NULL, `userId` TEXT NOT NULL, `userLevel` TEXT NOT NULL, `ps256` TEXT, `hasPsd` INTEGER NOT NULL, `hasUnSetPsd` INTEGER NOT NULL, `isBindPhone` INTEGER NOT NULL, `randomTime` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // The primary key is searchName, not searchId, so each search text can be stored only
        // once. Inserting a repeated term conflicts with its existing row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`searchId` TEXT NOT NULL, `searchName` TEXT NOT NULL, `insertDate` INTEGER NOT NULL, PRIMARY KEY(`searchName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_user` (`avatar` TEXT, `userLevel` INTEGER NOT NULL, `nickName` TEXT NOT NULL, `easemobUserName` TEXT NOT NULL, `userId` TEXT NOT NULL, PRIMARY KEY(`userId`))");
        // Because authId is AUTOINCREMENT, SQLite assigns ever-increasing ids and never reuses the
        // ids of deleted rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_auth` (`authId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ticket` TEXT NOT NULL, `recordId` INTEGER NOT NULL, `uid` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The single master row must carry the same identity hash that is passed to
        // RoomOpenHelper. INSERT OR REPLACE overwrites this row if it already exists instead of
        // failing.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '30001e5b55e6a8fcb62b39abb988f070')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four entity tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `search_history`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_user`");
        _db.execSQL("DROP TABLE IF EXISTS `video_auth`");
        // mCallbacks is null when no callbacks were registered, so it is checked first. The loop
        // then tells each callback, in list order, that a destructive migration happened.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned and the invalidation tracker is initialised before any callback
        // runs. This means a callback's onOpen already finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before any migration step runs, so the steps do not fire them.
        // onPostMigrate adds nothing back.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file. The map capacity matches the column count, here 14 for user. Each Column
        // gives the name, type affinity, NOT NULL flag, position in the primary key, default value
        // (none here) and origin. A primary key position of 0 means the column is not in the key;
        // 1 means it is the first key column, as for userId.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(14);
        _columnsUser.put("easemobPassWord", new TableInfo.Column("easemobPassWord", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("easemobUserName", new TableInfo.Column("easemobUserName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("nickName", new TableInfo.Column("nickName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("openId", new TableInfo.Column("openId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("unionid", new TableInfo.Column("unionid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("phoneNum", new TableInfo.Column("phoneNum", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("userLevel", new TableInfo.Column("userLevel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("ps256", new TableInfo.Column("ps256", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("hasPsd", new TableInfo.Column("hasPsd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("hasUnSetPsd", new TableInfo.Column("hasUnSetPsd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("isBindPhone", new TableInfo.Column("isBindPhone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("randomTime", new TableInfo.Column("randomTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        // The first table that differs ends the check with false and a message showing the
        // expected and found definitions. Later tables are not examined. Example: if the file's
        // user table lacked ps256, this returns false and chat_user is never read.
        if (! _infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "user(com.brariro.hoo.model.login.UserBean).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsSearchHistory = new HashMap<String, TableInfo.Column>(3);
        _columnsSearchHistory.put("searchId", new TableInfo.Column("searchId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchHistory.put("searchName", new TableInfo.Column("searchName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchHistory.put("insertDate", new TableInfo.Column("insertDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchHistory = new TableInfo("search_history", _columnsSearchHistory, _foreignKeysSearchHistory, _indicesSearchHistory);
        final TableInfo _existingSearchHistory = TableInfo.read(_db, "search_history");
        if (! _infoSearchHistory.equals(_existingSearchHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "search_history(com.brariro.hoo.model.home.SearchHistoryBean).\n"
                  + " Expected:\n" + _infoSearchHistory + "\n"
                  + " Found:\n" + _existingSearchHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsChatUser = new HashMap<String, TableInfo.Column>(5);
        _columnsChatUser.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatUser.put("userLevel", new TableInfo.Column("userLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatUser.put("nickName", new TableInfo.Column("nickName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatUser.put("easemobUserName", new TableInfo.Column("easemobUserName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatUser.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatUser = new TableInfo("chat_user", _columnsChatUser, _foreignKeysChatUser, _indicesChatUser);
        final TableInfo _existingChatUser = TableInfo.read(_db, "chat_user");
        if (! _infoChatUser.equals(_existingChatUser)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_user(com.brariro.hoo.model.chat.ChatUserBean).\n"
                  + " Expected:\n" + _infoChatUser + "\n"
                  + " Found:\n" + _existingChatUser);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoAuth = new HashMap<String, TableInfo.Column>(4);
        // authId is NOT NULL and at primary key position 1, which matches the AUTOINCREMENT key in
        // the CREATE statement.
        _columnsVideoAuth.put("authId", new TableInfo.Column("authId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoAuth.put("ticket", new TableInfo.Column("ticket", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoAuth.put("recordId", new TableInfo.Column("recordId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoAuth.put("uid", new TableInfo.Column("uid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoAuth = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoAuth = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoAuth = new TableInfo("video_auth", _columnsVideoAuth, _foreignKeysVideoAuth, _indicesVideoAuth);
        final TableInfo _existingVideoAuth = TableInfo.read(_db, "video_auth");
        if (! _infoVideoAuth.equals(_existingVideoAuth)) {
          return new RoomOpenHelper.ValidationResult(false, "video_auth(com.brariro.hoo.model.watch.VideoAuthBean).\n"
                  + " Expected:\n" + _infoVideoAuth + "\n"
                  + " Found:\n" + _existingVideoAuth);
        }
        // Reached only when all four tables matched their expected definitions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "30001e5b55e6a8fcb62b39abb988f070", "e35d21c1339d88711af60d1c7b271570");
    // The helper configuration combines the caller's context and file name with the callback
    // above. As a result, every open of this file goes through the create, migrate and validate
    // logic.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because these tables have no FTS shadow tables and there are no views.
    // The tracker watches only the four table names listed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user","search_history","chat_user","video_auth");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread (unless main-thread queries were allowed), because the
    // deletes and VACUUM below block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction. If any statement throws, setTransactionSuccessful
      // is never reached and none of the deletes is committed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `search_history`");
      _db.execSQL("DELETE FROM `chat_user`");
      _db.execSQL("DELETE FROM `video_auth`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even after a failure, so the transaction is always closed. The full
      // WAL checkpoint then moves logged changes into the main file before it is compacted.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // If this call runs inside an outer transaction, endTransaction leaves that transaction
      // open, and SQLite refuses VACUUM inside a transaction. Compaction is therefore skipped in
      // that case.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SearchHistoryDao searchHistoryDao() {
    // This is double-checked locking. The volatile read returns the cached DAO without locking, so
    // only early callers enter the lock. Inside the lock, the second null check ensures that only
    // one SearchHistoryDaoImpl is built, even if two threads both passed the first check.
    if (searchHistoryDao != null) {
      return searchHistoryDao;
    } else {
      synchronized(this) {
        if(searchHistoryDao == null) {
          searchHistoryDao = new SearchHistoryDaoImpl(this);
        }
        return searchHistoryDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    // Uses the same lazy, build-once pattern as searchHistoryDao(). All four accessors lock on
    // this instance, so while a DAO is being built they also wait on each other.
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new UserDaoImpl(this);
        }
        return userDao;
      }
    }
  }

  @Override
  public ChatUserDao chatUserDao() {
    // Same lazy, build-once pattern: after the first call, later callers receive the same
    // ChatUserDaoImpl without locking.
    if (chatUserDao != null) {
      return chatUserDao;
    } else {
      synchronized(this) {
        if(chatUserDao == null) {
          chatUserDao = new ChatUserDaoImpl(this);
        }
        return chatUserDao;
      }
    }
  }

  @Override
  public VideoAuthDao videoAuthDao() {
    // Same lazy, build-once pattern: after the first call, later callers receive the same
    // VideoAuthDaoImpl without locking.
    if (videoAuthDao != null) {
      return videoAuthDao;
    } else {
      synchronized(this) {
        if(videoAuthDao == null) {
          videoAuthDao = new VideoAuthDaoImpl(this);
        }
        return videoAuthDao;
      }
    }
  }
}
