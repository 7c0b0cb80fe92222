/*
 * Lets the user set a password after login. The field is limited by a length-20 password filter,
 * the commit button is enabled only while the field is non-empty, and a click sends the SHA-256
 * hash of the text to the view model. When the view model's update result reports success, the
 * fragment records in preferences that a password exists, stores a hash on the current user's
 * database row and finishes the hosting LoginActivity. The stored hash is recomputed from whatever
 * the field holds when the result arrives.
 */
package com.brariro.hoo.ui.fragment.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.brariro.hoo.utils.EncryptUtils
import com.brariro.hoo.utils.InputFilterUtils
import com.brariro.hoo.utils.KeyBoardUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import com.brariro.hoo.viewmodel.login.SetPsdViewModel
import unnamed.BaseVmFragment
import androidx.lifecycle.Observer
import unnamed.TextChangeBinder

class SetPsdFragment : BaseVmFragment<SetPsdViewModel>() {
	private lateinit var phoneNum: String

	companion object {
		fun newInstance() = SetPsdFragment()
	}

	override fun onFirstStart() = Unit

	override fun getLayoutId(): Int {
		return R.layout.set_psd_fragment
	}

	override fun initViews(root: View) {
		val filters = arrayOf(InputFilterUtils.getPsdFilter(20))
		view?.findViewById<EditText>(R.id.set_psd_psd_et)?.filters = filters
	}

	override fun setupListeners(root: View) {
		// A missing argument yields the string "null" here, because toString is called on a
		// nullable String.
		phoneNum = arguments?.getString("phoneNum").toString()
		viewModel.update.observe(viewLifecycleOwner, object : Observer<BaseResult<Void>> {
			override fun onChanged(result: BaseResult<Void>) {
				// Failed results are ignored, so the user stays on this screen and can retry.
				if (result.isSuccess) {
					viewModel.launchOutUi {
						// Mark the password as set and keep its hash on the local user record
						PreferenceImpl.instance.put("has_psd", true)
						PreferenceImpl.instance.put("has_local_psd", true)
						// If no user row matches the logged-in id, both flags above stay set but
						// no hash is written.
						val user = AppDatabase.getInstance().userDao()
							.getUserById(LoginManager.instance.userId)
						user?.ps256 = EncryptUtils.getSHA256String(requireView().findViewById<EditText>(R.id.set_psd_psd_et).editableText.toString())
						user?.apply { AppDatabase.getInstance().userDao().update(this) }
						(context as LoginActivity).finish()
					}
				}
			}
		})
	}

	override fun initData() {
		TextChangeBinder.bind(requireView().findViewById<EditText>(R.id.set_psd_psd_et)) { requireView().findViewById<TextView>(
			R.id.set_psd_commit_tv).isEnabled = it.isNotEmpty() }
		// The password is hashed before it leaves the fragment, so the plain text is never passed
		// to the view model.
		requireView().findViewById<TextView>(R.id.set_psd_commit_tv).setOnClickListener { viewModel.updatePassword(EncryptUtils.getSHA256String(requireView().findViewById<EditText>(R.id.set_psd_psd_et).editableText.toString()),1,"") }
	}

	override fun onPause() {
		super.onPause()
		if (KeyBoardUtils.isSoftKeyboardShowed())
			KeyBoardUtils.closeKeybord(requireView().findViewById<EditText>(R.id.set_psd_psd_et), requireContext())
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
