/*
 * Builds one Quirks set when the class loads, then returns the entry that matches a requested
 * class.
 */
package camera;

import androidx.camera.core.impl.Quirk;
import androidx.camera.core.impl.Quirks;

public abstract class CameraRegistry {

    private static final Quirks registry = new Quirks(QuirksLoader.load());

    public static Quirk get(Class cls) {
        return registry.get(cls);
    }
}
