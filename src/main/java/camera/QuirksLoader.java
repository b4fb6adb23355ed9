package camera;

import androidx.camera.core.impl.Quirk;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the camera configs of this package that apply on the running device.
 */
final class QuirksLoader {

    private QuirksLoader() {
    }

    static List<Quirk> load() {
        List<Quirk> quirks = new ArrayList<>();
        if (DefaultCameraConfig.isEnabled()) {
            quirks.add(new DefaultCameraConfig());
        }
        return quirks;
    }
}
