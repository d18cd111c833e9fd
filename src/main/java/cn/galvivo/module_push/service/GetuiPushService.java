/*
 * Empty subclass of the GeTui SDK PushService adding no behaviour.
 */
package cn.galvivo.module_push.service;

import com.igexin.sdk.PushService;

public class GetuiPushService extends PushService {
}
