/*
 * A LiveData that delivers each posted value at most once, using an atomic pending flag. postValue
 * raises the flag. The wrapper placed around each observer lowers it and forwards the value only
 * when it was raised. After one delivery, lifecycle replays and other observers see nothing until
 * the next post.
 */
package unnamed

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T?>() {
    /**
     * True from a postValue until the first wrapped observer consumes that value.
     */
    private val pending = AtomicBoolean(false)

    /**
     * 通过原子类型记录改变是否被消费
     */
    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T?>) {
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Observe through the parent with a wrapping observer
        super.observe(owner, Observer { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    /**
     * 通过原子类型判断是否消费数据
     */
    @MainThread
    override fun postValue(value: T?) {
        pending.set(true)
        super.postValue(value)
    }

    /**
     * Sets a null value.
     */
    @MainThread
    fun call() {
        // Goes through postValue, so the flag is raised and null is delivered once, like any other
        // value.
        postValue(null)
    }

    companion object {
        private const val TAG = "SingleLiveEvent"
    }
}
