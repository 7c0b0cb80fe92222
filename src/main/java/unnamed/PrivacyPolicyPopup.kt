/*
 * Shows a privacy consent popup whose text carries two clickable titles that open the user
 * agreement and privacy policy as web pages under the ApiConfig base URL. Disagreeing finishes the
 * host Activity, and agreeing dismisses the popup and then calls the optional AgreeListener. The
 * listener is stored in a field, so setListener must run before the user taps agree for the
 * callback to fire.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import com.brariro.hoo.R
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.SpannableUtils

class PrivacyPolicyPopup(private val context: Context?, initWindowHeight: Int) :
    BasePopup(context, initWindowHeight) {

    private var listener: AgreeListener? = null

    override fun getLayoutId(): Int {
        return R.layout.pop_privacy_policy_layout
    }

    override fun initViews(view: View?) {
        val privacyStr =
            "请充分阅读并理解《用户协议》和《隐私政策》感谢您信任并使用示例应用。您的一切个人信息仅拥有为您提供服务,示例应用将会全力保护您的信息安全。"

        val mPrivacyPolicyTv = view?.findViewById<TextView>(R.id.pop_privacy_policy_tv)
        val mDisagreeTv = view?.findViewById<TextView>(R.id.pop_privacy_policy_disagree_tv)
        val mAgreeTv = view?.findViewById<TextView>(R.id.pop_privacy_policy_agree_tv)

        // Requires the popup's context to be a non-null Activity; any other context throws when
        // the button is tapped.
        mDisagreeTv?.setOnClickListener {
            ((context as Activity).finish())
        }
        // With no listener set, agreeing only closes the popup.
        mAgreeTv?.setOnClickListener {
            dismiss()
            listener?.onAgree()
        }

        // In privacyStr, characters 8 to 13 are the bracketed user-agreement title and 15 to 20
        // the privacy-policy title; the first span opens the user agreement, the second the
        // privacy policy.
        mPrivacyPolicyTv?.text = SpannableUtils.changeColor(
            privacyStr,
            R.color.color_cd3301, 8, 14, 15
            , 21, object : TextClickSpan() {
                override fun onClick(widget: View) {
                    super.onClick(widget)
                    // Opens base URL + "userAgreement?code=agreementTwo", titled with the
                    // user_agreement string; a null context throws on tap.
                    ActivityUtils.startCommonWebActivity(
                        context ?: throw NullPointerException(),
                        "${ApiConfig.getWebBaseUrl()}userAgreement?" +
                                "code=agreementTwo", context.getString(R.string.user_agreement)
                    )
                }
            }, object : TextClickSpan() {
                override fun onClick(widget: View) {
                    super.onClick(widget)
                    // Same page with code=agreementOne, titled with the privacy_policy string.
                    ActivityUtils.startCommonWebActivity(
                        context ?: throw NullPointerException(),
                        "${ApiConfig.getWebBaseUrl()}userAgreement?" +
                                "code=agreementOne", context.getString(R.string.privacy_policy)
                    )
                }

            }
        )
        // Lets the TextView route taps to the spans set above.
        mPrivacyPolicyTv?.movementMethod = LinkMovementMethod.getInstance()

    }

    override fun onAfterBind(view: View?) {

    }

    /**
     * Returns the context given to the constructor, which may be null.
     */
    fun getContext(): Context? {
        return this.context
    }

    /**
     * 隐私政策弹窗的同意监听
     */
    interface AgreeListener {
        /*
         * 隐私政策同意回调
         */
        fun onAgree()
    }

    fun setListener(listener: AgreeListener?) {
        this.listener = listener
    }

    fun getListener(): AgreeListener? {
        return this.listener
    }


}
