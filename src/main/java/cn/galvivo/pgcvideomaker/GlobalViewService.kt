/*
 * Takes pushed JSON and shows it as a top recommendation view on the activity currently in front.
 * It skips the Evvivo page running the "promotion_stage_show" component. Only a BaseActivity can
 * show the view, and init does nothing, so the service needs no setup before showGlobalView is
 * called.
 */
package cn.galvivo.pgcvideomaker

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import service.GlobalViewInterface
import cn.galvivo.basics.BaseActivity
import cn.galvivo.basics.topview.TopRecommendBean
import cn.galvivo.pgcvideomaker.module_evvivo.activity.EvvivoCommonActivity
import cn.galvivo.utilcode.util.ActivityTracker
import com.alibaba.android.arouter.facade.annotation.Route
import org.json.JSONObject
import app.util.JsonUtils

@Route(path = "/global/global_view")
class GlobalViewService : GlobalViewInterface {
    override fun showGlobalView(data: JSONObject) {
        //将下发的数据解析为TopRecommendBean，并在当前的BaseActivity上展示
        val activity = ActivityTracker.getTopActivity() ?: return
        // Nothing is shown over the Evvivo page whose component is "promotion_stage_show".
        if (activity is EvvivoCommonActivity && TextUtils.equals(activity.mComponentName, "promotion_stage_show")) {
            return
        }
        if (activity is BaseActivity) {
            // If the JSON cannot be turned into a TopRecommendBean, the push is dropped without
            // any message.
            val bean = JsonUtils.fromJsonObject(data, TopRecommendBean::class.java) ?: return
            activity.showView(bean)
        }

    }

    override fun init(context: Context?) {
    }
}
