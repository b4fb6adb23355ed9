package stubserver;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The evidence files of contracts (own code, test scope): the videos recorded for a contract, each with
 * its thumbnail picture, kept in memory on the contract backend (Constants.LOAD_URL, the address
 * -Dnordenor.contractHost names). The page hands the app these URLs (the contract in ?contractId=, a
 * file in ?fileId=); the app posts a form and reads {"code","message","data"}, "0000" being success:
 * upload keeps the video and thumbnail and answers the file id; image answers {imageContent}; video
 * answers {format, content, description} (contents Base64). An unknown file is refused with "0004".
 */
public final class EvidenceFiles {

    public static final class File {
        public final String contractId;
        public final String fileName;
        public final String format;
        public final byte[] content;
        public final String imageName;
        public final byte[] image;
        public final String description;

        File(String contractId, String fileName, String format, byte[] content, String imageName, byte[] image, String description) {
            this.contractId = contractId;
            this.fileName = fileName;
            this.format = format;
            this.content = content;
            this.imageName = imageName;
            this.image = image;
            this.description = description;
        }
    }

    private final Map<String, File> files = new LinkedHashMap<>();

    EvidenceFiles(StubServer server) {
        String base = System.getProperty("nordenor.contractHost", "203.0.113.19:7001").replaceFirst(":\\d+$", "") + "/ZLEContractMC/evidence/";
        server.route(base + "upload", this::upload);
        server.route(base + "image", call -> withFile(call, file -> {
            JsonObject data = new JsonObject();
            data.addProperty("imageContent", Base64.getEncoder().encodeToString(file.image));
            return data;
        }));
        server.route(base + "video", call -> withFile(call, file -> {
            JsonObject data = new JsonObject();
            data.addProperty("format", file.format);
            data.addProperty("content", Base64.getEncoder().encodeToString(file.content));
            data.addProperty("description", file.description);
            return data;
        }));
    }

    /** Keeps a contract's video and its thumbnail; answers the new file's id. */
    public synchronized String keep(String contractId, String fileName, String format, byte[] content,
                                    String imageName, byte[] image, String description) {
        String id = "ev" + (files.size() + 1);
        files.put(id, new File(contractId, fileName, format, content, imageName, image, description));
        return id;
    }

    public synchronized File file(String id) {
        return files.get(id);
    }

    private String upload(StubServer.Call call) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : call.body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String contractId = call.request.getRequestUrl().queryParameter("contractId");
        byte[] video = Base64.getMimeDecoder().decode(form.getOrDefault("content", ""));
        if (contractId == null || video.length == 0) {
            return answer(contractId == null ? "0003" : "0002", contractId == null ? "缺少合同编号" : "视频内容为空", null);
        }
        String id = keep(contractId, form.get("fileName"), form.get("format"), video, form.get("imageName"),
                Base64.getMimeDecoder().decode(form.getOrDefault("imageContent", "")), form.get("description"));
        return answer("0000", "上传成功", id);
    }

    private interface Reply {
        JsonObject data(File file);
    }

    private String withFile(StubServer.Call call, Reply reply) {
        File file = file(String.valueOf(call.request.getRequestUrl().queryParameter("fileId")));
        return file == null ? answer("0004", "文件不存在", null) : answer("0000", "成功", reply.data(file).toString());
    }

    /** data is sent as text: the app parses it again with new JSONObject(getString("data")). */
    private static String answer(String code, String message, String data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        out.addProperty("data", data == null ? "" : data);
        return out.toString();
    }
}
