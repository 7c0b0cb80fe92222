/*
 * Holds the main screen's tab titles, loads an auth ticket and upgrade data into LiveData, and
 * runs the in-app update. startUpgrade either reinstalls a recent finished download found through
 * the id stored as upgrade_id, or calls enqueueDownload. enqueueDownload queues the APK, polls it
 * every second to feed progress into the popup, stores the id on success and hands the file to
 * installApk. Progress appears only if showUpdatePopup ran first, since setProgress does nothing
 * while popupWindow is null.
 */
package com.brariro.hoo.viewmodel

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.UpgradeBean
import com.brariro.hoo.model.watch.AuthTicketBean
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import java.io.File
import java.util.Timer
import java.util.TimerTask
import unnamed.ApiService
import unnamed.RetrofitClient
import unnamed.UpdatePopup

class MainViewModel : BaseViewModel() {

    private val tabTitles: MutableLiveData<MutableList<String>>
    val tabTitlesLiveData: LiveData<MutableList<String>>

    /**
     * Same object as authTicketResult, so it carries every fetchAuthTicket result.
     */
    val authTicketLiveData: MutableLiveData<BaseResult<AuthTicketBean>>
    private val authTicketResult = MutableLiveData<BaseResult<AuthTicketBean>>()

    private val upgradeResult = MutableLiveData<BaseResult<UpgradeBean>>()


    init {
        // The three titles are set at construction, so observers get them at once.
        tabTitles = MutableLiveData<MutableList<String>>().apply { value = mutableListOf("首页", "聊天", "我的") }
        tabTitlesLiveData = tabTitles

        authTicketLiveData = authTicketResult
    }


    /**
     * 获取AuthTicket
     */
    fun fetchAuthTicket(): MutableLiveData<BaseResult<AuthTicketBean>> {
        // Every call writes into the same LiveData and returns it, so repeated calls feed one
        // observer.
        launchGo({ authTicketResult.value = RetrofitClient.getInstance().createService(ApiService::class.java).getAuthTicket() })
        return authTicketResult
    }

    fun fetchUpgrade(): MutableLiveData<BaseResult<UpgradeBean>> {
        // upgradeResult has no public field, so the LiveData returned here is the only way to
        // observe the upgrade check.
        launchGo({ upgradeResult.value = RetrofitClient.getInstance().createService(ApiService::class.java).checkUpgrade(10000, 1) })
        return upgradeResult
    }

    /**
     * Shared by showUpdatePopup and setProgress; each show call replaces it.
     */
    var popupWindow: UpdatePopup? = null

    /**
     * The context must be an Activity, since it is cast to one to check isFinishing and reach its
     * window.
     */
    fun showUpdatePopup(context: Context, updateAppPopListener: UpdatePopup.Callback, content: String) {

        popupWindow = UpdatePopup(context, ViewGroup.LayoutParams.MATCH_PARENT)

        popupWindow?.setContent(content)

        popupWindow?.setListener(updateAppPopListener)

        // A finishing Activity gets no popup, yet popupWindow already holds the new one.
        if ((context as Activity).isFinishing) {
            return
        }

        if (popupWindow != null) {
            val window = context.window
            popupWindow?.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
        }
    }


    /**
     * Does nothing until showUpdatePopup has stored a popup.
     */
    private fun setProgress(progress: Int) {
        popupWindow?.setProgress(progress)
    }


    /**
     * Reuses a download finished under two hours ago; every other case queues a fresh download.
     */
    fun startUpgrade(context: Context, apkUrl: String) {

        val downloadId: Long = PreferenceImpl.getInstance().getLong("upgrade_id")
        if (downloadId > 0) {

            val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            val cursor: Cursor = dm.query(DownloadManager.Query().setFilterById(downloadId))

            if (cursor.moveToFirst()) {
                val status: Int = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                val timeStamp: Long = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP))

                // The limit is 1000*60*60*2 = 7,200,000 ms: a success last modified 90 minutes ago
                // is installed, one from three hours ago is fetched again.
                if (status == DownloadManager.STATUS_SUCCESSFUL && (System.currentTimeMillis() - timeStamp < 1000 * 60 * 60 * 2)) {//2小时内不再重下载
                    LogUtils.e(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/brariro.apk-" + timeStamp)

                    // The path comes from the download's local URI rather than a fixed name, so a
                    // renamed file is still found.
                    installApk(context, Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).path!!)
                } else {
                    enqueueDownload(context, apkUrl)
                }
            } else enqueueDownload(context, apkUrl)
            cursor.close()

        } else {
            enqueueDownload(context, apkUrl)
        }


    }


    /**
     * Queues the APK and starts a timer that pushes progress to the popup each second until the
     * download succeeds, fails or its row vanishes.
     */
    private fun enqueueDownload(context: Context, apkUrl: String) {

        val dm: DownloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val request = DownloadManager.Request(Uri.parse(apkUrl))

        request.setTitle(context.getString(R.string.app_name))
        request.setDescription("应用更新")

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//显示系统通知

        request.setAllowedOverRoaming(false)

        request.setMimeType("application/vnd.android.package-archive")

        //设定下载后文件存放的位置
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdir()

        // The requested name is brariro.apk in the public Downloads folder; startUpgrade later
        // finds the file by id.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "brariro.apk")

        //将下载请求放入队列, return下载任务的ID
        val id = dm.enqueue(request)

        val query = DownloadManager.Query()

        val timer: Timer = Timer()
        val task: TimerTask = object : TimerTask() {
            override fun run() {

                val cursor: Cursor = dm.query(query.setFilterById(id))

                // A missing row stops the timer.
                if (cursor.moveToFirst()) {

                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        timer.cancel()

                        setProgress(100)
                        // Stored only after success, so startUpgrade can find this finished
                        // download.
                        PreferenceImpl.getInstance().put("upgrade_id", id)
                        // The download manager names the file anew when brariro.apk is already there.
                        installApk(context, Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).path!!)

                        cancel()
                    } else {
                        val title: String? = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE))
                        val address: String? = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        val bytes_downloaded: Int = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                        val bytes_total: Int = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                        // Multiplying as Long avoids Int overflow above about 21 MB; 2,500,000 of
                        // 10,000,000 bytes gives 25, and a total of 0 or below gives -1.
                        val pro: Int = if (bytes_total > 0) (bytes_downloaded.toLong() * 100 / bytes_total).toInt() else -1
                        LogUtils.e("$title--$address--$pro")

                        // A -1 is skipped, leaving the popup at its last value.
                        if (pro in 0..100) {
                            setProgress(pro)
                        }
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) timer.cancel()
                    }
                } else timer.cancel()
                cursor.close()
            }
        }

        // The first check runs at once, then every 1000 ms on the timer's thread.
        timer.schedule(task, 0, 1000);
    }


    private fun installApk(context: Context, path: String) {
        val uri: Uri = Uri.fromFile(File(path))
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws unless this authority matches a declared FileProvider that
            // exposes the file's directory.
            val apkUri: Uri = FileProvider.getUriForFile(context, "com.brariro.hoo.provider", File(path))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        }
        context.startActivity(intent)
    }

}
