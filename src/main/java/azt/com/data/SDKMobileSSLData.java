/*
 * Holds one static, mutable list of DownloadMobileCert records shared process-wide; it is null
 * until assigned.
 */
package azt.com.data;

import azt.com.bean.DownloadMobileCert;

import java.util.List;

/**
 * 移动证书SDK 信息处理
 */
public class SDKMobileSSLData {
    public static  List<DownloadMobileCert> downloadMobileList;
}
