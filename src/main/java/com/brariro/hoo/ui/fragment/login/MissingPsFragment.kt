/*
 * Shows the phone number carried in a WechatAccessTokenBean from the fragment arguments and lets
 * the user request a verification code for it. Tapping the code view sends the request through the
 * view model. A successful result opens the verification code screen with the number, verify_type
 * "0" and the same bean. setupListeners reads accessTokenBean, so it relies on initViews having
 * run first.
 */
package com.brariro.hoo.ui.fragment.login

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.brariro.hoo.R
import com.brariro.hoo.model.login.WechatAccessTokenBean
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.StringUtils
import com.brariro.hoo.viewmodel.login.MissingPsViewModel
import unnamed.BaseVmFragment
import unnamed.ErrorHandler

class MissingPsFragment : BaseVmFragment<MissingPsViewModel>() {
    private var accessTokenBean: WechatAccessTokenBean? = null


    private fun getMissingPsLayoutPhoneNum() = requireView().findViewById<TextView>(R.id.missing_ps_layout_phone_num)
    private fun getMissingPsLayoutVerificationCode() = requireView().findViewById<TextView>(R.id.missing_ps_verification_code)


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.missing_ps_fragment
    }

    override fun onFirstStart() {
    }

    override fun initViews(root: View) {
        // Null when the arguments are missing or hold no bean under "access_token_bean"; the other
        // methods then have no number to use.
        accessTokenBean = arguments?.getParcelable("access_token_bean")

    }

    override fun setupListeners(root: View) {

        LogUtils.e("MissingPsFragment"+accessTokenBean?.phoneNum)
        // The display text comes from StringUtils.replaceStr, given the number, which may be null,
        // and "****".
        getMissingPsLayoutPhoneNum().text = StringUtils.replaceStr(accessTokenBean?.phoneNum, "****")


        viewModel.result.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess) {
                val args = Bundle()
                args.putString("phoneNum", accessTokenBean?.phoneNum)
                args.putString("verify_type", "0")
                // The bean is passed on so the next screen receives the same one.
                args.putParcelable("access_token_bean", accessTokenBean)
                (context as LoginActivity).navigateToFragmentWithArgs(R.id.verificationCodeFragment, true, args)
            } else {
                ErrorHandler.handleError(requireContext(), result.code, result.msg)
            }
        }



    }

    override fun initData() {
        getMissingPsLayoutVerificationCode().setOnClickListener {
            // With no bean or no number, the tap does nothing.
            accessTokenBean?.phoneNum?.let {
                viewModel.sendVerificationCode(it, "0")
            }
        }
    }

    companion object {

            fun newInstance(): MissingPsFragment {
                return MissingPsFragment()
            }

    }

}
