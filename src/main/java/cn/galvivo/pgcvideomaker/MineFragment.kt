/*
 * Screen for the user's own profile, built on the MVP base fragment, where MinePresenter loads the
 * data and calls back into this class. A refresh starts on first setup when a network is present,
 * whenever the page becomes visible or resumes while visible, and on each LoginEvent. The loaded
 * MineInfoBean goes to bindInfo, which first syncs the account data and then fills the header view
 * and the list adapter. The header's ViewPager scrolling is switched on only while the page is
 * shown.
 */
package cn.galvivo.pgcvideomaker

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.basics.bean.LoginEvent
import cn.galvivo.basics.mvp.MvpBaseFragment
import cn.galvivo.pgcvideomaker.mine.adapter.MineRecyclerAdapter
import cn.galvivo.pgcvideomaker.mine.bean.MineInfoBean
import cn.galvivo.pgcvideomaker.mine.contract.MineContract
import cn.galvivo.pgcvideomaker.mine.presenter.MinePresenter
import cn.galvivo.pgcvideomaker.mine.view.MineHeaderView
import cn.galvivo.pgcvideomaker.module_login.dao.User
import cn.galvivo.pgcvideomaker.module_login.dao.UserDbManager
import cn.galvivo.ui.MyLinearLayoutManager
import com.blankj.utilcode.util.BarUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.util.Logger
import util.ToastUtils2

import mineview.MineView

import account.AccountManager

class MineFragment : MvpBaseFragment<MineContract.Presenter>(), MineView {
    private lateinit var mineRecyclerView: RecyclerView

    private var adapter: MineRecyclerAdapter? = null
    private var headerView: MineHeaderView? = null

    override fun initPresenter(): MineContract.Presenter {
        return MinePresenter(this)
    }

    /**
     * userVisible is set before the other work so that onResume, which reads it, sees the new
     * value.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        userVisible = isVisibleToUser
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            super.onResume()
            headerView?.setViewPagerScrollStatus(true)
            refreshData()
        } else {
            headerView?.setViewPagerScrollStatus(false)
        }
    }

    fun isLazyLoad(): Boolean = true

    override fun useEventBus(): Boolean = true

    override fun getLayoutId(bundle: Bundle?): Int = R.layout.fragment_mine_new

    override fun initViews(view: View, bundle: Bundle?) {
        mineRecyclerView = view.findViewById(R.id.mineRecyclerView)
        setupRecyclerView()
    }

    /**
     * Refreshes only when the last visibility hint said the page was shown, so hidden pages in a
     * pager don't reload on resume.
     */
    override fun onResume() {
        super.onResume()
        if (userVisible) {
            refreshData()
            if (headerView != null) {
                headerView!!.setViewPagerScrollStatus(true)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (headerView != null) {
            headerView!!.setViewPagerScrollStatus(false)
        }
    }

    private var info: MineInfoBean? = null

    /**
     * The cast requires the RecyclerView's parent to be a LinearLayout. The top margin equal to
     * the status bar height keeps the list out from under the status bar.
     */
    private fun setupRecyclerView() {
        mineRecyclerView.layoutManager = MyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = MineRecyclerAdapter(context)
        headerView = MineHeaderView(activity)
        adapter?.setHeaderView(headerView, mineRecyclerView)
        mineRecyclerView.adapter = adapter
        val lp = mineRecyclerView.layoutParams as LinearLayout.LayoutParams
        val statusBarHeight = BarUtils.getStatusBarHeight()
        lp.setMargins(0, statusBarHeight, 0, 0)
        mineRecyclerView.layoutParams = lp
        // When offline, the header shows empty info instead of starting a request.
        if (!isNetworkAvailable(context)) {
            //没有网络
            headerView?.setMineInfo(null)
            adapter?.notifyDataSetChanged()
        } else {
            refreshData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        headerView?.unregisterPageListener()
    }


    /**
     * Shows the presenter's error message, then resets the header to empty info.
     */
    override fun onError(msg: String) {
        ToastUtils2.showShortWithContext(context, msg)
        headerView?.setMineInfo(null)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Runs on the main thread. It receives events only because useEventBus returns true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        Logger.logDebug("onMessageEvent---, LoginEvent = $event")
        refreshData()
    }

    /**
     * Returns false for a null context and for no active network. Otherwise it returns the active
     * network's isAvailable flag.
     */
    fun isNetworkAvailable(c: Context?): Boolean {
        if (c != null) {
            val cm = c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo
            return info?.isAvailable ?: false
        }
        return false
    }

    //是否显示
    private var userVisible = false

    /**
     * syncUserInfo runs first and reads this.info, so the field must be assigned before it is
     * called.
     */
    fun bindInfo(info: MineInfoBean?) {
        this.info = info
        syncUserInfo()
        headerView?.bindBanners(info)
        headerView?.setMineInfo(info)
        adapter?.setItems(info?.list_items)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Skips the write only when name, icon and gender are all non-null and equal to the cached
     * account's values. For example, a matching name and icon with a null gender still writes.
     * Otherwise it copies the values into AccountManager and into the database row found by
     * openId, and creates a new User when no row exists.
     */
    private fun syncUserInfo() {
        if (info == null) return
        val userBean = AccountManager.userBean
        if (info?.name != null && info!!.name == userBean?.name
            && null != info!!.icon && info!!.icon == userBean?.icon
            && info!!.gender != null && info!!.gender == userBean?.gender
        ) {
            return
        }
        userBean?.name = info?.name
        userBean?.icon= info?.icon
        userBean?.gender= info?.gender
        AccountManager.userBean = userBean
        var user = UserDbManager.getInstance().findByOpenIdOrAtk(AccountManager.openId)
        if (user == null) {
            user = User()
        }
        user.name = info?.name
        user.icon = info?.icon
        user.gender = info?.gender
        UserDbManager.getInstance().createOrUpdate(user)
    }

    /**
     * isRefresh and page are ignored, and every load replaces the whole view state.
     */
    override fun onInfoLoaded(isRefresh: Boolean, page: Int, bean: MineInfoBean?) {
        this.bindInfo(bean)
    }

    /**
     * The result arrives asynchronously through onInfoLoaded or onError.
     */
    fun refreshData() {
        getPresenter().getMineInFo()
    }
}
