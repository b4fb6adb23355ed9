/*
 * Keeps one process-wide stack of open activities, fed by the base activity's create and destroy
 * hooks, so every tracked screen can be finished together or the process ended.
 */
package com.nordenor.sign.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/** 界面栈管理：记录打开的界面，退出登录或退出应用时全部关闭 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /** 关闭所有界面 */
    public void finishAllActivity() {
        // Loops over a copy so the stack can change during finishing without breaking the
        // iteration; activities already finishing are skipped.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /** 退出应用 */
    public void AppExit(Context context) {
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
