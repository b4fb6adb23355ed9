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
 * A seal's internet permission and imprint are given only to the holder of an application granting it.
 * Starts with three applications of two seals each: ZGJ, HLSD (the seal's advertised name as its
 * instrumentSn) and ZY seals.
 */
public final class SealApplications {

    private final Map<String, JsonArray> seals = new HashMap<>();
    private final Map<String, String> holders = new HashMap<>();
    private final Map<String, java.util.List<String>> photos = new HashMap<>();

    SealApplications(StubServer server) {
        JsonArray two = new JsonArray();
        two.add(seal("S-001", "合同专用章", 10, 3, "E07DEA71AB8D", "ZGJ"));
        two.add(seal("S-002", "财务专用章", 10, 0, "E07DEA71AB8E", "ZGJ"));
        seals.put("AP-2026-0001", two);
        holders.put("AP-2026-0001", "tk-2026-0001");
        JsonArray hlsd = new JsonArray();
        hlsd.add(seal("S-101", "人事专用章", 4, 1, "BLE#000001", "HLSD"));
        hlsd.add(seal("S-102", "法人章", 2, 2, "BLE#000002", "HLSD"));
        seals.put("AP-2026-0002", hlsd);
        holders.put("AP-2026-0002", "tk-2026-0001");
        JsonArray zy = new JsonArray();
        zy.add(seal("S-201", "公章", 6, 2, "5C:5A:00:00:00:01", "ZY"));
        zy.add(seal("S-202", "发票专用章", 1, 1, "5C:5A:00:00:00:02", "ZY"));
        seals.put("AP-2026-0003", zy);
        holders.put("AP-2026-0003", "tk-2026-0001");
        server.route("platform.sealapp.example/sealmgt/s1/usecount/authDeduction", this::deduct);
        server.route("platform.sealapp.example/sealmgt/s1/file/uploadBaseFile", this::upload);
        server.route("platform.sealapp.example/sealmgt/s1/file/downloadFile", this::image);
        for (String applyCode : seals.keySet()) {
            server.route("platform.sealapp.example/sealmgt/s1/instrument/sealListInfo/" + applyCode, this::list);
            for (com.google.gson.JsonElement seal : seals.get(applyCode)) {
                server.route("platform.sealapp.example/sealmgt/s1/instrument/internetPermission/"
                        + seal.getAsJsonObject().get("internetCode").getAsString(), this::permit);
            }
        }
    }

    private static JsonObject seal(String id, String name, int applied, int used, String sn, String deviceType) {
        JsonObject seal = new JsonObject();
        seal.addProperty("sealId", id);
        seal.addProperty("sealName", name);
        seal.addProperty("sealImg", "img/" + id + ".png");
        seal.addProperty("applyTimes", applied);
        seal.addProperty("usedTimes", used);
        seal.addProperty("surplusTimes", applied - used);
        seal.addProperty("instrumentSn", sn);
        seal.addProperty("internetCode", "NET-" + id);
        seal.addProperty("deviceType", deviceType);
        return seal;
    }

    private synchronized String list(StubServer.Call call) {
        String applyCode = null;
        for (String pair : call.body.split("&")) {
            if (pair.startsWith("applyCode=")) applyCode = pair.substring("applyCode=".length());
        }
        String refused = refusal(applyCode, call.request.getHeader("access_token"));
        return refused != null ? refused : Platform.answer("0", "success", seals.get(applyCode).deepCopy());
    }

    /** The refusal ("999") of a request on an application the token does not hold; null when it holds it. */
    synchronized String refusal(String applyCode, String token) {
        String holder = applyCode == null ? null : holders.get(applyCode);
        if (holder != null && holder.equals(token)) {
            return null;
        }
        return Platform.answer("999", holder == null ? "用印申请不存在" : "无权使用该申请", null);
    }

    /** The access token that holds an application, null for an unknown one. */
    public synchronized String holder(String applyCode) {
        return holders.get(applyCode);
    }

    /** The times a seal of an application has been used. */
    public synchronized int used(String applyCode, String sealId) {
        for (com.google.gson.JsonElement seal : seals.get(applyCode)) {
            if (seal.getAsJsonObject().get("sealId").getAsString().equals(sealId)) return seal.getAsJsonObject().get("usedTimes").getAsInt();
        }
        return -1;
    }

    /** {type, applyCode, sealCode or sealId, ...}: counts one use of the seal, refused once its applied times are used. */
    private synchronized String deduct(StubServer.Call call) {
        String applyCode = call.field("applyCode");
        JsonObject seal = null;
        if (applyCode != null && seals.containsKey(applyCode) && holders.get(applyCode).equals(call.request.getHeader("access_token"))) {
            for (com.google.gson.JsonElement item : seals.get(applyCode)) {
                String sealId = call.field("sealCode") != null ? call.field("sealCode") : call.field("sealId");
                if (item.getAsJsonObject().get("sealId").getAsString().equals(sealId)) seal = item.getAsJsonObject();
            }
        }
        if (seal == null || seal.get("surplusTimes").getAsInt() <= 0) {
            return Platform.answer("1", seal == null ? "用印申请或印章不存在" : "用印次数已用完", null);
        }
        seal.addProperty("usedTimes", seal.get("usedTimes").getAsInt() + 1);
        seal.addProperty("surplusTimes", seal.get("surplusTimes").getAsInt() - 1);
        return Platform.answer("0", "success", null);
    }

    /** The names of the photos kept as evidence for an application. */
    public synchronized java.util.List<String> photos(String applyCode) {
        return new java.util.ArrayList<>(photos.getOrDefault(applyCode, new java.util.ArrayList<>()));
    }

    /**
     * {list: [{applyCode, fileName, fileBase, ...}]}, or the bare list [{applyCode, fileName, file, ...}]: keeps each
     * Base64 photo of a known application and answers where it is kept (for the bare list of the phone's Qunjie
     * screen and the console, the first photo's address).
     */
    private synchronized String upload(StubServer.Call call) {
        JsonArray ids = new JsonArray();
        boolean bare = call.json == null;
        JsonArray list = bare ? com.google.gson.JsonParser.parseString(call.body).getAsJsonArray() : call.json.getAsJsonArray("list");
        for (com.google.gson.JsonElement item : list) {
            JsonObject photo = item.getAsJsonObject();
            String applyCode = photo.has("applyCode") ? photo.get("applyCode").getAsString() : "";
            String key = bare ? "file" : "fileBase";
            String base64 = photo.has(key) && !photo.get(key).isJsonNull() ? photo.get(key).getAsString() : "";
            if (!seals.containsKey(applyCode) || java.util.Base64.getMimeDecoder().decode(base64).length == 0) continue;
            photos.computeIfAbsent(applyCode, k -> new java.util.ArrayList<>()).add(photo.get("fileName").getAsString());
            JsonObject id = new JsonObject();
            id.addProperty("applyCode", applyCode);
            id.addProperty("internetCode", photo.has("internetCode") && !photo.get("internetCode").isJsonNull() ? photo.get("internetCode").getAsString() : "");
            id.addProperty("fileUrl", "file/" + applyCode + "/" + photos.get(applyCode).size() + "/" + photo.get("fileName").getAsString());
            ids.add(id);
        }
        return Platform.answer(ids.size() > 0 ? "0" : "1", ids.size() > 0 ? "success" : "无有效照片",
                bare && ids.size() > 0 ? ids.get(0).getAsJsonObject().get("fileUrl") : ids);
    }

    /** The seal of an application the token holds whose field has this value, or null. */
    private JsonObject sealOf(String token, String field, String value) {
        for (Map.Entry<String, JsonArray> application : seals.entrySet()) {
            if (!holders.get(application.getKey()).equals(token)) continue;
            for (com.google.gson.JsonElement seal : application.getValue()) {
                if (seal.getAsJsonObject().get(field).getAsString().equals(value)) return seal.getAsJsonObject();
            }
        }
        return null;
    }

    /** {internetCode}: allows networked use of a seal only to the holder of an application granting it. */
    private synchronized String permit(StubServer.Call call) {
        JsonObject seal = sealOf(call.request.getHeader("access_token"), "internetCode", call.field("internetCode"));
        return Platform.answer(seal == null ? "1" : "0", seal == null ? "无该印章的联网权限" : "success", null);
    }

    /** {fileKey, projectNo}: the imprint of the holder's seal whose image is fileKey, Base64 PNG. */
    private synchronized String image(StubServer.Call call) throws Exception {
        JsonObject seal = sealOf(call.request.getHeader("access_token"), "sealImg", call.field("fileKey"));
        return Platform.answer(seal == null ? "1" : "0", seal == null ? "文件不存在" : "success", seal == null ? null
                : new com.google.gson.JsonPrimitive(java.util.Base64.getEncoder().encodeToString(Seals.draw(true))));
    }
}
