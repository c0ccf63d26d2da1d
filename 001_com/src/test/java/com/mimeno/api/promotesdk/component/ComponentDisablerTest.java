/*
 * Tests that ComponentDisabler disables its listed components only when each one is declared in
 * the app. setUp clears the cached package info so every test reads the declared components
 * afresh. disabler builds an instance whose component list is the given names, and state reads a
 * component's current enabled setting.
 */
package com.mimeno.api.promotesdk.component;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ComponentDisablerTest {
    private static final String WELCOME = "com.garbelio.water.WelcomeActivity";
    private static final String SERVICE = "com.mimeno.api.promotesdk.LauncherService";
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ComponentDisabler.class, "cachedPackageInfo", null);
    }

    private ComponentDisabler disabler(final String... names) {
        return new ComponentDisabler() {
            @Override
            protected String[] getComponentNames() {
                return names;
            }
        };
    }

    private int state(String name) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, name));
    }

    @Test
    public void disablesOnlyWhenAllComponentsAreDeclared() {
        // XMPushService is not declared in this app, so nothing is disabled and WELCOME stays at
        // its default state.
        disabler(WELCOME, SERVICE, "com.xiaomi.push.service.XMPushService").disableComponents(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(WELCOME));

        // ensureComponents leaves the service at its default state.
        ComponentChecker.ensureComponents(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(SERVICE));

        // With only declared names, both components become disabled.
        disabler(WELCOME, SERVICE).disableComponents(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(WELCOME));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(SERVICE));
    }
}
