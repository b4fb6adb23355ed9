package stubserver;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


/**
 * Stand-in for the seal platform's own backends (own code, test scope), kept in memory: the project
 * look-up by platform address on the SDK server, signed as the app signs it (MD5 of the sorted values
 * and the app's secret, "" when the app has none registered). The shell's update check is Releases'.
 */
public final class Platform {

    /** The platform the page stores as "baseUrl": the gesture checks, the token refresh and remote approvals hang on it. */
    public static final String API = "platform.sealapp.example";
    /** account + "/" + facilityId -> the gesture password as the app sends it (encrypted), and wrong tries. */
    public final Map<String, String> gestures = new LinkedHashMap<>();
    private final Map<String, Integer> wrongTries = new LinkedHashMap<>();

    /** Platform address -> {projectName, projectNo}. */
    public final Map<String, JsonObject> projects = new LinkedHashMap<>();

    private final StubServer server;

    Platform(StubServer server) {
        this.server = server;
        addProject("https://platform.sealapp.example/", "示例电子合约平台");
        addProject("https://platform.sealapp.example/p2/", "二号项目平台");
        server.route("yxd-sdk.example/yxd/project/info", this::projectInfo);
        server.route(API + "/user/admin/checkGesturePasswordRouse", this::gestureEnabled);
        server.route(API + "/user/admin/checkGesturePasswordCorrect", this::gestureCorrect);
    }

    public void addProject(String url, String name) {
        JsonObject project = new JsonObject();
        project.addProperty("projectName", name);
        project.addProperty("projectNo", "P" + (projects.size() + 1001));
        projects.put(url, project);
    }

    private String projectInfo(StubServer.Call call) throws Exception {
        JsonObject out = new JsonObject();
        boolean signed = false; // the app signs with the SDK merchant's secret it registered
        for (String secret : server.sdk.secrets()) {
            signed |= call.json != null && signed(call.json, secret);
        }
        if (!signed) {
            out.addProperty("code", "401");
            out.addProperty("message", "签名校验失败");
            return out.toString();
        }
        JsonObject project = projects.get(call.field("uniqueUrl"));
        out.addProperty("code", project == null ? "404" : "200");
        out.addProperty("message", project == null ? "未查询到该地址对应的项目/平台" : "成功");
        if (project != null) {
            out.add("data", project);
        }
        return out.toString();
    }

    static boolean signed(JsonObject json, String secret) throws Exception {
        List<String> values = new ArrayList<>();
        for (String key : json.keySet()) {
            if (!key.equals("sign") && !json.get(key).isJsonNull()) {
                values.add(json.get(key).getAsString());
            }
        }
        values.add(secret);
        Collections.sort(values);
        byte[] digest = MessageDigest.getInstance("MD5").digest(String.join("", values).getBytes(StandardCharsets.UTF_8));
        String md5 = String.format("%032x", new BigInteger(1, digest));
        return json.has("sign") && md5.equals(json.get("sign").getAsString());
    }

    /** The page saves the gesture the app drew for this account on this device. */
    public void setGesture(String account, String facilityId, String gesturePassword) {
        gestures.put(account + "/" + facilityId, gesturePassword);
        wrongTries.remove(account + "/" + facilityId);
    }

    /** The seal platform's reply, {code, msg, data}; data only when given. */
    static String answer(String code, String msg, com.google.gson.JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        if (data != null) {
            out.add("data", data);
        }
        return out.toString();
    }

    /** Gesture login is on when this account set a gesture on this device. */
    private String gestureEnabled(StubServer.Call call) {
        String key = call.field("account") + "/" + call.field("facilityId");
        return gestures.containsKey(key) ? answer("0", "已开启手势登录", null) : answer("-2", "未开启手势登录", null);
    }

    /** Five wrong tries lock the gesture; a right one gives a token and the account's permissions. */
    private String gestureCorrect(StubServer.Call call) {
        String key = call.field("account") + "/" + call.field("facilityId");
        String saved = gestures.get(key);
        if (saved == null) {
            return answer("-2", "未开启手势登录", null);
        }
        int wrong = wrongTries.getOrDefault(key, 0);
        JsonObject data = new JsonObject();
        if (wrong < 5 && saved.equals(call.field("gesturePassword"))) {
            wrongTries.remove(key);
            data.addProperty("token", "gt-" + Integer.toHexString((key + System.nanoTime()).hashCode()));
            com.google.gson.JsonArray permissions = new com.google.gson.JsonArray();
            permissions.add("seal:use");
            permissions.add("seal:apply");
            data.add("permissions", permissions);
            return answer("0", "手势密码正确", data);
        }
        wrongTries.put(key, ++wrong);
        data.addProperty("number", wrong);
        return answer("-5", "手势密码不正确", data);
    }
}
