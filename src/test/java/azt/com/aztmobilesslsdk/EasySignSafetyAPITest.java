package azt.com.aztmobilesslsdk;

import android.app.Activity;

import azt.com.bean.EasySignSafetyObject;
import azt.com.bean.MobileCertBean;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubserver.SdkServer;
import stubserver.StubServer;
import stubserver.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The EasySign certificate calls, each checked against the key and certificate they made. */
@RunWith(RobolectricTestRunner.class)
public class EasySignSafetyAPITest {

    private final List<String[]> results = new ArrayList<>();
    private SdkServer sdk;
    private Activity activity;

    @Before
    public void setUp() {
        sdk = StubServer.get().sdk;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.VIBRATE);
        activity = Robolectric.setupActivity(Activity.class);
    }

    private static EasySignSafetyObject user(String password) {
        return user(password, "U-S10");
    }

    private static EasySignSafetyObject user(String password, String userId) {
        EasySignSafetyObject bean = new EasySignSafetyObject();
        bean.setServiceUrl("https://yxd-sdk.example/easysign");
        bean.setAccout("yxd-merchant-01");
        bean.setPassword(password);
        bean.setVersion("1.0");
        bean.setUserId(userId);
        bean.setUserName("张三");
        bean.setIdNumber("110101199001011234");
        bean.setBusinessId("B-S10");
        bean.setCertAlgm(1);
        return bean;
    }

    private String[] await() throws Exception {
        Wait.until(() -> !results.isEmpty());
        return results.remove(0);
    }

    private EasySignSafetyObject content(byte[] content) {
        EasySignSafetyObject bean = user("Merchant-Secret-2026");
        bean.setContent(content);
        bean.setContentLength(content.length);
        return bean;
    }

    @Test
    public void appliesSignsEncryptsAndRevokesASoftCertificate() throws Exception {
        EasySignSafetyAPI.currentDeviceID(activity, (code, msg, id) -> results.add(new String[]{code, id}));
        String deviceId = await()[1];

        EasySignSafetyAPI.applyCert(activity, user("wrong"), (code, msg, data) -> results.add(new String[]{code, msg}));
        assertEquals("账号或密码错误", await()[1]);
        EasySignSafetyAPI.applyCert(activity, user("Merchant-Secret-2026"), (code, msg, data) -> results.add(new String[]{code, msg}));
        assertEquals("0000", await()[0]);
        String cert = sdk.softCerts.get("U-S10|" + deviceId).getString("signCert");

        List<List<MobileCertBean>> lists = new ArrayList<>();
        EasySignSafetyAPI.userCertList(activity, user("Merchant-Secret-2026"), (code, msg, list) -> lists.add(list));
        Wait.until(() -> !lists.isEmpty());
        assertEquals("RSA", lists.get(0).get(0).getCertAlgm());

        byte[] text = "合同原文：示例采购合同".getBytes(StandardCharsets.UTF_8);
        EasySignSafetyObject sign = content(text);
        sign.setSignType(1);
        EasySignSafetyAPI.certSigning(activity, sign, (code, msg, data) -> results.add(new String[]{code, data}));
        String p7 = JSON.parseObject(await()[1]).getString("p7Data");
        EasySignSafetyObject verify = content(text);
        verify.setSignedValue(p7);
        EasySignSafetyAPI.signatureVerify(verify, (code, msg, id) -> results.add(new String[]{code, msg}));
        assertEquals("0000", await()[0]);
        EasySignSafetyObject tampered = content("合同原文：改过的合同".getBytes(StandardCharsets.UTF_8));
        tampered.setSignedValue(p7);
        EasySignSafetyAPI.signatureVerify(tampered, (code, msg, id) -> results.add(new String[]{code, msg}));
        assertEquals("4020", await()[0]);

        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text);
        EasySignSafetyObject hash = content(text);
        hash.setHashType(3);
        EasySignSafetyAPI.hashData(activity, hash, (code, msg, data) -> results.add(new String[]{code, data}));
        assertEquals(Base64.getEncoder().encodeToString(digest), await()[1].trim());
        EasySignSafetyObject hashSign = content(digest);
        hashSign.setHashType(3);
        EasySignSafetyAPI.certHashSigning(activity, hashSign, (code, msg, data) -> results.add(new String[]{code, data}));
        assertTrue(sdk.verifies(JSON.parseObject(await()[1]).getString("p7Data"), cert, digest));

        EasySignSafetyAPI.certInfo(cert, 0, (code, msg, info) -> results.add(new String[]{code, info}));
        assertTrue(await()[1].contains("张三"));

        EasySignSafetyObject encrypt = content("会话密钥-S10".getBytes(StandardCharsets.UTF_8));
        encrypt.setCertBaseStr(cert);
        EasySignSafetyAPI.certEncryption(activity, encrypt, (code, msg, value) -> results.add(new String[]{code, value}));
        String cipher = await()[1];
        EasySignSafetyObject decrypt = user("Merchant-Secret-2026");
        decrypt.setEncryptionValue(cipher);
        EasySignSafetyAPI.certDecryption(activity, decrypt, (code, msg, plain) -> results.add(new String[]{code, plain}));
        assertEquals("会话密钥-S10", new String(Base64.getMimeDecoder().decode(await()[1]), StandardCharsets.UTF_8));

        EasySignSafetyObject revoke = user("Merchant-Secret-2026");
        revoke.setDeviceId(deviceId);
        revoke.setDeviceName("robolectric");
        revoke.setRevokeReason("换机");
        EasySignSafetyAPI.revokeCert(activity, revoke, (code, msg, data) -> results.add(new String[]{code, msg}));
        assertEquals("0000", await()[0]);
        EasySignSafetyAPI.userCertList(activity, user("Merchant-Secret-2026"), (code, msg, list) -> lists.add(list));
        Wait.until(() -> lists.size() > 1);
        assertTrue(lists.get(1).isEmpty());
    }

    private String scan(String text) throws Exception {
        EasySignSafetyAPI.sweepCodeSigning(activity, user("Merchant-Secret-2026", "U-S11"),
                (code, msg, data) -> results.add(new String[]{code, msg, data}));
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        azt.com.scan.MobileSSIDMipcaActivityCapture capture =
                Robolectric.buildActivity(azt.com.scan.MobileSSIDMipcaActivityCapture.class, intent).setup().get();
        capture.handleDecode(text);
        return text;
    }

    @Test
    public void signsAScannedPdfAndTheLicensedCallsRefuseWithoutALicence() throws Exception {
        EasySignSafetyAPI.applyCert(activity, user("Merchant-Secret-2026", "U-S11"), (code, msg, data) -> results.add(new String[]{code, msg}));
        assertEquals("0000", await()[0]);

        scan("https://yxd-sdk.example/other/page");
        assertEquals("数据格式不支持", await()[1]);
        String url = scan(sdk.newPdfView("V-S11", "%PDF-1.4 示例合同".getBytes(StandardCharsets.UTF_8)));
        String[] signed = await();
        assertEquals("0000", signed[0]);
        assertEquals(url, signed[2]);
        assertEquals("signed", sdk.pdfViews.get("V-S11").getString("state"));

        EasySignSafetyAPI.deviceCertDownload(activity, "U-S11", "1", (ok, msg, data) -> results.add(new String[]{String.valueOf(ok), msg}));
        assertEquals("参数设置有误", await()[1]);
        EasySignSafetyAPI.deviceCertSign(activity, "U-S11", "B-S11", (ok, msg) -> results.add(new String[]{String.valueOf(ok), msg}));
        String[] refused = await();
        assertEquals("false", refused[0]);
        assertEquals("参数设置有误", refused[1]);
    }

    @Test
    public void aScanWithMissingDataAfterAFinishedScanIsRefused() throws Exception {
        scan("https://yxd-sdk.example/other/page");
        assertEquals("数据格式不支持", await()[1]);
        EasySignSafetyAPI.sweepCodeSigning(activity, user(""), (code, msg, data) -> results.add(new String[]{code, msg, data}));
        assertEquals("传入数据有误", await()[1]);
    }
}
