/*
 * IProvider lets ARouter create the implementation for that route. The caller supplies the Context
 * for each navigation.
 */
package app.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Opens what a push leads to, provided under "/main/main_push".
 */
public interface PushNavigator extends IProvider {
    void openMainPage(Context context);

    void handlePush(Context context, String customContent);
}
