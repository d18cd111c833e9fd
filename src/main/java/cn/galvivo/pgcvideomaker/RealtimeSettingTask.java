/*
 * Timer task that, while the app is in the foreground, updates online-time counters in TimingStore
 * and MMKVHelper. It posts them with the local bundle etag to the realtime settings API and
 * applies the reply. The reply goes through applyResponse to refreshData, which saves the
 * encrypted URI list and hands the settings to SettingsManager. refreshData also starts a bundle
 * download when the server etag differs from the stored one. Times computed here are whole
 * seconds.
 */
package cn.galvivo.pgcvideomaker;

import android.text.TextUtils;

import app.torlalin.EvvivoUpdater;
import app.torlalin.SettingsManager;
import app.util.DateUtil;
import app.util.EncryptUriStore;
import app.util.Logger;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.pgcvideomaker.module_data.bean.EvvivoConfig;
import cn.galvivo.pgcvideomaker.module_data.bean.RealtimeSettingBean;
import cn.galvivo.pgcvideomaker.module_data.bean.RealtimeSettingsBody;
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper;

import api.ApiClient;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.TimerTask;

/**
 * 描述：获取实时配置信息任务
 */
public class RealtimeSettingTask extends TimerTask {

    /**
     * Static entry point used by the response callback; it only forwards to refreshData on the
     * given task.
     */
    public static void applyResponse(RealtimeSettingTask task, RealtimeSettingBean data) {
        task.refreshData(data);
    }

    /**
     * 刷新数据
     *
     * @param data 返回数据
     */
    public final void refreshData(RealtimeSettingBean data) {
        if(data == null){
            return;
        }
        Logger.logDebug("RealtimeSettingTask refreshData :"+ data.toString());
        EncryptUriStore.INSTANCE.save(data.encrypt_uri_list);
        SettingsManager.INSTANCE.applyRealtimeSettings(data);

        // TextUtils.equals treats two nulls as equal. A local etag "a" with server etag "b" starts
        // a download; matching values, or a null evvivo_config, skip it.
        EvvivoConfig evvivoConfig = data.evvivo_config;

        // 判断hippy etag是否一致
        if (evvivoConfig != null && !TextUtils.equals(evvivoConfig.getBundle_etag(), MMKVHelper.INS.getLocalKey())) {
           EvvivoUpdater.INSTANCE.downloadEvvivoZipAndUnzip(evvivoConfig.getBundle_url(), evvivoConfig.getBundle_etag(), true);
        }
    }


    /**
     * 更新在线时长
     */
    public final void updateOnlineDuration() {
        long currentTimestamp = System.currentTimeMillis()/1000;

        // The stored timestamp becomes now minus getDuration, both taken in seconds.
        TimingStore instance = TimingStore.INSTANCE;
        //更新前台时间总时间
        instance.setTimestamp( currentTimestamp - instance.getDuration());

        // 当前会话时间的累加
        long duration = System.currentTimeMillis()/1000L - instance.getOffset();
        // The session time grows by the seconds since the last offset, and the offset moves to
        // now, so the next run counts only the new interval. With offset 1000 and now 1060, 60 is
        // added and the offset becomes 1060.
        instance.setOffset(System.currentTimeMillis()/1000L);
        instance.setStartTime(instance.getStartTime() + duration);

        // 每天从0开始
        String currentData = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        // The first run on a new date resets the daily total and endTime to 0 without adding that
        // run's duration.
        if (!TextUtils.equals(currentData, MMKVHelper.INS.getCurrentData())) {
            // 第二天的数据
            MMKVHelper.INS.setCurrentDate(currentData);
            MMKVHelper.INS.setStayOnlineTime(0L);
            instance.setEndTime(0L);
        } else {
            // 累加
            long endTime = MMKVHelper.INS.getStayOnlineTime() + duration;
            // Later runs on the same date add their interval: a stored 300 plus 60 gives 360,
            // which is saved and mirrored into endTime.
            MMKVHelper.INS.setStayOnlineTime(endTime);
            instance.setEndTime(endTime);
        }
    }
    @Override
    public void run() {
        Logger.logWithTag("RealtimeSettingTask","run at : "+System.currentTimeMillis());

        // Nothing is measured or sent while the app is not in the foreground.
        if (!MyApplication.sInstance.mIsForeground) {
            return;
        }

        updateOnlineDuration();

        RealtimeSettingsBody realtimeSettingsBody = new RealtimeSettingsBody();
        TimingStore instance = TimingStore.INSTANCE;
        realtimeSettingsBody.setForeground_online_duration(instance.getTimestamp());
        realtimeSettingsBody.setCurrent_online_duration(instance.getStartTime());
        realtimeSettingsBody.setDay_online_duration(instance.getEndTime());
        // The evvivo version is a fixed string, while the etag is the locally stored one that
        // refreshData compares against.
        realtimeSettingsBody.setEvvivo_version("2.17.5");
        realtimeSettingsBody.setEvvivo_bundle_etag(MMKVHelper.INS.getLocalKey());

        // Both subscribe and observe use the io scheduler, so refreshData runs off the main
        // thread. A failed request is only logged, and a null response or null data is ignored.
        ApiClient.INSTANCE.create(CommunityApi.class).realtimeSettings(realtimeSettingsBody)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new SingleObserver<BaseResponse<RealtimeSettingBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(BaseResponse<RealtimeSettingBean> baseResponse) {
                        Logger.logDebug("RealtimeSettingTask onSuccess :"+ baseResponse);

                        if (baseResponse == null || baseResponse.data == null)
                            return;
                        RealtimeSettingTask.applyResponse(RealtimeSettingTask.this, baseResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logDebug("RealtimeSettingTask onError :"+ e.toString());

                    }
                });
    }
}
