/*
 * Carries one parsed device notification: a success flag, the command byte it answers, and a
 * payload whose runtime type depends on that command, such as SealStatus for 0x81, Date for 0xA0,
 * RecordInfo for 0xB0 or AlarmEvent for 0xB1. Callers cast getData after checking the command.
 */
package seal.ble;

/**
 * 响应信息，data为 #Object类型,需要根据命令代码进行类型转换.
 */
public class ResponseData {

    /**
     * true:正确响应,false:错误响应
     */
    private Boolean result;

    /**
     * 命令代码
     */
    private Byte command;

    /**
     * 若result==true，则data为正确响应，否则为错误响应
     */
    private Object data;

    public ResponseData(Boolean result, byte command, Object data) {
        this.result = result;
        this.command = command;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public Boolean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ResponseData{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
