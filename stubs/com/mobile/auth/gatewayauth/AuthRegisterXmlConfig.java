// Stand-in for the one-tap carrier login SDK's extra auth page layout (com.mobile.auth.gatewayauth, vendor only; a sign-in service): holds the layout and its view delegate.
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {

    private final int layoutId;
    private final AbstractPnsViewDelegate delegate;

    AuthRegisterXmlConfig(int layoutId, AbstractPnsViewDelegate delegate) {
        this.layoutId = layoutId;
        this.delegate = delegate;
    }

    public static class Builder {
        private int layoutId;
        private AbstractPnsViewDelegate delegate;

        public Builder setLayout(int layoutId, AbstractPnsViewDelegate delegate) {
            this.layoutId = layoutId;
            this.delegate = delegate;
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return new AuthRegisterXmlConfig(layoutId, delegate);
        }
    }
}
