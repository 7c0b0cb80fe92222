/*
 * Declares a view model that adds nothing to BaseViewModel.
 */
package com.brariro.hoo.viewmodel.wxapi

import com.brariro.hoo.base.BaseViewModel

class WxapiViewModel : BaseViewModel() {
}
