/*
 * Sends one push statistic to the server asynchronously through Retrofit and only logs the
 * outcome; nothing is retried or returned to the caller.
 */
package app.push;

import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.api.ApiService;
import api.ApiClient;
import app.util.Logger;

public class PushStatUtils {

    public static void reportStat(String channel, final String pushId, final int type) {
        final String TAG = "GTStatUtils";
        ApiClient.ApiServiceFactory.create(ApiService.class)
                .reportPushStat(channel, pushId, type)
                .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                    // Retrofit calls onResponse for any HTTP response, including error statuses,
                    // so a "success" log line does not by itself mean the server accepted the
                    // report.
                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                        Logger.logWithTag(TAG, "success:" + channel + "," + pushId + "," + type+"\n response "+response.toString());
                    }

                    // Called on network or conversion failures; the throwable itself is not
                    // logged.
                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                        Logger.logWithTag(TAG, "fail:" + channel + "," + pushId + "," + type);
                    }
                });
    }
}
