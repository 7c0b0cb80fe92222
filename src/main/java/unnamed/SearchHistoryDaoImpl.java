/*
 * Runs the search-history SQL by hand against a RoomDatabase. One insertion adapter and one
 * deletion adapter are built in the constructor and reused. Both reads go through query and differ
 * only in sort direction. Each write runs in its own transaction, and every call first asserts
 * that it is not inside a suspending transaction.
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

import com.brariro.hoo.model.home.SearchHistoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps SearchHistoryBean to the `search_history` table, in the style of UserDaoImpl. searchName is
 * the key: inserting the same text again replaces the row (and its date).
 */
public final class SearchHistoryDaoImpl implements SearchHistoryDao {
   public final RoomDatabase db;

   public final EntityInsertionAdapter<SearchHistoryBean> insertionAdapter;

   public final EntityDeletionOrUpdateAdapter<SearchHistoryBean> deletionAdapter;

   public SearchHistoryDaoImpl(RoomDatabase __db) {
      this.db = __db;
      this.insertionAdapter = new EntityInsertionAdapter<SearchHistoryBean>(__db) {
         @Override
         public String createQuery() {
            // OR REPLACE removes a conflicting row before inserting, so searching a text again
            // updates its insertDate and moves it to the newest end.
            return "INSERT OR REPLACE INTO `search_history` (`searchId`,`searchName`,`insertDate`) VALUES (?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, SearchHistoryBean value) {
            // Indexes are 1-based and follow the column list above; bindString throws on null, so
            // searchId and searchName must be non-null.
            stmt.bindString(1, value.getSearchId());
            stmt.bindString(2, value.getSearchName());
            stmt.bindLong(3, value.getInsertDate());
         }
      };
      this.deletionAdapter = new EntityDeletionOrUpdateAdapter<SearchHistoryBean>(__db) {
         @Override
         public String createQuery() {
            // Matches on searchName only, so the passed entity's other fields need not match the
            // stored row.
            return "DELETE FROM `search_history` WHERE `searchName` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, SearchHistoryBean value) {
            stmt.bindString(1, value.getSearchName());
         }
      };
   }

   @Override
   public List<SearchHistoryBean> getSearchHistory() {
      return query("select * from search_history order by insertDate asc");
   }

   @Override
   public List<SearchHistoryBean> getAll() {
      return query("select * from search_history order by insertDate desc");
   }

   @Override
   public void insert(SearchHistoryBean history) {
      this.db.assertNotSuspendingTransaction();
      // endTransaction in finally rolls back unless setTransactionSuccessful was reached, so a
      // failed insert leaves the table unchanged.
      this.db.beginTransaction();
      try {
         this.insertionAdapter.insert(history);
         this.db.setTransactionSuccessful();
      } finally {
         this.db.endTransaction();
      }
   }

   @Override
   public void delete(SearchHistoryBean history) {
      this.db.assertNotSuspendingTransaction();
      this.db.beginTransaction();
      try {
         this.deletionAdapter.handle(history);
         this.db.setTransactionSuccessful();
      } finally {
         this.db.endTransaction();
      }
   }

   @Override
   public void delete(List<SearchHistoryBean> histories) {
      this.db.assertNotSuspendingTransaction();
      this.db.beginTransaction();
      try {
         // handleMultiple runs the delete once per entry inside this single transaction, so either
         // every delete commits or none does.
         this.deletionAdapter.handleMultiple(histories);
         this.db.setTransactionSuccessful();
      } finally {
         this.db.endTransaction();
      }
   }

   private List<SearchHistoryBean> query(String sql) {
      // The argument count is 0 because the SQL is fixed and has no placeholders.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
      this.db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
      try {
         // Columns are looked up by name once, so select * works whatever order the columns come
         // in; a missing column throws.
         int _cursorIndexOfSearchId = CursorUtil.getColumnIndexOrThrow(_cursor, "searchId");
         int _cursorIndexOfSearchName = CursorUtil.getColumnIndexOrThrow(_cursor, "searchName");
         int _cursorIndexOfInsertDate = CursorUtil.getColumnIndexOrThrow(_cursor, "insertDate");
         // getCount sizes the list up front; an empty table gives an empty list, never null.
         List<SearchHistoryBean> _result = new ArrayList<>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            _result.add(new SearchHistoryBean(_cursor.getString(_cursorIndexOfSearchId),
                  _cursor.getString(_cursorIndexOfSearchName), _cursor.getLong(_cursorIndexOfInsertDate)));
         }
         return _result;
      } finally {
         // The cursor is closed and the statement is returned to Room's pool even when reading
         // throws.
         _cursor.close();
         _statement.release();
      }
   }
}
