/*
 * Narrows Glide's RequestBuilder so that the overridden builder calls return GlideRequest rather
 * than the base type, which keeps a chain of calls typed as this class. Each override only
 * delegates to the same RequestBuilder method and casts the result back. Instances come from
 * GlideRequests through the four-argument constructor, or from an existing builder through the
 * two-argument copy constructor, as r0 does.
 */
package cn.galvivo.pgcvideomaker;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.io.File;

/**
 * @Description: Glide GlideRequest类
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Copy constructor: builds a request for transcodeClass that starts from the state of other;
     * r0 uses it to switch the result type to File.
     */
    public GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Every override below follows the same pattern. The cast succeeds only when the superclass
     * returns this builder or another GlideRequest; otherwise it fails at runtime with
     * ClassCastException. A new override must therefore not return a freshly built plain
     * RequestBuilder.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> k0(@Nullable m5.e_2<TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.k0(transitionOptions);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> b(@NonNull m5.a_2<?> requestOptions) {
        return (GlideRequest<TranscodeType>) super.b(requestOptions);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> f(@NonNull Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.f(resourceClass);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> g(@NonNull w4.c_2 dataSource) {
        return (GlideRequest<TranscodeType>) super.g(dataSource);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> h() {
        return (GlideRequest<TranscodeType>) super.h();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> i(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.i(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> j(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.j(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> k() {
        return (GlideRequest<TranscodeType>) super.k();
    }

    /**
     * Unlike the other overrides, this one builds a new GlideRequest typed to File from this
     * builder's state. It then applies the inherited field P through b before returning it.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<File> r0() {
        return new GlideRequest<>(File.class, this).b(P);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> z0(@Nullable File model) {
        return (GlideRequest<TranscodeType>) super.z0(model);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> A0(@DrawableRes @Nullable @RawRes Integer model) {
        return (GlideRequest<TranscodeType>) super.A0(model);
    }

    /**
     * B0 accepts any model object, while the overloads z0, A0 and C0 narrow it to a File, a
     * resource id and a String.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> B0(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.B0(model);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> C0(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.C0(string);
    }

    @NonNull // ----  以下为 RequestOptions 中的常用操作 ---- //
    @Override
    public GlideRequest<TranscodeType> O() {
        return (GlideRequest<TranscodeType>) super.O();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> P() {
        return (GlideRequest<TranscodeType>) super.P();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> Q() {
        return (GlideRequest<TranscodeType>) super.Q();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> R() {
        return (GlideRequest<TranscodeType>) super.R();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> U(int width, int height) {
        return (GlideRequest<TranscodeType>) super.U(width, height);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> V(@DrawableRes int drawableResId) {
        return (GlideRequest<TranscodeType>) super.V(drawableResId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> W(@NonNull Priority priority) {
        return (GlideRequest<TranscodeType>) super.W(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public <Y> GlideRequest<TranscodeType> b0(
            @NonNull u4.c_2<Y> option, @NonNull Y value) {
        return (GlideRequest<TranscodeType>) super.b0(option, value);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> c0(@NonNull u4.b_2 strategy) {
        return (GlideRequest<TranscodeType>) super.c0(strategy);
    }

    /**
     * The 0 to 1 range on sizeMultiplier is only an annotation checked by lint; this override
     * passes the value on without a check of its own.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> d0(
            @FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.d0(sizeMultiplier);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> e0(boolean useAnimationPool) {
        return (GlideRequest<TranscodeType>) super.e0(useAnimationPool);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> h0(@NonNull u4.g_2<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.h0(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> j0(boolean skipMemoryCache) {
        return (GlideRequest<TranscodeType>) super.j0(skipMemoryCache);
    }

    /**
     * Main constructor, called by GlideRequests.a, which passes its inherited fields b and c and
     * itself as the manager.
     */
    public GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                        @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
