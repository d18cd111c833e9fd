/*
 * Closes the signed-in account in two server calls behind a confirmation dialog. Tapping the close
 * row opens the dialog. Confirming calls destroyUser, and only state 200 leads on to logoff. A 200
 * from logoff clears the local login, leaves only MainActivity open and finishes this screen. Any
 * other state or an error shows the request_failed toast and stops, while cancelling the dialog
 * finishes the screen.
 */
package cn.galvivo.pgcvideomaker.module_bind.bindPhone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.ApiClient;

import cn.galvivo.basics.mvc.SimpleBaseActivity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.utils.ActivityManagerUtils;

import com.umeng.analytics.MobclickAgent;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.res.styles.LayoutIds2;
import app.res.styles.ResIds;
import app.res.styles.ResStrings;

import app.bind.api.BindApi;

import app.dialog.CommonDialog;
import app.dialog.DialogHelper;

import org.greenrobot.eventbus.EventBus;

import app.util.DensityUtils;
import app.util.Logger;
import util.ToastUtils2;

import event.MainIndexEvent;

import cn.galvivo.pgcvideomaker.module_login.handler.LoginServerHandler;

import login.LoginApi;

import style.Style;

/**
 * 注销账户 页面
 */
public class CloseAccountActivity extends SimpleBaseActivity implements View.OnClickListener {
    /**
     * This screen, set in initContent: the failure toasts are shown with it.
     */
    public Context context;

    /**
     * Opens this screen with a plain intent carrying no extras; nothing here reads the intent.
     */
    public static void showActivity(Context context) {
        Intent intent = new Intent(context, CloseAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds2.activity_close_account;
    }

    public LinearLayout closeLayout;
    public TextView tipView;

    @Override
    public void initContent(@Nullable Bundle savedInstanceState) {
        context = this;

        closeLayout = findViewById(ResIds.ll_close_account);
        tipView = findViewById(ResIds.tv_close_account_tip);

        // Only closeLayout gets a listener, so onClick only ever has to check this one view's id.
        closeLayout.setOnClickListener(this);
    }

    /**
     * First server step: asks the account service to delete the user, and moves on to signOff only
     * on state 200. A state such as 500, or a thrown error, toasts request_failed and leaves the
     * screen open for another try.
     */
    public final void destroyAccount() {
        Logger.logWithTag("CloseAccountActivity", "destroyAccount");
        // The request runs on the io scheduler and its result is observed on the main thread,
        // where the toasts, dialogs and finish calls must run.
        ApiClient.ApiServiceFactory.create(BindApi.class).destroyUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<EmptyResponse> emptyResponseBaseResponses) {
                        Logger.logWithTag("CloseAccountActivity", "onSuccess: " + emptyResponseBaseResponses.state);
                        if (emptyResponseBaseResponses.state == 200) {
                            signOff();
                        } else {
                            ToastUtils2.showShortWithContext(context, getApplicationContext().getString(ResStrings.request_failed));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.logWithTag("zxy", e.getMessage());
                        ToastUtils2.showShortWithContext(context, getApplicationContext().getString(ResStrings.request_failed));
                    }
                });
    }


    /**
     * Second step, reached only after destroyUser succeeds: shows a loading dialog, then calls
     * logoff.
     */
    public final void signOff() {
        Dialog dialog = DialogHelper.createDialog(CloseAccountActivity.this, getString(ResStrings.loading));
        DensityUtils.showDialog(dialog);
        ApiClient.ApiServiceFactory.create(LoginApi.class).logoff()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<EmptyResponse> childResponse) {
                        // Dismissed before any branch so the dialog never stays up, whatever the
                        // response; onError does the same first.
                        DensityUtils.dismissDialog(dialog);
                        // A null response is handled like a failed state: toast and stop, with the
                        // local session left as it was.
                        if (childResponse == null) {
                            ToastUtils2.showShortWithContext(context, getApplicationContext().getString(ResStrings.request_failed));
                            return;
                        }

                        if (childResponse.state == 200) {
                            // Local clean-up runs only after the server confirmed logoff: session
                            // cleared, result set, profile sign-off reported to Umeng analytics,
                            // then a success toast.
                            LoginServerHandler.logout2();
                            // Records RESULT_OK for any caller that started this screen for a
                            // result; it has to be set before finish to be delivered.
                            CloseAccountActivity.this.setResult(RESULT_OK);

                            DensityUtils.onAccountClosed(CloseAccountActivity.this.context);

                            MobclickAgent.onProfileSignOff();
                            ToastUtils2.showShort("注销成功");
                            // Keeps only MainActivity among the other open screens, then posts
                            // MainIndexEvent(0) on the default EventBus for its subscribers.
                            ActivityManagerUtils.INS.finishAllBut("MainActivity");

                            EventBus.getDefault().post(new MainIndexEvent(0));

                            CloseAccountActivity.this.finish();
                        } else {
                            ToastUtils2.showShortWithContext(context, getApplicationContext().getString(ResStrings.request_failed));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        DensityUtils.dismissDialog(dialog);
                        ToastUtils2.showShortWithContext(context, getApplicationContext().getString(ResStrings.request_failed));
                    }
                });
    }

    /**
     * Builds the confirm dialog, which warns that the number can't register a new account for 30
     * days. Confirm starts destroyAccount, while cancel finishes the whole screen rather than only
     * closing the dialog.
     */
    public final void showCloseConfirmDialog() {
        Style style = new Style.Builder()
                .setLabel("提示")
                .setHint("一旦注销，该手机号/微信号30日内不能注册新账号。")
                .setTip("取消")
                .setSubtitle("确认注销")
                .build();

        CommonDialog.showWithListener(this, style, new CommonDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                destroyAccount();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResIds.ll_close_account) {
            showCloseConfirmDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
