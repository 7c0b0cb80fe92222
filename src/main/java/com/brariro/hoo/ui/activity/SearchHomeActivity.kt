/*
 * Runs a search screen: a text field whose edits switch the hosted navigation graph between a home
 * destination and a result destination, and whose keyboard search action stores the query in a
 * size-capped database history table. initView ties the field to the nav controller so each edit
 * replaces the shown destination, and initListener adds the search-action and tap-to-dismiss
 * handlers. fillSearchInput replays a stored query through both paths. The soft keyboard opens
 * when the view is set up and closes on container taps and on pause.
 */
package com.brariro.hoo.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.findNavController
import com.brariro.hoo.R
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.home.SearchHistoryBean
import com.brariro.hoo.utils.KeyBoardUtils
import com.brariro.hoo.viewmodel.NullViewModel
import com.brariro.hoo.weiget.SearchEditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchHomeActivity : BaseCompatActivity<NullViewModel>() {
    override fun initLayoutId(): Int {
        return R.layout.activity_search_home
    }

    override fun initView() {
        mTitleBar.visibility = View.GONE
        // The TextWatcher below captures this controller, so it is looked up once here from the
        // nav host fragment inside this layout.
        val navController = findNavController(R.id.search_home_nav_host_fragment)
        KeyBoardUtils.openKeybord(findViewById<SearchEditText>(R.id.search_home_et), this)
        findViewById<TextView>(R.id.search_home_cancel_tv).setOnClickListener {
            finish()
        }
        findViewById<SearchEditText>(R.id.search_home_et).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // This runs on every edit, so each non-empty keystroke reopens the result
                    // screen for the current text; the keyboard's search key stores the history row.
                    if (s!!.isNotEmpty()) {
                        var searchText = findViewById<SearchEditText>(R.id.search_home_et).text.toString()
                        var currentTimeMillis = System.currentTimeMillis()

                        var searchHistoryBean = SearchHistoryBean("", searchText, currentTimeMillis)
                        val bundle = Bundle()
                        bundle.putParcelable("keyWord", searchHistoryBean)
                        // Popping first replaces the shown destination instead of pushing a new
                        // one, so the back stack does not grow with each keystroke.
                        navController.popBackStack()
                        navController.navigate(R.id.searchResultFragment, bundle)
                    } else {
                        // When the field is cleared, the home destination replaces the current one
                        // in the same way.
                        navController.popBackStack()
                        navController.navigate(R.id.searchHomeFragment)
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            }
        )
    }

    override fun initData() {
    }

    override fun initListener() {
        findViewById<SearchEditText>(R.id.search_home_et).setOnEditorActionListener { v, _, _ ->
            if (v.text.isNotEmpty()) {
                // The bean is built before the coroutine starts, so the stored text and time are
                // those at the moment the search key was pressed.
                var searchHistoryBean = SearchHistoryBean("", v.text.toString(), System.currentTimeMillis())
                // Keep at most 10 history entries: drop the oldest before inserting the new one
                CoroutineScope(Dispatchers.IO).launch {
                    // One transaction, so two searches' coroutines don't count the rows at the
                    // same time.
                    AppDatabase.getInstance().runInTransaction(Runnable {
                        var searchHistory = AppDatabase.getInstance().searchHistoryDao().getSearchHistory()
                        if (searchHistory.size >= 10){
                            // With 10 rows, subList(0, 1) removes one row, leaving 9, and the
                            // insert brings the count back to 10. With 12 rows, subList(0, 3)
                            // removes three. Which rows come first depends on the order
                            // getSearchHistory returns.
                            AppDatabase.getInstance().searchHistoryDao().delete(searchHistory.subList(0, searchHistory.size - 9))
                        }
                        AppDatabase.getInstance().searchHistoryDao().insert(searchHistoryBean)
                    })
                }
            }
            // Returning true marks every editor action as handled, even when the text is empty, so
            // the key's default handling is skipped.
            true
        }
        findViewById<LinearLayout>(R.id.search_container).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (KeyBoardUtils.isSoftKeyboardShowed()) {
                    KeyBoardUtils.closeKeybord(findViewById<SearchEditText>(R.id.search_home_et), this@SearchHomeActivity)
                }
                // Every touch on the container is consumed, whether or not the keyboard was
                // showing.
                return true
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Closing the keyboard here keeps it from staying up over whatever screen comes next.
        if (KeyBoardUtils.isSoftKeyboardShowed()) {
            KeyBoardUtils.closeKeybord(findViewById<SearchEditText>(R.id.search_home_et), this)
        }
    }

    /**
     * setText fires the TextWatcher in initView, so choosing a history entry runs the search, and
     * the search action records it again. The cursor is then moved to the end of the text.
     */
    fun fillSearchInput(searchHistoryBean: SearchHistoryBean) {
        // This runs the search through the TextWatcher.
        findViewById<SearchEditText>(R.id.search_home_et).setText(searchHistoryBean.searchName)
        findViewById<SearchEditText>(R.id.search_home_et).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The cursor is moved only after both the text change and the search action have run.
        findViewById<SearchEditText>(R.id.search_home_et).setSelection(searchHistoryBean.searchName.length)
    }
}
