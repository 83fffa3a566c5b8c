// Stand-in for the SignalR Java client's microsoft.aspnet.signalr.client.Platform. This client
// always talks HTTP through HttpURLConnection, so loading the Android component has nothing to set.
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

public class Platform {
    /**
     * The library stores this component for its later HTTP requests; this stub ignores it.
     */
    public static void loadPlatformComponent(AndroidPlatformComponent platformComponent) {
    }
}
