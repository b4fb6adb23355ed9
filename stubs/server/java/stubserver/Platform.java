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
 * Stand-in for the seal platform's own backends (own code, test scope): the project look-up by
 * platform address on the SDK server, kept in memory. Requests are signed as the app signs them
 * (MD5 of the sorted values and the app's secret, "" when the app has none registered).
 */
public final class Platform {

    /** Platform address -> {projectName, projectNo}. */
    public final Map<String, JsonObject> projects = new LinkedHashMap<>();

    Platform(StubServer server) {
        addProject("https://platform.sealapp.example/", "示例电子合约平台");
        addProject("https://platform.sealapp.example/p2/", "二号项目平台");
        server.route("yxd-sdk.example/yxd/project/info", this::projectInfo);
    }

    public void addProject(String url, String name) {
        JsonObject project = new JsonObject();
        project.addProperty("projectName", name);
        project.addProperty("projectNo", "P" + (projects.size() + 1001));
        projects.put(url, project);
    }

    private String projectInfo(StubServer.Call call) throws Exception {
        JsonObject out = new JsonObject();
        if (call.json == null || !signed(call.json, "")) {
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
}
