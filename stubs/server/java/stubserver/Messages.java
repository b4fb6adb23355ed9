package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's messages (own code, test scope): each account's system (newsType 0) and
 * contract (newsType 1) messages, from {@code stubs/server/messages.json}, kept in memory. Answers
 * the counts with the latest of each kind, and the lists page by page, newest first.
 */
public final class Messages {

    private final StubServer server;
    private final JsonObject byLogin;

    Messages(StubServer server) throws Exception {
        this.server = server;
        byLogin = JsonParser.parseString(new String(Files.readAllBytes(
                new File(System.getProperty("user.dir"), "stubs/server/messages.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server.route("uums.signservice.example/Mobile/callingInterface#getNewsCount", this::count);
        server.route("service.example/Mobile/callingInterface#getNewsList", this::newsList);
    }

    private List<JsonObject> of(StubServer.Call call, int type) {
        JsonObject whole = Contacts.whole(call);
        Accounts.Account account = whole.has("token") ? server.accounts.byToken(whole.get("token").getAsString()) : null;
        if (account == null) {
            return null;
        }
        List<JsonObject> out = new ArrayList<>();
        if (byLogin.has(account.loginName)) {
            for (JsonElement m : byLogin.getAsJsonArray(account.loginName)) {
                if (m.getAsJsonObject().get("newsType").getAsInt() == type) {
                    out.add(0, m.getAsJsonObject()); // newest first
                }
            }
        }
        return out;
    }

    private JsonObject kind(List<JsonObject> list) {
        JsonObject kind = new JsonObject();
        kind.add("newsInfos", list.isEmpty() ? null : list.get(0));
        kind.addProperty("total", list.size());
        return kind;
    }

    private String count(StubServer.Call call) {
        List<JsonObject> sys = of(call, 0);
        if (sys == null) {
            return StubServer.reply("9999", "登录已失效", null);
        }
        JsonObject data = new JsonObject();
        data.add("newsOfSystem", kind(sys));
        data.add("newsOfContract", kind(of(call, 1)));
        return StubServer.reply("0000", "成功", data);
    }

    /** {"newsType", "pageNo", "pageSize"}: that page of the kind and the kind's total. */
    public String newsList(StubServer.Call call) {
        List<JsonObject> list = of(call, call.json.get("newsType").getAsInt());
        if (list == null) {
            return StubServer.reply("9999", "登录已失效", null);
        }
        int size = Integer.parseInt(call.field("pageSize"));
        int from = (Integer.parseInt(call.field("pageNo")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            page.add(list.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("newsInfos", page);
        data.addProperty("total", list.size());
        return StubServer.reply("0000", "成功", data);
    }
}
