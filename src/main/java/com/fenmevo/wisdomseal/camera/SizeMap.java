package com.fenmevo.wisdomseal.camera;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import collection.SimpleMap;

import sizes.AspectRatio;
import sizes.CameraSize;

/**
 * Collects some information about camera preview sizes.
 */
public
class SizeMap {
    /**
     * Groups sizes by aspect ratio. Each set is kept in CameraSize's natural order.
     */
    private final SimpleMap<
            AspectRatio, SortedSet<CameraSize>> sizesByRatio = new SimpleMap<>();

    /**
     * Try to add a new preview size.
     *
     * @param size Preview size to be added.
     * @return {@code true} if the size was not present yet.
     */
    public boolean addSize(CameraSize size) {
        // A size joins the first existing ratio it matches. Otherwise a new ratio key is created
        // from the size itself.
        for(AspectRatio ratio : sizesByRatio.keySet()) {
            if(ratio.matches(size)) {
                SortedSet<CameraSize> sizes = sizesByRatio.get(ratio);
                if(sizes.contains(size)) {
                    return false;
                }
                else {
                    sizes.add(size);
                    return true;
                }
            }
        }
        SortedSet<CameraSize> sizes = new TreeSet<>();
        sizes.add(size);
        sizesByRatio.put(AspectRatio.of(size.getWidth(), size.getHeight()),
                         sizes);
        return true;
    }

    void clear() {
        this.sizesByRatio.clear();
    }

    /**
     * @return All the supported aspect ratios.
     */
    Set<AspectRatio> getRatios() {
        return sizesByRatio.keySet();
    }

    /**
     * Retrieve the preview sizes.
     *
     * @param ratio
     *         The aspect ratio to use.
     *
     * @return A {@code SortedSet} of the {@link CameraSize}s which have the
     *         same or the closest aspect ratio.
     */
    SortedSet<CameraSize> findSizes(AspectRatio ratio) {
        // An exact key wins. Otherwise the nearest ratio value is used if it differs by less than
        // 1.0, else null. The stored set is returned, not a copy.
        if(this.sizesByRatio.get(ratio) != null) {
            return this.sizesByRatio.get(ratio);
        }
        float minValue = 1.0f;
        AspectRatio similarSizesAspectRatio = ratio;
        for(AspectRatio supportRatio : getRatios()) {
            float currValue = Math.abs(ratio.value()-supportRatio.value());

            if(currValue < minValue) {
                minValue = currValue;
                similarSizesAspectRatio = supportRatio;
            }
        }
        return this.sizesByRatio.get(similarSizesAspectRatio);
    }
}
