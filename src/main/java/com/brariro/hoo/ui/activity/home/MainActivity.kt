/*
 * Hosts the home screen: a ViewPager of three fragments under a tab indicator, plus startup
 * checks. onCreate sets up the chat helper and status bar. initView then registers for EventBus
 * and builds the pager once the view model emits tab titles. initData checks for an upgrade and
 * syncs auth tickets into the local database, and a receiver for the WeChat refresh broadcast is
 * registered last. EventBus messages are routed to the held fragment references, onDestroy undoes
 * the receiver and EventBus registrations, and getResources applies a stored font scale to this
 * activity's resource lookups.
 */
package com.brariro.hoo.ui.activity.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.chat.DemoHelper
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.UpgradeBean
import com.brariro.hoo.model.watch.AuthTicketBean
import com.brariro.hoo.ui.fragment.home.ChatConversationListFragment
import com.brariro.hoo.ui.fragment.home.HomeFragment
import com.brariro.hoo.ui.fragment.home.MyTreasureFragment
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import com.brariro.hoo.viewmodel.MainViewModel
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.FragmentListPagerAdapter
import unnamed.LoginHelper
import unnamed.MessageEvent
import unnamed.TitleBarAdapter
import unnamed.UpdatePopup
import unnamed.ViewModelFactory

class MainActivity : AppCompatActivity(), LifecycleOwner {
    private var isAttached = false
    /**
     * Page to show, taken from the latest intent's "main_home_index" extra; 0 selects the home
     * page.
     */
    private var homeIndex = 0
    private var statusBarColor = R.color.transparent

    private lateinit var titleBarAdapter: TitleBarAdapter
    lateinit var viewModel: MainViewModel
    private lateinit var wechatReceiver: BroadcastReceiver

    /**
     * Stays true for 2000 ms after a first back press; a second press inside that window finishes
     * the activity.
     */
    private var exitPending = false // 确保返回键的确认标志变量是私有的

    private var pagerAdapter: FragmentListPagerAdapter? = null
    /**
     * Page order is home, chat, treasure, so index 0 is home, 1 is chat and 2 is treasure,
     * matching homeIndex values.
     */
    private val fragments = ArrayList<Fragment>()
    private var homeFragment: HomeFragment? = null
    private var chatFragment: ChatConversationListFragment? = null
    private var treasureFragment: MyTreasureFragment? = null

    /**
     * 0 means no override, because getResources only applies positive values; it stays 0 until
     * initView loads the stored scale.
     */
    private var fontScale = 0.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        DemoHelper.getInstance().init(this)
        DemoHelper.getInstance().initHandler(mainLooper)
        ImmersionBar.with(this)
            .statusBarColor(statusBarColor)
            .statusBarDarkFont(false)
            .init()
        // initView must come before initData, because it creates viewModel, which initData uses.
        initView()
        initListener()
        initData()

        // This must follow initView, where the lateinit wechatReceiver is assigned; registering
        // earlier would throw.
        registerWechatReceiver()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A missing extra gives 0, so a plain relaunch shows the home page.
        homeIndex = intent?.getIntExtra("main_home_index", 0)!!
        val viewPager = findViewById<ViewPager>(R.id.main_vp)
        viewPager.currentItem = homeIndex
        // The page switch happens first, then an intent carrying exit=true closes this activity.
        if (intent?.getBooleanExtra("exit",false) == true){
            finish()
        }
    }

    private fun initView() {
        fontScale = PreferenceImpl.getInstance().getFloat("font_size_scale")
        EventBus.getDefault().register(this)
        // The receiver is only built here and is registered in registerWechatReceiver. On each
        // broadcast it creates a WeChat API object for the stored app id and registers the app
        // with WeChat.
        wechatReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val wxApi = WXAPIFactory.createWXAPI(
                    this@MainActivity,
                    PreferenceImpl.getInstance().getString("wechat_app_id"),
                    false
                )
                wxApi.registerApp(PreferenceImpl.getInstance().getString("wechat_app_id"))
            }
        }

        viewModel = ViewModelProvider(this, ViewModelFactory()).get(MainViewModel::class.java)
        // The first emission builds the fragments, the tab bar and the adapter. Later emissions
        // only call notifyDataSetChanged, so the tab bar keeps the titles it was first built with.
        viewModel.tabTitlesLiveData.observe(this, Observer { tabTitles ->
            // The pages are made once; a later emission keeps them.
            if (pagerAdapter == null) {
                homeFragment = HomeFragment()
                chatFragment = ChatConversationListFragment()
                treasureFragment = MyTreasureFragment()
                fragments.add(homeFragment!!)
                fragments.add(chatFragment!!)
                fragments.add(treasureFragment!!)
            }

            if (pagerAdapter == null) {
                val viewPager = findViewById<ViewPager>(R.id.main_vp)
                bindTabBar(viewPager, tabTitles)
                pagerAdapter = FragmentListPagerAdapter(this@MainActivity.supportFragmentManager, fragments)
                // A limit equal to the page count (3) keeps every page alive, so the fragment
                // fields used by onMessageEvent keep pointing at live pages.
                viewPager.offscreenPageLimit = fragments.size
                viewPager.adapter = pagerAdapter
            } else {
                pagerAdapter?.notifyDataSetChanged()
            }
        })
    }

    private fun initListener() {

    }

    private fun initData() {
        // On success, upgrade 0 shows a popup whose dismissal finishes the activity, and upgrade 1
        // shows one that can be dismissed freely. Confirm starts the download from downloadurl in
        // both cases; any other value shows nothing.
        viewModel.fetchUpgrade().observe(this, Observer<BaseResult<UpgradeBean>> {
            if (it.isSuccess) {
                when (it.data.upgrade) {
                    0 -> {
                        viewModel.showUpdatePopup(this, object : UpdatePopup.Callback {
                            override fun onDismiss() {
                                finish()
                            }

                            override fun onConfirm() {
                                viewModel.startUpgrade(this@MainActivity, it.data.downloadurl)
                            }
                        }, it.data.description)
                    }

                    1 -> {
                        viewModel.showUpdatePopup(this, object : UpdatePopup.Callback {
                            override fun onDismiss() {
                            }

                            override fun onConfirm() {
                                viewModel.startUpgrade(this@MainActivity, it.data.downloadurl)
                            }
                        }, it.data.description)
                    }
                }
            }
        })

        // Only ticket counts are compared. For example, 2 role plus 3 video tickets is 5; with 5
        // rows already stored for the uid nothing is written, while with 4 rows all rows for that
        // uid are deleted and the 5 tickets are inserted.
        viewModel.fetchAuthTicket().observe(this, Observer<BaseResult<AuthTicketBean>> {
            if (it.isSuccess) {
                viewModel.launchOutUi({
                    val size = it.data.roleTicket.size + it.data.videoTicket.size
                    val list = AppDatabase.getInstance().videoAuthDao().findByUid(it.data.uid.toString())
                    if (size == list.size) {
                        return@launchOutUi
                    }
                    AppDatabase.getInstance().videoAuthDao().deleteByUid(it.data.uid.toString())
                    for (authBean in it.data.roleTicket) {
                        AppDatabase.getInstance().videoAuthDao().insert(authBean)
                    }
                    for (authBean in it.data.videoTicket) {
                        AppDatabase.getInstance().videoAuthDao().insert(authBean)
                    }
                })
            }
        })
    }

    private fun bindTabBar(viewPager: ViewPager, tabTitles: List<String>) {
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the tabs evenly across the indicator's width.
        commonNavigator.isAdjustMode = true
        titleBarAdapter = TitleBarAdapter(viewPager, tabTitles)
        commonNavigator.adapter = titleBarAdapter
        val magicIndicator = findViewById<MagicIndicator>(R.id.main_tab)
        magicIndicator?.navigator = commonNavigator
        // This forwards the pager's scroll and selection events to the indicator so the
        // highlighted tab follows swipes.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.main_tab), viewPager)
    }


    override fun onDestroy() {
        super.onDestroy()
        // These calls undo the receiver registration from onCreate, and the EventBus unregister
        // matches the register in initView.
        unregisterReceiver(wechatReceiver)
        DemoHelper.getInstance().removeRegisterReceiver()
        EventBus.getDefault().unregister(this)
    }

    // Broad cast received from wechat
    private fun registerWechatReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        registerReceiver(wechatReceiver, filter)
    }

    /**
     * Example: a press at 0 s shows the toast, a press at 1.5 s finishes, and a press at 2.5 s
     * would show the toast again instead. Returning true keeps the back key from reaching the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 判断按键事件的键码是否为返回键
            if (exitPending) {// 再次按下返回键时，退出应用程序
                finish()
            } else {// 第一次按下返回键时，显示确认提示，并设置确认标志为true，同时使用协程延迟一定时间后取消确认标志的值
                ToastUtils.showShort(getString(R.string.exit_confirm))
                exitPending = true
                CoroutineScope(Dispatchers.Main).launch {
                    delay(2000L)
                    exitPending = false
                }
            }
            return true // 表示事件已经被处理，不再传递给其他组件
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Events arrive on the main thread and are matched by their type string; unknown types and a
     * null event are ignored. "refresh_count_like" needs Boolean data, otherwise the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent?) {
        if (event?.type == "login_succeed") {
            LoginHelper.getInstance().onLoginSucceed(this)
            viewModel.fetchAuthTicket()
        } else if (event?.type == "refresh_home") {
            homeFragment?.refresh()
        } else if (event?.type == "refresh_count_like") {
            homeFragment?.updateLikeState(event.data as Boolean)
        } else if (event?.type == "refresh_chat") {
            chatFragment?.refresh()
        }
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        val config: Configuration = res.configuration
        // If the stored scale is 1.2 and the system scale is 1.0, the configuration is rewritten
        // to 1.2. After that the values match, so later calls skip the update.
        if (fontScale > 0 && config.fontScale != fontScale) {
            config.fontScale = fontScale
            res.updateConfiguration(config, res.displayMetrics)
        }
        return res
    }
}
