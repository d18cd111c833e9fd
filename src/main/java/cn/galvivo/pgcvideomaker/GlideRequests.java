/*
 * Makes Glide's RequestManager hand out GlideRequest builders. Factory a creates typed requests as
 * GlideRequest, and the Bitmap, Drawable, GifDrawable, resource-id and string overrides cast the
 * superclass result back to that type. w stores default options as a GlideRequestOptions.
 */
package cn.galvivo.pgcvideomaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import j5.l_2;

/**
 * @Description: Glide GlideRequests类
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull l_2 lifecycle,
                         @NonNull j5.p_2 requestManagerTreeNode,
                         @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }


    /**
     * The casts in j, k, l, q and r rely on the superclass building its requests through this
     * method.
     */
    @NonNull
    @Override
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> a(
            @NonNull Class<ResourceType> resourceClass) {
        return new GlideRequest<>(b, this, resourceClass, c);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Bitmap> j() {
        return (GlideRequest<Bitmap>) super.j();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> k() {
        return (GlideRequest<Drawable>) super.k();
    }


    @NonNull
    @Override
    @CheckResult
    public GlideRequest<GifDrawable> l() {
        return (GlideRequest<GifDrawable>) super.l();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> q(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequest<Drawable>) super.q(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> r(@Nullable String string) {
        return (GlideRequest<Drawable>) super.r(string);
    }

    /**
     * 把基本的请求设置更新为GlideRequestOptions
     *
     * @param toSet 请求设置
     */
    @Override
    public void w(@NonNull m5.f_2 toSet) {
        // An options object that is already a GlideRequestOptions is stored as it is; any other is
        // copied into a fresh GlideRequestOptions through b, so nothing is wrapped twice.
        if (toSet instanceof GlideRequestOptions) {
            super.w(toSet);
        } else {
            super.w(new GlideRequestOptions().b(toSet));
        }
    }
}
