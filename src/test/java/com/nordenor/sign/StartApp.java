package com.nordenor.sign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the activity that the manifest names MAIN/LAUNCHER, through
 * the launcher Intent as Android would, follows the screens it opens by itself, and prints what the
 * last one shows. {@code -Dlauncher=LoadAppActivity} or {@code -Dlauncher=WelcomeActivity} picks one
 * of the two launchers. Not matched by Surefire's test names: it runs only when asked with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String wanted = System.getProperty("launcher", "LoadAppActivity");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        Intent intent = null;
        for (ResolveInfo info : launchers) {
            System.out.println("launcher: " + info.activityInfo.name);
            if (info.activityInfo.name.endsWith("." + wanted)) {
                intent = new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        if (intent == null) {
            System.out.println("no MAIN/LAUNCHER activity named " + wanted + " in the build");
            return;
        }
        Activity activity = launch(intent);
        for (int i = 0; i < 5; i++) {           // the screens a splash or a redirect opens by itself
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            activity = launch(next);
        }
        print(activity);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("start: " + intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return controller.get();
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName() + " title=\"" + activity.getTitle() + "\""
                + (activity.isFinishing() ? " (finishing)" : ""));
        dump(activity.getWindow().getDecorView(), "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing() || dialog.getWindow() == null) continue;
            System.out.println("== dialog: " + dialog.getClass().getName());
            dump(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException unnamed) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) line.append(" \"").append(text.getText()).append('"');
            if (view instanceof EditText && text.getHint() != null) line.append(" hint=\"").append(text.getHint()).append('"');
        }
        if (view instanceof WebView) line.append(" url=").append(((WebView) view).getUrl());
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }
}
