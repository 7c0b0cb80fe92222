package com.brariro.hoo.viewmodel.settings

import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseViewModel
import unnamed.q10

class ImproveInformationViewModel : BaseViewModel() {
    // 1.定义LiveData的数据类型
    private var firstInput = q10<String>()
    /**
     * Each input pairs a private writable holder with a read-only LiveData view, and only the post
     * methods below write the holders.
     */
    var firstValue: LiveData<String> = firstInput

    private var secondInput = q10<String>()
    var secondValue: LiveData<String> = secondInput

    private var thirdInput = q10<String>()
    var thirdValue: LiveData<String> = thirdInput

    private var fourthInput = q10<String>()
    var fourthValue: LiveData<String> = fourthInput

    // 2.定义提交LiveData的数据类型
    fun postFirstInput(name: String) {
        // Any string, empty included, is stored as given without checks.
        firstInput.p(name)
    }

    fun postSecondInput(name: String) {
        secondInput.p(name)
    }

    fun postThirdInput(name: String) {
        thirdInput.p(name)
    }

    fun postFourthInput(name: String) {
        fourthInput.p(name)
    }

}
