package azt.com.bean;

/**
 * Answer of cert-operation opEvent 2: code "0" with the server half of the key, the signing
 * certificate and its algorithm; message is Base64 GBK text.
 */
public class GetCertInfoBean {
    private String code;
    private String message;
    private Data data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String prikey;
        private String signCert;
        private String certAlgm;

        public String getPrikey() {
            return prikey;
        }

        public String getSignCert() {
            return signCert;
        }

        public String getCertAlgm() {
            return certAlgm;
        }
    }
}
