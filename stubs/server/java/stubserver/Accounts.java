package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.ebookdroid.pdfdroid.analysis.AES;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in server's accounts (own code, test scope): the seed's accounts and those registered
 * later, and the tokens handed out at login. Passwords arrive in the app's transport form (AES, as
 * its AES class makes it); the account keeps that form and compares it.
 */
public final class Accounts {

    public static final class Account {
        public final String userId;
        public String loginName;
        public String password;
        public final JsonObject info;

        Account(String userId, String loginName, String password, JsonObject info) {
            this.userId = userId;
            this.loginName = loginName;
            this.password = password;
            this.info = info;
        }
    }

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();

    Accounts(StubServer server, JsonObject seed) {
        JsonArray list = seed.getAsJsonArray("accounts");
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            add(item.get("loginName").getAsString(), AES.jiami(item.get("password").getAsString()), item);
        }
        server.route("auth.portal.example/Mobile/callingInterface#login", this::login);
    }

    public synchronized Account add(String loginName, String encodedPassword, JsonObject info) {
        Account account = new Account(String.valueOf(1000 + accounts.size()), loginName, encodedPassword, info.deepCopy());
        account.info.remove("password");
        accounts.add(account);
        return account;
    }

    public synchronized Account byLoginName(String loginName) {
        for (Account account : accounts) {
            if (account.loginName.equals(loginName)) {
                return account;
            }
        }
        return null;
    }

    /** The account of a token the app sends back in its transport form, or null. */
    public synchronized Account byToken(String encodedToken) {
        String token = encodedToken == null ? null : AES.jiemi(encodedToken);
        return token == null ? null : tokens.get(token);
    }

    /** {"loginName": Base64, "password": AES, ...}: the login info with a new token, or a refusal. */
    private synchronized String login(StubServer.Call call) {
        String loginName = call.field("loginName") == null ? "" : StubServer.decode(call.field("loginName"));
        Account account = byLoginName(loginName);
        if (account == null) {
            return StubServer.reply("0001", "账号不存在", null);
        }
        if (!account.password.equals(call.field("password"))) {
            return StubServer.reply("0002", "账号或密码错误", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        JsonObject data = account.info.deepCopy();
        data.addProperty("token", token);
        data.addProperty("userId", account.userId);
        data.addProperty("loginName", account.loginName);
        data.addProperty("cellPhone", account.loginName);
        return StubServer.reply("0000", "登录成功", data);
    }
}
