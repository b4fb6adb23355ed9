package app.files;

import java.io.File;
import java.util.Comparator;

/** Orders of the file browser: 2 newest first, any other value folders first, then by name. */
public class FileComparators {

    public static Comparator<File> of(int sortType) {
        if (sortType == 2) {
            return (a, b) -> Long.compare(b.lastModified(), a.lastModified());
        }
        return (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName());
    }
}
