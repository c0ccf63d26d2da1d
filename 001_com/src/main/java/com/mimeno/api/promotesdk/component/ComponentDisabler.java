/*
 * Disables a fixed set of this app's manifest components, named by each subclass through
 * getComponentNames. disableComponents first checks that every name is declared among the
 * package's activities, services, receivers or providers. If any is absent nothing is changed;
 * otherwise each component is set to disabled without killing the app.
 */
package com.mimeno.api.promotesdk.component;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.mimeno.api.promotesdk.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class ComponentDisabler {

    protected abstract String[] getComponentNames();

    /**
     * Static, so the first PackageInfo fetched is shared by every subclass and reused for the
     * process's lifetime; it reflects the package of the first context passed.
     */
    private static PackageInfo cachedPackageInfo;

    /**
     * 检查Manifest里是否静态注册了所有所需的组件，如果没有就不操作这些组件
     */
    private boolean hasAllComponentsInManifest(final Context context) {
        String[] needs = getComponentNames();
        // An empty list counts as satisfied, and disableComponents then loops over nothing.
        if (needs.length == 0) {
            return true;
        }
        try {
            PackageManager package_mgr = context.getPackageManager();
            if (cachedPackageInfo == null) {
                // GET_DISABLED_COMPONENTS keeps already-disabled components in the lists, so a
                // second call still finds them and passes the check.
                cachedPackageInfo = package_mgr.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_ACTIVITIES
                                | PackageManager.GET_PROVIDERS
                                | PackageManager.GET_DISABLED_COMPONENTS
                                | PackageManager.GET_RECEIVERS
                                | PackageManager.GET_SERVICES);
            }

            ActivityInfo[] ai = cachedPackageInfo.activities;
            ServiceInfo[] serv = cachedPackageInfo.services;

            // receivers也作为Activity
            ActivityInfo[] recv = cachedPackageInfo.receivers;
            // ContentProvider
            ProviderInfo[] providers = cachedPackageInfo.providers;
            List<String> all_components = new ArrayList<String>();
            if (ai != null) {
                for (ActivityInfo a : ai) {
                    all_components.add(a.name);
                }
            }
            if (serv != null) {
                for (ServiceInfo s : serv) {
                    all_components.add(s.name);
                }
            }
            if (recv != null) {
                for (ActivityInfo r : recv) {
                    all_components.add(r.name);
                }
            }
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    all_components.add(provider.name);
                }
            }
            // Names must equal the fully qualified class names exactly; one missing name blocks
            // the whole set.
            for (String need : needs) {
                if (!all_components.contains(need)) {
                    Logger.logDebugFormat("hasAllNeedComponentsInManifest %s not exist,so return false", need);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            // A lookup failure is logged and treated the same as missing components.
            Logger.logException(e);
        }
        return false;
    }

    public final void disableComponents(final Context ctx) {
        if (!hasAllComponentsInManifest(ctx)) {
            return;
        }
        try {
            PackageManager pm = ctx.getPackageManager();

            String packName = ctx.getPackageName();

            String[] components = getComponentNames();
            for (String name : components) {
                ComponentName componentName = new ComponentName(
                        packName,
                        name);
                // DONT_KILL_APP keeps the process running; if one call throws, the loop stops and
                // the components disabled before it stay disabled.
                pm.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

}
