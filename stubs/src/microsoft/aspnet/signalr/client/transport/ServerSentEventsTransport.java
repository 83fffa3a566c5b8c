// Stand-in for the SignalR Java client's server-sent-events transport. HubConnection.start reads
// the event stream itself (see standin.server.Hub); the transport carries the logger.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class ServerSentEventsTransport {
    private final Logger logger;

    public ServerSentEventsTransport(Logger logger) {
        this.logger = logger;
    }

    public Logger getLogger() {
        return logger;
    }
}
