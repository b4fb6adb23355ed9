package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The seal platform's seal-use applications (own code, test scope): each application (applyCode)
 * grants its holder's access token some seals, each with the times applied for and used. The seal
 * list route answers the seals of an application in the {code, msg, data} form the camera screens
 * read; an unknown application, or a token that is not the application's, is refused with code "999".
 * Starts with one application of two seals.
 */
public final class SealApplications {

    private final Map<String, JsonArray> seals = new HashMap<>();
    private final Map<String, String> holders = new HashMap<>();

    SealApplications(StubServer server) {
        JsonArray two = new JsonArray();
        two.add(seal("S-001", "合同专用章", 10, 3, "E07DEA71AB8D"));
        two.add(seal("S-002", "财务专用章", 5, 0, "E07DEA71AB8E"));
        seals.put("AP-2026-0001", two);
        holders.put("AP-2026-0001", "tk-2026-0001");
        for (String applyCode : seals.keySet()) {
            server.route("platform.sealapp.example/sealmgt/s1/instrument/sealListInfo/" + applyCode, this::list);
        }
    }

    private static JsonObject seal(String id, String name, int applied, int used, String sn) {
        JsonObject seal = new JsonObject();
        seal.addProperty("sealId", id);
        seal.addProperty("sealName", name);
        seal.addProperty("sealImg", "img/" + id + ".png");
        seal.addProperty("applyTimes", applied);
        seal.addProperty("usedTimes", used);
        seal.addProperty("surplusTimes", applied - used);
        seal.addProperty("instrumentSn", sn);
        seal.addProperty("deviceType", "ZGJ");
        return seal;
    }

    private synchronized String list(StubServer.Call call) {
        String applyCode = null;
        for (String pair : call.body.split("&")) {
            if (pair.startsWith("applyCode=")) applyCode = pair.substring("applyCode=".length());
        }
        JsonObject out = new JsonObject();
        String token = call.request.getHeader("access_token");
        if (applyCode == null || !seals.containsKey(applyCode) || !holders.get(applyCode).equals(token)) {
            out.addProperty("code", "999");
            out.addProperty("msg", applyCode == null || !seals.containsKey(applyCode) ? "用印申请不存在" : "无权使用该申请");
            return out.toString();
        }
        out.addProperty("code", "0");
        out.addProperty("msg", "success");
        out.add("data", seals.get(applyCode).deepCopy());
        return out.toString();
    }
}
