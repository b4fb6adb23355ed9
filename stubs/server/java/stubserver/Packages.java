package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.ebookdroid.pdfdroid.analysis.AES;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's packages and orders (own code, test scope): the package catalogue from
 * {@code stubs/server/packages.json}; orders and the packages they bought kept in memory. Billing is
 * unpaid: an order stays unpaid ("0") and the pay confirmation is refused, because no payment service
 * reports a trade, unless code among the tests records one ({@link #tradeReported}); likewise an
 * account has no year pack unless a test gives it ({@link #giveYearPack}).
 */
public final class Packages {

    private final StubServer server;
    private final List<JsonObject> catalogue = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, Integer> yearPackDaysLeft = new HashMap<>();
    private final Set<String> reportedTrades = new HashSet<>();

    Packages(StubServer server) throws Exception {
        this.server = server;
        for (JsonElement p : JsonParser.parseString(new String(Files.readAllBytes(
                new File(System.getProperty("user.dir"), "stubs/server/packages.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray()) {
            catalogue.add(p.getAsJsonObject());
        }
        String service = "service.example/Mobile/callingInterface#";
        server.route(service + "getProductPackage", this::products);
        server.route(service + "checkYearPack", this::checkYearPack);
        server.route(service + "createOrder", this::createOrder);
        server.route(service + "updatePay", this::updatePay);
        server.route("api.signing.example/Mobile/callingInterface#getUserProductPackage", this::userPackages);
        server.route("api.signing.example/Mobile/callingInterface#getUserOrder", this::userOrders);
    }

    /** For tests only: the account of this login name holds a year pack of this user type with so many days left (null: none). */
    public synchronized void giveYearPack(String loginName, String userType, Integer daysLeft) {
        if (daysLeft == null) {
            yearPackDaysLeft.remove(loginName + "/" + userType);
        } else {
            yearPackDaysLeft.put(loginName + "/" + userType, daysLeft);
        }
    }

    /** For tests only: the payment service reports the order's trade as paid. */
    public synchronized void tradeReported(String orderId) {
        reportedTrades.add(orderId);
    }

    private Accounts.Account account(StubServer.Call call) {
        JsonObject whole = Contacts.whole(call);
        return whole.has("token") ? server.accounts.byToken(whole.get("token").getAsString()) : null;
    }

    private static String refusedLogin() {
        return StubServer.reply("9999", "登录已失效", null);
    }

    private static JsonObject page(String field, List<JsonObject> list, StubServer.Call call) {
        int size = Integer.parseInt(call.field("pageSize"));
        int from = (Integer.parseInt(call.field("pageNo")) - 1) * size;
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            items.add(list.get(i));
        }
        JsonObject data = new JsonObject();
        data.add(field, items);
        data.addProperty("total", String.valueOf(list.size()));
        return data;
    }

    private synchronized String products(StubServer.Call call) {
        if (account(call) == null) {
            return refusedLogin();
        }
        JsonArray items = new JsonArray();
        for (JsonObject p : catalogue) {
            if (p.get("userType").getAsString().equals(call.field("userType"))) {
                items.add(p);
            }
        }
        JsonObject data = new JsonObject();
        data.add("iProductPackageInfos", items);
        data.addProperty("total", String.valueOf(items.size()));
        return StubServer.reply("0000", "成功", data);
    }

    /** exist 0 and the days left when the account holds a year pack of the user type; else exist 1, days 0. */
    private synchronized String checkYearPack(StubServer.Call call) {
        Accounts.Account account = account(call);
        if (account == null) {
            return refusedLogin();
        }
        Integer left = yearPackDaysLeft.get(account.loginName + "/" + call.field("userType"));
        JsonObject data = new JsonObject();
        data.addProperty("exist", left == null ? 1 : 0);
        data.addProperty("days", left == null ? 0 : left);
        return StubServer.reply("0000", "成功", data);
    }

    /** {"productPackageId", "userType", "payChannel" (1 WeChat, 2 Alipay)}: a new unpaid order and its pay info (AES). */
    private synchronized String createOrder(StubServer.Call call) {
        Accounts.Account account = account(call);
        if (account == null) {
            return refusedLogin();
        }
        JsonObject product = null;
        for (JsonObject p : catalogue) {
            if (p.get("productPackageId").getAsString().equals(call.field("productPackageId"))) {
                product = p;
            }
        }
        if (product == null || !product.get("userType").getAsString().equals(call.field("userType"))) {
            return StubServer.reply("0001", "套餐不存在", null);
        }
        String orderId = "D" + (10001 + orders.size());
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("orderAmout", product.get("discountCost").getAsString());
        order.addProperty("orderDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order.addProperty("packageName", product.get("packageName").getAsString());
        order.addProperty("payChannel", call.field("payChannel"));
        order.addProperty("payState", "0");
        order.addProperty("login", account.loginName);
        order.addProperty("userType", call.field("userType"));
        order.addProperty("productPackageId", product.get("productPackageId").getAsString());
        orders.add(0, order);
        String payInfo;
        if ("1".equals(call.field("payChannel"))) {
            JsonObject wx = new JsonObject();
            wx.addProperty("appid", "wx-stand-in");
            wx.addProperty("partnerid", "1900000001");
            wx.addProperty("prepayid", "wx" + orderId);
            wx.addProperty("noncestr", Long.toHexString(System.nanoTime()));
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.addProperty("package", "Sign=WXPay");
            // The appid and partnerid are fixed here, and the sign is only the hex of this JSON
            // text's Java hash code. WeChat Pay is different: its app payment sign is computed
            // over the request's fields with the merchant's key.
            wx.addProperty("sign", Integer.toHexString(wx.toString().hashCode()));
            payInfo = wx.toString();
        } else {
            // This order string carries no sign, charset or biz_content, and it puts out_trade_no
            // and total_amount at the top level. Alipay's app payment order string is different:
            // the merchant signs it, and those two values go inside biz_content.
            payInfo = "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=" + orderId
                    + "&total_amount=" + product.get("discountCost").getAsString();
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.addProperty("payInfo", AES.jiami(payInfo));
        return StubServer.reply("0000", "订单创建成功", data);
    }

    /** {"orderId", ...}: the order becomes paid, and its package the account's, once its trade was reported. */
    private synchronized String updatePay(StubServer.Call call) {
        Accounts.Account account = account(call);
        if (account == null) {
            return refusedLogin();
        }
        for (JsonObject order : orders) {
            if (order.get("orderId").getAsString().equals(call.field("orderId"))
                    && order.get("login").getAsString().equals(account.loginName)) {
                if (!reportedTrades.contains(call.field("orderId"))) {
                    return StubServer.reply("0001", "未查询到支付记录", null);
                }
                order.addProperty("payState", "1");
                return StubServer.reply("0000", "支付成功", null);
            }
        }
        return StubServer.reply("0001", "订单不存在", null);
    }

    private List<JsonObject> ordersOf(Accounts.Account account, String userType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject order : orders) {
            if (order.get("login").getAsString().equals(account.loginName) && order.get("userType").getAsString().equals(userType)) {
                out.add(order);
            }
        }
        return out;
    }

    private synchronized String userOrders(StubServer.Call call) {
        Accounts.Account account = account(call);
        return account == null ? refusedLogin()
                : StubServer.reply("0000", "成功", page("iOrdersInfos", ordersOf(account, call.field("userType")), call));
    }

    /** The packages of the account's paid orders. */
    private synchronized String userPackages(StubServer.Call call) {
        Accounts.Account account = account(call);
        if (account == null) {
            return refusedLogin();
        }
        List<JsonObject> bought = new ArrayList<>();
        for (JsonObject order : ordersOf(account, call.field("userType"))) {
            if ("1".equals(order.get("payState").getAsString())) {
                for (JsonObject p : catalogue) {
                    if (p.get("productPackageId").equals(order.get("productPackageId"))) {
                        JsonObject mine = new JsonObject();
                        mine.addProperty("userPackageId", "U" + order.get("orderId").getAsString());
                        mine.addProperty("orderId", order.get("orderId").getAsString());
                        mine.addProperty("packageName", p.get("packageName").getAsString());
                        mine.addProperty("packageType", p.get("packageType").getAsString());
                        mine.addProperty("packageTime", p.get("packageTime").getAsString());
                        mine.addProperty("startTime", order.get("orderDate").getAsString());
                        mine.addProperty("used", "0");
                        mine.addProperty("notUsed", p.get("packageTime").getAsString());
                        bought.add(mine);
                    }
                }
            }
        }
        return StubServer.reply("0000", "成功", page("iUserPackageInfos", bought, call));
    }
}
