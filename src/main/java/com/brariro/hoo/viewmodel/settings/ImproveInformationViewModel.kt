/*
 * Holds four text values for the improve-information form: company name, ID number, legal person
 * name and the ID number's title. Each is a private MutableLiveData exposed read-only. The post
 * methods only set the matching value; nothing here validates or submits them.
 */
package com.brariro.hoo.viewmodel.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brariro.hoo.base.BaseViewModel

class ImproveInformationViewModel : BaseViewModel() {
    // 1.定义LiveData的数据类型
    private var companyNameInput = MutableLiveData<String>()
    var companyNameValue: LiveData<String> = companyNameInput

    private var idNumberInput = MutableLiveData<String>()
    var idNumberValue: LiveData<String> = idNumberInput

    private var legalPersonNameInput = MutableLiveData<String>()
    var legalPersonNameValue: LiveData<String> = legalPersonNameInput

    private var idNumberTitleInput = MutableLiveData<String>()
    var idNumberTitleValue: LiveData<String> = idNumberTitleInput

    // 2.定义提交LiveData的数据类型
    fun postCompanyName(text: String) {
        // postValue may be called from any thread; if several posts land before the main thread
        // runs, observers see only the last.
        companyNameInput.postValue(text)
    }

    fun postIdNumber(text: String) {
        idNumberInput.postValue(text)
    }

    fun postLegalPersonName(text: String) {
        legalPersonNameInput.postValue(text)
    }

    fun postIdNumberTitle(text: String) {
        idNumberTitleInput.postValue(text)
    }

}
