/*
 * Checks what a successful login sets off through MainActivity: the auth tickets the backend
 * serves are written to the local video-auth table once, and a unique work named renew_token is
 * queued that, when run, stores and posts a new serverRandom. A third test points the app's
 * Retrofit at a throwaway local HTTP server to count how many requests the renewal worker makes
 * for each answer code. WorkManager is reset before every test, and database calls go through io
 * so they run off the test thread.
 */
package com.brariro.hoo.start

import android.app.job.JobScheduler
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.brariro.hoo.AppTest
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.watch.VideoAuthBean
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.worker.RenewTokenWorker
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import unnamed.MessageEvent
import unnamed.RetrofitClient
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * What a login sets off in MainActivity ("login_succeed"): the auth tickets stored, and the
 * periodic serverRandom renewal (RenewTokenWorker, run by the app's own on-demand WorkManager).
 */
class AfterLoginTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** WorkManager is a JVM singleton bound to the first test's application: start it afresh. */
    @Before
    fun freshWorkManager() {
        // Both static instances are cleared, so the next getInstance builds a WorkManager for this
        // test's application instead of returning one from an earlier test.
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    /**
     * Runs the block on a new thread and waits with join, so the assignment is visible afterwards;
     * the block must return a non-null value.
     */
    private fun <T> io(block: () -> T): T {
        var result: T? = null
        thread { result = block() }.join()
        return result!!
    }

    @Test
    fun loginSucceedStoresTheAuthTicketsOnce() {
        val phone = "13960000011"
        loggedInUser(phone)
        val uid = backend.userIdOf(phone)
        // Two orders are created and marked paid so the account is owed tickets; served is the set
        // of ticket strings from both the role and the video tickets.
        val served = runBlocking {
            backend.markPaid(api.createOrder(1016, 1001, 1, "127.0.0.1", 9.9, "").data.orderNum!!)
            backend.markPaid(api.createOrder(1014, 0, 1, "127.0.0.1", 0.0, "").data.orderNum!!)
            api.getAuthTicket().data.let { it.roleTicket + it.videoTicket }.map { it.ticket }.toSet()
        }
        // Logging out first means the login below happens while MainActivity is running.
        LoginManager.getInstance().initLogout(app)
        val dao = AppDatabase.getInstance().videoAuthDao()
        // rows left over from before (a count unlike the served one)
        io { repeat(3) { dao.insert(VideoAuthBean(0, "old", 1001, uid)) } }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        loggedInUser(phone)
        // The stored tickets must end up equal to the served set, so none of the three old rows
        // remain; the size check rules out duplicates.
        waitUntil("tickets stored") { io { dao.findByUid(uid) }.map { it.ticket }.toSet() == served }
        val stored = io { dao.findByUid(uid) }
        assertEquals(2, stored.size)

        // another login_succeed: the same tickets are not stored again
        val answered = main.viewModel.authTicketLiveData.value
        EventBus.getDefault().post(MessageEvent("login_succeed", ""))
        // Waits for a new LiveData object, not an equal one, so the second fetch has really
        // answered; the short sleep then gives any storing time to happen before the rows are
        // compared.
        waitUntil("tickets fetched again") { main.viewModel.authTicketLiveData.value !== answered }
        Thread.sleep(200)
        assertEquals(stored, io { dao.findByUid(uid) })
    }

    @Test
    fun loginEnqueuesTheRenewalThatStoresAndPostsR1() {
        val posted = mutableListOf<Any?>()
        EventBus.getDefault().register(object {
            @Subscribe
            fun on(event: MessageEvent) {
                // Event data is added under the list's lock because the worker posts from another
                // thread.
                if (event.type == "h5_renew_r1") synchronized(posted) { posted.add(event.data) }
            }
        })
        Robolectric.buildActivity(MainActivity::class.java).setup()
        loggedInUser("13960000021")
        val workManager = WorkManager.getInstance(app) as WorkManagerImpl
        val work = workManager.getWorkInfosForUniqueWork("renew_token")
        // Exactly one work item under the unique name, in the ENQUEUED state.
        waitUntil("renewal enqueued") { work.get().singleOrNull()?.state == WorkInfo.State.ENQUEUED }
        // Android's job scheduler holds it for one period (15 minutes), then starts it as its
        // SystemJobService does (Robolectric runs no jobs)
        val jobs = app.getSystemService(JobScheduler::class.java)
        waitUntil("job scheduled") { jobs.allPendingJobs.isNotEmpty() }
        // One second is added before truncating to minutes, so a latency just under fifteen
        // minutes still reads as 15.
        assertEquals(15, TimeUnit.MILLISECONDS.toMinutes(jobs.allPendingJobs.single().minLatencyMillis + 1000))
        assertTrue(posted.isEmpty())
        // startWork runs the queued renewal now instead of after the delay.
        workManager.startWork(work.get().single().id.toString())
        waitUntil("serverRandom renewed") { synchronized(posted) { posted.isNotEmpty() } }
        // Exactly one event was posted, carrying the serverRandom LoginManager now holds.
        assertEquals(listOf(LoginManager.getInstance().serverRandom), posted)
        // the backend took the renewed serverRandom for this login
        assertTrue(runBlocking { api.getAuthTicket() }.isSuccess)
    }

    @Test
    fun code4600IsRetriedUpToFiveRequests() {
        // Codes are served in the order queued; once the queue is empty every answer is 4600.
        val answers = ArrayDeque<Int>()
        val hits = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                hits.incrementAndGet()
                val code = synchronized(answers) { answers.removeFirstOrNull() } ?: 4600
                // Only code 200 carries data with a random field; any other code sends null data.
                val body = ("{\"code\":$code,\"msg\":\"\",\"data\":" +
                        (if (code == 200) "{\"random\":\"r-renewed\"}" else "null") + "}").toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        // the app's Retrofit pointed at a server that answers what the backend never sends
        val real = RetrofitClient.getInstance().let { RetrofitClient.retrofit }
        RetrofitClient.retrofit = real.newBuilder().baseUrl("http://127.0.0.1:${server.address.port}/api/").build()
        // Each call queues fresh answers, zeroes the hit count, enqueues a one-time renewal and
        // returns its final state.
        fun renew(vararg codes: Int): WorkInfo.State {
            synchronized(answers) { answers.clear(); answers.addAll(codes.toList()) }
            hits.set(0)
            val request = OneTimeWorkRequestBuilder<RenewTokenWorker>().build()
            val workManager = WorkManager.getInstance(app)
            workManager.enqueue(request)
            waitUntil("renewal done") { workManager.getWorkInfoById(request.id).get().state.isFinished }
            return workManager.getWorkInfoById(request.id).get().state
        }
        try {
            // Six 4600 answers: the worker stops after five requests and fails. Two 4600s then
            // 200: success on the third request with the renewed value stored. 401: failure after
            // one request, with no retry.
            assertEquals(WorkInfo.State.FAILED, renew(4600, 4600, 4600, 4600, 4600, 4600))
            assertEquals(5, hits.get())
            assertEquals(WorkInfo.State.SUCCEEDED, renew(4600, 4600, 200))
            assertEquals(3, hits.get())
            assertEquals("r-renewed", LoginManager.getInstance().serverRandom)
            assertEquals(WorkInfo.State.FAILED, renew(401))
            assertEquals(1, hits.get())
        } finally {
            RetrofitClient.retrofit = real
            server.stop(0)
        }
    }
}
