/*
 * Callback that takes a success flag, a message and a string array of seal entries.
 */
package azt.com.mobile_interface;

/**
 * 移动端申请印章，返回申请的印章（申请记录）
 */
public interface ApplyMobileSealResult {
    void getResult(boolean isSucess,String msg,String[] sealdate);
}
