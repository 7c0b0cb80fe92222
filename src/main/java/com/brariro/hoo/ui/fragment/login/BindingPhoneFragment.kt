/*
 * Collects a mobile number and asks the view model to send a verification code to it, keeping the
 * next-step button enabled only while the field holds a valid mobile number. The arguments decide
 * the verify type and the access token bean. On a successful result the sent number, verify type
 * and bean move on to the verification code screen. Failures go to the shared error handler.
 */
package com.brariro.hoo.ui.fragment.login

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.model.login.WechatAccessTokenBean
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.brariro.hoo.utils.CommonUtils
import com.brariro.hoo.utils.InputFilterUtils
import com.brariro.hoo.viewmodel.login.BindingPhoneViewModel
import unnamed.BaseVmFragment
import unnamed.ErrorHandler
import androidx.lifecycle.Observer
import unnamed.TextChangeBinder

class BindingPhoneFragment : BaseVmFragment<BindingPhoneViewModel>() {
    companion object {
        fun newInstance() = BindingPhoneFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.binding_phone_fragment
    }

    override fun onFirstStart() {
    }

    override fun initViews(root: View) {
        val phoneFilters: Array<InputFilter> =
            arrayOf(InputFilterUtils.getNumFilter(11))
        requireView()
            .findViewById<EditText>(R.id.binding_phone_phone_et)
            .filters = phoneFilters

    }


    private var accessTokenBean: WechatAccessTokenBean? = null
    /**
     * Stays "1" until setupListeners reads the arguments.
     */
    private var verifyType = "1"
    // The number the code was last sent to.
    private var sentPhone = ""

    override fun initData() {

        TextChangeBinder.bind(requireView().findViewById(R.id.binding_phone_phone_et)) { phone ->
            requireView()
                .findViewById<TextView>(R.id.binding_phone_next_step_tv).isEnabled = CommonUtils.isMobile(phone)
        }

        requireView()
            .findViewById<TextView>(R.id.binding_phone_next_step_tv)
            .setOnClickListener {
                // Saved before the request so the result observer forwards this exact number.
                sentPhone = requireView()
                    .findViewById<EditText>(R.id.binding_phone_phone_et).text.toString()
                viewModel.sendCode(sentPhone, verifyType)
            }


    }

    override fun setupListeners(root: View) {
        accessTokenBean = arguments?.getParcelable("access_token_bean")
        // "3" when a known account has no phone bound yet, otherwise "1"
        verifyType = if (accessTokenBean?.userId.isNullOrEmpty()) {
            "1"
        } else {
            // Only reached when userId is non-empty, so the bean is present here; a null
            // isBindPhone throws instead of choosing a type.
            if (accessTokenBean?.isBindPhone ?: throw NullPointerException()) {
                "1"
            } else {
                "3"
            }
        }
        // Observed with the view lifecycle, so results stop arriving once the view is destroyed.
        viewModel.result.observe(viewLifecycleOwner, Observer<BaseResult<String>> { result ->
            if (result.isSuccess) {
                val bundle = Bundle()
                // The number sent, even if the field was edited while the request ran.
                bundle.putString("phoneNum", sentPhone)
                bundle.putString("verify_type", verifyType)
                // Stays null when no bean was passed in, and is forwarded that way.
                bundle.putParcelable("access_token_bean", accessTokenBean)
                (context as LoginActivity).navigateToFragmentWithArgs(R.id.verificationCodeFragment,
                    true,
                    bundle)
            } else {
                ErrorHandler.handleError(requireContext(), result.code, result.msg)
            }
        })
    }


}
