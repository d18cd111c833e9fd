/*
 * Builds the header of a "mine" screen: it shows the account name, subtitle, head icon and
 * follower, following and visitor counts, and runs an auto-scrolling banner pager with dot
 * indicators. setMineInfo fills the text fields from a MineInfoBean, or from AccountManager when
 * the bean is null, and keeps the bean for later clicks. bindBanners stores the banner list and
 * then has updateBanners size the pager, set its adapter, rebuild the dots and attach the
 * page-change listener. Clicks on the login, fans, follows and visitor areas pass a fast-click
 * guard first. They send a user who is not logged in to the login screen, and otherwise open
 * EvvivoCommonActivity with a JSON "data" extra while the network is available. Banner exposure
 * events are tracked for the first page when banners are bound and again on each page selection.
 */
package cn.galvivo.pgcvideomaker.mine.view;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.mine.adapter.BannerAdapter;
import cn.galvivo.pgcvideomaker.mine.bean.Banner;
import cn.galvivo.pgcvideomaker.mine.bean.MineInfoBean;
import cn.galvivo.pgcvideomaker.module_evvivo.activity.EvvivoCommonActivity;
import cn.galvivo.pgcvideomaker.module_login.activity.HistoryLoginActivity;
import cn.galvivo.ui.headIcon.HeadIconWithPendantView;
import cn.galvivo.ui.viewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.stat.EventUtils;
import app.util.DensityUtils;
import app.util.FastClickGuard;
import app.util.JsonUtils;
import app.util.KeyValueStore;
import app.util.StringUtils;
import util.ToastUtils2;
import account.AccountManager;

public class MineHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept from the constructor and used to create dots, check the network, show toasts and start
     * activities.
     */
    private Context context;
    private HeadIconWithPendantView headIconView;
    private TextView nameView;
    private TextView subtitleView;
    private TextView followersView;
    private TextView followingsView;
    private TextView visitorCountView;
    private TextView unreadVisitorView;


    private AutoScrollViewPager bannerPager;
    private LinearLayout indicatorLayout; // 指示点布局

    /**
     * Replaced as a whole by bindBanners. The page listener reads this field at event time, so it
     * always sees the latest list.
     */
    private List<Banner> banners = new ArrayList<>();

    /**
     * Created lazily once in updateBanners and shared by every selected dot; normalDotParams is
     * handled the same way for the other dots.
     */
    private LinearLayout.LayoutParams selectedDotParams; // 选中点的布局参数
    private LinearLayout.LayoutParams normalDotParams; // 正常点的布局参数

    /**
     * Created once and added again after each clearOnPageChangeListeners call, so repeated banner
     * updates do not stack copies of it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener; // 页面切换监听

    /**
     * Last value passed to setMineInfo. onClick reads its route maps, so for a logged-in user the
     * fans, follows and visitor clicks do nothing while it is null.
     */
    private MineInfoBean mineInfo;
    /**
     * Assigned only inside updateBanners, which is why bindBanners hides it only after calling
     * that method.
     */
    private ViewGroup bannerLayout;


    public MineHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public MineHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MineHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor ends here. Inflating with attachToRoot true makes the layout's children
     * children of this view, which the findViewById calls below rely on.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_mine_header, this, true);

        // setting
        findViewById(R.id.btn_setting).setOnClickListener(this);

        // head icon
        headIconView = findViewById(R.id.head_icon);

        // login
        findViewById(R.id.ll_to_login).setOnClickListener(this);
        nameView = findViewById(R.id.tv_name);
        subtitleView = findViewById(R.id.tv_subtitle);

        // follower / following / visitor counts
        findViewById(R.id.ll_fans).setOnClickListener(this);
        findViewById(R.id.ll_follows).setOnClickListener(this);
        findViewById(R.id.ll_visitor).setOnClickListener(this);
        followersView = findViewById(R.id.tv_followers);
        followingsView = findViewById(R.id.tv_followings);
        visitorCountView = findViewById(R.id.tv_visitor_total);
        unreadVisitorView = findViewById(R.id.tv_visitor_new);


        //banner
        indicatorLayout = findViewById(R.id.ll_point_group);
        indicatorLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView enterElder = findViewById(R.id.fl_enter_elder);
        // Read once at construction. A value of 0 shows the enter icon and any other value shows
        // the switch icon; a later change is not picked up by this view.
        int mode = KeyValueStore.INSTANCE.getIntOrDefault("elder_mode", 0);
        if(mode == 0)
            enterElder.setBackgroundResource(R.drawable.enter_elder_mode_icon);
        else
            enterElder.setBackgroundResource(R.drawable.elder_switch_normal_icon);
    }

    /**
     * Looks the pager up again on each call, so it may only run after initView has inflated the
     * layout.
     */
    private void updateBanners() {
        bannerLayout = findViewById(R.id.ll_banner);
        bannerPager = findViewById(R.id.viewpager_banner);
        // Drops every page listener, including one added by an earlier call, before the single
        // shared listener is added again below.
        bannerPager.clearOnPageChangeListeners();
        ViewGroup.LayoutParams layoutParams = bannerPager.getLayoutParams();
        // Pager height is 0.275 of the screen width minus 32 dp. For example, if dp2px(32) gives
        // 96 on a 1080 px screen, the result is 984 × 0.275 = 270.6, cast to 270 px.
        int width = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(32);
        layoutParams.height = (int) (0.275 * width);
        bannerPager.setLayoutParams(layoutParams);


        // The height is applied before this check, so an empty list still sizes the pager but gets
        // no adapter, listener or new dots.
        if (StringUtils.isEmpty(banners)) {
            return;
        }
        bannerPager.setOffscreenPageLimit(10);
        bannerPager.setInterval(4000);
        bannerPager.setScrollDurationFactor(6);
        bannerPager.setStopScrollWhenTouch(true);
        //创建适配器并设置
        BannerAdapter bannerAdapter = new BannerAdapter(banners);
        bannerPager.setAdapter(bannerAdapter);

        // Starts on page 0, which matches the first dot marked as selected in the loop below.
        bannerPager.setCurrentItem(0);

        // Normal dots are 10×9 dp and selected dots are 9×9 dp. Both have a 6 dp left margin.
        if (normalDotParams == null) {
            // 正常点的布局参数
            normalDotParams = new LayoutParams(DensityUtils.dp2px(10), DensityUtils.dp2px(9));
            normalDotParams.leftMargin = DensityUtils.dp2px(6);
        }

        if (selectedDotParams == null) {
            // 选中点的布局参数
            selectedDotParams = new LayoutParams(DensityUtils.dp2px(9), DensityUtils.dp2px(9));
            selectedDotParams.leftMargin = DensityUtils.dp2px(6);
        }

        if (pageChangeListener == null) {
            // 页面切换监听
            pageChangeListener = new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The whole indicator row is rebuilt on every selection instead of only the
                    // two changed dots being updated.
                    indicatorLayout.removeAllViews(); // 清空点布局
                    // The modulo keeps the index inside the list whatever position the pager
                    // reports. For example, with 3 banners, position 7 selects banner 1.
                    Banner banner = banners.get(position % banners.size());
                    EventUtils.trackEventJson("banner_exp",  buildBannerExpParams("mine", banner.getId()+"", banner.getImg_name(), banner.getBegin_time(), banner.getEnd_time(), banner.getDest_name(), new JSONObject(banner.getRoute())));
                    // Exactly one dot, the one equal to position % size, gets the checked icon and
                    // the selected params.
                    for (int i = 0; i < banners.size(); i++) {
                        View dot = new View(context); // 创建点
                        if (i == position % banners.size()) {
                            dot.setBackgroundResource(R.drawable.banner_checked_icon); // 选中点样式
                            dot.setLayoutParams(selectedDotParams); // 选中点布局参数
                        } else {
                            dot.setBackgroundResource(R.drawable.banner_not_check_icon); // 正常点样式
                            dot.setLayoutParams(normalDotParams); // 正常点布局参数
                        }
                        indicatorLayout.addView(dot); // 添加点
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
        }

        // 设置页面切换监听
        bannerPager.addOnPageChangeListener(pageChangeListener);

        // 创建指示点
        indicatorLayout.removeAllViews(); // 清空点布局
        // Because 0 % size is always 0, only the first dot starts as selected, and only the first
        // banner gets an exposure event here.
        for (int i = 0; i < banners.size(); i++) {
            View dot = new View(this.context); // 创建点
            if (i == 0 % (banners.size())) {
                Banner banner = banners.get(i % banners.size());
                EventUtils.trackEventJson("banner_exp",  buildBannerExpParams("mine", banner.getId()+"", banner.getImg_name(), banner.getBegin_time(), banner.getEnd_time(), banner.getDest_name(), new JSONObject(banner.getRoute())));
                dot.setBackgroundResource(R.drawable.banner_checked_icon); // 选中点样式
                dot.setLayoutParams(selectedDotParams); // 选中点布局参数
            } else {
                dot.setBackgroundResource(R.drawable.banner_not_check_icon); // 正常点样式
                dot.setLayoutParams(normalDotParams); // 正常点布局参数
            }
            indicatorLayout.addView(dot); // 添加点
        }
        // A single banner stops auto-scroll and hides the dots. Two or more resume scrolling and
        // show them. An empty list never reaches this point.
        if (banners.size() == 1) {
            bannerPager.stopAutoScroll();
            if (indicatorLayout != null) {
                indicatorLayout.setVisibility(View.GONE);
            }
        } else {
            bannerPager.resumeAutoScroll();
            if (indicatorLayout != null) {
                indicatorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 网络是否可用
     *
     * @param context 上下文
     * @return true:可用
     * false:不可用（网络不可用/参数错误）
     */
    public boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        {
            NetworkInfo active = connectivity.getActiveNetworkInfo();
            if (active != null) {
                return active.isAvailable();
            } else {
                return false;
            }
        }
    }

    /**
     * Does nothing until updateBanners has found the pager and created the listener.
     */
    public void unregisterPageListener() {
        if (bannerPager != null && pageChangeListener != null) {
            bannerPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * Builds the payload for "banner_exp" events. Passing a null value to JSONObject.put removes
     * that key, so null strings are left out just as a null route_target is.
     */
    public static JSONObject buildBannerExpParams(String position, String bannerId, String banner_name, String start_time, String end_time, String route_type, JSONObject route_target) {
        JSONObject params = new JSONObject();
        try {
            params.put("position", position);
            params.put("banner_id", bannerId);
            params.put("banner_name", banner_name);
            params.put("start_time", start_time);
            params.put("end_time", end_time);
            params.put("route_type", route_type);
            if (route_target != null)
                params.put("route_target", route_target);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * A null bean is ignored and the previous banners stay. Otherwise the list reference is stored
     * before updateBanners reads the field.
     */
    public void bindBanners(MineInfoBean bean) {
        if (bean == null) {
            return;
        }
        banners = bean.getBanners();
        updateBanners();
        // The banner area is hidden for an empty list; updateBanners has already returned early in
        // that case.
        if (StringUtils.isEmpty(bean.getBanners())) {
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null bean sets only the name, subtitle and head icon from AccountManager, and leaves the
     * counts and unread badge as they were.
     */
    public void setMineInfo(MineInfoBean info) {
        mineInfo = info;
        if (info == null) {
            // When online, the head icon is set from AccountManager whether or not the user is
            // logged in. When offline, a toast is shown and the icon is set only for a logged-in
            // user.
            if (isNetworkAvailable(context)) {
                if (!AccountManager.INSTANCE.isLoggedIn()) {
                    nameView.setText("请登录");
                    subtitleView.setText("点击登录/注册");
                } else {
                    subtitleView.setText("个人主页");
                    if (!TextUtils.isEmpty(AccountManager.INSTANCE.getUserName())) {
                        nameView.setText(AccountManager.INSTANCE.getUserName());
                    }
                }
                headIconView.setHead(AccountManager.INSTANCE.getUserId(), AccountManager.INSTANCE.getIcon(), "", "");
            } else {
                ToastUtils2.showShortWithContext(context, "网络未链接，请检查网络设置");
                if (!AccountManager.INSTANCE.isLoggedIn()) {
                    nameView.setText("请登录");
                    subtitleView.setText("点击登录/注册");
                } else {
                    subtitleView.setText("个人主页");
                    if (!TextUtils.isEmpty(AccountManager.INSTANCE.getUserName())) {
                        nameView.setText(AccountManager.INSTANCE.getUserName());
                    }
                    headIconView.setHead(AccountManager.INSTANCE.getUserId(), AccountManager.INSTANCE.getIcon(), "", "");
                }
            }
            return;
        }

        // The bean's icon and frame are used only for a logged-in user with a non-empty icon.
        // Otherwise the head is cleared with nulls.
        if (AccountManager.INSTANCE.isLoggedIn() && !TextUtils.isEmpty(info.getIcon())) {
            headIconView.setHead(info.getId(), info.getIcon(), info.getHead_icon_frame_url(), null);
        } else {
            headIconView.setHead(null, null, null, null);
        }

        if (AccountManager.INSTANCE.isLoggedIn()) {
            subtitleView.setText("个人主页");
            // Falls back to the AccountManager name when the bean's name is empty.
            nameView.setText(TextUtils.isEmpty(info.getName()) ? AccountManager.INSTANCE.getUserName() : info.getName());
        } else {
            nameView.setText("请登录");
            subtitleView.setText("点击登录/注册");
        }
        followersView.setText(info.getFollowers_count() + "");
        followingsView.setText(info.getFollowings_count() + "");
        visitorCountView.setText(info.getVisitor_count() + "");
        // A count of 0 makes the badge INVISIBLE, so it keeps its layout space. Otherwise it
        // shows, for example, "+5" for 5 unread visitors.
        if (info.getUnread_visitor() == 0) {
            unreadVisitorView.setVisibility(INVISIBLE);
        } else {
            unreadVisitorView.setVisibility(VISIBLE);
            unreadVisitorView.setText("+" + info.getUnread_visitor());
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any tracking or navigation happens.
        if(FastClickGuard.isRepeatedClick())return;
        Intent intent;
        String data;
        switch (v.getId()) {
            case R.id.ll_to_login:
                if (!AccountManager.INSTANCE.isLoggedIn()) {
                    HistoryLoginActivity.Companion.start(context);
                } else {
                    if (isNetworkAvailable(context)) {
                        intent = new Intent(context, EvvivoCommonActivity.class);
                        // The payload is built by string concatenation around the user id: it
                        // names the user_personal_home page and sets tab to "information".
                        intent.putExtra("data", " { \"name\": \"user_personal_home\",\"param\": { \"id\": " + AccountManager.INSTANCE.getUserId() + ",\"tab\": \"information\" } }");
                        context.startActivity(intent);
                    } else {
                        ToastUtils2.showShortWithContext(context, "网络未链接，请检查网络设置");
                    }
                }
                break;
            case R.id.ll_fans:
                EventUtils.trackEventId("fans_click");
                if (!AccountManager.INSTANCE.isLoggedIn()) {
                    HistoryLoginActivity.Companion.start(context);
                } else {
                    if (isNetworkAvailable(context)) {
                        // The "data" entry of the route map is serialized to JSON, and nothing
                        // opens if the bean, the route or the serialized string is empty. The
                        // follows and visitor cases below work the same way with their own routes.
                        if (mineInfo != null && mineInfo.getFollowers_route() != null) {
                            data = JsonUtils.toJson(mineInfo.getFollowers_route().get("data"));
                            if (!TextUtils.isEmpty(data)) {
                                intent = new Intent(context, EvvivoCommonActivity.class);
                                intent.putExtra("data", data);
                                context.startActivity(intent);
                            }
                        }
                    } else {
                        ToastUtils2.showShortWithContext(context, "网络未链接，请检查网络设置");
                    }
                }
                break;
            case R.id.ll_follows:
                EventUtils.trackEventId("follow_click");
                if (!AccountManager.INSTANCE.isLoggedIn()) {
                    HistoryLoginActivity.Companion.start(context);
                } else {
                    if (isNetworkAvailable(context)) {
                        if (mineInfo != null && mineInfo.getFollowings_route() != null) {
                            data = JsonUtils.toJson(mineInfo.getFollowings_route().get("data"));
                            if (!TextUtils.isEmpty(data)) {
                                intent = new Intent(context, EvvivoCommonActivity.class);
                                intent.putExtra("data", data);
                                context.startActivity(intent);
                            }
                        }
                    } else {
                        ToastUtils2.showShortWithContext(context, "网络未链接，请检查网络设置");
                    }
                }
                break;
            case R.id.ll_visitor:
                EventUtils.trackEventId("vistor_click");
                if (!AccountManager.INSTANCE.isLoggedIn()) {
                    HistoryLoginActivity.Companion.start(context);
                } else {
                    if (isNetworkAvailable(context)) {
                        if (mineInfo != null && mineInfo.getVisitor_route() != null) {
                            data = JsonUtils.toJson(mineInfo.getVisitor_route().get("data"));
                            if (!TextUtils.isEmpty(data)) {
                                intent = new Intent(context, EvvivoCommonActivity.class);
                                intent.putExtra("data", data);
                                context.startActivity(intent);
                            }
                        }
                    } else {
                        ToastUtils2.showShortWithContext(context, "网络未链接，请检查网络设置");
                    }

                }
                break;
            case R.id.btn_setting:
                break;
        }

    }

    /**
     * 控制banner自动滚动
     * @param start true 开始滚动，false 停止滚动
     */
    public void setViewPagerScrollStatus(Boolean start) {
        if(bannerPager == null){
            return;
        }
        if(start){
            bannerPager.startAutoScroll(2000);
        }else {
            bannerPager.stopAutoScroll();
        }
    }
}
