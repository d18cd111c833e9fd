/*
 * loginSuccess and loginFail end a login; bindWx instead hands back the WeChat credentials so
 * binding can continue.
 */
package login;

/**
 * Outcome of a third-party or server login, reported to the login screens.
 */
public interface LoginCallback {
    void loginSuccess();

    void loginFail(String message);

    /** A WeChat login whose account still has to be bound: its openid, unionid and access token. */
    void bindWx(String openId, String unionId, String accessToken);
}
