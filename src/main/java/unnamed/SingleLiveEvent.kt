package unnamed

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : q10<T?>() {
    private val pending = AtomicBoolean(false)

    /**
     * 通过原子类型记录改变是否被消费
     */
    @g1
    override fun i(owner: j10, observer: r10<in T?>) {
        if (g()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Observe through the parent with a wrapping observer
        super.i(owner, r10 { t ->
            if (pending.compareAndSet(true, false)) {
                // Only the first wrapper to flip pending from true to false delivers, so each
                // value reaches one observer, once.
                observer.onChanged(t)
            }
        })
    }

    /**
     * 通过原子类型判断是否消费数据
     */
    @g1
    override fun p(value: T?) {
        // Set before dispatching so the wrapper sees the flag as true.
        pending.set(true)
        super.p(value)
    }

    /**
     * Sets a null value.
     */
    @g1
    fun call() {
        p(null)
    }

    companion object {
        private const val TAG = "SingleLiveEvent"
    }
}
