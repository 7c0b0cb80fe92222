/*
 * Loads one page of transaction flow entries for a receipt type and publishes it through one
 * LiveData, which the load method also returns. Each call posts into the same holder, replacing
 * the previous page rather than adding to it.
 */
package com.brariro.hoo.viewmodel.mine

import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.AccountDetailsBean
import com.brariro.hoo.model.PageInfo

import unnamed.ApiService
import unnamed.RetrofitClient
import androidx.lifecycle.MutableLiveData

class AccountDetailsViewModel : BaseViewModel(){

    private val accountDetailsData = MutableLiveData<BaseResult<List<AccountDetailsBean>>>()
    val accountDetailsLiveData= accountDetailsData


    fun loadAccountDetails(
        receiptType: Int,
        pageInfo: PageInfo
    ): MutableLiveData<BaseResult<List<AccountDetailsBean>>> {
        // Only pageInfo.page reaches the request, while pageInfo.isFirstPage is handed to launchGo
        // as its second argument.
        launchGo({
            accountDetailsData.postValue(RetrofitClient.getInstance().createService(
                ApiService::class.java).getTransFlow(receiptType, pageInfo.page))
        },
            pageInfo.isFirstPage
        )

        return accountDetailsData
    }
}
