/*
 * Builds a full-window popup in code from the serialized recommendation in the launching Intent,
 * and shows only the first image entry. onCreate reads the extras and closes at once when there is
 * nothing to show. Otherwise it stacks the image in the centre and a close control at the top end
 * inside one FrameLayout. Both controls end the activity; a tap on the image first hands a route
 * to RouteDispatcher.
 */
package cn.galvivo.pgcvideomaker.recommend.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.pgcvideomaker.recommend.bean.RecommendBean;
import cn.galvivo.pgcvideomaker.recommend.bean.RecommendImage;

import app.route.RouteDispatcher;
import app.util.DensityUtils;
import app.util.ImageLoader;

/**
 * The image popup of a route ("bean" with kind "img"): a tap on the image opens its route, the
 * cross closes it.
 */
public class RecommendUserActivity extends Activity {
    public RecommendBean bean;
    public String pushId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = (RecommendBean) getIntent().getSerializableExtra("bean");
        pushId = getIntent().getStringExtra("push_id");
        // A missing bean or an empty list leaves nothing to display, so the activity closes before
        // any view is set; the return keeps onCreate from reaching the list access below.
        if (bean == null || bean.list == null || bean.list.isEmpty()) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0x99000000);
        root.setFitsSystemWindows(true);
        final RecommendImage image = bean.list.get(0);
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        // The width is fixed at 300dp and the height wraps; with adjustViewBounds the loaded image
        // keeps its aspect ratio.
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(DensityUtils.dp2px(300f), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(imageView, imageParams);
        ImageLoader.Companion.loadImage(this, image.image_url, imageView);
        imageView.setOnClickListener(v -> {
            // The entry's own route wins, and the bean's route is the fallback when the entry has
            // none.
            RouteDispatcher.INSTANCE.openRouteMap(image.route != null ? image.route : bean.route);
            finish();
        });
        TextView close = new TextView(this);
        close.setText("×");
        close.setTextSize(28);
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        close.setContentDescription("关闭");
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(DensityUtils.dp2px(48f), DensityUtils.dp2px(48f), Gravity.TOP | Gravity.END));
        setContentView(root);
    }
}
