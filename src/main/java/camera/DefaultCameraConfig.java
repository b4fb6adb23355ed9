/*
 * Quirk type whose static isEnabled check always returns true.
 */
package camera;

import androidx.camera.core.impl.Quirk;

public class DefaultCameraConfig implements Quirk {

    static boolean isEnabled() {
        return true;
    }
}
