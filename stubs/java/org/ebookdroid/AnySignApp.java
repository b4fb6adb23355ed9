package org.ebookdroid;

import android.content.Context;

/**
 * Stand-in for the PDF signing SDK's application holder (vendor, not served): the process's
 * application context and the file browser's sort order (1 by name, 5 by size, 9 by date).
 */
public class AnySignApp {

    public static int sortWay = 1;

    public static Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
