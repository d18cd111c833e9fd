/*
 * Renders a modal without a title bar whose text holds two links: one to the privacy-policy URL
 * and one to the user-agreement URL. Each link sends the "url_open" route with its URL. The
 * constructor removes the title bar. onCreate then inflates the layout, fills the text view with
 * the span-built sentence and wires the cancel and agree buttons to the optional PolicyListener.
 * Each button closes the dialog after notifying the listener.
 */
package cn.galvivo.pgcvideomaker.module_login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.route.RouteDispatcher;

import com.blankj.utilcode.util.SpanUtils;

import app.ui.dialog.IdRes;
import app.res.ids.LayoutIds;
import loginres.ResourceValues;

import agreement.PrivacyUrls;

import java.util.HashMap;

public class LoginPolicyDialog extends Dialog {
    /**
     * Optional. Both button handlers skip it when null and still dismiss the dialog.
     */
    public PolicyListener listener;

    /**
     * Each callback runs before the dialog dismisses itself, so the dialog is still showing inside
     * onAgree and onCancel.
     */
    public interface PolicyListener {
        void onAgree();

        void onCancel();
    }

    public LoginPolicyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // This runs from the constructor because Android requires requestWindowFeature before
        // setContentView, which happens later in onCreate; calling it afterwards throws
        // AndroidRuntimeException.
        this.initWindow(context);
    }

    public final void initWindow(Context context) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setListener(PolicyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dialogLoginPolicy);
        TextView tvPolicyContent = findViewById(IdRes.tvPolicyContent);
        SpannableStringBuilder spannableString = buildPolicyText();
        tvPolicyContent.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpans, so
        // neither policy link would respond.
        tvPolicyContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Suppresses the background highlight Android draws behind a span while it is pressed.
        tvPolicyContent.setHighlightColor(Color.TRANSPARENT);
        findViewById(IdRes.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                LoginPolicyDialog.this.dismiss();
            }
        });
        findViewById(IdRes.btnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAgree();
                }
                LoginPolicyDialog.this.dismiss();
            }
        });
        Window window = getWindow();
        window.setBackgroundDrawableResource(ResourceValues.dialogBackground);
    }

    /**
     * Builds one line from four appended segments: a lead-in, the privacy-policy name, a connector
     * and the user-agreement name. Only the two names are clickable.
     */
    public final SpannableStringBuilder buildPolicyText() {
        ClickableSpan privacyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // A fresh map is built on every click, so the URL is read from PrivacyUrls at
                // click time. It is passed under the key "url" with the "url_open" route.
                HashMap map = new HashMap();
                map.put("url", PrivacyUrls.getPrivacyPolicyUrl());
                RouteDispatcher.INSTANCE.sendPageWithMap("url_open", map);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super applies the paint's default link colour and underline. The next two lines
                // replace the colour with a fixed one and remove the underline.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#181f78"));
                ds.setUnderlineText(false);
            }
        };

        // This span behaves and is styled like the privacy span, but its click routes the
        // user-agreement URL.
        ClickableSpan userAgreementClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                HashMap map = new HashMap();
                map.put("url", PrivacyUrls.getUserAgreementUrl());
                RouteDispatcher.INSTANCE.sendPageWithMap("url_open", map);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#181f78"));
                ds.setUnderlineText(false);

            }
        };

        SpanUtils spanUtils = new SpanUtils();
        // The click span passed to setClickSpan is applied to the text segment appended just before it, so
        // each policy name carries its own link.
        spanUtils.append("登录即代表同意").append("《隐私协议》")
                .setClickSpan(privacyClickSpan)
                .append("和").append("《用户协议》")
                .setClickSpan(userAgreementClickSpan);
        return spanUtils.create();
    }
}
