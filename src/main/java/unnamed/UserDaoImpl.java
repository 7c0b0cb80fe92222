/*
 * Room data access for UserBean rows in the user table. The constructor builds three statement
 * adapters once, for insert, delete and update. Each binds a bean's fields to numbered
 * placeholders in the column order of its SQL, with strings as text or NULL and booleans as 1 or
 * 0. Writes run in a transaction that is marked successful only after every bean is handled. Reads
 * look up columns by name and build each bean through its constructor. getAllUsers runs as a
 * coroutine on Room's executor, while getUserById blocks the calling thread.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brariro.hoo.model.login.UserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class UserDaoImpl implements UserDao {
   public final RoomDatabase db;

   public final EntityInsertionAdapter<UserBean> insertionAdapter;

   public final EntityDeletionOrUpdateAdapter<UserBean> deletionAdapter;

   public final EntityDeletionOrUpdateAdapter<UserBean> updateAdapter;

   public UserDaoImpl(RoomDatabase __db) {
      this.db = __db;
      this.insertionAdapter = new EntityInsertionAdapter<UserBean>(__db) {
         @Override
         public String createQuery() {
            // With OR REPLACE, a new row that clashes with an existing row on a key constraint
            // replaces it instead of failing.
            return "INSERT OR REPLACE INTO `user` (`easemobPassWord`,`easemobUserName`,`avatar`,`nickName`,`openId`,`unionid`,`phoneNum`,`userId`,`userLevel`,`ps256`,`hasPsd`,`hasUnSetPsd`,`isBindPhone`,`randomTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, UserBean value) {
            // Placeholders 1 to 14 follow the column list of the INSERT above, so reordering
            // either side silently stores values in the wrong columns.
            if (value.getEasemobPassWord() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getEasemobPassWord());
            }

            if (value.getEasemobUserName() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getEasemobUserName());
            }

            if (value.getAvatar() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, value.getAvatar());
            }

            if (value.getNickName() == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, value.getNickName());
            }

            if (value.getOpenId() == null) {
               stmt.bindNull(5);
            } else {
               stmt.bindString(5, value.getOpenId());
            }

            if (value.getUnionid() == null) {
               stmt.bindNull(6);
            } else {
               stmt.bindString(6, value.getUnionid());
            }

            if (value.getPhoneNum() == null) {
               stmt.bindNull(7);
            } else {
               stmt.bindString(7, value.getPhoneNum());
            }

            if (value.getUserId() == null) {
               stmt.bindNull(8);
            } else {
               stmt.bindString(8, value.getUserId());
            }

            if (value.getUserLevel() == null) {
               stmt.bindNull(9);
            } else {
               stmt.bindString(9, value.getUserLevel());
            }

            if (value.getPs256() == null) {
               stmt.bindNull(10);
            } else {
               stmt.bindString(10, value.getPs256());
            }

            // Booleans are stored as 1 or 0, and the readers below turn any nonzero value back
            // into true.
            stmt.bindLong(11, value.getHasPsd() ? 1L : 0L);
            stmt.bindLong(12, value.getHasUnSetPsd() ? 1L : 0L);
            stmt.bindLong(13, value.isBindPhone() ? 1L : 0L);
            // randomTime is a primitive long, so it needs no null check.
            stmt.bindLong(14, value.getRandomTime());
         }
      };
      this.deletionAdapter = new EntityDeletionOrUpdateAdapter<UserBean>(__db) {
         @Override
         public String createQuery() {
            // Rows are matched only by userId, so other fields of the bean passed in do not affect
            // which rows are deleted.
            return "DELETE FROM `user` WHERE `userId` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, UserBean value) {
            // A null userId binds NULL, and in SQL `userId = NULL` is never true, so no row is
            // deleted.
            if (value.getUserId() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getUserId());
            }

         }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserBean>(__db) {
         @Override
         public String createQuery() {
            // OR ABORT makes a constraint violation undo this one statement and throw. The WHERE
            // clause uses the bean's own userId, so a bean can only update the row that already
            // has its id.
            return "UPDATE OR ABORT `user` SET `easemobPassWord` = ?,`easemobUserName` = ?,`avatar` = ?,`nickName` = ?,`openId` = ?,`unionid` = ?,`phoneNum` = ?,`userId` = ?,`userLevel` = ?,`ps256` = ?,`hasPsd` = ?,`hasUnSetPsd` = ?,`isBindPhone` = ?,`randomTime` = ? WHERE `userId` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, UserBean value) {
            if (value.getEasemobPassWord() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getEasemobPassWord());
            }

            if (value.getEasemobUserName() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getEasemobUserName());
            }

            if (value.getAvatar() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, value.getAvatar());
            }

            if (value.getNickName() == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, value.getNickName());
            }

            if (value.getOpenId() == null) {
               stmt.bindNull(5);
            } else {
               stmt.bindString(5, value.getOpenId());
            }

            if (value.getUnionid() == null) {
               stmt.bindNull(6);
            } else {
               stmt.bindString(6, value.getUnionid());
            }

            if (value.getPhoneNum() == null) {
               stmt.bindNull(7);
            } else {
               stmt.bindString(7, value.getPhoneNum());
            }

            if (value.getUserId() == null) {
               stmt.bindNull(8);
            } else {
               stmt.bindString(8, value.getUserId());
            }

            if (value.getUserLevel() == null) {
               stmt.bindNull(9);
            } else {
               stmt.bindString(9, value.getUserLevel());
            }

            if (value.getPs256() == null) {
               stmt.bindNull(10);
            } else {
               stmt.bindString(10, value.getPs256());
            }

            stmt.bindLong(11, value.getHasPsd() ? 1L : 0L);
            stmt.bindLong(12, value.getHasUnSetPsd() ? 1L : 0L);
            stmt.bindLong(13, value.isBindPhone() ? 1L : 0L);
            stmt.bindLong(14, value.getRandomTime());
            // Placeholder 15 is the WHERE key. It repeats the value bound at 8, so SET writes back
            // the same userId it matches on.
            if (value.getUserId() == null) {
               stmt.bindNull(15);
            } else {
               stmt.bindString(15, value.getUserId());
            }

         }
      };
   }

   @Override
   public void insert(UserBean... users) {
      // assertNotSuspendingTransaction() and beginTransaction() run before the try, so a throw from them skips the rest.
      this.db.assertNotSuspendingTransaction();
      this.db.beginTransaction();

      // setTransactionSuccessful() is reached only after every bean is written. endTransaction() runs even if a bind throws, so a
      // failure part way skips setTransactionSuccessful().
      try {
         this.insertionAdapter.insert(users);
         this.db.setTransactionSuccessful();
      } finally {
         this.db.endTransaction();
      }

   }

   @Override
   public void delete(UserBean... users) {
      this.db.assertNotSuspendingTransaction();
      this.db.beginTransaction();

      try {
         // handleMultiple runs the delete once per bean; its affected-row count is discarded, so
         // callers cannot tell whether any row matched.
         this.deletionAdapter.handleMultiple(users);
         this.db.setTransactionSuccessful();
      } finally {
         this.db.endTransaction();
      }

   }

   @Override
   public void deleteAll(List<UserBean> users) {
      this.db.assertNotSuspendingTransaction();
      this.db.beginTransaction();

      try {
         // Same as delete, but takes a List, so it goes through handleMultiple(Iterable) rather than handleMultiple(T[]).
         this.deletionAdapter.handleMultiple(users);
         this.db.setTransactionSuccessful();
      } finally {
         this.db.endTransaction();
      }

   }

   @Override
   public void update(UserBean... users) {
      this.db.assertNotSuspendingTransaction();
      this.db.beginTransaction();

      try {
         // A bean whose userId has no row updates nothing, and no error is raised.
         this.updateAdapter.handleMultiple(users);
         this.db.setTransactionSuccessful();
      } finally {
         this.db.endTransaction();
      }

   }

   @Override
   public Object getAllUsers(Continuation<? super List<UserBean>> continuation) {
      // The query is acquired from Room's pool here and released only inside call, after the
      // cursor is read.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from user", 0);
      // inTransaction is false, so the read runs on Room's query executor outside a transaction.
      // The Object return is the compiled form of a suspend function, carrying either the list or
      // the suspension marker.
      return CoroutinesRoom.execute(this.db, false, new Callable<List<UserBean>>() {
         @Override
         public List<UserBean> call() throws Exception {
            // The query has no cancellation signal, so cancelling the coroutine does not stop a
            // query already running.
            Cursor _cursor = DBUtil.query(db, _statement, false, null);

            List<UserBean> allUsers;
            try {
               // Column positions are looked up by name once per query rather than per row. A
               // missing column throws IllegalArgumentException, and the finally block below still
               // closes the cursor and releases the statement.
               int _cursorIndexOfEasemobPassWord = CursorUtil.getColumnIndexOrThrow(_cursor, "easemobPassWord");
               int _cursorIndexOfEasemobUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "easemobUserName");
               int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
               int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
               int _cursorIndexOfOpenId = CursorUtil.getColumnIndexOrThrow(_cursor, "openId");
               int _cursorIndexOfUnionid = CursorUtil.getColumnIndexOrThrow(_cursor, "unionid");
               int _cursorIndexOfPhoneNum = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNum");
               int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
               int _cursorIndexOfUserLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "userLevel");
               int _cursorIndexOfPs256 = CursorUtil.getColumnIndexOrThrow(_cursor, "ps256");
               int _cursorIndexOfHasPsd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasPsd");
               int _cursorIndexOfHasUnSetPsd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasUnSetPsd");
               int _cursorIndexOfIsBindPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "isBindPhone");
               int _cursorIndexOfRandomTime = CursorUtil.getColumnIndexOrThrow(_cursor, "randomTime");
               // The list is sized from the row count up front; an empty table yields an empty
               // list, never null.
               List<UserBean> _result = new ArrayList<>(_cursor.getCount());

               while (true) {
                  if (!_cursor.moveToNext()) {
                     allUsers = _result;
                     break;
                  }

                  String _tmpEasemobPassWord = _cursor.getString(_cursorIndexOfEasemobPassWord);
                  String _tmpEasemobUserName = _cursor.getString(_cursorIndexOfEasemobUserName);
                  String _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
                  String _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
                  String _tmpOpenId = _cursor.getString(_cursorIndexOfOpenId);
                  String _tmpUnionid = _cursor.getString(_cursorIndexOfUnionid);
                  String _tmpPhoneNum = _cursor.getString(_cursorIndexOfPhoneNum);
                  String _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                  String _tmpUserLevel = _cursor.getString(_cursorIndexOfUserLevel);
                  String _tmpPs256 = _cursor.getString(_cursorIndexOfPs256);
                  boolean _tmpHasPsd;
                  // Any nonzero stored value reads as true, for example 2 gives true and 0 gives
                  // false.
                  _tmpHasPsd = _cursor.getInt(_cursorIndexOfHasPsd) != 0;
                  boolean _tmpHasUnSetPsd;
                  _tmpHasUnSetPsd = _cursor.getInt(_cursorIndexOfHasUnSetPsd) != 0;
                  boolean _tmpIsBindPhone;
                  _tmpIsBindPhone = _cursor.getInt(_cursorIndexOfIsBindPhone) != 0;
                  long _tmpRandomTime = _cursor.getLong(_cursorIndexOfRandomTime);
                  UserBean _item = new UserBean(_tmpEasemobPassWord, _tmpEasemobUserName, _tmpAvatar, _tmpNickName, _tmpOpenId, _tmpUnionid, _tmpPhoneNum, _tmpUserId, _tmpUserLevel, _tmpPs256, _tmpHasPsd, _tmpHasUnSetPsd, _tmpIsBindPhone, _tmpRandomTime);
                  _result.add(_item);
               }
            } finally {
               // The cursor is closed before the statement goes back to the pool; neither may be
               // used after this.
               _cursor.close();
               _statement.release();
            }

            return allUsers;
         }
      }, continuation);
   }

   @Override
   public UserBean getUserById(String userId) {
      // Unlike getAllUsers, this runs synchronously on the caller's thread.
      String _sql = "select * from user where userId =?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      // A null id binds NULL, which no row can equal under `=`, so the result is null.
      if (userId == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, userId);
      }

      // This check throws if the call is made from inside a suspending Room transaction.
      this.db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.db, _statement, false, null);

      UserBean foundUser;
      try {
         int _cursorIndexOfEasemobPassWord = CursorUtil.getColumnIndexOrThrow(_cursor, "easemobPassWord");
         int _cursorIndexOfEasemobUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "easemobUserName");
         int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
         int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
         int _cursorIndexOfOpenId = CursorUtil.getColumnIndexOrThrow(_cursor, "openId");
         int _cursorIndexOfUnionid = CursorUtil.getColumnIndexOrThrow(_cursor, "unionid");
         int _cursorIndexOfPhoneNum = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNum");
         int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         int _cursorIndexOfUserLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "userLevel");
         int _cursorIndexOfPs256 = CursorUtil.getColumnIndexOrThrow(_cursor, "ps256");
         int _cursorIndexOfHasPsd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasPsd");
         int _cursorIndexOfHasUnSetPsd = CursorUtil.getColumnIndexOrThrow(_cursor, "hasUnSetPsd");
         int _cursorIndexOfIsBindPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "isBindPhone");
         int _cursorIndexOfRandomTime = CursorUtil.getColumnIndexOrThrow(_cursor, "randomTime");
         UserBean _result;
         String _tmpEasemobPassWord;
         String _tmpEasemobUserName;
         String _tmpAvatar;
         String _tmpNickName;
         String _tmpOpenId;
         String _tmpUnionid;
         String _tmpPhoneNum;
         String _tmpUserId;
         String _tmpUserLevel;
         String _tmpPs256;
         boolean _tmpHasPsd;
         boolean _tmpHasUnSetPsd;
         boolean _tmpIsBindPhone;
         long _tmpRandomTime;
         // Only the first row is read. The query has no ORDER BY, so if several rows share the id,
         // which one is returned is not defined.
         if (_cursor.moveToFirst()) {
            _tmpEasemobPassWord = _cursor.getString(_cursorIndexOfEasemobPassWord);
            _tmpEasemobUserName = _cursor.getString(_cursorIndexOfEasemobUserName);
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
            _tmpOpenId = _cursor.getString(_cursorIndexOfOpenId);
            _tmpUnionid = _cursor.getString(_cursorIndexOfUnionid);
            _tmpPhoneNum = _cursor.getString(_cursorIndexOfPhoneNum);
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserLevel = _cursor.getString(_cursorIndexOfUserLevel);
            _tmpPs256 = _cursor.getString(_cursorIndexOfPs256);
            int _tmp = _cursor.getInt(_cursorIndexOfHasPsd);
            _tmpHasPsd = _tmp != 0;
            _tmpHasUnSetPsd = _cursor.getInt(_cursorIndexOfHasUnSetPsd) != 0;
            _tmpIsBindPhone = _cursor.getInt(_cursorIndexOfIsBindPhone) != 0;
            _tmpRandomTime = _cursor.getLong(_cursorIndexOfRandomTime);
            _result = new UserBean(_tmpEasemobPassWord, _tmpEasemobUserName, _tmpAvatar, _tmpNickName, _tmpOpenId, _tmpUnionid, _tmpPhoneNum, _tmpUserId, _tmpUserLevel, _tmpPs256, _tmpHasPsd, _tmpHasUnSetPsd, _tmpIsBindPhone, _tmpRandomTime);
         } else {
            // With no matching row the method returns null, so callers must check for it.
            _result = null;
         }

         foundUser = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return foundUser;
   }
}
