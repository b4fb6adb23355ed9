package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Remote approval of seal use on the seal platform (own code, test scope), in the app's SealRemoteApi
 * protocol: a phone asks how a business (the page's apply id) stands ({@code listenerNoticeResult}),
 * asks the approver ({@code mobileNotice}: the request waits {@link #WAIT_SECONDS} s), cancels it
 * ({@code updBusinessStatus}, operateResult 2), and waits on the WebSocket ({@link #SOCKET}; it sends
 * {msg, businessId}). An approver at the platform answers with {@link #approve} or {@link #refuse}:
 * each socket waiting for that business, or coming later, is told {code:"0", operateResult:1 or 2, msg}, and the
 * polling call answers the decision. An approval allows one stamp: once told, it counts as used.
 */
public final class RemoteApprovals {

    public static final String SOCKET = "wss://platform.sealapp.example/sealmgt/websocket";
    static final int WAIT_SECONDS = 90;

    /** operateStatus 0 waiting, 1 decided, 2 expired; operateResult "1" approved, "2" refused or cancelled. */
    private static final class Request {
        int status;
        String result = "0";
        int alreadySeal;
        long since = System.currentTimeMillis();
    }

    private final Map<String, Request> requests = new HashMap<>();
    private final Map<String, List<WebSocket>> waiting = new HashMap<>();

    RemoteApprovals(StubServer server) {
        for (String prefix : new String[]{"/sealmgt", "/azt-seal-wisdom"}) {
            String base = "platform.sealapp.example" + prefix + "/s1/usecount/";
            server.route(base + "listenerNoticeResult", this::result);
            server.route(base + "mobileNotice", this::notice);
            server.route(base + "updBusinessStatus", this::cancel);
        }
        server.webSocket("platform.sealapp.example/sealmgt/websocket", new Listener());
    }

    /** GET ?type=2&applyCode=<business>: the request's state, "10" when none was made. */
    private synchronized String result(StubServer.Call call) {
        Request request = requests.get(call.request.getRequestUrl().queryParameter("applyCode"));
        if (request == null) return Platform.answer("10", "未发起远程用印申请", null);
        long left = WAIT_SECONDS - (System.currentTimeMillis() - request.since) / 1000;
        if (request.status == 0 && left <= 0) request.status = 2;
        JsonObject data = new JsonObject();
        data.addProperty("operateStatus", request.status);
        data.addProperty("operateResult", request.result);
        data.addProperty("alreadySeal", request.alreadySeal);
        data.addProperty("remainingDuration", Math.max(left, 0));
        if (request.status == 1 && "1".equals(request.result)) request.alreadySeal = 1;
        return Platform.answer("0", "success", data);
    }

    /** GET ?type=&applyCode=<business>[&sealId=]: asks the approver; the business waits anew. */
    private synchronized String notice(StubServer.Call call) {
        String business = call.request.getRequestUrl().queryParameter("applyCode");
        if (business == null || business.isEmpty() || call.request.getHeader("access_token") == null) {
            return Platform.answer("1", "用印申请不存在", null);
        }
        requests.put(business, new Request());
        return Platform.answer("0", "success", null);
    }

    /** {businessId, operateResult: 2}: the phone withdraws a waiting request. */
    private synchronized String cancel(StubServer.Call call) {
        Request request = requests.get(call.field("businessId"));
        if (request == null || request.status != 0 || !"0".equals(request.result)) return Platform.answer("1", "无待审批的远程用印申请", null);
        request.result = call.field("operateResult");
        return Platform.answer("0", "success", null);
    }

    /** The approver allows the waiting request of a business; false when none waits. */
    public boolean approve(String business) {
        return decide(business, "1", "审批通过");
    }

    /** The approver refuses the waiting request of a business; false when none waits. */
    public boolean refuse(String business) {
        return decide(business, "2", "审批拒绝");
    }

    /** Whether a phone waits on the WebSocket for this business. */
    public synchronized boolean listening(String business) {
        return !waiting.getOrDefault(business, new ArrayList<>()).isEmpty();
    }

    private synchronized boolean decide(String business, String result, String msg) {
        Request request = requests.get(business);
        if (request == null || request.status != 0 || !"0".equals(request.result)) return false;
        request.status = 1;
        request.result = result;
        for (WebSocket socket : waiting.getOrDefault(business, new ArrayList<>())) tell(request, socket, msg);
        return true;
    }

    /** Pushes a decided request's result to a waiting phone; an approval told counts as used. */
    private void tell(Request request, WebSocket socket, String msg) {
        JsonObject push = new JsonObject();
        push.addProperty("code", "0");
        push.addProperty("msg", msg);
        push.addProperty("operateResult", Integer.parseInt(request.result));
        if (socket.send(push.toString()) && "1".equals(request.result)) request.alreadySeal = 1;
    }

    /** The platform's end of each phone's WebSocket: its first message names the business it waits for. */
    private final class Listener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket socket, String text) {
            String business = JsonParser.parseString(text).getAsJsonObject().get("businessId").getAsString();
            synchronized (RemoteApprovals.this) {
                waiting.computeIfAbsent(business, k -> new ArrayList<>()).add(socket);
                Request request = requests.get(business);
                if (request != null && request.status == 1 && request.alreadySeal == 0) {
                    tell(request, socket, "1".equals(request.result) ? "审批通过" : "审批拒绝");
                }
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            forget(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            forget(socket);
        }

        private void forget(WebSocket socket) {
            synchronized (RemoteApprovals.this) {
                for (List<WebSocket> sockets : waiting.values()) sockets.remove(socket);
            }
        }
    }
}
