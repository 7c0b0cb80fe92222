/*
 * Shows one tappable area that starts WeChat authorization through LoginManager, passing the
 * bind_wechat_phone value read from the fragment's arguments.
 */
package com.brariro.hoo.ui.fragment.login

import android.view.View
import android.widget.LinearLayout
import com.brariro.hoo.R
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.login.WechatAuthorViewModel
import unnamed.BaseVmFragment

class WechatAuthorFragment : BaseVmFragment<WechatAuthorViewModel>() {
	private var bindWechatPhone = -1

	companion object {
		fun newInstance() = WechatAuthorFragment()
	}

	override fun onFirstStart() = Unit

	override fun getLayoutId(): Int {
		return R.layout.wechat_author_fragment
	}

	override fun initViews(root: View) {
		// Throws if the fragment was created without arguments, while a missing key keeps -1.
		bindWechatPhone = arguments!!.getInt("bind_wechat_phone",-1)
	}

	override fun setupListeners(root: View) {}

	override fun initData() {
		requireView().findViewById<LinearLayout>(R.id.wechat_author_ll).setOnClickListener {
			context?.apply {
				LoginManager.instance.wakeWeChat(this,bindWechatPhone)
			}
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

}
