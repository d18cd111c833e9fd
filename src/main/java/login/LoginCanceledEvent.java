/*
 * A plain holder: the constructor sets the public data field, which stays reassignable.
 */
package login;

import org.json.JSONObject;

/**
 * Posted when the login screen is left; data goes to the page as "login_canceled".
 */
public class LoginCanceledEvent {
    public JSONObject data;

    public LoginCanceledEvent(JSONObject data) {
        this.data = data;
    }
}
