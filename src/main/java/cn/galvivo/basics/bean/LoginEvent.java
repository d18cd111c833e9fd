/*
 * Carries the change in account state to event subscribers as a string message.
 */
package cn.galvivo.basics.bean;

/**
 * Posted on login and logout; msg is "login" or "logout".
 */
public class LoginEvent {
    public String msg;

    public LoginEvent(String msg) {
        this.msg = msg;
    }
}
