package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.ebookdroid.pdfdroid.analysis.AES;

/**
 * The stand-in server's version check (own code, test scope): the releases of the seed's "releases" list, per
 * product. The request is {@code <EasysignBegin>AES(<information>..<productNo>..<versionNo>..</information>
 * <randCode>..</randCode>, update key)<EasysignEnd>}; the reply's DETAIL is AES under the request's random code.
 */
public final class Releases {

    /** The app's update key, as UpdateUtil uses it. */
    private static final String UPDATE_KEY = "YOUR_UPDATE_PASSWORD";

    private final JsonObject seed;

    Releases(StubServer server, JsonObject seed) {
        this.seed = seed;
        server.route("elog.signservice.example/checkAuthAndCheckUpgrade", this::check);
        server.route("elog.portal.example/checkAuthAndCheckUpgrade", this::check);
        server.route("service.example/checkAuthAndCheckUpgrade", this::check);
        server.route("api.sealapp.example/checkAuthAndCheckUpgrade", this::check);
    }

    /** The seed's release of a product (tests change its version), or null. */
    public JsonObject release(String productNo) {
        for (JsonElement element : seed.getAsJsonArray("releases")) {
            if (element.getAsJsonObject().get("productNo").getAsString().equals(productNo)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String tag(String text, String name) {
        int start = text.indexOf("<" + name + ">");
        int end = text.indexOf("</" + name + ">");
        return start < 0 || end < start ? "" : text.substring(start + name.length() + 2, end);
    }

    private String check(StubServer.Call call) {
        String plain = AES.updateJiemi(call.body.replace("<EasysignBegin>", "").replace("<EasysignEnd>", ""), UPDATE_KEY);
        if (plain == null) {
            return "<CODE>1</CODE><MSG>" + StubServer.encode("请求格式错误") + "</MSG>";
        }
        String product = tag(plain, "productNo");
        String current = tag(plain, "versionNo");
        JsonObject release = release(product);
        if (release != null) {
            String latest = release.get("version").getAsString();
            String detail = compare(latest, current) > 0
                    ? "<version>1</version><versionMessage>" + StubServer.encode(release.get("message").getAsString())
                    + "</versionMessage><versionUrl1>" + release.get("url").getAsString() + "</versionUrl1><newVersion>"
                    + latest + "</newVersion>"
                    : "<version>0</version>";
            return "<CODE>0</CODE><DETAIL>" + AES.updateJiami(detail, tag(plain, "randCode")) + "</DETAIL>";
        }
        return "<CODE>1</CODE><MSG>" + StubServer.encode("产品不存在") + "</MSG>";
    }

    /** Dotted version numbers compared part by part. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
