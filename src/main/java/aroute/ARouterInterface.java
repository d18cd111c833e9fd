/*
 * Declares the dialog actions a route provider performs: three build their dialog from the route's
 * JSON data, and one reports a route that matched nothing.
 */
package aroute;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.json.JSONObject;

/**
 * The dialogs that server routes open (provider on /main/image_dialog).
 */
public interface ARouterInterface extends IProvider {
    void showAlert(JSONObject data);

    void showImageDialog(JSONObject data);

    void showAppUpgrade(JSONObject data);

    void showRouteNotFound();
}
