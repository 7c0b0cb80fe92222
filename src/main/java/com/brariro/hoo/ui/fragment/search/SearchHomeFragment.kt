/*
 * Displays search history in a RecyclerView whose adapter carries a header view built by the view
 * model. Each history list emitted by the view model replaces the adapter's contents and registers
 * the item click handler again. That handler sends the tapped entry back to the hosting
 * SearchHomeActivity to fill its search input.
 */
package com.brariro.hoo.ui.fragment.search

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.SearchHomeActivity
import com.brariro.hoo.viewmodel.SearchHomeViewModel
import unnamed.BaseVmFragment
import unnamed.SearchHistoryAdapter

class SearchHomeFragment : BaseVmFragment<SearchHomeViewModel>() {
	private lateinit var mAdapter: SearchHistoryAdapter

	companion object {
		fun newInstance() = SearchHomeFragment()
	}

	override fun onFirstStart() = Unit

	override fun getLayoutId(): Int {
		return R.layout.search_home_fragment
	}

	override fun initViews(root: View) {
		mAdapter = SearchHistoryAdapter(R.layout.item_search_history)
		mAdapter.addHeaderView(viewModel.createHeaderView(requireContext()))
		requireView().findViewById<RecyclerView>(R.id.search_home_history_rv).adapter = mAdapter
	}

	override fun setupListeners(root: View) {
		viewModel.fetchSearchHistory().observe(viewLifecycleOwner, Observer {
			mAdapter.setList(it)
			// The handler captures this emission's list, so registering it again on each emission
			// keeps positions matched to the list currently shown.
			mAdapter.setOnItemClickListener { _, _, position ->
				(context as SearchHomeActivity).fillSearchInput(it[position])
			}
		})
	}

	override fun initData() {

	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

}
