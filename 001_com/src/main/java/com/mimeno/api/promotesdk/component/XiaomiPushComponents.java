/*
 * Lists seven Xiaomi push services, handlers and receivers for ComponentDisabler; disabling
 * happens only when all seven are found in the manifest, and none are touched otherwise.
 */
package com.mimeno.api.promotesdk.component;

final class XiaomiPushComponents extends ComponentDisabler {

    @Override
    final protected String[] getComponentNames() {
        return new String[]{
                "com.xiaomi.push.service.XMJobService",
                "com.xiaomi.push.service.XMPushService",
                "com.xiaomi.mipush.sdk.PushMessageHandler",
                "com.xiaomi.mipush.sdk.MessageHandleService"
                , "com.mimeno.loadsdk.xiaompush.reveiver.MimenoXiaomiPushReceiver"
                , "com.xiaomi.push.service.receivers.NetworkStatusReceiver"
                , "com.xiaomi.push.service.receivers.PingReceiver"
        };
    }
}
