/*
 * Lists Meizu push components, a service and two receivers, that ComponentDisabler disables only
 * if all three are declared.
 */
package com.mimeno.api.promotesdk.component;

final class MeizuPushComponents extends ComponentDisabler {

    @Override
    final protected String[] getComponentNames() {
        return new String[]{
                "com.meizu.cloud.pushsdk.NotificationService",
                "com.meizu.cloud.pushsdk.SystemReceiver",
                "com.mimeno.loadsdk.meizupush.MimenoMeizuPushReceiver",

        };
    }
}
