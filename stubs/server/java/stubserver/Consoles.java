package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The seal console's evidence (own code, test scope): per seal-use application (SealApplications),
 * the stamped-file photos (one Base64 photo a request, by the application's holder), the random
 * snapshots of a batch (a bare list, sent without a token) and the recorded videos (a multipart form
 * with applyCode, replenishState and the file). An unknown application or a foreign token is refused.
 */
public final class Consoles {

    private final StubServer server;
    private final Map<String, List<String>> photos = new HashMap<>();
    private final Map<String, List<String>> snapshots = new HashMap<>();
    private final Map<String, List<String>> videos = new HashMap<>();

    Consoles(StubServer server) {
        this.server = server;
        server.route("platform.sealapp.example/sealmgt/s1/file/uploadFile", this::uploadFile);
        server.route("platform.sealapp.example/sealmgt/s1/file/uploadVideo", this::uploadVideo);
    }

    private static String keep(Map<String, List<String>> kept, String applyCode, String name) {
        List<String> list = kept.computeIfAbsent(applyCode, k -> new ArrayList<>());
        list.add(name);
        return "file/" + applyCode + "/" + list.size() + "/" + name;
    }

    private static boolean hasPicture(JsonObject photo) {
        return photo.has("file") && !photo.get("file").isJsonNull()
                && java.util.Base64.getMimeDecoder().decode(photo.get("file").getAsString()).length > 0;
    }

    /** {applyCode, sealId, fileName, file, ...} from the holder, or the snapshots' bare list. */
    private synchronized String uploadFile(StubServer.Call call) {
        if (call.body.trim().startsWith("[")) {
            JsonArray kept = new JsonArray();
            for (JsonElement item : JsonParser.parseString(call.body).getAsJsonArray()) {
                JsonObject shot = item.getAsJsonObject();
                String applyCode = shot.get("applyCode").getAsString();
                if (server.sealApplications.holder(applyCode) != null && hasPicture(shot)) {
                    kept.add(keep(snapshots, applyCode, shot.get("fileName").getAsString()));
                }
            }
            return kept.size() > 0 ? Platform.answer("0", "success", kept) : Platform.answer("1", "无有效照片", null);
        }
        String applyCode = call.field("applyCode");
        String refused = server.sealApplications.refusal(applyCode, call.request.getHeader("access_token"));
        if (refused != null) {
            return refused;
        }
        if (!hasPicture(call.json)) {
            return Platform.answer("1", "无有效照片", null);
        }
        JsonObject file = new JsonObject();
        file.addProperty("filePath", keep(photos, applyCode, call.field("fileName")));
        file.addProperty("fileId", applyCode + "-" + photos.get(applyCode).size());
        file.addProperty("fileState", "1");
        file.addProperty("sealId", call.field("sealId"));
        return Platform.answer("0", "success", file);
    }

    private static String part(String body, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"(?:; filename=\"([^\"]*)\")?[^\\n]*\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n([\\s\\S]*?)\\r?\\n--").matcher(body);
        if (!m.find()) return null;
        return m.group(1) != null ? (m.group(2).isEmpty() ? "" : m.group(1)) : m.group(2);
    }

    /** Multipart applyCode, replenishState and file (the video) from the holder. */
    private synchronized String uploadVideo(StubServer.Call call) {
        String applyCode = part(call.body, "applyCode");
        String refused = server.sealApplications.refusal(applyCode, call.request.getHeader("access_token"));
        if (refused != null) {
            return refused;
        }
        String name = part(call.body, "file");
        if (name == null || name.isEmpty()) {
            return Platform.answer("1", "视频文件为空", null);
        }
        JsonObject file = new JsonObject();
        file.addProperty("filePath", keep(videos, applyCode, name));
        return Platform.answer("0", "success", file);
    }

    public synchronized List<String> photos(String applyCode) {
        return new ArrayList<>(photos.getOrDefault(applyCode, new ArrayList<>()));
    }

    public synchronized List<String> snapshots(String applyCode) {
        return new ArrayList<>(snapshots.getOrDefault(applyCode, new ArrayList<>()));
    }

    public synchronized List<String> videos(String applyCode) {
        return new ArrayList<>(videos.getOrDefault(applyCode, new ArrayList<>()));
    }
}
