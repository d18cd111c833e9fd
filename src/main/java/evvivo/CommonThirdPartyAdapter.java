/*
 * Subclass of the engine's third-party adapter that adds nothing but a stored context.
 */
package evvivo;

import android.content.Context;

import com.tencent.mtt.hippy.adapter.thirdparty.HippyThirdPartyAdapter;

/**
 * The engine's third-party adapter for the app's pages; it keeps the application context.
 */
public class CommonThirdPartyAdapter extends HippyThirdPartyAdapter {

    private final Context context;

    public CommonThirdPartyAdapter(Context context) {
        // Takes the application context, so the adapter does not keep an activity alive.
        this.context = context.getApplicationContext();
    }
}
