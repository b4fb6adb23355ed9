/*
 * Rotates a view from one angle to another over 300 ms with its ViewPropertyAnimator; with() wraps
 * the view, and rotate() first snaps it to the start angle.
 */
package helper;

import android.view.View;

/**
 * 控件旋转动画（横竖屏切换时转动按钮）
 */
public class RotateAnimHelper {

    private static final long DURATION = 300;

    private final View view;

    private RotateAnimHelper(View view) {
        this.view = view;
    }

    public static RotateAnimHelper with(View view) {
        return new RotateAnimHelper(view);
    }

    /** 从 from 度转到 to 度 */
    public void rotate(float from, float to) {
        if (view == null) {
            return;
        }
        view.setRotation(from);
        view.animate().rotation(to).setDuration(DURATION).start();
    }
}
