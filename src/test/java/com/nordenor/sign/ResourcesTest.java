/*
 * Checks that with Robolectric's resources in binary mode the R classes of both packages give
 * app_name the same id, that both ids load the same string, and that the running application
 * reports the package com.nordenor.sign.
 */
package com.nordenor.sign;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ResourcesMode;
import org.robolectric.config.ConfigurationRegistry;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appResourcesLoadInBinaryModeUnderBothPackages() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ResourcesMode.Mode.BINARY, ConfigurationRegistry.get(ResourcesMode.Mode.class));
        // The two R classes must agree on the id itself, not only on the loaded text.
        assertEquals(com.nordenor.sign.R.string.app_name, com.fenmevo.wisdomseal.R.string.app_name);
        assertEquals(app.getString(com.nordenor.sign.R.string.app_name), app.getString(com.fenmevo.wisdomseal.R.string.app_name));
        assertEquals("com.nordenor.sign", app.getPackageName());
    }
}
