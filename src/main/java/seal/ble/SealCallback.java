package seal.ble;

/**
 * Both methods do nothing by default. onResult(true) runs on the Timer thread; everything else
 * runs on the GATT callback thread.
 */
public abstract class SealCallback {

    /**
     * 连接结果
     *
     * @param result true:连接成功,false:连接失败或已断开
     */
    public void onResult(Boolean result) {

    }

    /**
     * 通知响应结果
     *
     * @param command 命令代码
     * @param data    响应数据
     */
    public void onResponse(byte command, ResponseData data) {

    }

}
