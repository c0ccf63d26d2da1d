package com.mimeno.api.promotesdk.component;

/**
 * Every name must be declared in the manifest, or all of them stay enabled. The first four names
 * are also in MimenoPushComponents.
 */
final class XgPushComponents extends ComponentDisabler {

    @Override
    protected final String[] getComponentNames() {
        return new String[]{
                "com.mimeno.sdk.apkl.activity.DyScWrapperActivity",
                "com.bradevan.sdk.provider.MimenoProvider",
                "com.mimeno.sdk.operationtool.DyPushActivity",
                "com.mimeno.sdk.operationtool.DyWebActivity",
                "com.tencent.android.tpush.XGPushActivity",
                "com.tencent.android.tpush.XGPushReceiver",
                "com.tencent.android.tpush.service.XGPushServiceV3",
                "com.tencent.android.tpush.service.XGDaemonService",
                "com.mimeno.sdk.operationtool.push.MessageReceiver",
                "com.tencent.android.tpush.XGPushProvider",
                "com.tencent.android.tpush.SettingsContentProvider",
                "com.tencent.mid.api.MidProvider"
        };
    }

}
