// Stand-in for the one-tap carrier login SDK's view delegate (com.mobile.auth.gatewayauth, vendor only; a sign-in service): the extra auth page layout is never created here, so there is no view to find.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return null;
    }
}
