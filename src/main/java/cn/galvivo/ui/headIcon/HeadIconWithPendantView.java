/*
 * A compound view that shows a user's avatar with an optional pendant image drawn over it and a
 * VIP badge. setHead is the usual entry point and calls loadHead. loadHead records the user id,
 * attaches this view as the avatar's click listener, loads the head image with Glide after turning
 * relative paths into full ones, and then shows or hides the pendant.
 */
package cn.galvivo.ui.headIcon;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.galvivo.ui.RoundRectImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.Map;

import app.ui.dialog.DrawableRes2;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.StoragePaths;
import app.util.StringUtils;

import app.torlalin.EvvivoUpdater;

import listener.ImageLoaderListener;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

public class HeadIconWithPendantView extends RelativeLayout implements View.OnClickListener {
    public Context context;
    public RoundRectImageView avatar;
    public ImageView vipIcon;
    public ImageView pendant;
    public boolean toUserInfo;
    public Integer userId;
    public ConstraintLayout container;
    public Map<?, ?> route;

    public interface OnHeaderIconClickListener {
    }
    public interface OnHeaderIconPreClickListener {
    }

    public HeadIconWithPendantView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeadIconWithPendantView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutRes.head_icon_with_pendant_view, this, true);
        // All four lookups search the children that the inflate call just added to this view, so
        // they depend on these ids being present in head_icon_with_pendant_view.
        container = view.findViewById(IdRes.cl_container);
        pendant = view.findViewById(IdRes.iv_pendant);
        vipIcon = view.findViewById(IdRes.iv_vip);
        avatar = view.findViewById(IdRes.iv_head);
    }

    public void setHead(Integer id, String headImgFile,String pendantImgFile,String coverImgFile) {
        // Passing isLocal as false sends relative head paths to the CDN prefix rather than the
        // local storage root.
        loadHead(id, headImgFile,pendantImgFile, false,coverImgFile,null);
    }

    public final void loadHead(final Integer id, String headImgUrl,String pendantUrl, boolean isLocal,String coverUrl, final ImageLoaderListener imageLoaderListener) {
        // The id is stored even when it is null. The listener is attached only for a non-null id,
        // and a listener attached by an earlier call is not removed.
        userId = id;
        if (id != null) {
            avatar.setOnClickListener(this);
        }

        if (StringUtils.isEmpty(headImgUrl)) {
            // With an empty head path the avatar gets the default drawable and Glide is not
            // called, but the pendant is still handled below.
            avatar.setImageResource(DrawableRes2.default_head);
        }else {
            Context ct = context;
            if (ct instanceof Activity) {
                Activity tmp = (Activity) ct;
                // Glide.with rejects an activity that is already destroyed. Returning here also
                // skips the pendant step, so the pendant keeps whatever visibility it had before.
                if (tmp.isDestroyed() || tmp.isFinishing()) {
                    return;
                }
            }

            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .asDrawable();

            // relative paths get the local root or the CDN prefix
            if (!headImgUrl.startsWith("http")) {
                headImgUrl = (isLocal ?  StoragePaths.rootDir : EvvivoUpdater.INSTANCE.getCdnUrl()) + headImgUrl;
            }


            ((RequestBuilder<Drawable>)  requestBuilder.load(headImgUrl).placeholder(DrawableRes2.default_head)).into(new DrawableImageViewTarget(avatar){
                @Override protected void setResource(@Nullable Drawable drawable) {
                    super.setResource(drawable);
                }
            });


        }

        // An empty pendant path sets the pendant to GONE, so a view that is reused does not go on
        // showing the previous user's pendant.
        if (StringUtils.isNotEmpty(pendantUrl)){
            pendant.setVisibility(VISIBLE);
            ImageLoader.loadPlaceholder(context,pendantUrl,0, pendant);
        }else {
            pendant.setVisibility(GONE);
        }

    }


    @Override
    public void onClick(View v) {
    }

    public void setRoute(Map<?, ?> route) {
        // Keeps a reference to the caller's map as given, without making a copy.
        this.route = route;
    }

    /**
     * Converts the dp size to pixels and uses it for both width and height. The cast needs the
     * badge's parent in the inflated layout to be a RelativeLayout.
     */
    public void setVipSize(int sizedp) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) vipIcon.getLayoutParams();
        param.width = DensityUtils.dp2px(sizedp);
        param.height = DensityUtils.dp2px(sizedp);
        vipIcon.setLayoutParams(param);
    }


    public void setIsToUserInfo(boolean toUserInfo) {
        this.toUserInfo = toUserInfo;
    }

    public void setHeadStrokeColor(int color) {
        this.avatar.setStrokeColor(color);
    }

    public void setStrokeWidth(int width) {
        this.avatar.setStrokeWidth(width);
    }
    public void setOnHeaderIconClick(OnHeaderIconClickListener listener) {
    }
    public void setOnHeaderIconPreClick(OnHeaderIconPreClickListener listener) {
    }
}
