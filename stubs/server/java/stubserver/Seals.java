package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.ebookdroid.pdfdroid.analysis.AES;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.tls.HeldCertificate;

/**
 * The stand-in server's seals, certificates, sign passwords, real-name state and QR scan sessions
 * (own code, test scope), per account, starting from {@code stubs/server/seals.json}: each account's
 * profile fields, sign password and seals (their images drawn at start); an entry with a password is
 * a further account. A cloud certificate, signed by
 * the server's own CA, is issued to an account once its real-name audit state is "1". Web logins and
 * scan-sign records are kept by their QR key.
 */
public final class Seals {

    static final class Seal {
        String id;
        String name;
        int type;
        int source;
        boolean isDefault;
        String created;
        byte[] png;
    }

    static final class Holder {
        String signPwd;
        final List<Seal> seals = new ArrayList<>();
        HeldCertificate cert;
        String pfxPassword;
    }

    private final StubServer server;
    private final Map<String, Holder> holders = new HashMap<>();
    private final Map<String, Accounts.Account> accounts = new HashMap<>();
    private final HeldCertificate ca = new HeldCertificate.Builder().commonName("Nordenor Cloud CA").certificateAuthority(0).build();
    /** QR web-login key -> user id that confirmed it. */
    public final Map<String, String> webLogins = new HashMap<>();
    /** QR scan-sign key -> user id whose signature it holds. */
    public final Map<String, String> scanSigns = new HashMap<>();
    /** QR key -> seal id chosen for it. */
    public final Map<String, String> sealChoices = new HashMap<>();
    /** Organisations by office id: contact phone, address, e-mail and, once submitted, the certification form. */
    private final Map<String, JsonObject> companies = new HashMap<>();
    /** Documents waiting on a PC for a scan-sign (QR key -> title), and the sessions under way (key -> state). */
    private final Map<String, String> scanDocs = new HashMap<>();
    private final Map<String, JsonObject> scanSessions = new HashMap<>();
    /** Face real-name checks under way: bizId -> {userId, name, ID number}. */
    private final Map<String, String[]> faceChecks = new HashMap<>();
    private int nextId = 1;

    Seals(StubServer server) throws Exception {
        this.server = server;
        File file = new File(System.getProperty("user.dir"), "stubs/server/seals.json");
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            JsonObject item = entry.getValue().getAsJsonObject();
            Accounts.Account account = item.has("password")
                    ? server.accounts.add(entry.getKey(), AES.jiami(item.get("password").getAsString()), new JsonObject())
                    : server.accounts.byLoginName(entry.getKey());
            for (Map.Entry<String, JsonElement> field : item.getAsJsonObject("profile").entrySet()) {
                account.info.add(field.getKey(), field.getValue());
            }
            Holder holder = holder(account);
            holder.signPwd = item.has("signPwd") ? AES.jiami(item.get("signPwd").getAsString()) : null;
            for (JsonElement element : item.getAsJsonArray("seals")) {
                JsonObject s = element.getAsJsonObject();
                addSeal(holder, s.get("name").getAsString(), s.get("sealType").getAsInt(), s.get("source").getAsInt(),
                        s.has("default") && s.get("default").getAsBoolean(), draw(s.get("sealType").getAsInt() == 1));
            }
            if (item.has("company")) {
                companies.put(item.getAsJsonObject("company").get("officeId").getAsString(), item.getAsJsonObject("company"));
            }
            for (Map.Entry<String, JsonElement> doc : item.getAsJsonObject("scanDocs").entrySet()) {
                scanDocs.put(doc.getKey(), doc.getValue().getAsString());
            }
            for (JsonElement key : item.getAsJsonArray("scanSigns")) {
                scanSigns.put(key.getAsString(), account.userId);
            }
        }
        server.route("uums.signservice.example/Mobile/callingInterface#scanLogin", this::scanLogin);
        server.route("uums.signservice.example/Mobile/callingInterface#saveScanQRSignData", this::revoke);
        String seal = "api.sealservice.example/Mobile/callingInterface#";
        server.route(seal + "getSealList", this::sealList);
        server.route(seal + "getSealImgInfo", this::sealImage);
        server.route(seal + "updateSeal", this::updateSeal);
        server.route(seal + "saveScanQRCodeToken", this::chooseSeal);
        server.route("sign-service.example/Mobile/callingInterface#createSealWithImg", this::createSeal);
        server.route("uums.portal.example/Mobile/callingInterface#getCertInfo", this::certInfo);
        server.route("portal.contracts.example/Mobile/callingInterface#getSealAndCertCount", this::counts);
        for (String host : new String[]{"api.sealservice.example", "api.sign-service.example"}) {
            server.route(host + "/Mobile/callingInterface#checkSignPwd", this::checkSignPwd);
        }
        String sign = "sign-service.example/Mobile/callingInterface#";
        server.route(sign + "setSignPwd", this::setSignPwd);
        server.route(sign + "modifySignPwd", this::modifySignPwd);
        server.route(sign + "resetSignPwd", this::resetSignPwd);
        for (String host : new String[]{"api.sealservice.example", "api.sign-service.example", "portal.contracts.example", "sign-service.example"}) {
            server.route(host + "/Mobile/callingInterface#getUserAuditState", this::auditState);
        }
        server.route("ht.contracts-app.example/mobile/localOrgSealCheck", this::localSealCheck);
        server.route("ht.contracts-app.example/mobile/getLocalSeal", this::localSeal);
        server.route("ht.contracts-app.example/mobile/getLocalCert", this::localCert);
        server.route("api.sign-service.example/Mobile/callingInterface#saveScanQRSignData", this::scanSign);
        server.route("api.sign-service.example/Mobile/callingInterface#getScanQRSignData", this::scanSignData);
        server.route("api.example/Mobile/callingInterface#getEnterpriseUserInfo", this::company);
        server.route("api.example/Mobile/callingInterface#enterpriseUserInfoUpdate", this::certifyCompany);
        server.route("uums.portal.example/Mobile/callingInterface#cardCheck", this::cardCheck);
        server.route("uums.portal.example/Mobile/callingInterface#unionpayCardValidate", this::cardCheck);
        server.route("uums.portal.example/Mobile/callingInterface#getFaceBizId", this::faceBizId);
        server.route("uums.portal.example/Mobile/callingInterface#faceCheck", this::faceCheck);
    }

    private synchronized Holder holder(Accounts.Account account) {
        Holder holder = holders.get(account.userId);
        if (holder == null) {
            holder = new Holder();
            holders.put(account.userId, holder);
            accounts.put(account.userId, account);
        }
        if (holder.cert == null && "1".equals(field(account.info, "auditstate"))) {
            String name = StubServer.decode(String.valueOf(field(account.info, "name")));
            holder.cert = new HeldCertificate.Builder().commonName(name).signedBy(ca).rsa2048()
                    .duration(365, TimeUnit.DAYS).build();
            holder.pfxPassword = String.format("%08d", new Random().nextInt(100000000));
        }
        return holder;
    }

    private Seal addSeal(Holder holder, String name, int type, int source, boolean isDefault, byte[] png) {
        Seal seal = new Seal();
        seal.id = "S" + nextId++;
        seal.name = name;
        seal.type = type;
        seal.source = source;
        seal.isDefault = isDefault;
        seal.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        seal.png = png;
        holder.seals.add(seal);
        return seal;
    }

    /** A plain seal impression: a red ring with a star for an organisation's seal, a square for a person's. */
    static byte[] draw(boolean org) throws Exception {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xD0, 0x10, 0x10));
        g.setStroke(new BasicStroke(6));
        if (org) {
            g.drawOval(6, 6, 108, 108);
            g.fillPolygon(new int[]{60, 68, 86, 72, 78, 60, 42, 48, 34, 52}, new int[]{36, 54, 54, 66, 86, 74, 86, 66, 54, 54}, 10);
        } else {
            g.drawRect(10, 10, 100, 100);
            g.fillRect(40, 40, 40, 40);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String field(JsonObject json, String name) {
        return json != null && json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    /** The old API's whole body: {"token","method","userId","req"}. */
    private static JsonObject all(StubServer.Call call) {
        return JsonParser.parseString(StubServer.decode(call.body)).getAsJsonObject();
    }

    private Accounts.Account caller(StubServer.Call call) {
        return server.accounts.byToken(field(all(call), "token"));
    }

    private static final String RELOGIN = StubServer.reply("9999", "登录已失效，请重新登录", null);

    /** Web login by QR: the web page's key is confirmed once, by the account of the token. */
    private synchronized String scanLogin(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        String uuid = call.field("uuid");
        if (uuid == null || uuid.isEmpty() || webLogins.containsKey(uuid)) {
            return StubServer.reply("0001", "二维码已失效，请刷新网页", null);
        }
        webLogins.put(uuid, account.userId);
        return StubServer.reply("0000", "网页登录成功", null);
    }

    /** Revokes the scan-sign record of the QR key ("DELE:<key>"), when it is the user's. */
    private synchronized String revoke(StubServer.Call call) {
        JsonObject data = JsonParser.parseString(StubServer.decode(call.field("sign_data"))).getAsJsonObject();
        if (!"delete".equals(field(data, "operate"))) {
            return StubServer.reply("0001", "不支持的操作", null);
        }
        String key = call.field("uuid").replaceFirst("^DELE:", "");
        if (!String.valueOf(field(data, "userId")).equals(scanSigns.get(key))) {
            return StubServer.reply("0001", "签章记录不存在或已撤销", null);
        }
        scanSigns.remove(key);
        return StubServer.reply("0000", "撤销成功", null);
    }

    private synchronized String sealList(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        String type = call.field("sealType");
        int page = Integer.parseInt(call.field("pageNo"));
        int size = Integer.parseInt(call.field("pageSize"));
        List<Seal> mine = new ArrayList<>();
        for (Seal seal : holder(account).seals) {
            if ("0".equals(type) || String.valueOf(seal.type).equals(type)) {
                mine.add(seal);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            Seal seal = mine.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("sealId", seal.id);
            item.addProperty("sealName", StubServer.encode(seal.name));
            item.addProperty("sealType", seal.type);
            item.addProperty("sealTypeText", seal.type == 1 ? "企业印章" : "个人印章");
            item.addProperty("sealSource", seal.source);
            item.addProperty("sealDefault", seal.isDefault);
            item.addProperty("createDate", seal.created);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", mine.size());
        data.addProperty("iSeals", list.toString());
        return StubServer.reply("0000", "查询成功", data);
    }

    private Seal seal(Accounts.Account account, String sealId) {
        for (Seal seal : holder(account).seals) {
            if (seal.id.equals(sealId)) {
                return seal;
            }
        }
        return null;
    }

    private synchronized String sealImage(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        Seal seal = seal(account, call.field("sealId"));
        if (seal == null) {
            return StubServer.reply("0001", "印模不存在", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("imgData", Base64.getEncoder().encodeToString(seal.png));
        return StubServer.reply("0000", "查询成功", data);
    }

    /** operType "1": the seal becomes its type's default; "0": the seal is deleted. */
    private synchronized String updateSeal(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        Seal seal = seal(account, call.field("sealId"));
        if (seal == null) {
            return StubServer.reply("0001", "印模不存在", null);
        }
        if ("1".equals(call.field("operType"))) {
            for (Seal other : holder(account).seals) {
                if (other.type == seal.type) {
                    other.isDefault = other == seal;
                }
            }
        } else if (seal.isDefault || seal.source == 1) {
            return StubServer.reply("0001", "默认印模或系统印模不能删除", null);
        } else {
            holder(account).seals.remove(seal);
        }
        return StubServer.reply("0000", "操作成功", null);
    }

    /** The seal the user picked for a QR key (changeKey in the app's AES form). */
    private synchronized String chooseSeal(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        String key = AES.jiemi(call.field("changeKey"));
        if (key == null || key.isEmpty() || seal(account, call.field("sealId")) == null) {
            return StubServer.reply("0001", "二维码或印模无效", null);
        }
        sealChoices.put(key, call.field("sealId"));
        return StubServer.reply("0000", "保存成功", null);
    }

    /** A handwritten seal from the image the app drew (PNG), the account's personal seal. */
    private synchronized String createSeal(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        byte[] png = Base64.getMimeDecoder().decode(String.valueOf(call.field("imgData")));
        if (png.length == 0) {
            return StubServer.reply("0001", "印模图片为空", null);
        }
        String name = StubServer.decode(field(account.info, "name")) + "手写签名";
        addSeal(holder(account), name, Integer.parseInt(call.field("userType")), 0, false, png);
        return StubServer.reply("0000", "印模上传成功", null);
    }

    private synchronized String certInfo(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        HeldCertificate held = "2".equals(call.field("userType")) ? holder(account).cert : null;
        if (held == null) {
            return StubServer.reply("0001", "暂无证书，请先完成实名认证", null);
        }
        X509Certificate cert = held.certificate();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        JsonObject data = new JsonObject();
        data.addProperty("certName", StubServer.encode(cn(cert.getSubjectX500Principal().getName())));
        data.addProperty("certIssuer", StubServer.encode(cn(cert.getIssuerX500Principal().getName())));
        data.addProperty("startTime", day.format(cert.getNotBefore()));
        data.addProperty("endTime", day.format(cert.getNotAfter()));
        return StubServer.reply("0000", "查询成功", data);
    }

    private static String cn(String dn) {
        return dn.replaceFirst("^.*CN=([^,]*).*$", "$1");
    }

    /** countType "2": the person's certificates and seals; "1": the organisation's. */
    private synchronized String counts(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        int type = "1".equals(call.field("countType")) ? 1 : 2;
        Holder holder = holder(account);
        int seals = 0;
        for (Seal seal : holder.seals) {
            if (seal.type == type) {
                seals++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("certCount", String.valueOf(type == 2 && holder.cert != null ? 1 : 0));
        data.addProperty("sealCount", String.valueOf(seals));
        return StubServer.reply("0000", "查询成功", data);
    }

    private synchronized String checkSignPwd(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        String signPwd = holder(account).signPwd;
        if (signPwd == null || !signPwd.equals(call.field("signPwd"))) {
            return StubServer.reply("0002", "签章密码错误", null);
        }
        return StubServer.reply("0000", "验证成功", null);
    }

    /** The first sign password; "1001" when one is set already. */
    private synchronized String setSignPwd(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        if (holder(account).signPwd != null) {
            return StubServer.reply("1001", "已设置签章密码", null);
        }
        return newSignPwd(account, call.field("signPwd"), "签章密码设置成功");
    }

    /** A new sign password when the old one matches. */
    private synchronized String modifySignPwd(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        String signPwd = holder(account).signPwd;
        if (signPwd == null || !signPwd.equals(call.field("signPwd"))) {
            return StubServer.reply("0002", "原签章密码错误", null);
        }
        return newSignPwd(account, call.field("newSignPwd"), "签章密码修改成功");
    }

    /** A forgotten sign password is replaced after the bank-card check, for a real-name account only. */
    private synchronized String resetSignPwd(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        if (!"1".equals(field(account.info, "auditstate"))) {
            return StubServer.reply("0003", "请先完成实名认证", null);
        }
        return newSignPwd(account, call.field("newSignPwd"), "签章密码重置成功");
    }

    private String newSignPwd(Accounts.Account account, String signPwd, String msg) {
        if (signPwd == null || signPwd.isEmpty()) {
            return StubServer.reply("0001", "签章密码不能为空", null);
        }
        holder(account).signPwd = signPwd;
        account.info.addProperty("haveSignPwd", "1");
        return StubServer.reply("0000", msg, null);
    }

    /** The account's login info as it stands now (audit states, sign password set or not). */
    private synchronized String auditState(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        JsonObject data = account.info.deepCopy();
        data.addProperty("token", AES.jiemi(field(all(call), "token")));
        data.addProperty("userId", account.userId);
        data.addProperty("loginName", account.loginName);
        data.addProperty("cellPhone", account.loginName);
        data.addProperty("haveSignPwd", holder(account).signPwd == null ? "0" : "1");
        return StubServer.reply("0000", "查询成功", data);
    }

    /** The contract API's reply: {"code","message","data"}, data as JSON text. */
    private static String contractReply(String code, String message, Object data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        out.addProperty("data", data == null ? "" : data.toString());
        return out.toString();
    }

    private JsonObject contractBody(StubServer.Call call) {
        return JsonParser.parseString(StubServer.decode(call.body)).getAsJsonObject();
    }

    private synchronized String localSealCheck(StubServer.Call call) {
        Accounts.Account account = server.accounts.byToken(field(contractBody(call), "token"));
        if (account == null) {
            return contractReply("9999", "登录已失效，请重新登录", null);
        }
        boolean orgSeal = false;
        for (Seal seal : holder(account).seals) {
            orgSeal |= seal.type == 1 && "1".equals(field(account.info, "officeAuditState"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("orgSeal", orgSeal);
        data.addProperty("userCertType", "1");
        data.addProperty("orgCertType", "1");
        return contractReply("0", "成功", data);
    }

    /** The seal that signs with the local certificate: the default seal of the type. */
    private synchronized String localSeal(StubServer.Call call) {
        JsonObject body = contractBody(call);
        Accounts.Account account = server.accounts.byToken(field(body, "token"));
        if (account == null) {
            return contractReply("9999", "登录已失效，请重新登录", null);
        }
        JsonArray list = new JsonArray();
        for (Seal seal : holder(account).seals) {
            if (seal.isDefault && String.valueOf(seal.type).equals(field(body, "sealType"))) {
                JsonObject item = new JsonObject();
                item.addProperty("sealName", seal.name);
                item.addProperty("sealImg", Base64.getEncoder().encodeToString(seal.png));
                item.addProperty("sealType", String.valueOf(seal.type));
                JsonObject size = new JsonObject();
                try {
                    BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(seal.png));
                    size.addProperty("widthDpi", image.getWidth());
                    size.addProperty("heightDpi", image.getHeight());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                item.add("imgPdi", size);
                list.add(item);
            }
        }
        return contractReply("0", list.size() == 0 ? "暂无可用印章，请先设置默认印模" : "成功", list);
    }

    /** The account's certificate and key as a PKCS#12 file with its password. */
    private synchronized String localCert(StubServer.Call call) throws Exception {
        Accounts.Account account = server.accounts.byToken(field(contractBody(call), "token"));
        if (account == null) {
            return contractReply("9999", "登录已失效，请重新登录", null);
        }
        Holder holder = holder(account);
        if (holder.cert == null) {
            return contractReply("1", "暂无证书，请先完成实名认证", null);
        }
        java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("sign", holder.cert.keyPair().getPrivate(), holder.pfxPassword.toCharArray(),
                new java.security.cert.Certificate[]{holder.cert.certificate(), ca.certificate()});
        ByteArrayOutputStream pfx = new ByteArrayOutputStream();
        store.store(pfx, holder.pfxPassword.toCharArray());
        JsonObject data = new JsonObject();
        data.addProperty("certData", Base64.getEncoder().encodeToString(pfx.toByteArray()));
        data.addProperty("signPass", holder.pfxPassword);
        return contractReply("0", "成功", data);
    }

    /**
     * Scan-sign with the local certificate, QR key "SIGN:<key>" of a document waiting on the PC:
     * "sealData" opens the session (the PC then has the document's SHA-256 to sign), "sign" checks
     * the signature against the account's certificate and records it, "cancel" closes the session.
     */
    private synchronized String scanSign(StubServer.Call call) throws Exception {
        JsonObject data = JsonParser.parseString(StubServer.decode(call.field("sign_data"))).getAsJsonObject();
        String key = call.field("uuid").replaceFirst("^SIGN:", "");
        String operate = field(data, "operate");
        JsonObject session = scanSessions.get(key);
        if ("cancel".equals(operate)) {
            scanSessions.remove(key);
            return StubServer.reply("0000", "已取消", null);
        }
        if ("sealData".equals(operate)) {
            if (!scanDocs.containsKey(key)) {
                return StubServer.reply("0001", "二维码已失效，请刷新后重新扫码", null);
            }
            session = data.deepCopy();
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest((key + "\n" + scanDocs.get(key)).getBytes(StandardCharsets.UTF_8));
            session.addProperty("digest", Base64.getEncoder().encodeToString(digest));
            scanSessions.put(key, session);
            return StubServer.reply("0000", "已提交印章", null);
        }
        Accounts.Account account = session == null ? null : accounts.get(field(session, "userId"));
        if (!"sign".equals(operate) || account == null || holder(account).cert == null) {
            return StubServer.reply("0001", "签章会话不存在", null);
        }
        String p7 = field(JsonParser.parseString(field(data, "signData")).getAsJsonObject(), "p7Data");
        java.security.Signature check = java.security.Signature.getInstance("NONEwithRSA");
        check.initVerify(holder(account).cert.certificate().getPublicKey());
        check.update(new byte[]{0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20});
        check.update(Base64.getDecoder().decode(field(session, "digest")));
        // p7Data is a detached PKCS#7: its signer's signature covers the DigestInfo of the digest
        org.bouncycastle.asn1.pkcs.SignedData signed = org.bouncycastle.asn1.pkcs.SignedData.getInstance(
                org.bouncycastle.asn1.pkcs.ContentInfo.getInstance(Base64.getMimeDecoder().decode(p7)).getContent());
        byte[] signature = org.bouncycastle.asn1.pkcs.SignerInfo.getInstance(signed.getSignerInfos().getObjectAt(0))
                .getEncryptedDigest().getOctets();
        if (!check.verify(signature)) {
            return StubServer.reply("0001", "签名验证失败", null);
        }
        scanSessions.remove(key);
        scanDocs.remove(key);
        scanSigns.put(key, account.userId);
        return StubServer.reply("0000", "签章成功", null);
    }

    /** What the PC left for the phone: the document digest to sign once the seal is in. */
    private synchronized String scanSignData(StubServer.Call call) {
        JsonObject session = scanSessions.get(String.valueOf(call.field("uuid")).replaceFirst("^SIGN:", ""));
        if (session == null) {
            return StubServer.reply("0001", "等待电脑端", null);
        }
        JsonObject sign = new JsonObject();
        sign.addProperty("operate", "sign");
        sign.addProperty("digestData", field(session, "digest"));
        JsonObject data = new JsonObject();
        data.addProperty("sign_data", StubServer.encode(sign.toString()));
        return StubServer.reply("0000", "成功", data);
    }

    private synchronized String company(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        JsonObject company = companies.get(call.field("officeId"));
        if (company == null || !call.field("officeId").equals(field(account.info, "topOfficeId"))) {
            return StubServer.reply("0001", "企业信息不存在", null);
        }
        JsonObject data = company.deepCopy();
        data.addProperty("address", StubServer.encode(field(company, "address")));
        return StubServer.reply("0000", "查询成功", data);
    }

    /**
     * The organisation's certification form with its licence photo: kept with the company, which
     * then waits for review (authState 2, "待认证").
     */
    private synchronized String certifyCompany(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        JsonObject company = companies.get(field(account.info, "topOfficeId"));
        String number = String.valueOf(call.field("certificatenumber"));
        boolean photo;
        try {
            photo = ImageIO.read(new java.io.ByteArrayInputStream(Base64.getMimeDecoder().decode(String.valueOf(call.field("certificatephoto"))))) != null;
        } catch (Exception e) {
            photo = false;
        }
        if (company == null) {
            return StubServer.reply("0001", "账号未加入企业", null);
        }
        if (!photo || !number.matches("1".equals(call.field("certificatetype")) ? "\\d{15}" : "[0-9A-Z]{18}")) {
            return StubServer.reply("0001", "证件号或证件照无效", null);
        }
        company.add("certification", call.json.deepCopy());
        company.addProperty("contactPhone", call.field("contactPhone"));
        company.addProperty("address", StubServer.decode(call.field("address")));
        account.info.addProperty("authState", 2);
        return StubServer.reply("0000", "保存成功", null);
    }

    /**
     * Bank-card real name: the name, an 18-character ID number whose check digit is right, a card
     * number passing the Luhn check and a mobile number; the account becomes audited ("1") and gets
     * its certificate.
     */
    private synchronized String cardCheck(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        String name = StubServer.decode(String.valueOf(call.field("name")));
        if (name.isEmpty() || !idCardValid(String.valueOf(call.field("idCardNum")))
                || !luhn(String.valueOf(call.field("accountNo")))
                || !String.valueOf(call.field("bankpreMobile")).matches("1\\d{10}")) {
            return StubServer.reply("0001", "银行卡信息验证不一致", null);
        }
        return realName(account, name, call.field("idCardNum"));
    }

    private String realName(Accounts.Account account, String name, String idCard) {
        account.info.addProperty("name", StubServer.encode(name));
        account.info.addProperty("idCard", StubServer.encode(idCard));
        account.info.addProperty("auditstate", "1");
        holder(account);
        return StubServer.reply("0000", "认证成功", null);
    }

    /** Face real name, step 1: a name and a valid ID number get a bizId, the liveness check's token. */
    private synchronized String faceBizId(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        String name = StubServer.decode(String.valueOf(call.field("name")));
        if (name.isEmpty() || !idCardValid(String.valueOf(call.field("idCardNum")))) {
            return StubServer.reply("0001", "姓名或身份证号有误", null);
        }
        String bizId = "FB" + java.util.UUID.randomUUID().toString().replace("-", "");
        faceChecks.put(bizId, new String[] {account.userId, name, call.field("idCardNum")});
        JsonObject data = new JsonObject();
        data.addProperty("bizId", bizId);
        return StubServer.reply("0000", "成功", data);
    }

    /** Step 2: the liveness record (Base64 JSON) must name the caller's bizId; then as the bank card. */
    private synchronized String faceCheck(StubServer.Call call) {
        Accounts.Account account = caller(call);
        if (account == null) {
            return RELOGIN;
        }
        String bizId = String.valueOf(call.field("bizId"));
        String[] check = faceChecks.get(bizId);
        if (check == null || !check[0].equals(account.userId)) {
            return StubServer.reply("0001", "认证流水不存在", null);
        }
        JsonObject record = JsonParser.parseString(StubServer.decode(String.valueOf(call.field("megLiveData")))).getAsJsonObject();
        if (!bizId.equals(field(record, "bizToken"))) {
            return StubServer.reply("1008", "人脸认证不匹配", null);
        }
        faceChecks.remove(bizId);
        return realName(account, check[1], check[2]);
    }

    private static boolean idCardValid(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
