package parser;

import com.nordenor.sign.data.UpdateBean;
import com.nordenor.sign.tool.AES;

/**
 * 解析一份现成的升级应答（不是本次请求的应答）：没有请求的随机密钥，DETAIL 用应用的传输密钥解密；
 * 解不开时读不出版本，version 为空串。
 */
public abstract class ResponseParser {

    public static UpdateBean parse(String reply) {
        UpdateBean data = new UpdateBean();
        data.code = reply.substring(reply.indexOf("<CODE>") + 6, reply.indexOf("</CODE>"));
        if (data.code.equals("0")) {
            String info = AES.jiemi(reply.substring(reply.indexOf("<DETAIL>") + 8, reply.indexOf("</DETAIL>")));
            data.version = info == null || !info.contains("<version>") ? ""
                    : info.substring(info.indexOf("<version>") + 9, info.indexOf("</version>"));
        }
        return data;
    }
}
