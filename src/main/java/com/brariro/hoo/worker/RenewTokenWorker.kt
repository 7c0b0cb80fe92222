/*
 * Background job that asks the server for a fresh random value, stores it in LoginManager and
 * broadcasts it on EventBus as an h5_renew_r1 event. A reply with code 4600 retries by calling
 * doWork again, up to five requests per worker instance. Any other error code or exception ends
 * the work as failed.
 */
package com.brariro.hoo.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.brariro.hoo.utils.manager.LoginManager
import kotlinx.coroutines.coroutineScope
import unnamed.ApiService
import unnamed.MessageEvent
import org.greenrobot.eventbus.EventBus
import unnamed.RetrofitClient

/**
 * Description: 刷新r1
 */
class RenewTokenWorker(context: Context, workerParams: WorkerParameters) :
        CoroutineWorker(context, workerParams) {
    private val appContext = context
    /**
     * Kept across the recursive doWork calls: after the fifth 4600 reply it reaches 5, and the
     * work fails instead of retrying.
     */
    private var retryCount = 0
    override suspend fun doWork(): Result {

        return coroutineScope {
            try {
                val result = RetrofitClient.getInstance().createService(ApiService::class.java).renewToken()
                if (result.isSuccess) {
                    LoginManager.getInstance().serverRandom = result.data.random
                    EventBus.getDefault().post(MessageEvent("h5_renew_r1", result.data.random))
                    Result.success()
                } else {
                    if (result.code == 4600) {
                        retryCount++
                        if (retryCount < 5) {//最多请求5次
                            doWork()
                        } else {
                            Result.failure()
                        }
                    } else {
                        Result.failure()
                    }
                }
            } catch (e: Exception) {
                Result.failure()
            }
        }
    }

}
