/*
 * An empty view model whose behaviour all comes from BaseViewModel.
 */
package com.brariro.hoo.viewmodel.login

import com.brariro.hoo.base.BaseViewModel

class WechatAuthorViewModel : BaseViewModel()
