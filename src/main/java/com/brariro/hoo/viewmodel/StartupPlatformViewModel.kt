/*
 * Holds the startup-platform screen state as read-only LiveData: a list of ten empty platform
 * items and a fixed title, each posted once when the view model is built.
 */
package com.brariro.hoo.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.StartPlatformBean

class StartupPlatformViewModel : BaseViewModel() {

    // 默认填充 10 个空的平台项
    private val platformsSource = MutableLiveData<List<StartPlatformBean>>().apply {
        val list = ArrayList<StartPlatformBean>()
        for (i in 1..10) {
            list.add(StartPlatformBean())
        }
        // postValue hands the list to the main thread later, so observers see it only after that
        // dispatch.
        postValue(list)
    }
    val platforms: LiveData<List<StartPlatformBean>> = platformsSource

    private val titleSource = MutableLiveData<String>().apply {
        postValue("创业平台")
    }
    val title: LiveData<String> = titleSource
}
