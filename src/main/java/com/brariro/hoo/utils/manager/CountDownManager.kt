package com.brariro.hoo.utils.manager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * 倒计时类
 */
class CountDownManager {

    private var countDownJob: Job? = null
    
    /**
     * 初始化
     *
     * @param second                倒计时时长
     * @param countDownListener     倒计时的结果监听
     */
    fun initCountDown(second: Int, countDownListener: CountDownListener?) {
        // Collected on the main scope, so onCountDown runs on the main thread; a new call cancels
        // the previous countdown and only the latest call's job is kept for cancelling.
        countDownJob?.cancel()
        countDownJob = CoroutineScope(Dispatchers.Main).launch {
            flow {
                (second downTo 1).forEach {
                    // 每条数据发射间隔时间
                    delay(1000)
                    // For second = 3 this emits 3, 2, 1, one second apart; second of 0 or less
                    // emits nothing.
                    emit(it)
                }
            }.flowOn(Dispatchers.IO)
                .onStart {
                }
                .catch {
                    // errors are swallowed
                }
                .collect {
                    countDownListener?.onCountDown(it)
                }
        }
    }

    /**
     * 取消倒计时
     */
    fun cancelCountDown() {
        if (null != countDownJob) {
            countDownJob?.cancel()
        }
    }
    
    interface CountDownListener {
        fun onCountDown(residue: Int)
    }
    

    companion object {
        /**
         * Created once on first access, then shared.
         */
        val instance : CountDownManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CountDownManager()
        }
    }
}
