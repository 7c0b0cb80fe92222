package com.brariro.hoo.viewmodel.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brariro.hoo.base.BaseViewModel

class ImproveInformationViewModel : BaseViewModel() {
    // 1.定义LiveData的数据类型
    private var firstInput = MutableLiveData<String>()
    /**
     * Each input pairs a private writable holder with a read-only LiveData view, and only the post
     * methods below write the holders.
     */
    var firstValue: LiveData<String> = firstInput

    private var secondInput = MutableLiveData<String>()
    var secondValue: LiveData<String> = secondInput

    private var thirdInput = MutableLiveData<String>()
    var thirdValue: LiveData<String> = thirdInput

    private var fourthInput = MutableLiveData<String>()
    var fourthValue: LiveData<String> = fourthInput

    // 2.定义提交LiveData的数据类型
    fun postFirstInput(name: String) {
        // Any string, empty included, is stored as given without checks.
        firstInput.postValue(name)
    }

    fun postSecondInput(name: String) {
        secondInput.postValue(name)
    }

    fun postThirdInput(name: String) {
        thirdInput.postValue(name)
    }

    fun postFourthInput(name: String) {
        fourthInput.postValue(name)
    }

}
