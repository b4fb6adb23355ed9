package azt.com.mobile_interface;

/**
 * Result of EasySignSafetyAPI: code "0000" on success, else an error code, with a message and the
 * data of the call.
 */
public interface CertEncryptionResult {
    void getResult(String code, String msg, String data);
}
