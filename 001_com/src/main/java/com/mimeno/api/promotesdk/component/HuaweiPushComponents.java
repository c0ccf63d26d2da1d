/*
 * Names the Huawei push receivers, activities and update provider to disable, all of which must be
 * declared before any is disabled.
 */
package com.mimeno.api.promotesdk.component;

final class HuaweiPushComponents extends ComponentDisabler {

    @Override
    final protected String[] getComponentNames() {
        return new String[]{
                "com.huawei.hms.support.api.push.PushEventReceiver",
                "com.mimeno.loadsdk.hwpush.HuaweiPushRevicer",
                "com.huawei.android.hms.agent.common.HMSAgentActivity",
                "com.huawei.hms.activity.BridgeActivity",
                "com.huawei.hms.update.provider.UpdateProvider",
        };
    }
}
