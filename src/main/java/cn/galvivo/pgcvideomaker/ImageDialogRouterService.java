/*
 * Exposes app actions to ARouter callers under a fixed route path. Each method reads a JSONObject
 * payload, builds a bean or intent from it and shows UI on the activity that ActivityTracker
 * reports as topmost. A null payload or a missing top activity ends a call without doing anything.
 * The exceptions are checkAppUpdate, which shows its toast before it looks for an activity, and
 * upgradeApp, which needs no activity and posts its dialog to the main handler. init does nothing,
 * so the service keeps no state beyond its log tag.
 */
package cn.galvivo.pgcvideomaker;

import android.content.Context;
import android.content.Intent;

import cn.galvivo.pgcvideomaker.bean.SilenceDialogBean;
import cn.galvivo.pgcvideomaker.recommend.activity.RecommendUserActivity;
import cn.galvivo.pgcvideomaker.recommend.bean.RecommendBean;
import cn.galvivo.pgcvideomaker.recommend.bean.RecommendImage;
import cn.galvivo.pgcvideomaker.recommend.bean.UpdateInfo;
import cn.galvivo.utilcode.util.ActivityTracker;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import app.AppContext;
import router.ARouterInterface;
import app.update.UpdateDialog;
import app.util.AppInfo;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.StringUtils;
import util.ToastUtils2;

@Route(path = "/main/image_dialog")
public class ImageDialogRouterService implements ARouterInterface {
    public String logTag = "MainRouterBridge--";

    @Override
    public void init(Context context) {

    }

    @Override
    public void showAlertDialog(JSONObject data) {
        Logger.logWithTag(logTag,"showAlertDialog "+data);
        if(data == null){
            return;
        }
        SilenceDialogBean bean = new SilenceDialogBean();

        // optString returns an empty string for a missing key, and optJSONObject returns null for
        // a missing or non-object value. A sparse payload therefore still yields a bean, with
        // blank texts and null routes.
        String title = data.optString("title");
        String title_font_size= data.optString("title_font_size");
        String title_color= data.optString("title_color");
        bean.setTitle(title);
        bean.setTitle_color(title_color);

        String content = data.optString("content");
        String content_font_size= data.optString("content_font_size");
        String content_color= data.optString("content_color");
        bean.setContent(content);
        bean.setContent_color(content_color);

        String cancel_text = data.optString("cancel_text");
        String cancel_font_size= data.optString("cancel_font_size");
        String cancel_color= data.optString("cancel_color");
        JSONObject cancel_route = data.optJSONObject("cancel_route");
        bean.setCancel_text(cancel_text);
        bean.setCancel_color(cancel_color);
        bean.setCancel_route(cancel_route);

        String ok_text = data.optString("ok_text");
        String ok_font_size= data.optString("ok_font_size");
        String ok_color= data.optString("ok_color");
        JSONObject ok_route = data.optJSONObject("ok_route");
        bean.setOk_text(ok_text);
        bean.setOk_color(ok_color);
        bean.setOk_route(ok_route);

        Context top = ActivityTracker.getTopActivity();
        if (top == null) {
            return;
        }
        // The bean travels as an intent extra under "silence_bean", so SilenceDialogBean must stay
        // Serializable or Parcelable for putExtra to accept it. Starting from an activity context
        // needs no FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(top, SilenceDialogActivity.class);
        intent.putExtra("silence_bean", bean);
        top.startActivity(intent);
    }

    @Override
    public void checkAppUpdate() {
        Logger.logWithTag(logTag,"checkAppUpdate ");
        // The toast is shown even when no top activity is found and the market page never opens.
        ToastUtils2.showShort("此功能需要升级至最新版本");
        Context top = ActivityTracker.getTopActivity();
        if (top == null) {
            return;
        }
        AppInfo.openMarketApp(top, "cn.galvivo.pgcvideomaker");
    }

    @Override
    public void upgradeApp(JSONObject data) {
        Logger.logWithTag(logTag,"upgradeApp "+data);
        // A null data value, or one that does not parse, is ignored.
        if (data == null) {
            return;
        }
        final UpdateInfo updateInfo = JsonUtils.fromJsonObject(data, UpdateInfo.class);
        if (updateInfo == null) {
            return;
        }

        // Falls back to the generic dialog keys when the update-specific fields are empty. For
        // {"title":"New","content":"Fixes"} with no upgrade_title or upgrade_info, the dialog
        // shows "New" and "Fixes".
        if(StringUtils.isEmpty(updateInfo.upgrade_title)){
            updateInfo.upgrade_title = data.optString("title");
        }
        if(StringUtils.isEmpty(updateInfo.upgrade_info)){
            updateInfo.upgrade_info = data.optString("content");
        }

        // Posting to the main handler creates and shows UpdateDialog on the main thread, whatever
        // thread called upgradeApp; updateInfo is final so the Runnable can capture it.
        AppContext.INSTANCE.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                //自定义对话框
                 new UpdateDialog(updateInfo).show();
            }
        });

    }

    @Override
    public void jumpToRecommendUserActivity(JSONObject data) {
        Logger.logWithTag(logTag,"jumpToRecommendUserActivity "+data);
        Context context = ActivityTracker.getTopActivity();
        if (data == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, RecommendUserActivity.class);

        RecommendBean recommendBean = new RecommendBean();
        RecommendImage recommendImage = new RecommendImage();
        // The same "route" object is converted twice, once for the single image and once for the
        // bean, so each gets its own Map. The bean always carries exactly one image and kind
        // "img".
        recommendImage.route = JsonUtils.fromJsonObject(data.optJSONObject("route"), Map.class);
        recommendImage.image_url = data.optString("image_url");
        recommendBean.route = JsonUtils.fromJsonObject(data.optJSONObject("route"), Map.class);
        recommendBean.list = new ArrayList<>();
        recommendBean.list.add(recommendImage);
        recommendBean.kind = "img";
        String dialog_id = data.optString("dialog_id");

        intent.putExtra("bean", recommendBean);
        // dialog_id from the payload is handed on under the key "push_id".
        intent.putExtra("push_id", dialog_id);
        context.startActivity(intent);

    }
}
