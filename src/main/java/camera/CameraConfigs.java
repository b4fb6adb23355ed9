/*
 * Marker interface extending the CameraX Quirk type, with no methods.
 */
package camera;

import androidx.camera.core.impl.Quirk;

public interface CameraConfigs extends Quirk {
}
