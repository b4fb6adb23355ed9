package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.ebookdroid.pdfdroid.analysis.AES;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The identity gateway of the signing SDK (AZTCapureIdCard) on the SDK's host: ID card and
 * business licence recognition and company verification. Bodies and replies are Base64 of JSON.
 * Recognition needs an account of the server with its password. There is no character
 * recognition here (stand-in): a picture's printed text is read from its PNG text chunks
 * ("name", "idNo", ... as keyword and text), the ID number's check digit and the credit code's
 * check character are computed as the standards give them; every licence read is kept, and
 * company verification compares the company with the licences read.
 */
public final class IdentityChecks {

    private static final String HOST = "yxd-sdk.example";
    private final Accounts accounts;
    /** Licences read so far, by credit code. */
    private final Map<String, Map<String, String>> licences = new HashMap<>();

    IdentityChecks(StubServer server) {
        this.accounts = server.accounts;
        server.route(HOST + "/auth/idcardimgquery", this::idCard);
        server.route(HOST + "/auth/ocrLicense", this::licence);
        server.route(HOST + "/auth/companyVerifyV3", this::verify);
        server.route(HOST + "/auth/companyVerifyV4", this::verify);
    }

    private static JsonObject request(StubServer.Call call) {
        return JsonParser.parseString(StubServer.decode(call.body)).getAsJsonObject();
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static String answer(String code, String message, JsonObject data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        if (data != null) out.add("data", data);
        return StubServer.encode(out.toString());
    }

    private boolean signedIn(JsonObject req) {
        Accounts.Account account = accounts.byLoginName(text(req, "account"));
        return account != null && account.password.equals(AES.jiami(text(req, "password")));
    }

    private synchronized String idCard(StubServer.Call call) throws Exception {
        JsonObject req = request(call);
        if (!signedIn(req)) return answer("1001", "账号或密码错误", null);
        Map<String, String> front = printedText(text(req, "idcardFrontImg"));
        String idNo = front.getOrDefault("idNo", "");
        if (front.get("name") == null || !idNumberValid(idNo)) return answer("2001", "身份证识别失败", null);
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> field : front.entrySet()) data.addProperty(field.getKey(), field.getValue());
        if (!text(req, "idcardBackImg").isEmpty()) {
            for (Map.Entry<String, String> field : printedText(text(req, "idcardBackImg")).entrySet()) data.addProperty(field.getKey(), field.getValue());
        }
        return answer("0", "", data);
    }

    private synchronized String licence(StubServer.Call call) throws Exception {
        JsonObject req = request(call);
        if (!signedIn(req)) return answer("1001", "账号或密码错误", null);
        Map<String, String> printed = printedText(text(req, "licenseImg"));
        String creditCode = printed.getOrDefault("creditCode", "");
        if (printed.get("companyName") == null || !creditCodeValid(creditCode)) return answer("2002", "营业执照识别失败", null);
        licences.put(creditCode, printed);
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> field : printed.entrySet()) data.addProperty(field.getKey(), field.getValue());
        data.addProperty("projectNo", text(req, "projectNo"));
        return answer("0", "", data);
    }

    private synchronized String verify(StubServer.Call call) {
        JsonObject req = request(call);
        String creditCode = text(req, "creditCode");
        JsonObject out = new JsonObject();
        if (!creditCodeValid(creditCode)) {
            out.addProperty("code", "2003");
            out.addProperty("message", "统一社会信用代码有误");
            return StubServer.encode(out.toString());
        }
        Map<String, String> known = licences.get(creditCode);
        boolean same = known != null && known.get("companyName").equals(text(req, "companyName"))
                && known.getOrDefault("legalPerson", "").equals(text(req, "legalPerson"));
        out.addProperty("code", "1000");
        out.addProperty("message", "查询成功");
        out.addProperty("sub_code", same ? "9001" : "9002");
        out.addProperty("sub_msg", same ? known.get("companyName") : "企业信息不一致");
        return StubServer.encode(out.toString());
    }

    /** The tEXt chunks of a PNG given as Base64; an image that is no PNG has none. */
    private static Map<String, String> printedText(String base64) throws Exception {
        Map<String, String> fields = new HashMap<>();
        byte[] png = Base64.getMimeDecoder().decode(base64);
        if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') return fields;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(png, 8, png.length - 8));
        while (in.available() > 12) {
            int length = in.readInt();
            byte[] type = new byte[4];
            in.readFully(type);
            byte[] data = new byte[length];
            in.readFully(data);
            in.readInt();
            if ("tEXt".equals(new String(type, StandardCharsets.US_ASCII))) {
                String chunk = new String(data, StandardCharsets.UTF_8);
                int zero = chunk.indexOf('\0');
                if (zero > 0) fields.put(chunk.substring(0, zero), chunk.substring(zero + 1));
            }
        }
        return fields;
    }

    /** GB 11643: 17 digits and the check character of their weighted sum. */
    static boolean idNumberValid(String idNo) {
        if (!idNo.matches("\\d{17}[\\dX]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (idNo.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == idNo.charAt(17);
    }

    /** GB 32100: 17 characters and the check character of their weighted sum modulo 31. */
    static boolean creditCodeValid(String code) {
        String chars = "0123456789ABCDEFGHJKLMNPQRTUWXY";
        if (code.length() != 18) return false;
        int[] weights = {1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8, 24, 10, 30, 28};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int value = chars.indexOf(code.charAt(i));
            if (value < 0) return false;
            sum += value * weights[i];
        }
        return chars.charAt((31 - sum % 31) % 31) == code.charAt(17);
    }
}
