/*
 * Loads the current user's record from the local database and sends password updates to the API,
 * exposing each through its own LiveData. loadUser looks up the row by LoginManager's userId
 * through launchOutUi, and updatePassword forwards the caller's type and old password unchanged.
 */
package com.brariro.hoo.viewmodel.login

import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.login.UserBean
import com.brariro.hoo.utils.manager.LoginManager
import unnamed.ApiService
import unnamed.RetrofitClient
import androidx.lifecycle.MutableLiveData

/**
 * @describe 设置密码
 */
class SetPsdViewModel : BaseViewModel() {
    private var mutableUser: MutableLiveData<UserBean> = MutableLiveData()
    var user: LiveData<UserBean> = mutableUser

    fun loadUser() {
        launchOutUi { mutableUser.postValue(AppDatabase.getInstance().userDao().getUserById(LoginManager.getInstance().userId)) }
    }

    private val mutableUpdate = MutableLiveData<BaseResult<Void>>()
    /**
     * Exposed as MutableLiveData rather than LiveData, so outside code can also post into the
     * stream that updatePassword writes.
     */
    val update: MutableLiveData<BaseResult<Void>> = mutableUpdate

    fun updatePassword(psd: String, psdType: Int, oldPsd: String): MutableLiveData<BaseResult<Void>> {
        launchGo {
            mutableUpdate.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java)
                    .setPassword(psd, psdType, oldPsd)
            )
        }
        return mutableUpdate
    }

    /**
     * Values for updatePassword's psdType parameter; ModifyPsdViewModel sends PSD_TYPE_3.
     */
    companion object {
        const val PSD_TYPE_0 = 0

        const val PSD_TYPE_1 = 1

        const val PSD_TYPE_2 = 2

        const val PSD_TYPE_3 = 3
    }
}
