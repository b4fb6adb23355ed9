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
    /** The last code sent per login name, and the login names whose code was checked. */
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<String> verified = new ArrayList<>();
    private final java.util.Random random = new java.util.Random();

    Accounts(StubServer server, JsonObject seed) {
        JsonArray list = seed.getAsJsonArray("accounts");
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            for (String field : new String[]{"name", "idCard"}) { // the app reads these Base64
                item.addProperty(field, StubServer.encode(item.get(field).getAsString()));
            }
            add(item.get("loginName").getAsString(), AES.jiami(item.get("password").getAsString()), item);
        }
        server.route("auth.portal.example/Mobile/callingInterface#login", this::login);
        for (String host : new String[]{"uums.example", "accounts.service.example", "accounts.example", "uums.portal.example"}) {
            String api = host + "/Mobile/callingInterface#";
            server.route(api + "checkLoginName", this::checkLoginName);
            server.route(api + "checkOfficeName", this::checkOfficeName);
            server.route(api + "sendSMS", call -> sendCode(call, "短信"));
            server.route(api + "sendEmailValicode", call -> sendCode(call, "邮件"));
            server.route(api + "checkValideCode", this::checkCode);
            server.route(api + "register", this::register);
            server.route(api + "retrievePwd", this::retrievePwd);
        }
        server.route("sign-service.example/Mobile/callingInterface#modifyPwd", this::modifyPwd);
        server.route("sign-service.example/Mobile/callingInterface#logOut", this::logOut);
        server.route("accounts.example/Mobile/callingInterface#modifyEmailOrPhone", this::modifyEmailOrPhone);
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

    /** The last code texted or mailed to this login name (what the user reads), or null. */
    public synchronized String lastCode(String loginName) {
        return lastCodes.get(loginName);
    }

    private static String name(StubServer.Call call, String field) {
        return call.field(field) == null ? "" : StubServer.decode(call.field(field));
    }

    /** "0002": the login name is taken, "0003": it is free. */
    private synchronized String checkLoginName(StubServer.Call call) {
        return byLoginName(name(call, "loginName")) != null
                ? StubServer.reply("0002", "账号已存在", null) : StubServer.reply("0003", "账号不存在", null);
    }

    /** "0002": a company of that name is registered, "0003": the name is free. */
    private synchronized String checkOfficeName(StubServer.Call call) {
        String officeName = name(call, "officeName");
        for (Account account : accounts) {
            if (account.info.has("officeName") && account.info.get("officeName").getAsString().equals(officeName)) {
                return StubServer.reply("0002", "企业名称已存在", null);
            }
        }
        return officeName.isEmpty() ? StubServer.reply("0001", "企业名称不能为空", null) : StubServer.reply("0003", "企业名称可用", null);
    }

    /** A new six-digit code for the login name, printed as the phone or mailbox shows it. */
    private synchronized String sendCode(StubServer.Call call, String channel) {
        String loginName = name(call, "loginName");
        if (loginName.isEmpty()) {
            return StubServer.reply("0001", "账号不能为空", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        lastCodes.put(loginName, code);
        StubServer.sent(channel, loginName, code);
        return StubServer.reply("0000", "已发送验证码", null);
    }

    /** The code must be the last one sent to that login name; it stays valid for a retry of the step after it. */
    private synchronized String checkCode(StubServer.Call call) {
        String loginName = name(call, "loginName");
        if (call.field("valideCode") == null || !call.field("valideCode").equals(lastCodes.get(loginName))) {
            return StubServer.reply("0004", "验证码错误", null);
        }
        verified.add(loginName);
        return StubServer.reply("0000", "验证成功", null);
    }

    /** A person (userType "3") registers after the phone code was checked; a company ("2") by its email. */
    private synchronized String register(StubServer.Call call) {
        String loginName = name(call, "loginName");
        if (byLoginName(loginName) != null) {
            return StubServer.reply("0002", "账号已存在", null);
        }
        if ("3".equals(call.field("userType")) && !verified.remove(loginName)) {
            return StubServer.reply("0004", "请先验证手机号码", null);
        }
        JsonObject info = new JsonObject();
        info.addProperty("name", call.field("name"));
        info.addProperty("userType", call.field("userType"));
        info.addProperty("auditstate", "2"); // no real name yet
        if ("2".equals(call.field("userType"))) {
            info.addProperty("officeName", name(call, "name"));
            info.addProperty("officeAuditState", "0");
            info.addProperty("email", loginName);
        }
        add(loginName, call.field("password"), info);
        return StubServer.reply("0000", "注册成功", null);
    }

    /** The account whose token the old API's request carries beside "req", or null. */
    public Account caller(StubServer.Call call) {
        return call.top != null && call.top.has("token") ? byToken(call.top.get("token").getAsString()) : null;
    }

    /** The caller's password, when the old one matches. */
    private synchronized String modifyPwd(StubServer.Call call) {
        Account account = caller(call);
        if (account == null) {
            return StubServer.reply("9999", "登录已失效，请重新登录", null);
        }
        if (!account.password.equals(call.field("password"))) {
            return StubServer.reply("0002", "原密码错误", null);
        }
        account.password = call.field("newPassword");
        return StubServer.reply("0000", "密码修改成功", null);
    }

    /** A new login name (AES) for the caller, once the old name's code and the new name's last code were checked. */
    private synchronized String modifyEmailOrPhone(StubServer.Call call) {
        Account account = caller(call);
        if (account == null) {
            return StubServer.reply("9999", "登录已失效", null);
        }
        String newName = call.field("newAccount") == null ? null : AES.jiemi(call.field("newAccount"));
        if (newName == null || newName.isEmpty() || byLoginName(newName) != null) {
            return StubServer.reply("0002", "该账号已存在", null);
        }
        String code = lastCodes.get(newName);
        if (!verified.contains(account.loginName) || code == null || !code.equals(call.field("verificationCode"))) {
            return StubServer.reply("0004", "验证码错误", null);
        }
        verified.remove(account.loginName);
        lastCodes.remove(newName);
        account.loginName = newName;
        return StubServer.reply("0000", "修改成功", null);
    }

    /** The token is no longer valid. */
    private synchronized String logOut(StubServer.Call call) {
        String token = call.top.has("token") ? AES.jiemi(call.top.get("token").getAsString()) : null;
        return tokens.remove(token) != null ? StubServer.reply("0000", "已退出", null) : StubServer.reply("9999", "登录已失效", null);
    }

    /** A new password for an existing login name whose code was checked. */
    private synchronized String retrievePwd(StubServer.Call call) {
        String loginName = name(call, "loginName");
        Account account = byLoginName(loginName);
        if (account == null) {
            return StubServer.reply("0003", "账号不存在", null);
        }
        if (!verified.remove(loginName)) {
            return StubServer.reply("0004", "请先验证", null);
        }
        account.password = call.field("password");
        return StubServer.reply("0000", "密码修改成功", null);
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
        if (!data.has("haveSignPwd")) {
            data.addProperty("haveSignPwd", "0");
        }
        return StubServer.reply("0000", "登录成功", data);
    }
}
