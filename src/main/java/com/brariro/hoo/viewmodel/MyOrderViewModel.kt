/*
 * Offers four fixed order tab titles as read-only LiveData, set once when the view model is built.
 */
package com.brariro.hoo.viewmodel

import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseViewModel
import androidx.lifecycle.MutableLiveData

class MyOrderViewModel : BaseViewModel() {

    private val orderTabsSource = MutableLiveData<MutableList<String>>().apply { value = mutableListOf("全部订单", "待付款", "已完成", "已取消") }
    val orderTabs: LiveData<MutableList<String>> = orderTabsSource

}
