/*
 * Receives the new checked state when the original-image toggle changes.
 */
package listener;

/**
 * 图片选择器“原图”勾选变化回调
 */
public interface CheckListener {
    void onCheck(boolean isChecked);
}
