/*
 * ARouter finds this class by its @Route path. openMainPage routes to "/main/main_index", and
 * handlePush passes the push's custom content to PushRouter.handleNotificationClick.
 */
package app.push;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import app.provider.PushNavigator;

/**
 * The main page, or the screen a tapped push names.
 */
@Route(path = "/main/main_push")
public class PushNavigatorService implements PushNavigator {

    @Override
    public void init(Context context) {
    }

    @Override
    public void openMainPage(Context context) {
        // NEW_TASK lets the start succeed from a context that is not an Activity.
        ARouter.getInstance().build("/main/main_index").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation(context);
    }

    @Override
    public void handlePush(Context context, String customContent) {
        PushRouter.handleNotificationClick(customContent, context);
    }
}
