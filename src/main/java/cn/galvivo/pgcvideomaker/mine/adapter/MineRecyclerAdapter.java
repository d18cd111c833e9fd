/*
 * Renders a list of ListItems rows for a RecyclerView through the BaseRecyclerAdapter base, sizing
 * each icon by a stored elder_mode setting and loading the icon and detail images by URL. Binding
 * attaches a per-row click listener that calls handleItemClick, which branches on login state.
 * Logged-in users get a network check, an analytics event and route dispatch; logged-out users
 * reach settings for the "setting" row and the login screen for any other row. The item list is
 * shared by reference through setItems, and the row count falls back to zero when the list check
 * fails.
 */
package cn.galvivo.pgcvideomaker.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import account.AccountManager;
import app.route.RouteDispatcher;
import app.stat.EventUtils;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.KeyValueStore;
import app.util.StringUtils;
import util.ToastUtils2;

import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.mine.bean.ListItems;
import cn.galvivo.pgcvideomaker.mine.view.SettingActivity;
import cn.galvivo.pgcvideomaker.module_login.activity.HistoryLoginActivity;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineRecyclerAdapter extends BaseRecyclerAdapter<MineRecyclerAdapter.MineRecyclerViewHolder> {

    public Context context;
    /**
     * Starts as an empty list, so the adapter reports zero rows until setItems supplies data.
     */
    public List<ListItems> items = new ArrayList<>();

    public MineRecyclerAdapter(Context context) {
        this.context = context;
    }
    /**
     * Stores the caller's list by reference, not a copy, so later edits to that list show up here;
     * null is tolerated by getAdapterItemCount() but onBindViewHolder() indexes it directly.
     */
    public void setItems(List<ListItems> items) {
        this.items = items;
    }
    /**
     * Logged in and offline, the only effect is a toast. Logged in and online, it tracks
     * "mine_button_click" with the item name and then opens the item's route, if it has one.
     * Logged out, only a row named exactly "setting" is tracked and opens settings; every other
     * row opens the login history screen and records no event.
     */
    private void handleItemClick(ListItems item, View view) {
        if(AccountManager.INSTANCE.isLoggedIn()){
            if(!isNetworkAvailable(context)){
                ToastUtils2.showShortWithContext(context,"网络未链接，请检查网络设置");
            }else{
                Map<String,Object> maps = new HashMap<>();
                maps.put("name",item.getName());
                EventUtils.trackEventMap("mine_button_click",maps);
                if(item.getRoute()!=null){
                    RouteDispatcher.INSTANCE.openRouteMap(item.getRoute());
                }
            }
        }else{
            // equals is called on the name itself, so rows tapped while logged out must carry a
            // non-null name.
            if(item.getName().equals("setting")){
                Map<String,Object> maps = new HashMap<>();
                maps.put("name",item.getName());
                EventUtils.trackEventMap("mine_button_click",maps);
                SettingActivity.Companion.start(context);
            }else{
                HistoryLoginActivity.Companion.start(context);
            }
        }
    }
    @Override
    public int getAdapterItemCount() {
        // Any list that this check rejects counts as zero rows, so the base class never asks to
        // bind a position from it.
        if (StringUtils.isNotEmptyCollection(items)) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getAdapterItemViewType(int position) {
        return super.getAdapterItemViewType(position);
    }

    @Override
    public MineRecyclerViewHolder getViewHolder(View view) {
        return new MineRecyclerViewHolder(view, false);
    }

    /**
     * Returns true only when a context is given, an active network exists and that network reports
     * itself available; a null context or no active network gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();    // 判断是否连接网络成功
            }
        }
        return false;
    }
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(MineRecyclerViewHolder holder, @SuppressLint("RecyclerView") int position, boolean isItem) {

        ListItems item = items.get(position);
        ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
        // A stored value of 0, which is also the default when the key is missing, gives a 24dp
        // icon with the standard cursor background; any other value gives 28dp with the elder
        // background. The layout params object is changed in place and holders are recycled, so
        // both branches set width and height on every bind.
        int elderMode = KeyValueStore.INSTANCE.getIntOrDefault("elder_mode", 0);
        if (elderMode == 0) {
            layoutParams.width = DensityUtils.dp2px(24f);
            layoutParams.height = DensityUtils.dp2px(24f);
            holder.iconBackground.setBackgroundResource(R.drawable.ic_cursor);
        } else {
            layoutParams.width = DensityUtils.dp2px(28f);
            layoutParams.height = DensityUtils.dp2px(28f);
            holder.iconBackground.setBackgroundResource(R.drawable.ic_cursor_elder);
        }
        ImageLoader.loadCropped(context, item.getIcon_url(), R.drawable.ic_place_holder, holder.icon);

        holder.desc.setText(item.getDesc());
        // Only the first row gets the user background drawable.
        if(position == 0){
            holder.container.setBackgroundResource(R.drawable.ic_user_bg);
        }
        // Visibility is set in both branches so a recycled holder does not keep the detail icon
        // state of the row it showed before.
        if(StringUtils.isNotEmpty(item.getDetail_url())){
            holder.detailIcon.setVisibility(View.VISIBLE);
            ImageLoader.loadCropped(context, item.getDetail_url(), R.drawable.ic_place_holder, holder.detailIcon);
        }else{
            holder.detailIcon.setVisibility(View.GONE);
        }
        // The lambda captures the item bound at this moment, and it replaces the listener that the
        // holder constructor registered.
        holder.itemView.setOnClickListener(v -> handleItemClick(item, v));
    }

    @Override
    public MineRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_mine_list, parent, false);
        return new MineRecyclerViewHolder(view, isItem);
    }


    public class MineRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ViewGroup container;
        public ImageView iconBackground;
        public ImageView icon;
        public ImageView detailIcon;
        public TextView title;
        public TextView desc;

        /**
         * Views are looked up only when isItem is true; holders from getViewHolder() pass false, so their view
         * fields stay null and onBindViewHolder() must not run on them.
         */
        public MineRecyclerViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                icon = itemView.findViewById(R.id.image_icon);
                desc = itemView.findViewById(R.id.tv_desc);
                title = itemView.findViewById(R.id.tv_title);
                container = itemView.findViewById(R.id.container);
                detailIcon = itemView.findViewById(R.id.detailIcon);
                iconBackground = itemView.findViewById(R.id.image_bg);
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {

        }
    }
}
