package com.brariro.hoo.viewmodel

import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.StartPlatformBean
import unnamed.ValueLiveData

class StartupPlatformViewModel : BaseViewModel() {

    // 默认填充 10 个空的平台项
    private val platformsSource = ValueLiveData<List<StartPlatformBean>>().apply {
        // Ten placeholder items (1..10 is inclusive), so observers get a full list at
        // construction, before any other data arrives.
        val list = ArrayList<StartPlatformBean>()
        for (i in 1..10) {
            list.add(StartPlatformBean())
        }
        update(list)
    }
    val platforms: LiveData<List<StartPlatformBean>> = platformsSource

    private val titleSource = ValueLiveData<String>().apply {
        update("创业平台")
    }
    val title: LiveData<String> = titleSource
}
