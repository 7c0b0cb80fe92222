/*
 * Gives every video test a recording network that can be switched off per path. Before each test,
 * the shared RetrofitClient.retrofit is replaced by a copy whose OkHttp client logs each request's
 * path and parameters and throws for paths marked offline; after the test, the app's own instance
 * is put back. Both instances are built lazily once per process and kept in the companion with the
 * log and the offline set, which setup clears. The other members are small helpers over
 * Robolectric shadows.
 */
package com.brariro.hoo.video

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.AppTest
import com.brariro.hoo.R
import okhttp3.FormBody
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import unnamed.RetrofitClient
import java.io.IOException
import java.util.Collections

/** Shared steps of the video tests: requests seen going out, a cut network, screens. */
abstract class VideoTestBase : AppTest() {
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun watchRequests() {
        sent.clear()
        failing.clear()
        RetrofitClient.retrofit = online
    }

    @After
    fun stopWatching() {
        RetrofitClient.retrofit = plain
    }

    /** Query and form fields of each request sent to [path]. */
    protected fun sentTo(path: String): List<Map<String, String>> =
        synchronized(sent) { sent.filter { it.first == path }.map { it.second } }

    /** Requests to [paths] fail as with no network, until [online]. */
    protected fun offline(vararg paths: String) = failing.addAll(paths)

    protected fun online() = failing.clear()

    /**
     * Retries by clicking the text inside an empty or error view.
     */
    protected fun reload(empty: View) = empty.findViewById<View>(R.id.view_empty_tv).performClick()

    protected fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** The screen the app asked to open last (and forgets it). */
    protected fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Consumes the next started intent and fails unless its component is the given class.
     */
    protected fun opened(cls: Class<*>): Intent = started()!!.also { assertEquals(cls.name, it.component!!.className) }

    protected fun popup(): PopupWindow? = shadowOf(app).latestPopupWindow

    protected fun View.tap(id: Int) = findViewById<View>(id).performClick()

    protected fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    protected fun post(event: Any) = EventBus.getDefault().post(event)

    protected fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Lays out [rv] large enough for all its rows and gives row [i]'s view. */
    protected fun row(rv: RecyclerView, i: Int): View {
        // A height of 20000 pixels lays out all the rows these tests reach, so a holder exists for
        // each index used; an index beyond the list makes the !! fail.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Walks depth first in child order; views that hold no text add nothing, so an empty result
     * means no TextView was found.
     */
    protected fun texts(v: View): List<String> = when (v) {
        is android.widget.TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        private val failing: MutableSet<String> = Collections.synchronizedSet(HashSet())
        private val sent = Collections.synchronizedList(ArrayList<Pair<String, Map<String, String>>>())

        /**
         * Calling getInstance first makes RetrofitClient build its Retrofit before the field is
         * read and kept as the app's own.
         */
        private val plain by lazy { RetrofitClient.getInstance().let { RetrofitClient.retrofit } }

        /** The app's Retrofit, its client noting each request. */
        private val online: Retrofit by lazy {
            val client = (plain.callFactory() as okhttp3.OkHttpClient).newBuilder()
                .addInterceptor(Interceptor { chain ->
                    val req = chain.request()
                    val params = HashMap<String, String>()
                    val url = req.url()
                    url.queryParameterNames().forEach { params[it] = url.queryParameter(it) ?: "" }
                    (req.body() as? FormBody)?.let { f -> (0 until f.size()).forEach { params[f.name(it)] = f.value(it) } }
                    // Keys are the path after /api/, so tests name endpoints without the base URL;
                    // a path without /api/ stays whole.
                    val path = url.encodedPath().substringAfter("/api/")
                    // Logged before the offline check, so failed requests are still counted, as
                    // the retried pages expect.
                    sent.add(path to params)
                    // Throwing an IOException makes the call fail as a lost connection would.
                    if (path in failing) throw IOException("offline: $path")
                    chain.proceed(req)
                }).build()
            plain.newBuilder().client(client).build()
        }
    }
}
