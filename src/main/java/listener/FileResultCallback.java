/*
 * Reports a file step: a success flag plus a path or explanation.
 */
package listener;

/**
 * 文件处理结果回调：是否成功、文件路径或说明
 */
public interface FileResultCallback {
    void getResult(boolean success, String result);
}
