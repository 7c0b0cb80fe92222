/*
 * Declares the search-history table operations that SearchHistoryDaoImpl runs against Room.
 */
package unnamed;

import com.brariro.hoo.model.home.SearchHistoryBean;

import java.util.List;

/**
 * The `search_history` table; implemented by SearchHistoryDaoImpl.
 */
public interface SearchHistoryDao {
   /** Oldest first. */
   List<SearchHistoryBean> getSearchHistory();

   /** Newest first, for display. */
   List<SearchHistoryBean> getAll();

   /** Replaces a row with the same searchName. */
   void insert(SearchHistoryBean history);

   /**
    * Removes the row whose searchName matches; the other fields are not compared.
    */
   void delete(SearchHistoryBean history);

   /**
    * Removes each listed entry by searchName, all in one transaction.
    */
   void delete(List<SearchHistoryBean> histories);
}
