/*
 * Gives screen models one way to run coroutine requests in viewModelScope, so they are cancelled
 * when the model is cleared, and to report progress and failures through the LiveData in UIChange.
 * launchGo wraps a block with show-dialog, toast-on-error and dismiss-dialog signals; launchOutUi
 * runs a block on the IO dispatcher with none of that handling. The screen has to observe defUI's
 * three LiveData for any of these signals to show.
 */
package com.brariro.hoo.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParseException
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.HttpException
import unnamed.ErrorType

/**
 * Base of every screen model. Requests run through launchGo, which tells the screen through defUI
 * when to show and dismiss its loading dialog and what to toast when a request fails.
 */
open class BaseViewModel : ViewModel(), LifecycleObserver {

    /**
     * Created on first use and kept for the model's life, so a screen that observes again after a
     * configuration change gets the same LiveData.
     */
    val defUI: UIChange by lazy { UIChange() }

    /**
     * Runs block on the main thread with the loading dialog and no failure callback.
     */
    fun launchGo(block: suspend () -> Unit) {
        launchGo(block, true)
    }

    /**
     * Runs block in viewModelScope on the main thread, so it may set LiveData values directly.
     * The loading dialog is shown for the first page only, and only when isShowLoading is true.
     * Any failure is toasted and then requestCallback runs; the dialog is always dismissed.
     */
    fun launchGo(
        block: suspend () -> Unit,
        isFirstPage: Boolean = true,
        requestCallback: (() -> Unit)? = null,
        isShowLoading: Boolean = true
    ) {
        viewModelScope.launch {
            if (isShowLoading && isFirstPage) {
                // Setting value directly is allowed because viewModelScope.launch runs on the main
                // dispatcher.
                defUI.showDialog.value = ""
            }
            try {
                block()
            } catch (e: CancellationException) {
                // the model was cleared: there is no screen left to tell
                throw e
            } catch (e: Throwable) {
                defUI.toastEvent.value = errorText(e)
                requestCallback?.invoke()
            } finally {
                // Runs on success, failure and cancellation alike, so a shown dialog is dismissed
                // even when the model is cleared mid-request.
                defUI.dismissDialog.value = null
            }
        }
    }

    /**
     * What the user is told about a failed request.
     */
    private fun errorText(e: Throwable): String {
        // Order matters: SocketTimeoutException is an IOException, so it is tested before the
        // IOException branch, or every timeout would read as a network error.
        return when (e) {
            is HttpException -> ErrorType.HTTP_ERROR.msg()
            is SocketTimeoutException -> ErrorType.TIMEOUT_ERROR.msg()
            is IOException -> ErrorType.NETWORK_ERROR.msg()
            is JsonParseException -> ErrorType.PARSE_ERROR.msg()
            else -> e.message ?: ErrorType.UNKNOWN.msg()
        }
    }

    /**
     * Runs block off the main thread (Dispatchers.IO), for database work; results are posted.
     */
    fun launchOutUi(block: suspend () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            block()
        }
    }

    /**
     * Signals from the model to its screen.
     */
    class UIChange {
        /** Show the loading dialog. */
        val showDialog = MutableLiveData<String>()

        /** Dismiss the loading dialog. */
        val dismissDialog = MutableLiveData<Void>()

        /** Text to toast. */
        val toastEvent = MutableLiveData<String>()
    }
}
