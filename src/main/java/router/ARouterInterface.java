/*
 * An ARouter service contract: callers fetch the implementation by route and pass JSONObject data
 * whose keys the implementation reads.
 */
package router;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.json.JSONObject;

/**
 * The dialogs the routes open, provided under "/main/image_dialog".
 */
public interface ARouterInterface extends IProvider {
    void showAlertDialog(JSONObject data);

    void checkAppUpdate();

    void upgradeApp(JSONObject data);

    void jumpToRecommendUserActivity(JSONObject data);
}
