package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stand-in server's contracts (own code, test scope): contracts per account, each with its state,
 * signers, variables and PDF file, starting from {@code stubs/server/contracts.json}. Answers the
 * contract API (body Base64 of JSON with the token in the app's transport form, reply
 * {"code","message","data"}) and the old API's contract calls (look-up by code, the older detail and last-page
 * screens: a contract's two files, sign-for, signers, download, verify) and the contract backend's PDF download
 * that the page's PDF plugin is handed. States: 0 to review, 9 in review,
 * 1 to sign, 2 at signing, 3 signed, 8 refused, 10 signed for; a signer's, as the app reads them: 0 not signed, 2 signed.
 * A signer whose name is the account's name is the caller.
 */
public final class Contracts {

    public static final String API = "ht.contracts-app.example/mobile/";

    public static final class Signer {
        public final String username;
        public final String objectName;
        public int signstate;
        public String signdate;

        Signer(String username, String objectName, int signstate, String signdate) {
            this.username = username;
            this.objectName = objectName;
            this.signstate = signstate;
            this.signdate = signdate;
        }
    }

    public static final class Contract {
        public final String id;
        public final String code;
        public final String name;
        public final String typeName;
        public final String originator;
        public final String createDate;
        public int state;
        public String auditReason;
        public final List<Signer> signers = new ArrayList<>();
        public final Map<String, String> variables = new LinkedHashMap<>();

        Contract(String id, String code, String name, String typeName, String originator, String createDate, int state) {
            this.id = id;
            this.code = code;
            this.name = name;
            this.typeName = typeName;
            this.originator = originator;
            this.createDate = createDate;
            this.state = state;
        }
    }

    private final StubServer server;
    /** userId → that account's contracts. */
    private final Map<String, List<Contract>> byUser = new LinkedHashMap<>();

    Contracts(StubServer server, File seedFile) throws Exception {
        this.server = server;
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement element : seed.getAsJsonArray("contracts")) {
            JsonObject item = element.getAsJsonObject();
            Accounts.Account owner = server.accounts.byLoginName(item.get("owner").getAsString());
            if (owner == null) {
                continue;
            }
            List<Contract> list = byUser.computeIfAbsent(owner.userId, k -> new ArrayList<>());
            Contract contract = new Contract("ht" + (1000 + byUserCount()), item.get("code").getAsString(),
                    item.get("name").getAsString(), item.get("type").getAsString(), nameOf(owner),
                    item.get("date").getAsString(), item.get("state").getAsInt());
            for (JsonElement s : item.getAsJsonArray("signers")) {
                JsonArray signer = s.getAsJsonArray();
                contract.signers.add(new Signer(signer.get(0).getAsString(), signer.get(1).getAsString(),
                        signer.get(2).getAsInt(), signer.size() > 3 ? signer.get(3).getAsString() : ""));
            }
            for (Map.Entry<String, JsonElement> v : item.getAsJsonObject("variables").entrySet()) {
                contract.variables.put(v.getKey(), v.getValue().getAsString());
            }
            list.add(contract);
        }
        server.route(API + "queryIndexContract", call -> withUser(call, this::indexCounts));
        server.route(API + "findContractAllStatus", call -> withUser(call, (c, u) -> {
            String name = c.has("name") && !c.get("name").isJsonNull() ? c.get("name").getAsString().trim() : "";
            return page(c, u, k -> k.name.contains(name));
        }));
        server.route(API + "findContractToDo", call -> withUser(call, (c, u) -> page(c, u, k -> k.state == 0 || k.state == 9)));
        server.route(API + "findContractAtSigning", call -> withUser(call, (c, u) -> page(c, u, k -> k.state == 1 || k.state == 2)));
        server.route(API + "findContractSigned", call -> withUser(call, (c, u) -> page(c, u, k -> k.state == 3)));
        server.route(API + "findContractToSign", call -> withUser(call, (c, u) -> page(c, u, k -> mayNowSign(k, u) != null)));
        server.route(API + "getContractDetailInfo", call -> withContract(call, this::detail));
        server.route(API + "auditContract", call -> withContract(call, this::audit));
        server.route(API + "findValueSetByContractId", call -> withContract(call, (c, u, k) -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> v : k.variables.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("name", v.getKey());
                item.addProperty("value", v.getValue());
                list.add(item);
            }
            return ok(list);
        }));
        server.route(API + "previewContractFile", call -> withContract(call, (c, u, k) -> file(k, k.code)));
        server.route(API + "downloadContract", call -> withContract(call, (c, u, k) -> file(k, k.code + ".pdf")));
        server.route(API + "checkHasSignedOfSubscriber", call -> withContract(call, this::checkSigner));
        server.route(API + "verifySign", call -> withContract(call, this::verify));
        server.route(System.getProperty("nordenor.contractHost", "203.0.113.19:7001").replaceFirst(":\\d+$", "") + "/ZLEContractMC/contract/download", this::download);
        server.route("sign-api.example/Mobile/callingInterface#queryContractById", this::queryById);
        server.route("sign-api.example/Mobile/callingInterface#queryContractFileInfo", call -> withOldContract(call, this::fileInfo));
        server.route("sign-api.example/Mobile/callingInterface#signForContractById", call -> withOldContract(call, (a, k, n) -> {
            if (k.state != 3) return StubServer.reply("0001", "合同未签署完成，不能签收", null);
            k.state = 10;
            return StubServer.reply("0000", "签收成功", new JsonObject());
        }));
        server.route("backend.example/Mobile/callingInterface#querySubscriberInfo", call -> withOldContract(call, this::subscriberInfo));
        server.route("backend.example/Mobile/callingInterface#downloadContractFile", call -> withOldContract(call, (a, k, n) -> {
            JsonObject data = new JsonObject();
            data.addProperty("contractFileName", k.code + (n == 1 ? "" : "-" + n));
            data.addProperty("contractFile", Base64.getEncoder().encodeToString(pdf(k)));
            data.addProperty("version", 1);
            return StubServer.reply("0000", "下载成功", data);
        }));
        server.route("backend.example/Mobile/callingInterface#verifySign", call -> withOldContract(call, (a, k, n) -> {
            JsonArray list = new JsonArray();
            for (Signer signer : k.signers) {
                if (signer.signstate != 2) continue;
                JsonObject item = new JsonObject();
                item.addProperty("belongTo", "CN=" + signer.username + ",O=" + signer.objectName);
                item.addProperty("certificateBy", "CN=Stand-in CA");
                item.addProperty("signDate", signer.signdate);
                list.add(item);
            }
            return object("0000", list.size() == 0 ? "该文件暂无签章" : "验证完成", list.size() == 0 ? new JsonObject() : list);
        }));
    }

    interface OldRoute {
        /** n: the file's number in the contract (1 the contract, 2 its annex), 0 when a contract id was asked for. */
        String answer(Accounts.Account account, Contract contract, int n) throws Exception;
    }

    /** Old API calls that name a contract (req.contractId) or one of its files (req.contractFileId = id-n). */
    private synchronized String withOldContract(StubServer.Call call, OldRoute route) throws Exception {
        JsonObject all = JsonParser.parseString(StubServer.decode(call.body)).getAsJsonObject();
        Accounts.Account account = all.has("token") ? server.accounts.byToken(all.get("token").getAsString()) : null;
        if (account == null) {
            return StubServer.reply("9999", "登录已失效，请重新登录", null);
        }
        String fileId = call.field("contractFileId");
        String id = fileId != null ? fileId.replaceFirst("-\\d+$", "") : String.valueOf(call.field("contractId"));
        int n = fileId != null && fileId.matches(".*-[12]$") ? Integer.parseInt(fileId.substring(fileId.length() - 1)) : 0;
        for (Contract contract : of(account)) {
            if (contract.id.equals(id) && (fileId == null || n > 0)) {
                return route.answer(account, contract, n);
            }
        }
        return StubServer.reply("0001", "合同不存在", null);
    }

    /** The old API's reply with data as a JSON value (the legacy screens read it with getJSONObject/getJSONArray). */
    private static String object(String status, String msg, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("msg", msg);
        out.add("data", data);
        return out.toString();
    }

    /** The contract and its two files (the contract and its annex); it can be signed for once signed by all. */
    private String fileInfo(Accounts.Account account, Contract contract, int n) {
        JsonObject data = new JsonObject();
        data.addProperty("contractId", contract.id);
        data.addProperty("name", contract.name);
        data.addProperty("code", contract.code);
        data.addProperty("userId", account.userId);
        data.addProperty("userName", contract.originator);
        data.addProperty("createDate", contract.createDate);
        data.addProperty("typeName", contract.typeName);
        data.addProperty("state", String.valueOf(contract.state));
        data.addProperty("isSignFor", contract.state == 3 ? "1" : "0");
        JsonArray files = new JsonArray();
        for (int i = 1; i <= 2; i++) {
            files.add(file(account, contract, i));
        }
        data.add("contractFiles", files);
        return object("0000", "成功", data);
    }

    private static JsonObject file(Accounts.Account account, Contract contract, int n) {
        JsonObject file = new JsonObject();
        file.addProperty("contractFileId", contract.id + "-" + n);
        file.addProperty("code", contract.code + (n == 1 ? "" : "-" + n));
        file.addProperty("name", contract.name + (n == 1 ? "" : "附件"));
        file.addProperty("state", String.valueOf(contract.state));
        file.addProperty("isSign", mayNowSign(contract, account) != null ? "1" : "0");
        return file;
    }

    private String subscriberInfo(Accounts.Account account, Contract contract, int n) {
        JsonObject data = file(account, contract, n);
        Signer mine = mayNowSign(contract, account);
        data.addProperty("keyWord", mine != null ? mine.username : "");
        data.addProperty("createDate", contract.createDate);
        data.addProperty("typeName", contract.typeName);
        JsonArray subscribers = new JsonArray();
        for (int i = 0; i < contract.signers.size(); i++) {
            Signer signer = contract.signers.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", contract.id + "-s" + i);
            item.addProperty("username", signer.username);
            item.addProperty("keyword", signer.username);
            item.addProperty("signdate", signer.signdate);
            item.addProperty("signstate", String.valueOf(signer.signstate));
            subscribers.add(item);
        }
        data.add("subscribers", subscribers);
        return object("0000", "成功", data);
    }

    private int byUserCount() {
        int n = 0;
        for (List<Contract> list : byUser.values()) {
            n += list.size();
        }
        return n;
    }

    /** The account's name (kept Base64, as the app reads it). */
    private static String nameOf(Accounts.Account account) {
        return account.info.has("name") ? StubServer.decode(account.info.get("name").getAsString()) : account.loginName;
    }

    /** This account's contracts (a new account has none). */
    public synchronized List<Contract> of(Accounts.Account account) {
        return byUser.computeIfAbsent(account.userId, k -> new ArrayList<>());
    }

    interface UserRoute {
        String answer(JsonObject body, Accounts.Account account) throws Exception;
    }

    interface ContractRoute {
        String answer(JsonObject body, Accounts.Account account, Contract contract) throws Exception;
    }

    private synchronized String withUser(StubServer.Call call, UserRoute route) throws Exception {
        JsonObject body = JsonParser.parseString(StubServer.decode(call.body)).getAsJsonObject();
        Accounts.Account account = body.has("token") ? server.accounts.byToken(body.get("token").getAsString()) : null;
        if (account == null) {
            return answer("9999", "登录已失效，请重新登录", null);
        }
        return route.answer(body, account);
    }

    private String withContract(StubServer.Call call, ContractRoute route) throws Exception {
        return withUser(call, (body, account) -> {
            String id = body.has("contractId") && !body.get("contractId").isJsonNull() ? body.get("contractId").getAsString() : "";
            for (Contract contract : of(account)) {
                if (contract.id.equals(id)) {
                    return route.answer(body, account, contract);
                }
            }
            return answer("1", "合同不存在", null);
        });
    }

    private static String answer(String code, String message, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        if (data != null) {
            out.add("data", data);
        } else {
            out.addProperty("data", "");
        }
        return out.toString();
    }

    /** data as JSON text: most callers do getData().toString() on it and parse that again. */
    private static String ok(JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", "0");
        out.addProperty("message", "成功");
        out.addProperty("data", data.toString());
        return out.toString();
    }

    /** State "1": contracts waiting for the caller's seal; state "2": contracts at signing. */
    private String indexCounts(JsonObject body, Accounts.Account account) {
        int toSign = 0, atSigning = 0;
        for (Contract contract : of(account)) {
            if (mayNowSign(contract, account) != null) toSign++;
            if (contract.state == 1 || contract.state == 2) atSigning++;
        }
        JsonArray list = new JsonArray();
        list.add(count("待签合同", "1", toSign));
        list.add(count("在签合同", "2", atSigning));
        return ok(list);
    }

    private static JsonObject count(String name, String state, int number) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.addProperty("value", name);
        item.addProperty("state", state);
        item.addProperty("number", String.valueOf(number));
        return item;
    }

    /** {total, list} of page pageNum (from 1) of pageSize, newest first. */
    private String page(JsonObject body, Accounts.Account account, Predicate<Contract> filter) {
        int pageNum = Math.max(1, body.has("pageNum") ? body.get("pageNum").getAsInt() : 1);
        int pageSize = Math.max(1, body.has("pageSize") ? body.get("pageSize").getAsInt() : 10);
        List<Contract> found = new ArrayList<>();
        for (Contract contract : of(account)) {
            if (filter.test(contract)) found.add(0, contract);
        }
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(found.size(), pageNum * pageSize); i++) {
            list.add(summary(found.get(i)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", found.size());
        data.add("list", list);
        return ok(data);
    }

    private static JsonObject summary(Contract contract) {
        JsonObject item = new JsonObject();
        item.addProperty("id", contract.id);
        item.addProperty("code", contract.code);
        item.addProperty("name", contract.name);
        item.addProperty("state", contract.state);
        item.addProperty("typeName", contract.typeName);
        item.addProperty("originator", contract.originator);
        item.addProperty("createByName", contract.originator);
        item.addProperty("createDate", contract.createDate);
        item.addProperty("orgid", "");
        return item;
    }

    /** The caller's signer while the contract is out for signing and the caller has not signed, else null. */
    private static Signer mayNowSign(Contract contract, Accounts.Account account) {
        if (contract.state != 1 && contract.state != 2) return null;
        for (Signer signer : contract.signers) {
            if (signer.username.equals(nameOf(account)) && signer.signstate == 0) return signer;
        }
        return null;
    }

    private String detail(JsonObject body, Accounts.Account account, Contract contract) {
        JsonObject base = new JsonObject();
        base.addProperty("name", contract.name);
        base.addProperty("code", contract.code);
        base.addProperty("originator", contract.originator);
        base.addProperty("typeName", contract.typeName);
        base.addProperty("createDate", contract.createDate);
        base.addProperty("state", String.valueOf(contract.state));
        JsonArray signers = new JsonArray();
        for (Signer signer : contract.signers) {
            JsonObject item = new JsonObject();
            item.addProperty("username", signer.username);
            item.addProperty("objectName", signer.objectName);
            item.addProperty("signdate", signer.signdate);
            item.addProperty("signstate", signer.signstate);
            signers.add(item);
        }
        JsonArray audits = new JsonArray();
        if (contract.auditReason != null) {
            JsonObject node = new JsonObject();
            node.addProperty("auditReason", contract.auditReason);
            audits.add(node);
        }
        JsonObject data = new JsonObject();
        data.add("baseContractInfo", base);
        data.add("yqtSubscriberList", signers);
        data.add("yqtContractAuditNodeList", audits);
        data.add("yqtAttachContractList", new JsonArray());
        return ok(data);
    }

    /** auditResult "1" sends the contract out for signing, "2" refuses it, which needs a reason. */
    private String audit(JsonObject body, Accounts.Account account, Contract contract) {
        String result = body.has("auditResult") ? body.get("auditResult").getAsString() : "";
        String reason = body.has("auditReason") ? body.get("auditReason").getAsString().trim() : "";
        if (contract.state != 0 && contract.state != 9) {
            return answer("1", "该合同不在审核中", null);
        }
        if ("1".equals(result)) {
            contract.state = 1;
        } else if ("2".equals(result)) {
            if (reason.isEmpty()) {
                return answer("1", "请填写拒绝理由", null);
            }
            contract.state = 8;
        } else {
            return answer("1", "审核结果有误", null);
        }
        contract.auditReason = reason;
        return ok(new JsonObject());
    }

    private String file(Contract contract, String fileName) {
        JsonObject data = new JsonObject();
        data.addProperty("fileName", fileName);
        data.addProperty("pdf", Base64.getEncoder().encodeToString(pdf(contract)));
        return ok(data);
    }

    private String checkSigner(JsonObject body, Accounts.Account account, Contract contract) {
        Signer signer = mayNowSign(contract, account);
        JsonObject data = new JsonObject();
        data.addProperty("CODE", signer != null ? "0" : "1");
        data.addProperty("message", signer != null ? "待签署" : "当前用户无需签署");
        data.addProperty("subId", signer != null ? contract.id + "-" + contract.signers.indexOf(signer) : "");
        data.addProperty("isAuth", "0");
        data.addProperty("mobileOrEmail", account.loginName);
        data.addProperty("setSealPos", "");
        data.addProperty("sealType", 1);
        data.addProperty("signMode", "1");
        data.addProperty("version", 1);
        data.addProperty("signKeyWord", signer != null ? signer.username : "");
        data.addProperty("setDatePos", "");
        return ok(data);
    }

    /** One result per signature on the file, as a JSON array (read with getJSONArray); "{}" when nobody has signed. */
    private String verify(JsonObject body, Accounts.Account account, Contract contract) {
        JsonArray list = new JsonArray();
        for (Signer signer : contract.signers) {
            if (signer.signstate != 2) continue;
            JsonObject item = new JsonObject();
            item.addProperty("certId", "CN=" + signer.username + ",O=" + signer.objectName);
            item.addProperty("certificateBy", "CN=Stand-in CA");
            item.addProperty("signDate", signer.signdate);
            item.addProperty("verifyStatus", "0");
            list.add(item);
        }
        return list.size() == 0 ? answer("0", "该合同暂无签章", new JsonObject()) : answer("0", "验证完成", list);
    }

    /** The contract backend (Constants.LOAD_URL), the URL the page hands the PDF plugin: GET ?contractId= → {fileNameTitle, format, content} as text. */
    private synchronized String download(StubServer.Call call) {
        String id = String.valueOf(call.request.getRequestUrl().queryParameter("contractId"));
        for (List<Contract> list : byUser.values()) {
            for (Contract contract : list) {
                if (contract.id.equals(id)) {
                    JsonObject data = new JsonObject();
                    data.addProperty("fileNameTitle", contract.code);
                    data.addProperty("format", ".pdf");
                    data.addProperty("content", Base64.getEncoder().encodeToString(pdf(contract)));
                    return answer("0000", "下载成功", new com.google.gson.JsonPrimitive(data.toString()));
                }
            }
        }
        return answer("0001", "合同不存在", null);
    }

    /** Old API: the contract whose id or code is req.contractId, for the token in the body. */
    private synchronized String queryById(StubServer.Call call) {
        JsonObject all = JsonParser.parseString(StubServer.decode(call.body)).getAsJsonObject();
        Accounts.Account account = all.has("token") ? server.accounts.byToken(all.get("token").getAsString()) : null;
        if (account == null) {
            return StubServer.reply("9999", "登录已失效，请重新登录", null);
        }
        String id = call.field("contractId") == null ? "" : call.field("contractId").trim();
        for (Contract contract : of(account)) {
            if (!id.isEmpty() && (contract.id.equals(id) || contract.code.equalsIgnoreCase(id))) {
                return StubServer.reply("0000", "查询成功", summary(contract));
            }
        }
        return StubServer.reply("0001", "未找到编号为" + id + "的合同", null);
    }

    /** A one-page PDF naming the contract (ASCII: code, id and signer count). */
    static byte[] pdf(Contract contract) {
        String text = "Contract " + contract.code + " (" + contract.id + "), signers: " + contract.signers.size();
        String stream = "BT /F1 14 Tf 50 780 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }
}
