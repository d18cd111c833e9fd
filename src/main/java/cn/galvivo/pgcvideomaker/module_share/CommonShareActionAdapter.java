/*
 * Binds server-supplied share actions to grid cells: each cell's root is resized to a quarter of
 * the usable screen width, its icon is loaded from a URL and its title is set.
 */
package cn.galvivo.pgcvideomaker.module_share;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.util.DensityUtils;

public class CommonShareActionAdapter extends BaseQuickAdapter<CommonShareResponse.CommonShareAction, BaseViewHolder> {
    public CommonShareActionAdapter() {
        super(ShareLayoutIds.shareItemLayout);
    }

    @Override
    public void convert(BaseViewHolder helper, CommonShareResponse.CommonShareAction item) {
        ImageView ivIcon = helper.getView(SdkPrivacyHelper.iconView);
        LinearLayout llRoot = helper.getView(SdkPrivacyHelper.rootLayout);

        // change width
        ViewGroup.LayoutParams lp = llRoot.getLayoutParams();
        // Screen width minus 16dp, divided by 4 with integer truncation; e.g. 1080px with dp2px
        // returning 48 gives (1080-48)/4 = 258px.
        lp.width = (DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(16.0F)) / 4;
        llRoot.setLayoutParams(lp);
        Glide.with(getContext()).load(item.icon_url).into(ivIcon);
        helper.setText(SdkPrivacyHelper.titleView, item.title);
    }
}
