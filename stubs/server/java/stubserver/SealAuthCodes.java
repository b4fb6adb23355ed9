package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK server's sign auth codes (own code, test scope): each code a platform issued names the seal
 * it lets the app sign with. Starts with one code for the seed account's seal; answers the seal detail
 * for a code it knows and refuses an unknown or empty one, in the SDK's {code, message, data} form.
 */
public final class SealAuthCodes {

    private final Map<String, JsonObject> seals = new HashMap<>();

    SealAuthCodes(StubServer server) {
        JsonObject seal = new JsonObject();
        seal.addProperty("sealName", "合同专用章");
        seal.addProperty("sealCode", "SEAL-0001");
        seal.addProperty("sealType", "1");
        seal.addProperty("sealRelateType", "1");
        seal.addProperty("sealRelateName", "13800138000");
        seal.addProperty("userName", "13800138000");
        seal.addProperty("state", "1");
        seal.addProperty("availableNum", "5");
        seals.put("AUTH-2026-0001", seal);
        server.route("yxd-sdk.example/yxd/seal/detail", call -> detail(call.field("signAuthCode")));
    }

    private synchronized String detail(String signAuthCode) {
        JsonObject out = new JsonObject();
        JsonObject seal = signAuthCode == null ? null : seals.get(signAuthCode);
        out.addProperty("code", seal == null ? "404" : "200");
        out.addProperty("message", signAuthCode == null || signAuthCode.isEmpty() ? "授权码为空"
                : seal == null ? "授权码无效：" + signAuthCode : "成功");
        if (seal != null) {
            JsonObject data = seal.deepCopy();
            data.addProperty("signAuthCode", signAuthCode);
            out.add("data", data);
        }
        return out.toString();
    }
}
