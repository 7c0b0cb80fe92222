/*
 * The constructor prepares two reusable statements tied to db. Reads build a pooled query and pass
 * it to the private query method, which maps each row to a new VideoAuthBean. Each write runs in
 * its own transaction, which rolls back if the statement throws. Every call first asserts that no
 * coroutine transaction is open on the thread, so these blocking methods cannot run inside one.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brariro.hoo.model.watch.VideoAuthBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps VideoAuthBean to the `video_auth` table, in the style of UserDaoImpl. An authId of 0 binds
 * NULL through nullif, so SQLite assigns the key.
 */
public final class VideoAuthDaoImpl implements VideoAuthDao {
   public final RoomDatabase db;

   public final EntityInsertionAdapter<VideoAuthBean> insertionAdapter;

   public final SharedSQLiteStatement deleteByUidStatement;

   public VideoAuthDaoImpl(RoomDatabase __db) {
      this.db = __db;
      // INSERT OR REPLACE means that a row with an existing key is overwritten. Example: inserting
      // authId 7 when 7 already exists replaces that row's ticket, recordId and uid.
      this.insertionAdapter = new EntityInsertionAdapter<VideoAuthBean>(__db) {
         @Override
         public String createQuery() {
            // nullif turns 0 into NULL, so SQLite picks the next rowid; any other authId is stored
            // as given.
            return "INSERT OR REPLACE INTO `video_auth` (`authId`,`ticket`,`recordId`,`uid`) VALUES (nullif(?, 0),?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, VideoAuthBean value) {
            stmt.bindLong(1, value.getAuthId());
            stmt.bindString(2, value.getTicket());
            stmt.bindLong(3, value.getRecordId());
            stmt.bindString(4, value.getUid());
         }
      };
      // The statement is compiled once and reused by acquire whenever it is free.
      this.deleteByUidStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM `video_auth` WHERE `uid` = ?";
         }
      };
   }

   @Override
   public List<VideoAuthBean> findByUid(String uid) {
      // acquire takes a pooled query with one argument slot; query() releases it when done.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from video_auth where uid = ?", 1);
      _statement.bindString(1, uid);
      return query(_statement);
   }

   @Override
   public VideoAuthBean getVideoAuth(String uid, long recordId) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from video_auth where uid = ? and recordId = ?", 2);
      _statement.bindString(1, uid);
      _statement.bindLong(2, recordId);
      List<VideoAuthBean> found = query(_statement);
      // An empty result gives null. With several matching rows, the first row the cursor returns
      // is used.
      return found.isEmpty() ? null : found.get(0);
   }

   @Override
   public void insert(VideoAuthBean auth) {
      // Throws if the thread holds a suspending Room transaction, which this blocking transaction
      // would conflict with.
      this.db.assertNotSuspendingTransaction();
      this.db.beginTransaction();
      try {
         // If insert throws, setTransactionSuccessful is skipped, and endTransaction in finally
         // rolls the write back.
         this.insertionAdapter.insert(auth);
         this.db.setTransactionSuccessful();
      } finally {
         this.db.endTransaction();
      }
   }

   @Override
   public void deleteByUid(String uid) {
      this.db.assertNotSuspendingTransaction();
      // The statement is acquired before the transaction and released in finally after it ends, so
      // it returns for reuse even when the delete throws.
      SupportSQLiteStatement _stmt = this.deleteByUidStatement.acquire();
      _stmt.bindString(1, uid);
      this.db.beginTransaction();
      try {
         _stmt.executeUpdateDelete();
         this.db.setTransactionSuccessful();
      } finally {
         this.db.endTransaction();
         this.deleteByUidStatement.release(_stmt);
      }
   }

   private List<VideoAuthBean> query(RoomSQLiteQuery _statement) {
      this.db.assertNotSuspendingTransaction();
      // false asks DBUtil not to copy the cursor into memory; the null means there is no
      // cancellation signal.
      Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
      try {
         // A missing column throws instead of reading from a wrong index.
         int _cursorIndexOfAuthId = CursorUtil.getColumnIndexOrThrow(_cursor, "authId");
         int _cursorIndexOfTicket = CursorUtil.getColumnIndexOrThrow(_cursor, "ticket");
         int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
         int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
         // The count of rows is used only to size the list in advance.
         List<VideoAuthBean> _result = new ArrayList<>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            // authId is read as an int; a NULL ticket or uid column is read back as null by
            // getString.
            _result.add(new VideoAuthBean(_cursor.getInt(_cursorIndexOfAuthId), _cursor.getString(_cursorIndexOfTicket),
                  _cursor.getLong(_cursorIndexOfRecordId), _cursor.getString(_cursorIndexOfUid)));
         }
         return _result;
      } finally {
         // The cursor is closed and the pooled query released even when mapping throws.
         _cursor.close();
         _statement.release();
      }
   }
}
