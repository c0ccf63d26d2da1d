package com.mimeno.api.promotesdk.component;

import android.content.Context;

/**
 * Disables the push SDKs' components, each set only when all of it is declared.
 */
public final class ComponentChecker {

    public static void ensureComponents(Context context) {
        ComponentDisabler[] disablers = {new HuaweiPushComponents(), new MeizuPushComponents(),
                new MimenoPushComponents(), new XgPushComponents(), new XiaomiPushComponents()};
        for (ComponentDisabler disabler : disablers) {
            disabler.disableComponents(context);
        }
    }
}
