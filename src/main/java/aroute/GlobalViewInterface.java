/*
 * Declares the one action the route provider offers: showing the banner built from the route's
 * JSON data.
 */
package aroute;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.json.JSONObject;

/**
 * The top banner that server routes open over the current screen (provider on /global/global_view).
 */
public interface GlobalViewInterface extends IProvider {
    void showPushTopDialog(JSONObject data);
}
