/*
 * Shows a modal consent dialog whose text links open the user agreement and privacy policy pages,
 * and records the user's choice. show builds the view from two span builders, wires the two
 * buttons, and turns off back and outside-touch cancel, so the dialog closes only through a
 * button. Agreeing stores true in MMKVHelper, reports the grant to UMeng, requests device ids and
 * calls onAgree. Disagreeing stores false, reports the refusal and calls onDisagree, without any
 * device id request.
 */
package cn.galvivo.pgcvideomaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.route.RouteDispatcher;
import app.util.DensityUtils;
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper;
import com.blankj.utilcode.util.SpanUtils;
import agreement.PrivacyUrls;
import app.init.OaidHelper;

import com.umeng.commonsdk.UMConfigure;

/**
 * 隐私协议政策
 */
public class PrivacyPolicyDialog {

    /**
     * May be null; both click handlers check it before calling back, so a dialog with no listener
     * still saves and reports the choice.
     */
    public PolicyListener listener;

    public PrivacyPolicyDialog(PolicyListener listener) {
        this.listener = listener;
    }

    /**
     * 显示隐私政策对话框
     */
    public void show(Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View layout = View.inflate(context, R.layout.privacy_dialog, null);
        TextView content = layout.findViewById(R.id.tv_content);
        content.setText(createAgreementText(context));
        // Without LinkMovementMethod, the TextView would draw the ClickableSpans but would not
        // deliver taps to their onClick.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        //sdk信息提示
        TextView sdkContent = layout.findViewById(R.id.tv_sdk_content);
        sdkContent.setText(createSdkText(context));
        sdkContent.setMovementMethod(LinkMovementMethod.getInstance());
        // The SDK text is still built and linked but stays hidden, so changing this visibility is
        // enough to show it.
        sdkContent.setVisibility(View.GONE); // 隐藏sdk信息提示

        TextView disagreeBtn = layout.findViewById(R.id.tv_disagree);
        TextView agreeBtn = layout.findViewById(R.id.tv_agree);

        AlertDialog dialog = builder.create();

        agreeBtn.setOnClickListener(v -> onAgreeClick(dialog, context, v));

        disagreeBtn.setOnClickListener(v -> onDisagreeClick(dialog, context, v));
        // With both cancel paths off, the dialog closes only through the agree or disagree button
        // handlers.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        DensityUtils.showDialog(dialog);
        // getWindow can return null, hence the check. The transparent background lets the inflated
        // layout draw its own shape, and the window is fixed at 295 by 494 dp, converted to pixels
        // for the screen density.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(DensityUtils.dp2px(295), DensityUtils.dp2px(494));
        }
        dialog.setContentView(layout);
    }

    private void onAgreeClick(AlertDialog dialog, Activity mActivity, View v) {
        DensityUtils.dismissDialog(dialog);
        // The choice is persisted and reported to UMeng before device ids are requested, and the
        // listener is called only after both.
        MMKVHelper.INS.setAgreeSecretPolicy(true);
        UMConfigure.submitPolicyGrantResult(mActivity.getApplicationContext(), true);
        // Device ids are requested only on this path; the disagree handler never calls OaidHelper.
        OaidHelper.getInstance().getDeviceIds(mActivity.getApplicationContext());
        if (listener != null) {
            listener.onAgree();
        }
    }

    private void onDisagreeClick(AlertDialog dialog, Activity mActivity, View v) {
        DensityUtils.dismissDialog(dialog);
        MMKVHelper.INS.setAgreeSecretPolicy(false);
        UMConfigure.submitPolicyGrantResult(mActivity.getApplicationContext(), false);
        if (listener != null) {
            listener.onDisagree();
        }
    }

    /**
     * 创建用户协议
     */
    public final SpannableStringBuilder createAgreementText(Activity mActivity) {
        //服务协议
        ClickableSpan protocolSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Both links open the same H5 route and differ only in the url extra.
                // updateDrawState gives every span in this method the colour #5588be with no
                // underline.
                RouteDispatcher.INSTANCE.buildPostcard("/h5/simple_h5_activity", "")
                        .withString("url", PrivacyUrls.getUserAgreementUrl())
                        .navigation();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5588be"));
                ds.setUnderlineText(false);
            }
        };
        //隐私政策
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                RouteDispatcher.INSTANCE.buildPostcard("/h5/simple_h5_activity", "")
                        .withString("url", PrivacyUrls.getPrivacyPolicyUrl())
                        .navigation();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5588be"));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan childModeSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5588be"));
                ds.setUnderlineText(false);
            }
        };

        // Attaches each span with setClickSpan() right after the resource text it follows: privacySpan to the
        // first resource and protocolSpan to the second.
        SpannableStringBuilder policy = new SpanUtils()
                .append("\t\t\t\t欢迎您使用彩友群APP，请充分阅读并理解")
                .append(mActivity.getText(2131820889)).setClickSpan(privacySpan).append("和").append(mActivity.getText(2131820630)).setClickSpan(protocolSpan)
                .create();
        return policy;
    }


    /**
     * 创建sdk协议提示内容
     */
    public final SpannableStringBuilder createSdkText(Activity mActivity) {
        // Gives the second resource text below the link colour; its onClick does nothing, so
        // tapping that text has no effect.
        ClickableSpan emobDeleteSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5588be"));
                ds.setUnderlineText(false);
            }
        };

        // SpanUtils applies setClickSpan to the most recently appended text, here the second
        // resource string; the plain sentence after it stays unstyled.
        SpannableStringBuilder builder = new SpanUtils()
                .append(mActivity.getText(2131820967))
                .append(mActivity.getText(2131820927))
                .setClickSpan(emobDeleteSpan)
                .append("了解本软件接入的第三方SDK服务商的具体信息以及其他我们与第三方共享信息的情况。")
                .create();
        return builder;
    }


    /**
     * Callbacks for the user's choice. Each runs after the dialog is dismissed and the choice is
     * saved and reported.
     */
    public interface PolicyListener {
        void onDisagree();

        void onAgree();
    }
}
