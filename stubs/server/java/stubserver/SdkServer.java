package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The signing SDK's server (own code, test scope), on yxd-sdk.example and the H5 login page's
 * address (the fixed IP the SDK names, read through -Dyxd.sdkHost). It starts from
 * {@code stubs/server/sdk.json}: merchants (app id and secret), users, seals and pending sign
 * requests (what a PC or platform asked the holder to sign). Every request must carry the
 * merchant signature the SDK makes (values sorted with the secret, MD5), else it is refused.
 * It issues permanent tokens at the page's login, runs willingness auth (face record, bank card
 * with an SMS code it "sends" into {@link #sms}), keeps sign passwords in the app's transport
 * form, issues device certificates from the PKCS#10 request with a CA key made at start, hands
 * hashes to sign, and checks the signed results against the certificate it issued. Plans
 * (count or year) are a purchase: no route sells one, so accounts have none unless a test puts
 * one into {@link #plans}.
 */
public final class SdkServer {

    public static final String HOST = "yxd-sdk.example";
    private static final String API = HOST + "/yxd";
    /** The EasySign certificate service (EasySignSafetyAPI's serviceUrl https://yxd-sdk.example/easysign). */
    private static final String EASYSIGN = HOST + "/easysign";
    private static final String[] HASHES = {null, "MD5", "SHA-1", "SHA-256", "SM3"};
    private static final String[] HASH_OIDS = {null, "1.2.840.113549.2.5", "1.3.14.3.2.26",
            "2.16.840.1.101.3.4.2.1", "1.2.156.10197.1.401"};

    /** A plan the account bought: type "4" year plan, "5" count plan with count left. */
    public static final class Plan {
        public final String type;
        public int count;

        public Plan(String type, int count) {
            this.type = type;
            this.count = count;
        }
    }

    private final Map<String, String> merchants = new HashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> seals = new LinkedHashMap<>();
    /** Encryption certificate slots by applyId; the issued certificate's key is escrowed here. */
    private final Map<String, JSONObject> encryptCerts = new LinkedHashMap<>();
    /** Sign requests by auth code. */
    public final Map<String, JSONObject> requests = new LinkedHashMap<>();
    /** PC scan-sign orders by uuid: the digest to sign, then the signature the phone sent. */
    public final Map<String, JSONObject> scanOrders = new HashMap<>();
    /** Purchased plans by account: set only by tests. */
    public final Map<String, Plan> plans = new HashMap<>();
    /** The last SMS code sent to each mobile. */
    public final Map<String, String> sms = new HashMap<>();
    /** Permanent tokens: token -> account. */
    private final Map<String, String> permanentTokens = new HashMap<>();
    private final Map<String, String> tokenMerchants = new HashMap<>();
    /** Willingness auth by bizId: account, authType, done. */
    private final Map<String, JSONObject> auths = new HashMap<>();
    /** Tickets (bizId or user token) that allow a certificate: value is the account. */
    private final Map<String, String> tickets = new HashMap<>();
    /** Device certificates by account|signId|deviceId. */
    public final Map<String, JSONObject> certs = new HashMap<>();
    private final KeyPair ca;
    private final X500Name caName = new X500Name("CN=YXD Stand-in CA,O=stand-in,C=CN");
    private final SecureRandom random = new SecureRandom();
    private final String moulage;

    SdkServer(StubServer server) throws Exception {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(
                new File(System.getProperty("user.dir"), "stubs/server/sdk.json").toPath()), StandardCharsets.UTF_8));
        for (Object m : seed.getJSONArray("merchants")) {
            merchants.put(((JSONObject) m).getString("appId"), ((JSONObject) m).getString("appSecret"));
        }
        for (Object u : seed.getJSONArray("users")) {
            JSONObject user = (JSONObject) u;
            if (user.containsKey("signPwd")) {
                user.put("signPwd", app.util.CryptoUtils.encryptString(user.getString("signPwd")));
            }
            users.put(user.getString("account"), user);
        }
        for (Object s : seed.getJSONArray("seals")) {
            seals.put(((JSONObject) s).getString("signId"), (JSONObject) s);
        }
        for (Object e : seed.getJSONArray("encryptCerts")) {
            encryptCerts.put(((JSONObject) e).getString("applyId"), (JSONObject) e);
        }
        for (Object r : seed.getJSONArray("signRequests")) {
            JSONObject request = (JSONObject) r;
            newSignRequest(request.getString("code"), request.getString("account"), request.getString("signId"),
                    request.getString("hashType"), request.getString("document").getBytes(StandardCharsets.UTF_8));
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, random);
        ca = generator.generateKeyPair();
        moulage = moulage();

        String page = System.getProperty("yxd.sdkHost", "203.0.113.10:8580").replaceFirst(":\\d+$", "");
        server.route(page + "/sdk/api/authLogin", this::pageLogin);
        server.route(API + "/pc/qr", this::pcQrRoute);
        server.route(API + "/gateway", this::gateway);
        server.route(API + "/token/check", signed(this::checkToken));
        server.route(API + "/seal/detail", signed(this::sealDetail));
        server.route(API + "/seal/list", signed(this::sealList));
        server.route(API + "/user/info", signed(this::userInfo));
        server.route(API + "/signPwd/verify", signed(this::verifySignPwd));
        server.route(API + "/signPwd/set", signed(this::setSignPwd));
        server.route(API + "/signPwd/modify", signed(this::modifySignPwd));
        server.route(API + "/signPwd/find", signed(this::findSignPwd));
        server.route(API + "/sms/send", signed(this::sendSms));
        server.route(API + "/auth/apply", signed(this::authApply));
        server.route(API + "/auth/result", signed(this::authResult));
        server.route(API + "/cert/apply", signed(this::certApply));
        server.route(API + "/cert/download", signed(this::certDownload));
        server.route(API + "/package/subtract", signed(this::subtract));
        server.route(API + "/authCode/data", signed(this::authCodeData));
        server.route(API + "/authCode/push", signed(this::authCodePush));
        server.route(API + "/authCode/apply", signed(this::authCodeApply));
        server.route(API + "/cert/encryptList", signed(this::encryptList));
        server.route(API + "/cert/dn", signed(this::certDn));
        server.route(API + "/cert/sign", signed(this::mobileSign));
        server.route(EASYSIGN + "/uclient/cert-operation", this::certOperation);
        server.route(EASYSIGN + "/api/gateway.do", this::easySignGateway);
        server.route(EASYSIGN + "/H5PDF/pdfShow/pdfHash", this::pdfHash);
        server.route(EASYSIGN + "/H5PDF/pdfShow/pdfSign", this::pdfSign);
    }

    private interface Handler {
        String answer(JSONObject json, String merchant) throws Exception;
    }

    /** Checks the merchant signature: the request's values (no sign, no nulls) and the secret, sorted, MD5. */
    private StubServer.Route signed(Handler handler) {
        return call -> {
            JSONObject json = JSON.parseObject(call.body);
            String appId = json.getString("appId");
            if (appId == null) {
                appId = tokenMerchants.get(json.getString("userVerityData"));
            }
            String secret = appId == null ? null : merchants.get(appId);
            if (secret == null) {
                return fail("1001", "商户不存在");
            }
            List<String> values = new ArrayList<>();
            for (String key : json.keySet()) {
                if (!key.equals("sign") && json.getString(key) != null) {
                    values.add(json.getString(key));
                }
            }
            values.add(secret);
            java.util.Collections.sort(values);
            if (!md5(String.join("", values)).equals(json.getString("sign"))) {
                return fail("1002", "签名验证失败");
            }
            synchronized (this) {
                return handler.answer(json, appId);
            }
        };
    }

    /** The merchants' secrets, which the app's other signed requests (the project look-up) are signed with. */
    java.util.Collection<String> secrets() {
        return merchants.values();
    }

    public static String ok(String message, Object data) {
        JSONObject out = new JSONObject();
        out.put("code", "200");
        out.put("message", message);
        out.put("data", data);
        return JSON.toJSONString(out);
    }

    public static String fail(String code, String message) {
        JSONObject out = new JSONObject();
        out.put("code", code);
        out.put("message", message);
        return out.toJSONString();
    }

    /** A sign request as a PC or platform makes it: the document's hash waits for the holder's seal. */
    public synchronized JSONObject newSignRequest(String code, String account, String signId, String hashType, byte[] document) {
        JSONObject request = new JSONObject();
        request.put("code", code);
        request.put("account", account);
        request.put("signId", signId);
        request.put("hashType", hashType);
        try {
            request.put("hashData", Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance(HASHES[Integer.parseInt(hashType)], new BouncyCastleProvider()).digest(document)));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        request.put("state", "new");
        requests.put(code, request);
        return request;
    }

    /**
     * The QR a PC shows for a sign request (type "1" sign, "2" revoke): the merchant's app id and
     * secret travel AES-encrypted as CryptoUtils.decryptString reads them (text, ";", "i" up to
     * 32 bytes, AES/CBC with the app's transport key, Base64).
     */
    public String pcQr(String code, String type, String appId, String appSecret) {
        JSONObject qr = new JSONObject();
        qr.put("authCode", code);
        qr.put("type", type);
        qr.put("prjAccount", qrField(appId));
        qr.put("prjPwd", qrField(appSecret));
        return "<aztYXDPCQrSign>" + qr.toJSONString();
    }

    private static String qrField(String text) {
        StringBuilder padded = new StringBuilder(text).append(';');
        while (padded.length() % 32 != 0) {
            padded.append('i');
        }
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"),
                    new javax.crypto.spec.IvParameterSpec("AES_IV_16_BYTES_".getBytes()));
            return Base64.getEncoder().encodeToString(cipher.doFinal(padded.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET ?code=&type=: the PC's QR text for a pending request, with the seed merchant's keys. */
    private synchronized String pcQrRoute(StubServer.Call call) {
        String code = call.request.getRequestUrl().queryParameter("code");
        if (!requests.containsKey(code)) {
            return fail("1005", "授权码不存在");
        }
        String appId = merchants.keySet().iterator().next();
        return pcQr(code, call.request.getRequestUrl().queryParameter("type"), appId, merchants.get(appId));
    }

    // ===== EasySign certificate service: account/password are the merchant's app id and secret =====

    /** Soft certificates by clientUserId|deviceId. */
    public final Map<String, JSONObject> softCerts = new LinkedHashMap<>();

    private static String gbk64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.Charset.forName("GBK")));
    }

    /** Body <EasysignBegin>..<EasysignEnd> in the app's transport form; the reply in the form decryptString reads. */
    private synchronized String certOperation(StubServer.Call call) throws Exception {
        String inner = call.body.substring(call.body.indexOf("<EasysignBegin>") + 15, call.body.indexOf("<EasysignEnd>"));
        JSONObject json = JSON.parseObject(new String(Base64.getMimeDecoder().decode(app.util.CryptoUtils.decryptString(inner)), StandardCharsets.UTF_8));
        JSONObject out = new JSONObject();
        if (!json.getString("password").equals(merchants.get(json.getString("account")))) {
            out.put("code", "1");
            out.put("message", gbk64("账号或密码错误"));
        } else if ("2".equals(json.getString("opEvent"))) {
            JSONObject vo = json.getJSONObject("getSignCertVO");
            JSONObject cert = softCerts.get(vo.getString("clientUserId") + "|" + vo.getString("deviceId"));
            out.put("code", cert == null ? "2" : "0");
            out.put("message", gbk64(cert == null ? "证书不存在" : "成功"));
            if (cert != null) {
                JSONObject data = new JSONObject();
                data.put("prikey", cert.getString("prikey"));
                data.put("signCert", cert.getString("signCert"));
                data.put("certAlgm", cert.getString("certAlgm"));
                out.put("data", data);
            }
        } else {
            JSONObject vo = json.getJSONObject("certApplyVO");
            CertificationRequest request = CertificationRequest.getInstance(Base64.getMimeDecoder().decode(vo.getString("pubkey")));
            String serial = new BigInteger(64, random).abs().toString(16);
            JSONObject cert = new JSONObject();
            cert.put("signCert", issue(request, "CN=" + vo.getString("userName") + ",OU=" + vo.getString("clientUserId") + ",C=CN", new BigInteger(serial, 16)));
            cert.put("prikey", vo.getString("prikeySection"));
            cert.put("certAlgm", vo.getString("certAlgm"));
            cert.put("certSn", serial);
            cert.put("deviceId", vo.getString("deviceId"));
            cert.put("userName", vo.getString("userName"));
            softCerts.put(vo.getString("clientUserId") + "|" + vo.getString("deviceId"), cert);
            out.put("code", "0");
            out.put("message", gbk64("申请成功"));
        }
        return "<EasysignBegin>" + qrField(out.toJSONString()) + "<EasysignEnd>";
    }

    /** Base64 of {"method","account","password","bizContent"}; answers Base64 of {"code","msg","data"}. */
    private synchronized String easySignGateway(StubServer.Call call) {
        JSONObject json = JSON.parseObject(StubServer.decode(call.body));
        JSONObject biz = json.getJSONObject("bizContent");
        JSONObject out = new JSONObject();
        out.put("code", "0");
        out.put("msg", "成功");
        if (!json.getString("password").equals(merchants.get(json.getString("account")))) {
            out.put("code", "401");
            out.put("msg", "账号或密码错误");
        } else if ("user.ud.cert.list.query".equals(json.getString("method"))) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, JSONObject> entry : softCerts.entrySet()) {
                if (entry.getKey().startsWith(biz.getString("clientUserId") + "|")) {
                    JSONObject item = new JSONObject();
                    item.put("certSn", entry.getValue().getString("certSn"));
                    item.put("certAlgm", entry.getValue().getString("certAlgm"));
                    item.put("certDn", "CN=" + entry.getValue().getString("userName"));
                    item.put("deviceId", entry.getValue().getString("deviceId"));
                    item.put("status", "1");
                    list.add(item);
                }
            }
            out.put("data", list);
        } else if ("user.ud.cert.revoke".equals(json.getString("method"))) {
            if (softCerts.remove(biz.getString("clientUserId") + "|" + biz.getString("deviceId")) == null) {
                out.put("code", "404");
                out.put("msg", "证书不存在");
            }
        } else {
            out.put("code", "400");
            out.put("msg", "不支持的方法");
        }
        return StubServer.encode(out.toJSONString());
    }

    /** PDFs shown for sweep-code signing, by viewId: their hashes, then the signature sent back. */
    public final Map<String, JSONObject> pdfViews = new HashMap<>();

    /** A PDF a web page shows with a QR of https://yxd-sdk.example/easysign/H5PDF/pdfShow/pdfHash/<viewId>. */
    public synchronized String newPdfView(String viewId, byte[] pdf) throws Exception {
        JSONObject view = new JSONObject();
        view.put("HASH256", Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(pdf)));
        view.put("HASHSM3", Base64.getEncoder().encodeToString(MessageDigest.getInstance("SM3", new BouncyCastleProvider()).digest(pdf)));
        view.put("state", "shown");
        pdfViews.put(viewId, view);
        return "https://" + EASYSIGN + "/H5PDF/pdfShow/pdfHash/" + viewId;
    }

    private synchronized String pdfHash(StubServer.Call call) {
        JSONObject json = JSON.parseObject(StubServer.decode(call.body));
        JSONObject view = pdfViews.get(json.getString("viewId"));
        JSONObject out = new JSONObject();
        out.put("CODE", view == null ? "1" : "0");
        out.put("MSG", view == null ? "文档不存在" : "成功");
        if (view != null) {
            JSONObject hash = new JSONObject();
            hash.put("HASH256", view.getString("HASH256"));
            hash.put("HASHSM3", view.getString("HASHSM3"));
            out.put("viewId", json.getString("viewId"));
            out.put("returnUrl", "https://" + EASYSIGN + "/H5PDF/pdfShow/pdfSign");
            out.put("pdfHash", hash.toJSONString());
        }
        return StubServer.encode(out.toJSONString());
    }

    /** The phone's PKCS#7 over the PDF's hash, by a soft certificate this service issued. */
    private synchronized String pdfSign(StubServer.Call call) throws Exception {
        JSONObject json = JSON.parseObject(StubServer.decode(call.body));
        JSONObject view = pdfViews.get(json.getString("viewId"));
        boolean valid = false;
        for (JSONObject cert : softCerts.values()) {
            for (String hash : new String[]{"HASH256", "HASHSM3"}) {
                valid |= view != null && verifies(json.getString("signData"), cert.getString("signCert"), Base64.getDecoder().decode(view.getString(hash)));
            }
        }
        if (valid) {
            view.put("state", "signed");
            view.put("signData", json.getString("signData"));
        }
        JSONObject out = new JSONObject();
        out.put("CODE", valid ? "0" : "1");
        out.put("MSG", valid ? "签署成功" : "签名验证失败");
        return StubServer.encode(out.toJSONString());
    }

    /** A PC's scan-sign order: the phone that scanned uuid polls for the digest and sends back its PKCS#7. */
    public synchronized JSONObject newScanOrder(String uuid, byte[] document) throws Exception {
        JSONObject order = new JSONObject();
        order.put("operate", "sign");
        order.put("hashType", "sha256");
        order.put("digestData", Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(document)));
        order.put("state", "new");
        scanOrders.put(uuid, order);
        return order;
    }

    /**
     * The scan-sign gateway: Base64 of {"method","req"}. getScanQRSignData answers in Base64 with the
     * PC's order; saveScanQRSignData checks the phone's signature and answers in plain JSON.
     */
    private synchronized String gateway(StubServer.Call call) throws Exception {
        JSONObject all = JSON.parseObject(StubServer.decode(call.body));
        JSONObject req = all.getJSONObject("req");
        JSONObject order = scanOrders.get(req.getString("uuid"));
        JSONObject out = new JSONObject();
        if ("getScanQRSignData".equals(all.getString("method"))) {
            boolean waiting = order != null && "new".equals(order.getString("state")) && "pc".equals(req.getString("receiverid"));
            out.put("status", waiting ? "0000" : "0001");
            out.put("msg", waiting ? "成功" : "无待签数据");
            if (waiting) {
                JSONObject signData = new JSONObject();
                signData.put("operate", order.getString("operate"));
                signData.put("digestData", order.getString("digestData"));
                signData.put("hashType", order.getString("hashType"));
                JSONObject data = new JSONObject();
                data.put("sign_data", StubServer.encode(signData.toJSONString()));
                out.put("data", data.toJSONString());
            }
            return StubServer.encode(out.toJSONString());
        }
        JSONObject signData = JSON.parseObject(StubServer.decode(req.getString("sign_data")));
        String p7 = JSON.parseObject(signData.getString("signData")).getString("p7Data");
        boolean valid = false;
        for (JSONObject cert : certs.values()) {
            valid |= order != null && verifies(p7, cert.getString("cerData"), Base64.getDecoder().decode(order.getString("digestData")));
        }
        if (valid) {
            order.put("state", "signed");
            order.put("p7Data", p7);
        }
        out.put("status", valid ? "0000" : "0002");
        out.put("msg", valid ? "签名成功" : "签名验证失败");
        out.put("data", "");
        return out.toJSONString();
    }

    // ===== the H5 login page and tokens =====

    /** The login page posts {"appId","account","password"}; it gets a permanent token for the merchant. */
    private synchronized String pageLogin(StubServer.Call call) {
        JSONObject json = JSON.parseObject(call.body);
        JSONObject user = users.get(json.getString("account"));
        if (!merchants.containsKey(json.getString("appId"))) {
            return fail("1001", "商户不存在");
        }
        if (user == null || !user.getString("password").equals(json.getString("password"))) {
            return fail("1004", "账号或密码错误");
        }
        String token = "PT" + UUID.randomUUID().toString().replace("-", "");
        permanentTokens.put(token, user.getString("account"));
        tokenMerchants.put(token, json.getString("appId"));
        JSONObject data = new JSONObject();
        data.put("permanentToken", token);
        data.put("mobile", user.getString("account"));
        data.put("name", user.getString("name"));
        data.put("idCard", user.getString("idCard"));
        return ok("登录成功", data);
    }

    private String checkToken(JSONObject json, String merchant) {
        String token = json.getString("permanentToken");
        return ok("成功", permanentTokens.containsKey(token) && merchant.equals(tokenMerchants.get(token)) ? "0" : "1");
    }

    /** The account behind the request's userVerityData: a permanent token, a user token or a ticket. */
    private JSONObject user(JSONObject json) {
        String data = json.getString("userVerityData");
        String account = permanentTokens.get(data);
        if (account == null) {
            account = tickets.get(data);
        }
        return account == null ? null : users.get(account);
    }

    // ===== seals =====

    private JSONObject sealData(JSONObject seal, JSONObject user, String deviceId) {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"signId", "sealName", "sealCode", "sealType", "sealRelateType", "sealRelateName",
                "algorithm", "projectNo", "applyId"}) {
            data.put(key, seal.getString(key));
        }
        data.put("userName", user.getString("name"));
        data.put("idCard", user.getString("idCard"));
        data.put("moulageData", moulage);
        data.put("state", certs.containsKey(user.getString("account") + "|" + seal.getString("signId") + "|" + deviceId) ? "2" : "1");
        Plan plan = plans.get(user.getString("account"));
        data.put("certType", plan == null ? "5" : plan.type);
        data.put("availableNum", plan == null || plan.type.equals("4") ? "0" : String.valueOf(plan.count));
        return data;
    }

    private String sealDetail(JSONObject json, String merchant) {
        JSONObject request = requests.get(json.getString("signAuthCode"));
        JSONObject user = user(json);
        if (request == null) {
            return fail("1005", "授权码不存在");
        }
        if (!owns(json, user, request)) {
            return fail("1006", "用户未授权");
        }
        if (user == null) {
            user = users.get(request.getString("account"));
        }
        JSONObject seal = seals.get(request.getString("signId"));
        if (seal == null) {
            JSONObject data = new JSONObject();
            data.put("signId", "");
            data.put("userName", user.getString("name"));
            return ok("成功", data);
        }
        return ok("成功", sealData(seal, user, json.getString("deviceId")));
    }

    private String sealList(JSONObject json, String merchant) {
        JSONObject user = user(json);
        if (user == null && json.getString("idCard") != null) {
            for (JSONObject candidate : users.values()) {
                if (candidate.getString("idCard").equals(json.getString("idCard"))) {
                    user = candidate;
                }
            }
        }
        if (user == null) {
            return fail("1006", "用户未授权");
        }
        JSONArray list = new JSONArray();
        String relateType = json.getString("sealRelateType");
        for (JSONObject seal : seals.values()) {
            if (seal.getString("owner").equals(user.getString("account"))
                    && (relateType == null || relateType.isEmpty() || relateType.equals(seal.getString("sealRelateType")))) {
                list.add(sealData(seal, user, json.getString("deviceId")));
            }
        }
        return ok("成功", list);
    }

    private String userInfo(JSONObject json, String merchant) {
        JSONObject user = user(json);
        if (user == null) {
            return fail("1006", "用户未授权");
        }
        JSONObject data = new JSONObject();
        data.put("name", user.getString("name"));
        data.put("idCard", user.getString("idCard"));
        data.put("loginName", user.getString("account"));
        data.put("cellPhone", user.getString("account"));
        data.put("haveSignPwd", user.containsKey("signPwd") ? "1" : "0");
        return ok("成功", data);
    }

    // ===== sign password =====

    private String verifySignPwd(JSONObject json, String merchant) {
        JSONObject user = user(json);
        if (user == null) {
            return fail("1006", "用户未授权");
        }
        if (!user.containsKey("signPwd")) {
            return fail("1000", "您还未设置签章密码，是否现在设置？");
        }
        if (!user.getString("signPwd").equals(json.getString("signPwd"))) {
            return fail("1007", "签章密码错误");
        }
        String ticket = "PW" + UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, user.getString("account"));
        return ok("校验成功", ticket);
    }

    private String setSignPwd(JSONObject json, String merchant) {
        JSONObject user = user(json);
        if (user == null) {
            return fail("1006", "用户未授权");
        }
        user.put("signPwd", json.getString("signPwd"));
        return ok("设置成功", "");
    }

    private String modifySignPwd(JSONObject json, String merchant) {
        JSONObject user = user(json);
        if (user == null) {
            return fail("1006", "用户未授权");
        }
        if (!String.valueOf(user.getString("signPwd")).equals(json.getString("oldSignPwd"))) {
            return fail("1007", "原签章密码错误");
        }
        user.put("signPwd", json.getString("signPwd"));
        return ok("修改成功", "");
    }

    private String findSignPwd(JSONObject json, String merchant) {
        JSONObject user = user(json);
        if (user == null) {
            return fail("1006", "用户未授权");
        }
        String code = sms.get(user.getString("account"));
        if (code == null || !code.equals(json.getString("smsCode"))) {
            return fail("1008", "验证码错误");
        }
        sms.remove(user.getString("account"));
        user.put("signPwd", json.getString("signPwd"));
        return ok("重置成功", "");
    }

    private String sendSms(JSONObject json, String merchant) {
        String mobile = json.getString("sendTo");
        if (mobile == null || !users.containsKey(mobile)) {
            return fail("1009", "手机号未注册");
        }
        sms.put(mobile, String.format("%06d", random.nextInt(1000000)));
        StubServer.sent("短信", mobile, sms.get(mobile));
        return ok("发送成功", "");
    }

    // ===== willingness auth =====

    private String authApply(JSONObject json, String merchant) {
        JSONObject user = null;
        for (JSONObject candidate : users.values()) {
            if (candidate.getString("idCard").equals(json.getString("idCard")) && candidate.getString("name").equals(json.getString("name"))) {
                user = candidate;
            }
        }
        if (user == null) {
            return fail("1010", "姓名与身份证号不一致");
        }
        String authType = json.getString("authType");
        if ("3".equals(authType)) {
            if (!user.getString("bankCardNo").equals(json.getString("bankCardNo")) || !user.getString("account").equals(json.getString("mobile"))) {
                return fail("1011", "银行卡信息不一致");
            }
            sms.put(json.getString("mobile"), String.format("%06d", random.nextInt(1000000)));
            StubServer.sent("短信", json.getString("mobile"), sms.get(json.getString("mobile")));
        }
        String bizId = "BZ" + UUID.randomUUID().toString().replace("-", "");
        JSONObject auth = new JSONObject();
        auth.put("account", user.getString("account"));
        auth.put("authType", authType);
        auth.put("mobile", json.getString("mobile"));
        auths.put(bizId, auth);
        JSONObject data = new JSONObject();
        data.put("bizId", bizId);
        data.put("authUrl", "");
        data.put("videoUrl", "");
        return ok("成功", data);
    }

    /** Face: the liveness record must name this bizId; bank card: the SMS code sent. Gives a user token. */
    private String authResult(JSONObject json, String merchant) {
        JSONObject auth = auths.get(json.getString("bizId"));
        if (auth == null || !auth.getString("authType").equals(json.getString("authType"))) {
            return fail("1012", "认证流水不存在");
        }
        if ("4".equals(json.getString("authType"))) {
            JSONObject record = JSON.parseObject(new String(Base64.getMimeDecoder().decode(json.getString("megLiveData")), StandardCharsets.UTF_8));
            if (!json.getString("bizId").equals(record.getString("bizToken"))) {
                return fail("1008", "人脸认证不匹配");
            }
        } else if (!json.getString("smsCode").equals(sms.get(auth.getString("mobile")))) {
            return fail("1013", "短信验证码错误");
        }
        auths.remove(json.getString("bizId"));
        String userToken = "UT" + UUID.randomUUID().toString().replace("-", "");
        tickets.put(userToken, auth.getString("account"));
        tickets.put(json.getString("bizId"), auth.getString("account"));
        JSONObject token = new JSONObject();
        token.put("userToken", userToken);
        JSONObject data = new JSONObject();
        data.put("data", token);
        return ok("认证成功", data);
    }

    // ===== device certificates =====

    private String certApply(JSONObject json, String merchant) throws Exception {
        JSONObject user = user(json);
        JSONObject seal = seals.containsKey(json.getString("signId")) ? seals.get(json.getString("signId")) : encryptCerts.get(json.getString("signId"));
        if (user == null) {
            return fail("1006", "用户未授权");
        }
        if (seal == null || !seal.getString("owner").equals(user.getString("account"))) {
            return fail("1014", "印章不存在");
        }
        CertificationRequest request = CertificationRequest.getInstance(Base64.getMimeDecoder().decode(json.getString("certReq")));
        PublicKey key = publicKey(request.getCertificationRequestInfo().getSubjectPublicKeyInfo().getEncoded());
        Signature check = key.getAlgorithm().equals("RSA") ? Signature.getInstance("SHA256withRSA")
                : Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
        check.initVerify(key);
        check.update(request.getCertificationRequestInfo().getEncoded("DER"));
        if (!check.verify(request.getSignature().getOctets())) {
            return fail("1015", "证书请求签名无效");
        }
        BigInteger serial = new BigInteger(64, random).abs();
        JSONObject cert = new JSONObject();
        cert.put("cerData", issue(request, "CN=" + user.getString("name") + ",OU=" + seal.getOrDefault("sealCode", seal.getString("applyId")) + ",C=CN", serial));
        cert.put("privateHalf", json.getString("privateKey"));
        cert.put("certCode", serial.toString(16));
        cert.put("algorithm", seal.getString("algorithm"));
        certs.put(user.getString("account") + "|" + json.getString("signId") + "|" + json.getString("deviceId"), cert);
        if (encryptCerts.containsKey(json.getString("signId"))) {
            // type 2: the whole key arrives in the transport form; the platform keeps it in escrow
            seal.put("escrowKey", new String(Base64.getMimeDecoder().decode(app.util.CryptoUtils.decryptString(json.getString("privateKey"))), StandardCharsets.UTF_8));
            seal.put("certCode", cert.getString("certCode"));
            seal.put("certData", cert.getString("cerData"));
            seal.put("userName", user.getString("name"));
        }
        JSONObject data = new JSONObject();
        data.put("certCode", cert.getString("certCode"));
        return ok("证书申请成功", data);
    }

    /** An X.509 certificate for the request's key, signed by the stand-in CA; Base64 DER. */
    private String issue(CertificationRequest request, String subject, BigInteger serial) throws Exception {
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        tbs.setSerialNumber(new ASN1Integer(serial));
        tbs.setSignature(algorithm);
        tbs.setIssuer(caName);
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 60000)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000)));
        tbs.setSubject(new X500Name(subject));
        tbs.setSubjectPublicKeyInfo(request.getCertificationRequestInfo().getSubjectPublicKeyInfo());
        TBSCertificate body = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(ca.getPrivate());
        signer.update(body.getEncoded("DER"));
        ASN1EncodableVector parts = new ASN1EncodableVector();
        parts.add(body);
        parts.add(algorithm);
        parts.add(new DERBitString(signer.sign()));
        return Base64.getEncoder().encodeToString(Certificate.getInstance(new DERSequence(parts)).getEncoded("DER"));
    }

    private String certDownload(JSONObject json, String merchant) {
        JSONObject user = user(json);
        if (user == null || !user.getString("account").equals(tickets.get(json.getString("bizId")))) {
            return fail("1006", "用户未授权");
        }
        JSONObject cert = certs.get(user.getString("account") + "|" + json.getString("signId") + "|" + json.getString("deviceId"));
        if (cert == null) {
            return fail("1016", "证书不存在，请先申请");
        }
        JSONObject data = (JSONObject) cert.clone();
        data.put("signAuthCode", json.getString("authCode"));
        JSONObject slot = encryptCerts.get(json.getString("signId"));
        if (slot != null && slot.containsKey("pendingCipher")) {
            // an encryption certificate hands the cipher of the pending decryption in the private half's slot
            data.put("privateHalf", app.util.CryptoUtils.encryptString(slot.getString("pendingCipher")));
        }
        return ok("成功", data);
    }

    private String subtract(JSONObject json, String merchant) {
        JSONObject user = user(json);
        if (user == null) {
            return fail("1006", "用户未授权");
        }
        Plan plan = plans.get(user.getString("account"));
        if (plan == null) {
            return fail("1017", "未购买套餐");
        }
        if (plan.type.equals("5")) {
            if (plan.count <= 0) {
                return fail("1018", "剩余套餐次数不足");
            }
            plan.count--;
        }
        return ok("扣减成功", String.valueOf(plan.count));
    }

    // ===== sign requests =====

    private JSONObject request(JSONObject json) {
        JSONObject request = requests.get(json.getString("signAuthCode"));
        JSONObject user = user(json);
        return request != null && owns(json, user, request) ? request : null;
    }

    /** The request's holder, or no user data at all: the code itself, scanned from the PC, is the proof. */
    private static boolean owns(JSONObject json, JSONObject user, JSONObject request) {
        String data = json.getString("userVerityData");
        return user == null ? data == null || data.isEmpty() : user.getString("account").equals(request.getString("account"));
    }

    private String authCodeData(JSONObject json, String merchant) {
        JSONObject request = request(json);
        if (request == null) {
            return fail("1005", "授权码不存在");
        }
        if ("2".equals(json.getString("type"))) {
            if (!"certPushed".equals(request.getString("state"))) {
                return fail("201", "等待签署数据");
            }
            JSONObject biz = new JSONObject();
            biz.put("hashType", request.getString("hashType"));
            biz.put("hashData", request.getString("hashData"));
            JSONObject data = new JSONObject();
            data.put("bizData", biz);
            return ok("成功", data);
        }
        if ("6".equals(json.getString("type")) && request.containsKey("applyId")) {
            JSONObject slot = encryptCerts.get(request.getString("applyId"));
            JSONObject biz = new JSONObject();
            biz.put("certCode", slot.getString("certCode"));
            biz.put("encryptKey", slot.getString("escrowKey"));
            JSONObject data = new JSONObject();
            data.put("bizData", biz.toJSONString());
            return ok("成功", data);
        }
        return fail("1019", "不支持的类型");
    }

    private String authCodePush(JSONObject json, String merchant) throws Exception {
        JSONObject request = request(json);
        if (request == null) {
            return fail("1005", "授权码不存在");
        }
        JSONObject data = JSON.parseObject(json.getString("data"));
        int type = json.getIntValue("type");
        if (type == 1 && data.containsKey("certData")) {
            if (!data.getString("certData").equals(certOf(request))) {
                return fail("1020", "证书与印章不符");
            }
            request.put("state", "certPushed");
            request.put("certData", data.getString("certData"));
        } else if (type == 1) {
            request.put("state", "revoked");
        } else if (type == 3 && data.containsKey("signedData")) {
            if (!"certPushed".equals(request.getString("state"))) {
                return fail("1021", "签署状态错误");
            }
            if (!verifies(data.getString("signedData"), request.getString("certData"),
                    Base64.getDecoder().decode(request.getString("hashData")))) {
                return fail("1022", "签名验证失败");
            }
            request.put("state", "signed");
            request.put("signedData", data.getString("signedData"));
        } else if (type == 4) {
            request.put("state", "cancelled");
        } else if (type == 5) {
            request.put("state", "certPushed");
            request.put("certData", data.getString("certData"));
        } else if (type == 7) {
            JSONObject slot = encryptCerts.get(request.getString("applyId"));
            String expected = "1".equals(slot.getString("algorithm"))
                    ? Base64.getEncoder().encodeToString(request.getString("secret").getBytes(StandardCharsets.UTF_8)) : request.getString("secret");
            if (!expected.equals(data.getString("decryptKey").trim())) {
                return fail("1023", "解密结果不符");
            }
            request.put("state", "decrypted");
            slot.remove("pendingCipher");
        } else {
            return fail("1019", "不支持的类型");
        }
        return ok("成功", "");
    }

    /** A platform's smart-decryption request: the secret, encrypted to the holder's encryption certificate. */
    public synchronized JSONObject newDecryptRequest(String code, String account, String applyId, String secret) throws Exception {
        JSONObject slot = encryptCerts.get(applyId);
        PublicKey key = publicKey(Certificate.getInstance(Base64.getDecoder().decode(slot.getString("certData"))).getSubjectPublicKeyInfo().getEncoded());
        javax.crypto.Cipher cipher = key.getAlgorithm().equals("RSA") ? javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding")
                : javax.crypto.Cipher.getInstance("SM2", new BouncyCastleProvider());
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, random);
        slot.put("pendingCipher", Base64.getEncoder().encodeToString(cipher.doFinal(secret.getBytes(StandardCharsets.UTF_8))));
        JSONObject request = new JSONObject();
        request.put("code", code);
        request.put("account", account);
        request.put("applyId", applyId);
        request.put("secret", secret);
        request.put("state", "new");
        requests.put(code, request);
        return request;
    }

    /** The holder's encryption certificates; those issued carry their certificate and code. */
    private String encryptList(JSONObject json, String merchant) {
        JSONObject user = user(json);
        if (user == null) {
            return fail("1006", "用户未授权");
        }
        JSONArray list = new JSONArray();
        for (JSONObject slot : encryptCerts.values()) {
            if (slot.getString("owner").equals(user.getString("account"))) {
                JSONObject item = new JSONObject();
                for (String key : new String[]{"applyId", "certType", "algorithm", "projectNo", "certCode", "certData"}) {
                    item.put(key, slot.getString(key));
                }
                item.put("userName", user.getString("name"));
                list.add(item);
            }
        }
        return ok("成功", list);
    }

    /** certSign: the holder's device certificate for the seal (signId, or the seal of a sign request) and its key half. */
    private String mobileSign(JSONObject json, String merchant) {
        JSONObject user = user(json);
        if (user == null) {
            return fail("1006", "用户未授权");
        }
        String signId = json.getString("signId");
        if (requests.containsKey(signId)) {
            signId = requests.get(signId).getString("signId");
        }
        JSONObject cert = certs.get(user.getString("account") + "|" + signId + "|" + json.getString("deviceId"));
        if (cert == null) {
            return fail("1016", "证书不存在，请先申请");
        }
        return ok("成功", cert);
    }

    /** The DN an encryption certificate of the slot (typeCode) will carry. */
    private String certDn(JSONObject json, String merchant) {
        JSONObject slot = encryptCerts.get(json.getString("typeCode"));
        if (slot == null) {
            return fail("1014", "证书申请不存在");
        }
        JSONObject data = new JSONObject();
        data.put("dn", "CN=" + users.get(slot.getString("owner")).getString("name") + ",OU=" + slot.getString("applyId") + ",C=CN");
        return ok("成功", data);
    }

    private String certOf(JSONObject request) {
        for (Map.Entry<String, JSONObject> entry : certs.entrySet()) {
            if (entry.getKey().startsWith(request.getString("account") + "|" + request.getString("signId") + "|")
                    && entry.getValue().getString("cerData") != null) {
                return entry.getValue().getString("cerData");
            }
        }
        return null;
    }

    private String authCodeApply(JSONObject json, String merchant) {
        JSONObject request = request(json);
        JSONObject seal = seals.get(json.getString("signId"));
        if (request == null) {
            return fail("1005", "授权码不存在");
        }
        if (seal == null || !seal.getString("owner").equals(request.getString("account"))) {
            return fail("1014", "印章不存在");
        }
        request.put("signId", seal.getString("signId"));
        JSONObject data = new JSONObject();
        data.put("signAuthCode", request.getString("code"));
        return ok("成功", data);
    }

    /** A detached PKCS#7 over the hash, by the key of the certificate this server issued. */
    public boolean verifies(String pkcs7, String certData, byte[] hash) throws Exception {
        SignedData signed = SignedData.getInstance(ContentInfo.getInstance(Base64.getMimeDecoder().decode(pkcs7)).getContent());
        Certificate cert = Certificate.getInstance(signed.getCertificates().getObjectAt(0));
        if (!Arrays.equals(cert.getEncoded("DER"), Base64.getMimeDecoder().decode(certData))) {
            return false;
        }
        Signature caCheck = Signature.getInstance("SHA256withRSA");
        caCheck.initVerify(ca.getPublic());
        caCheck.update(cert.getTBSCertificate().getEncoded("DER"));
        if (!caCheck.verify(cert.getSignature().getOctets())) {
            return false;
        }
        SignerInfo signer = SignerInfo.getInstance(signed.getSignerInfos().getObjectAt(0));
        String oid = signer.getDigestAlgorithm().getAlgorithm().getId();
        PublicKey key = publicKey(cert.getSubjectPublicKeyInfo().getEncoded());
        boolean rsa = key.getAlgorithm().equals("RSA");
        Signature check = rsa ? Signature.getInstance("NONEwithRSA") : Signature.getInstance("NONEwithECDSA", new BouncyCastleProvider());
        check.initVerify(key);
        check.update(rsa ? new DigestInfo(new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid), DERNull.INSTANCE), hash).getEncoded("DER") : hash);
        return Arrays.asList(HASH_OIDS).contains(oid) && check.verify(signer.getEncryptedDigest().getOctets());
    }

    private static PublicKey publicKey(byte[] spki) throws Exception {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(spki));
        } catch (Exception notRsa) {
            return KeyFactory.getInstance("EC", new BouncyCastleProvider()).generatePublic(new X509EncodedKeySpec(spki));
        }
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The seal's imprint: a red ring, PNG, Base64. */
    private static String moulage() throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.setStroke(new java.awt.BasicStroke(4));
        g.drawOval(4, 4, 56, 56);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
