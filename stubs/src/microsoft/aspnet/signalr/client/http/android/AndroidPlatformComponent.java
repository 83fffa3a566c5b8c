// Stand-in for the SignalR Java client's Android platform component (HTTP over HttpURLConnection,
// which is what this stand-in client always uses).
package microsoft.aspnet.signalr.client.http.android;

/**
 * Empty in this stub; the library's class implements PlatformComponent and creates the HTTP
 * connections.
 */
public class AndroidPlatformComponent {
}
