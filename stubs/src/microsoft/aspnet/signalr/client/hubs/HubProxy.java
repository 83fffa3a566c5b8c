// Stand-in for the SignalR Java client's microsoft.aspnet.signalr.client.hubs.HubProxy: subscribes
// handlers to hub events (argument converted with Gson to the given class, handler run on the
// connection's reader thread) and invokes hub methods through the connection.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {
    private static final Gson GSON = new Gson();
    private final HubConnection connection;
    final String hubName;
    private final List<Subscription<?>> subscriptions = new ArrayList<>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    public <E1> void on(String eventName, SubscriptionHandler1<E1> handler, Class<E1> parameter1) {
        synchronized (subscriptions) {
            subscriptions.add(new Subscription<>(eventName, handler, parameter1));
        }
    }

    /** Calls the hub method with the arguments (serialised with Gson) off the caller's thread. */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        // The library's invoke completes when the hub's result message comes back and has an
        // overload that takes a result class; this stub completes once the POST is answered with
        // 200.
        return connection.send(hubName, method, GSON.toJsonTree(args).getAsJsonArray());
    }

    void dispatch(String method, JsonArray args) {
        List<Subscription<?>> subs;
        synchronized (subscriptions) {
            subs = new ArrayList<>(subscriptions);
        }
        for (Subscription<?> s : subs)
            if (s.event.equalsIgnoreCase(method)) s.deliver(args);
    }

    private static final class Subscription<E1> {
        final String event;
        final SubscriptionHandler1<E1> handler;
        final Class<E1> type;

        Subscription(String event, SubscriptionHandler1<E1> handler, Class<E1> type) {
            this.event = event;
            this.handler = handler;
            this.type = type;
        }

        void deliver(JsonArray args) {
            handler.run(GSON.fromJson(args.get(0), type));
        }
    }
}
