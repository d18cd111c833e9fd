/*
 * Registers the device by sending one settings update built from the account token, device and
 * screen details, then applies the returned settings and may fetch an OAID certificate. run calls
 * sendRegister, which sends on the io scheduler and handles the reply on the Android main thread.
 * If that reply's state is neither accepted nor in the no-retry ranges, registerAcrossDomains
 * takes over: it points the API client at each configured domain in turn and resends the same
 * body. domainIndex and needRetry carry state between these steps.
 */
package cn.galvivo.pgcvideomaker;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import account.AccountManager;
import app.device.DeviceIds;
import api.ApiClient;
import app.torlalin.SettingsManager;
import app.util.AppInfo;
import app.util.DensityUtils;
import app.util.DeviceInfo;
import app.util.Logger;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.pgcvideomaker.module_data.bean.OaidConfig;
import cn.galvivo.pgcvideomaker.module_data.bean.SettingsBean;
import cn.galvivo.pgcvideomaker.module_data.bean.SettingsBody;
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper;

import app.init.OaidHelper;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class RegisterJob implements Runnable {

    /**
     * Starts true and is cleared only when a fallback reply has state 200 or 412. Nothing here
     * sets it back to true, so after that registerAcrossDomains returns without sending.
     */
    public boolean needRetry = true;

    /** Index of the next domain that registerAcrossDomains will try. */
    private int domainIndex = 0;

    /**
     * Switches the API client to each configured domain in turn and resends the same body.
     * Each domain is tried only after the previous one fails, until a reply clears needRetry.
     */
    public final void registerAcrossDomains(SettingsBody settingParam) {
        // The domain list comes from the settings currently held; a null or empty list means there
        // is no fallback at all.
        ArrayList<String> colorvDomains = (ArrayList<String>) SettingsManager.INSTANCE.getSettings().getColorv_domains();
        if (colorvDomains == null || colorvDomains.size() == 0) return;

        if (domainIndex < colorvDomains.size() && needRetry) {
            // Post-increment example: with domains [A, B, C] and index 0, this call uses A and
            // leaves 1, so a failure moves on to B. After C the index is 3 and the check above
            // ends the chain.
            int i = domainIndex++;
            SettingsManager.INSTANCE.setServers(colorvDomains.get(i), "", "");
            // Runs after setServers and before create, so the service below is built after the
            // server switch.
            ApiClient.INSTANCE.refresh();
            ApiClient.INSTANCE.create(CommunityApi.class).updateSettings(settingParam)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResponse<SettingsBean>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onSuccess(@NonNull BaseResponse<SettingsBean> res) {
                            Logger.logWithTag("RegisterJob", "register onSuccess, res.data = " + res.data);
                            // Here every state other than 200 and 412 moves on to the next domain,
                            // including the 4xx and 5xx states that sendRegister stops on.
                            if (res.state == 200 || res.state == 412) {
                                needRetry = false;
                                SettingsManager.INSTANCE.applySettings(res.data);
                                // The certificate step runs only if data and its config are
                                // non-null and etag, path and url are all non-empty.
                                if (res.data != null && res.data.getOaid_cert_pem_config() != null) {
                                    OaidConfig config = res.data.getOaid_cert_pem_config();
                                    if (!TextUtils.isEmpty(config.getEtag())
                                            && !TextUtils.isEmpty(config.getPath())
                                            && !TextUtils.isEmpty(config.getUrl())) {
                                        OaidHelper.getInstance().downloadCertIfChanged(config.getEtag(), config.getPath(), config.getUrl());
                                    }
                                }
                            } else {
                                registerAcrossDomains(settingParam);
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            Logger.logWithTag("RegisterJob", "register onError, e = " + e);
                            // A transport error counts as a failed domain and moves on, the same
                            // as an unaccepted state.
                            registerAcrossDomains(settingParam);
                        }
                    });
        }
    }

    public final void sendRegister() {
        // A fresh body is built on each call, and this same object is resent to every fallback
        // domain in the round.
        SettingsBody settingParam = new SettingsBody();
        settingParam.setUtk(AccountManager.INSTANCE.getUtk());
        String manuFactuer = android.os.Build.MANUFACTURER;
        settingParam.setManufacturer(manuFactuer);
        boolean isAgreeSecretPolicy = MMKVHelper.INS.isAgreeSecretPolicy();

        // Without that agreement the two id fields are never set on the body.
        if (isAgreeSecretPolicy) {
            // A null or empty id is sent as an empty string.
            settingParam.setImei(TextUtils.isEmpty(DeviceIds.imei) ? "" : DeviceIds.imei);
            settingParam.setOaid(!TextUtils.isEmpty(DeviceIds.oaid) ? DeviceIds.oaid : "");
        }
        settingParam.setOs(DeviceInfo.getOsInfo());
        settingParam.setOs_type(DeviceInfo.getOsName());
        settingParam.setOs_version(Build.VERSION.RELEASE);
        settingParam.setVersion(AppInfo.getVersionName());
        settingParam.setManufacturer(manuFactuer);
        settingParam.setDevice_type(android.os.Build.MODEL);
        settingParam.setHardware(DeviceInfo.getCpuPlatform());
        settingParam.setVendor_os(DeviceInfo.getFullRomVersion());
        settingParam.setFrom_src(AppInfo.getMetaDataValue("COLORV_GROUP_CHANNEL"));

        // Screen size is read through MyApplication.sInstance, so that instance must be set before
        // this runs.
        settingParam.setScreen_height(DensityUtils.getScreenHeight(MyApplication.sInstance));
        settingParam.setScreen_width(DensityUtils.getScreenWidth(MyApplication.sInstance));

        settingParam.setEvvivo_version("2.17.5");
        settingParam.setEvvivo_bundle_etag(MMKVHelper.INS.getLocalKey());

        ApiClient.INSTANCE.create(CommunityApi.class).updateSettings(settingParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<SettingsBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<SettingsBean> res) {
                        Logger.logWithTag("RegisterJob", "register onSuccess, res.data = " + res.data);
                        if (res.state == 200 || res.state == 412) {
                            SettingsManager.INSTANCE.applySettings(res.data);
                            if (res.data != null && res.data.getOaid_cert_pem_config() != null) {
                                OaidConfig config = res.data.getOaid_cert_pem_config();
                                if (!TextUtils.isEmpty(config.getEtag())
                                        && !TextUtils.isEmpty(config.getPath())
                                        && !TextUtils.isEmpty(config.getUrl())) {
                                    OaidHelper.getInstance().downloadCertIfChanged(config.getEtag(), config.getPath(), config.getUrl());
                                }
                            }
                        } else if ((res.state >= 400 && res.state <= 417) || (res.state >= 500 && res.state <= 505)) {
                            // 400-417、500-505 不再换域名重试
                        } else {
                            // Reset so each fallback round starts from the first domain, even if
                            // an earlier round advanced the index.
                            domainIndex = 0;
                            registerAcrossDomains(settingParam);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A transport error on this first send is only logged; unlike an
                        // unaccepted state, it does not start the domain fallback.
                        Logger.logWithTag("RegisterJob", "register onError, e = " + e);
                    }
                });
    }

    @Override
    public void run() {
        sendRegister();
    }

}
