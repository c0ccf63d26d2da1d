/*
 * Supplies ten SDK push, web and daemon component names for ComponentDisabler; a single undeclared
 * name leaves all ten enabled.
 */
package com.mimeno.api.promotesdk.component;

final class MimenoPushComponents extends ComponentDisabler {

	@Override
	protected final String[] getComponentNames() {
		// The first four names are also listed by XgPushComponents, so either disabler can turn
		// them off.
		return new String[]{
				"com.mimeno.sdk.apkl.activity.DyScWrapperActivity",
				"com.bradevan.sdk.provider.MimenoProvider",
                "com.mimeno.sdk.operationtool.DyPushActivity",
                "com.mimeno.sdk.operationtool.DyWebActivity",
				"com.mimeno.sdk.operationtool.app.service.DyPushService",
                "com.mimeno.component.push.activity.DyPushPullActivity",
                "com.mimeno.sdk.operationtool.push.MimenoPushMessageReceiver",
                "com.mimeno.component.push.receiver.MimenoPushReceiver",
                "com.mimeno.component.push.service.MimenoPushService",
                "com.mimeno.component.push.service.MimenoDaemonService"
		};
	}


}
