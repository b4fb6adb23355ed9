package azt.com.mobile_interface;

import azt.com.bean.MobileCertBean;

import java.util.List;

/**
 * Result of EasySignSafetyAPI.userCertList: code "0000" with the user's certificates, else an
 * error code and message.
 */
public interface UserCertListResult {
    void getResult(String code, String msg, List<MobileCertBean> certs);
}
