package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The seal platform's push sessions (own code, test scope): a tapped push notice asks for a fresh
 * token for the account and the push client id (cid) of the device; the server keeps the cid and the
 * token it issued per account and answers {code, msg, data: {refreshToken, permissions}}, refusing an
 * unknown account or an empty cid.
 */
public final class PushTokens {

    private final StubServer server;
    private final Map<String, String> cids = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    PushTokens(StubServer server) {
        this.server = server;
        server.route("platform.sealapp.example/user/admin/getRefreshToken", call -> refresh(
                call.request.getRequestUrl().queryParameter("account"), call.request.getRequestUrl().queryParameter("cid")));
    }

    public synchronized String tokenOf(String account) {
        return tokens.get(account);
    }

    private synchronized String refresh(String account, String cid) {
        Accounts.Account known = account == null ? null : server.accounts.byLoginName(account);
        if (known == null || cid == null || cid.isEmpty()) {
            return Platform.answer("1", known == null ? "账号不存在" : "cid为空", null);
        }
        cids.put(account, cid);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(account, token);
        JsonObject data = new JsonObject();
        data.addProperty("refreshToken", token);
        JsonArray permissions = new JsonArray();
        permissions.add("seal:use");
        if (known.info.has("orgName")) permissions.add("seal:approve");
        data.add("permissions", permissions);
        return Platform.answer("0", "success", data);
    }
}
