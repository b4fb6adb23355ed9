package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's contacts (own code, test scope): one organisation tree with its people, and
 * each account's common contacts and blacklist, from {@code stubs/server/contacts.json}, kept in
 * memory. Answers the member list, blacklist, common list and search, the contact detail and the
 * organisation tree; names and org names travel in Base64 as the app reads them.
 */
public final class Contacts {

    private final StubServer server;
    private final Map<String, JsonObject> orgs = new LinkedHashMap<>();
    private final Map<String, JsonObject> people = new LinkedHashMap<>();
    private final JsonObject top;
    private final JsonObject common;
    private final JsonObject blacklist;

    Contacts(StubServer server) throws Exception {
        this.server = server;
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(
                new File(System.getProperty("user.dir"), "stubs/server/contacts.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        top = seed.getAsJsonObject("org");
        addOrg(top);
        for (JsonElement p : seed.getAsJsonArray("people")) {
            people.put(p.getAsJsonObject().get("id").getAsString(), p.getAsJsonObject());
        }
        common = seed.getAsJsonObject("common");
        blacklist = seed.getAsJsonObject("blacklist");
        // The login info names the account's office and (Base64) name, as the organisation keeps its members.
        for (JsonObject p : people.values()) {
            Accounts.Account account = p.has("loginName") ? server.accounts.byLoginName(p.get("loginName").getAsString()) : null;
            if (account != null) {
                account.info.addProperty("officeId", p.get("officeId").getAsString());
                account.info.addProperty("topOfficeId", top.get("officeId").getAsString());
                account.info.addProperty("topOfficeName", StubServer.encode(top.get("orgName").getAsString()));
                account.info.addProperty("officeAuditState", top.get("auditState").getAsString());
                account.info.addProperty("name", StubServer.encode(p.get("name").getAsString()));
            }
        }
        String uums = "uums.contracts-app.example/Mobile/callingInterface#";
        server.route(uums + "getAllUsers", call -> list(call, members(top)));
        server.route(uums + "queryBlackUserList", call -> list(call, named(blacklist, call)));
        server.route(uums + "getContactInfo", this::contactInfo);
        server.route("uums.portal.example/Mobile/callingInterface#getTopOrChildOrg", this::org);
        server.route("ht.contracts-app.example/mobile/queryUserListByParam", this::byParam);
    }

    private void addOrg(JsonObject org) {
        orgs.put(org.get("officeId").getAsString(), org);
        for (JsonElement child : org.getAsJsonArray("children")) {
            addOrg(child.getAsJsonObject());
        }
    }

    /** The whole request of the old API when the fields stand beside "method" (no "req"). */
    static JsonObject whole(StubServer.Call call) {
        String body = call.body.trim();
        return JsonParser.parseString(body.startsWith("{") ? body : StubServer.decode(body)).getAsJsonObject();
    }

    private Accounts.Account account(JsonObject whole) {
        return whole.has("token") ? server.accounts.byToken(whole.get("token").getAsString()) : null;
    }

    private List<JsonObject> members(JsonObject org) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : people.values()) {
            if (inTree(org, p.get("officeId").getAsString())) {
                out.add(p);
            }
        }
        return out;
    }

    private static boolean inTree(JsonObject org, String officeId) {
        if (org.get("officeId").getAsString().equals(officeId)) {
            return true;
        }
        for (JsonElement child : org.getAsJsonArray("children")) {
            if (inTree(child.getAsJsonObject(), officeId)) {
                return true;
            }
        }
        return false;
    }

    private List<JsonObject> named(JsonObject byLogin, StubServer.Call call) {
        List<JsonObject> out = new ArrayList<>();
        Accounts.Account account = account(whole(call));
        if (account != null && byLogin.has(account.loginName)) {
            for (JsonElement id : byLogin.getAsJsonArray(account.loginName)) {
                out.add(people.get(id.getAsString()));
            }
        }
        return out;
    }

    private static JsonArray users(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject p : list) {
            JsonObject u = new JsonObject();
            u.addProperty("iContactId", p.get("id").getAsString());
            u.addProperty("iContactName", StubServer.encode(p.get("name").getAsString()));
            u.addProperty("isOrg", "1");
            out.add(u);
        }
        return out;
    }

    private String list(StubServer.Call call, List<JsonObject> list) {
        if (account(whole(call)) == null) {
            return StubServer.reply("9999", "登录已失效", null);
        }
        return StubServer.reply("0000", "成功", users(list));
    }

    /** {"iContactId", "isOrg"}: the person's phone and e-mail and their office's details. */
    private String contactInfo(StubServer.Call call) {
        if (account(whole(call)) == null) {
            return StubServer.reply("9999", "登录已失效", null);
        }
        JsonObject p = people.get(call.field("iContactId"));
        if (p == null) {
            return StubServer.reply("0001", "联系人不存在", null);
        }
        JsonObject org = orgs.get(p.get("officeId").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("icontactPhone", p.get("phone").getAsString());
        data.addProperty("icontactEmail", p.get("email").getAsString());
        data.addProperty("icontactOrgName", org == null ? "" : StubServer.encode(org.get("orgName").getAsString()));
        data.addProperty("icontactOrgEmail", org == null ? "" : org.get("email").getAsString());
        data.addProperty("icontactOrgAddress", org == null ? "" : StubServer.encode(org.get("address").getAsString()));
        data.addProperty("icontactOrgPhone", org == null ? "" : org.get("phone").getAsString());
        return StubServer.reply("0000", "成功", data);
    }

    private JsonObject orgItem(JsonObject org) {
        JsonObject item = new JsonObject();
        item.addProperty("officeId", org.get("officeId").getAsString());
        item.addProperty("orgName", StubServer.encode(org.get("orgName").getAsString()));
        item.addProperty("userSize", members(org).size() + org.getAsJsonArray("children").size());
        item.addProperty("hasChild", org.getAsJsonArray("children").size() > 0);
        return item;
    }

    /** isTop "0": the top office; "1": the office's child offices and its own people. */
    private String org(StubServer.Call call) {
        if (account(whole(call)) == null) {
            return StubServer.reply("9999", "登录已失效", null);
        }
        JsonObject org = orgs.get(call.field("officeId"));
        if (org == null) {
            return StubServer.reply("0001", "机构不存在", null);
        }
        if ("0".equals(call.field("isTop"))) {
            return StubServer.reply("0000", "成功", orgItem(org));
        }
        JsonArray children = new JsonArray();
        for (JsonElement child : org.getAsJsonArray("children")) {
            children.add(orgItem(child.getAsJsonObject()));
        }
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject p : people.values()) {
            if (p.get("officeId").getAsString().equals(org.get("officeId").getAsString())) {
                own.add(p);
            }
        }
        JsonObject data = new JsonObject();
        data.add("iChildOrgInfos", children);
        data.add("iAllUsers", users(own));
        data.addProperty("total", String.valueOf(children.size() + own.size()));
        return StubServer.reply("0000", "成功", data);
    }

    /**
     * Without "req": the account's common contacts ({code, message, data}); with "req": the people whose
     * name holds req.name (Base64), as {status, msg, data}.
     */
    private String byParam(StubServer.Call call) {
        JsonObject whole = whole(call);
        boolean search = whole.has("req");
        Accounts.Account account = account(whole);
        List<JsonObject> found = new ArrayList<>();
        if (search && account != null) {
            String name = StubServer.decode(whole.getAsJsonObject("req").get("name").getAsString());
            for (JsonObject p : people.values()) {
                if (!name.isEmpty() && p.get("name").getAsString().contains(name)) {
                    found.add(p);
                }
            }
        } else if (account != null) {
            found = named(common, call);
        }
        JsonObject out = new JsonObject();
        out.addProperty(search ? "status" : "code", account == null ? "9999" : search ? "0000" : "0");
        out.addProperty(search ? "msg" : "message", account == null ? "登录已失效" : "成功");
        out.addProperty("data", users(found).toString());
        return out.toString();
    }
}
