/*
 * Each ChatUserBean is written through Room's prepared-statement adapters and read back with raw
 * cursors. Writes run in an explicit transaction on the calling thread. Reads return at most one
 * row.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brariro.hoo.model.chat.ChatUserBean;

/**
 * Maps ChatUserBean to the `chat_user` table, in the style of UserDaoImpl. Bind positions follow
 * the column order of each SQL string.
 */
public final class ChatUserDaoImpl implements ChatUserDao {
   /**
    * One database is shared by both adapters and all queries, so every method here runs on it.
    */
   public final RoomDatabase db;

   public final EntityInsertionAdapter<ChatUserBean> insertionAdapter;

   public final EntityDeletionOrUpdateAdapter<ChatUserBean> updateAdapter;

   public ChatUserDaoImpl(RoomDatabase __db) {
      this.db = __db;
      this.insertionAdapter = new EntityInsertionAdapter<ChatUserBean>(__db) {
         @Override
         public String createQuery() {
            // A row that conflicts on a unique key is replaced rather than rejected.
            return "INSERT OR REPLACE INTO `chat_user` (`avatar`,`userLevel`,`nickName`,`easemobUserName`,`userId`) VALUES (?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, ChatUserBean value) {
            bindColumns(stmt, value);
         }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<ChatUserBean>(__db) {
         @Override
         public String createQuery() {
            // OR ABORT makes a constraint conflict throw. The transaction in update is then ended
            // without being marked successful, so the whole batch rolls back.
            return "UPDATE OR ABORT `chat_user` SET `avatar` = ?,`userLevel` = ?,`nickName` = ?,`easemobUserName` = ?,`userId` = ? WHERE `userId` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, ChatUserBean value) {
            bindColumns(stmt, value);
            // Position 6 fills the WHERE clause with the bean's current userId. A row is found
            // only by that id, and a bean whose userId is absent changes nothing.
            stmt.bindString(6, value.getUserId());
         }
      };
   }

   /**
    * Shared by insert and update, which list the five columns in the same order at positions 1 to
    * 5. Only avatar may be NULL.
    */
   private static void bindColumns(SupportSQLiteStatement stmt, ChatUserBean value) {
      if (value.getAvatar() == null) {
         stmt.bindNull(1);
      } else {
         stmt.bindString(1, value.getAvatar());
      }
      stmt.bindLong(2, value.getUserLevel());
      stmt.bindString(3, value.getNickName());
      stmt.bindString(4, value.getEasemobUserName());
      stmt.bindString(5, value.getUserId());
   }

   @Override
   public ChatUserBean findByUsername(String easemobUserName) {
      return queryOne("select * from chat_user where easemobUserName = ?", easemobUserName);
   }

   @Override
   public ChatUserBean getChatUserById(String userId) {
      return queryOne("select * from chat_user where userId = ?", userId);
   }

   @Override
   public void insertUser(ChatUserBean user) {
      // Room's check that this blocking call is not made inside a suspending transaction.
      this.db.assertNotSuspendingTransaction();
      this.db.beginTransaction();
      try {
         this.insertionAdapter.insert(user);
         // Without this mark, endTransaction in the finally block rolls back the write, for
         // example when insert throws.
         this.db.setTransactionSuccessful();
      } finally {
         this.db.endTransaction();
      }
   }

   @Override
   public void update(ChatUserBean... users) {
      this.db.assertNotSuspendingTransaction();
      this.db.beginTransaction();
      try {
         // Runs the UPDATE once per user, inside the single transaction opened above.
         this.updateAdapter.handleMultiple(users);
         this.db.setTransactionSuccessful();
      } finally {
         this.db.endTransaction();
      }
   }

   private ChatUserBean queryOne(String sql, String arg) {
      // Statements come from Room's pool and are returned by release() in the finally block.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
      // A null argument binds NULL. Since "= NULL" is never true in SQL, the query then finds no
      // row and returns null.
      if (arg == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, arg);
      }
      this.db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
      try {
         // No row gives null. With several matches, only the first is read.
         if (!_cursor.moveToFirst()) {
            return null;
         }
         // Columns are looked up by name, so the order of "select *" does not matter. A missing
         // column throws.
         return new ChatUserBean(
               _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "avatar")),
               _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "userLevel")),
               _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "nickName")),
               _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "easemobUserName")),
               _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "userId")));
      } finally {
         _cursor.close();
         _statement.release();
      }
   }
}
