/*
 * Requests the given runtime permissions through RxPermissions and passes each emitted result to
 * the supplied action.
 */
package app;

import android.content.Context;

import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public abstract class PermissionHelper {

    public static void requestPermissions(Context context, Action1 action1, String... permissions) {
        RxPermissions.getInstance(context).request(permissions).subscribe(action1);
    }
}
