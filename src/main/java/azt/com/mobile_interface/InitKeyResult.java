package azt.com.mobile_interface;

import java.util.ArrayList;

/**
 * Result of loading the device key: on success list holds the private half, the signing
 * certificate and its algorithm; code is "0000" or an error code.
 */
public interface InitKeyResult {
    void initKeyResult(boolean result, ArrayList<String> list, String msg, String code);
}
