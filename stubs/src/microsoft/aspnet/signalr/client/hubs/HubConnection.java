// Stand-in for the SignalR Java client's microsoft.aspnet.signalr.client.hubs.HubConnection: a
// connection to the stand-in server's hub (standin.server.Hub), with its wire protocol:
// GET <url>/connect?<query>&hub=<hub> is kept open and its `data: <json>` events are read on a
// background thread; hub calls are POSTed to <url>/send?<query>. With useDefaultUrl, <url> is the
// given address followed by "signalr".
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class HubConnection {
    private final String url;
    private final String queryString;
    private final Logger logger;
    private final Map<String, HubProxy> proxies = new LinkedHashMap<>();
    private final List<Runnable> onConnected = new ArrayList<>();
    private final List<ErrorCallback> onError = new ArrayList<>();
    /** Sends one at a time, in order, off the caller's thread (one thread, gone when idle). */
    private final ThreadPoolExecutor sender =
            new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private volatile boolean connected, disconnected, ended;

    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        String base = url.endsWith("/") ? url : url + "/";
        this.url = useDefaultUrl ? base + "signalr/" : base;
        this.queryString = queryString;
        this.logger = logger;
    }

    /**
     * The library throws InvalidStateException when the connection is not disconnected; this stub
     * adds proxies at any time, though only proxies made before start() are named in the connect
     * URL's hub list.
     */
    public HubProxy createHubProxy(String hubName) {
        HubProxy proxy = new HubProxy(this, hubName);
        proxies.put(hubName.toLowerCase(), proxy);
        return proxy;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Opens the event stream; the future completes when the server answers 200. */
    public SignalRFuture<Void> start(final ServerSentEventsTransport transport) {
        // The library first negotiates a connection token and reconnects when the stream drops;
        // this stub makes one GET and never reconnects, so getState never reports Reconnecting.
        final SignalRFuture<Void> future = new SignalRFuture<>();
        final String connectUrl = url + "connect?" + queryString + "&hub=" + hubNames();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    transport.getLogger().log("Connecting to " + connectUrl, LogLevel.Information);
                    HttpURLConnection c = (HttpURLConnection) new URL(connectUrl).openConnection();
                    c.setConnectTimeout(10000);
                    c.setRequestProperty("Accept", "text/event-stream");
                    if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
                    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                    synchronized (onConnected) {
                        connected = true;
                    }
                    future.setResult(null);
                    for (Runnable r : callbacks(onConnected)) r.run();
                    StringBuilder data = new StringBuilder();
                    String line;
                    // The server's keep-alive comments wake this loop up, so it ends soon after disconnect().
                    while ((line = in.readLine()) != null && !disconnected) {
                        if (line.startsWith("data:")) data.append(line.substring(5).trim());
                        else if (line.isEmpty() && data.length() > 0) {
                            transport.getLogger().log("Event: " + data, LogLevel.Verbose);
                            dispatch(data.toString());
                            data.setLength(0);
                        }
                    }
                    c.disconnect();
                    if (!disconnected) throw new IOException("Connection closed by the server");
                } catch (Exception e) {
                    ended = true;
                    if (!connected) future.triggerError(e);
                    else if (!disconnected) {
                        logger.log("Connection error: " + e, LogLevel.Critical);
                        for (ErrorCallback cb : callbacks(onError)) cb.onError(e);
                    }
                }
            }
        }, "SignalR reader");
        reader.setDaemon(true);
        reader.start();
        return future;
    }

    private void dispatch(String json) {
        JsonObject event = JsonParser.parseString(json).getAsJsonObject();
        HubProxy proxy = proxies.get(event.get("H").getAsString().toLowerCase());
        if (proxy != null) proxy.dispatch(event.get("M").getAsString(), event.getAsJsonArray("A"));
    }

    /** Runs now if already connected, otherwise once the stream opens. */
    public void connected(Runnable handler) {
        // The library keeps a single handler, replaced by each call and not run for a connection
        // that is already open; this stub keeps every handler given.
        synchronized (onConnected) {
            if (!connected) {
                onConnected.add(handler);
                return;
            }
        }
        handler.run();
    }

    public ConnectionState getState() {
        if (disconnected || ended) return ConnectionState.Disconnected;
        return connected ? ConnectionState.Connected : ConnectionState.Connecting;
    }

    public void error(ErrorCallback handler) {
        // The library keeps one error handler, replaced by each call; this stub keeps them all and
        // runs each on a connection error.
        synchronized (onError) {
            onError.add(handler);
        }
    }

    /**
     * Ends the reader thread, which closes the stream itself (closing it from here would wait for
     * the read in progress there).
     */
    public void disconnect() {
        // The library also stops the transport and fires its closed handlers; this stub only sets
        // the flag that ends the reader loop.
        disconnected = true;
        logger.log("Disconnected", LogLevel.Information);
    }

    /** POSTs {"H","M","A"} to <url>/send on the sender thread. */
    SignalRFuture<Void> send(final String hub, final String method, final JsonArray args) {
        final SignalRFuture<Void> future = new SignalRFuture<>();
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject body = new JsonObject();
                    body.addProperty("H", hub);
                    body.addProperty("M", method);
                    body.add("A", args);
                    HttpURLConnection c = (HttpURLConnection) new URL(url + "send?" + queryString).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    int code = c.getResponseCode();
                    (code < 400 ? c.getInputStream() : c.getErrorStream()).close();
                    if (code != 200) throw new IOException("HTTP " + code);
                    future.setResult(null);
                } catch (Exception e) {
                    logger.log("Send failed: " + e, LogLevel.Critical);
                    future.triggerError(e);
                }
            }
        });
        return future;
    }

    private String hubNames() {
        StringBuilder names = new StringBuilder();
        for (HubProxy p : proxies.values()) names.append(names.length() > 0 ? "," : "").append(p.hubName);
        return names.toString();
    }

    private static <T> List<T> callbacks(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }
}
