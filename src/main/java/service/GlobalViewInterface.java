/*
 * Fetched through ARouter like other providers; the JSONObject passed in describes the banner.
 */
package service;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.json.JSONObject;

/**
 * The top banner the routes show over the current screen, provided under "/global/global_view".
 */
public interface GlobalViewInterface extends IProvider {
    void showGlobalView(JSONObject data);
}
