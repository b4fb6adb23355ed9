/*
 * Holds shared screen values and a Handler bound to the main looper. density starts at 1.0, so
 * dpToPx returns dp rounded up until density is assigned.
 */
package app.common;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

public abstract class ScreenUtils {
   public static final Handler mainHandler;
   public static float density;
   public static Point screenSize;
   public static int sequence;

   public static DisplayMetrics metrics;

   static {
      density = 1.0F;
      sequence = 0;
      Point point = new Point();
      screenSize = point;

      DisplayMetrics displayMetrics = new DisplayMetrics();
      metrics = displayMetrics;
      Handler handler = new Handler(Looper.getMainLooper());
      mainHandler = handler;
   }

   public static int dpToPx(float dp) {
      // Rounds up, so density 1.5 and dp 3 give 4.5, which becomes 5; zero short-circuits to 0.
      return dp == 0.0F ? 0 : (int)Math.ceil((double)(density * dp));
   }
}
