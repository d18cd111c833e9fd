// Stand-in for the Getui push SDK's notification message type (com.igexin, not served here and native); the app reads none of its members.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
