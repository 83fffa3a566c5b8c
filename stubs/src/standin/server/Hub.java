// Stand-in for the app's server (quavivo.newcar): the chat hub "NewCarHub" (SignalR stand-in).
// GET .../signalr/connect?UserID=<id>&hub=NewCarHub opens a text/event-stream kept open;
// each event is one line "data: <json>" followed by a blank line. POST .../signalr/send with
// {"H","M","A"}: "Recieve" stores the message and pushes it to every open stream of ToUserID.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

class Hub {

    static class Connection {
        final String userId;
        final HttpExchange exchange;
        final OutputStream out;

        Connection(String userId, HttpExchange exchange) {
            this.userId = userId;
            this.exchange = exchange;
            this.out = exchange.getResponseBody();
        }
    }

    private final Store store;
    private final Gson gson;
    final List<Connection> connections = new CopyOnWriteArrayList<>();

    /** A comment line on every stream each second: clients notice a disconnect, and dead streams are dropped. */
    private final ScheduledExecutorService keepAlive = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "hub keep-alive");
            t.setDaemon(true);
            return t;
        }
    });

    Hub(Store store, Gson gson) {
        this.store = store;
        this.gson = gson;
        keepAlive.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                for (Connection c : connections) write(c, ": keep-alive\n\n".getBytes(StandardCharsets.UTF_8));
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /** Answers 200 with an event stream and keeps it open (the exchange is not closed here). */
    void connect(HttpExchange ex, Map<String, String> query) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        Connection c = new Connection(query.get("UserID"), ex);
        synchronized (c) { // registered before the 200 arrives, so a send right after start() reaches it
            connections.add(c);
            ex.sendResponseHeaders(200, 0);
            c.out.flush();
            System.out.println("[hub] connected UserID=" + c.userId + " (" + connections.size() + " open)");
        }
    }

    /** Handles one invocation; returns the reply body. */
    String send(Map<String, String> query, String body) {
        JsonObject inv = gson.fromJson(body, JsonObject.class);
        String method = inv != null && inv.has("M") ? inv.get("M").getAsString() : "";
        JsonArray args = inv != null && inv.has("A") && inv.get("A").isJsonArray() ? inv.getAsJsonArray("A") : new JsonArray();
        if (!"Recieve".equalsIgnoreCase(method) || args.size() == 0 || !args.get(0).isJsonObject())
            return "{\"status\":\"fail\",\"result\":\"unknown hub method\"}";
        JsonObject a = args.get(0).getAsJsonObject();
        Store.Message m = new Store.Message();
        JsonObject event;
        synchronized (store) {
            m.fromId = str(a, "FromUserID", query.get("UserID"));
            m.toId = str(a, "ToUserID", "");
            Store.User from = store.user(m.fromId), to = store.user(m.toId);
            m.fromName = from != null ? from.fullname : str(a, "FromUserName", "");
            m.toName = to != null ? to.fullname : str(a, "ToUserName", "");
            m.text = str(a, "Message", "");
            String convId = str(a, "conversation_id", "");
            Store.Conversation c = store.conversation(convId);
            if (c == null) c = store.conversationBetween(m.fromId, m.toId);
            m.conversationId = c.id;
            m.id = store.nextMessageId();
            m.date = Store.now();
            m.read = false;
            store.messages.add(m);
            event = new JsonObject();
            event.addProperty("H", "NewCarHub");
            event.addProperty("M", "Recieve");
            JsonArray eargs = new JsonArray();
            JsonObject wrap = new JsonObject();
            wrap.add("result", messageAsStrings(m));
            eargs.add(wrap);
            event.add("A", eargs);
        }
        deliver(m.toId, gson.toJson(event));
        return "{\"status\":\"success\"}";
    }

    /** The message in ChatMsgClass shape, every value a string. */
    static JsonObject messageAsStrings(Store.Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("conversation_id", m.conversationId);
        o.addProperty("Message", m.text);
        o.addProperty("date", m.date);
        o.addProperty("chat_time", m.date);
        o.addProperty("FromUserID", m.fromId);
        o.addProperty("FromUserName", m.fromName);
        o.addProperty("ToUserID", m.toId);
        o.addProperty("ToUserName", m.toName);
        o.addProperty("IsRead", String.valueOf(m.read));
        return o;
    }

    void deliver(String userId, String json) {
        // A SignalR server wraps hub events as {"C":…,"M":[{"H","M","A"}]} on a stream opened
        // after negotiate; this stub writes each bare {"H","M","A"} object as its own event.
        byte[] data = ("data: " + json + "\n\n").getBytes(StandardCharsets.UTF_8);
        for (Connection c : connections) {
            if (c.userId != null && c.userId.equals(userId)) write(c, data);
        }
    }

    private void write(Connection c, byte[] data) {
        try {
            synchronized (c) {
                c.out.write(data);
                c.out.flush();
            }
        } catch (IOException e) {
            drop(c);
        }
    }

    void drop(Connection c) {
        if (connections.remove(c)) System.out.println("[hub] dropped UserID=" + c.userId);
        try {
            c.exchange.close();
        } catch (RuntimeException ignored) {
        }
    }

    void closeAll() {
        keepAlive.shutdownNow();
        for (Connection c : connections) drop(c);
    }

    private static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return fallback;
        // conversation_id arrives as a JSON number (Integer.valueOf in the app), maybe written as 1.0
        String s = e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()
                ? e.getAsBigDecimal().stripTrailingZeros().toPlainString() : e.getAsString();
        return s.isEmpty() ? fallback : s;
    }
}
