package com.brariro.hoo.viewmodel.mine

import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.AccountDetailsBean
import com.brariro.hoo.model.PageInfo

import unnamed.ApiService
import unnamed.RetrofitClient
import unnamed.q10

class AccountDetailsViewModel : BaseViewModel(){

    private val accountDetailsData = q10<BaseResult<List<AccountDetailsBean>>>()
    val accountDetailsLiveData= accountDetailsData


    /**
     * Only the page number from pageInfo goes into the request. Whether it is the first page is
     * passed separately to launchGo.
     */
    fun loadAccountDetails(
        receiptType: Int,
        pageInfo: PageInfo
    ): q10<BaseResult<List<AccountDetailsBean>>> {
        launchGo({
            accountDetailsData.p(RetrofitClient.getInstanceLazy().createService(
                ApiService::class.java).getTransFlow(receiptType, pageInfo.page))
        },
            pageInfo.isFirstPage()
        )

        return accountDetailsData
    }
}
