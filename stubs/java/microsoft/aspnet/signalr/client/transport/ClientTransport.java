// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which no registry serves:
// only the members the app calls, over a small HTTP long-polling wire to the stand-in chat hub
// (stubs/server): POST signalr/connect, GET signalr/poll, POST signalr/invoke, POST signalr/disconnect.
package microsoft.aspnet.signalr.client.transport;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.Map;

/** Carries one request to the hub: a path below the connection's URL, headers and a JSON body (null for GET). */
public interface ClientTransport {
    JsonElement send(String url, Map<String, String> headers, String body) throws IOException;
}
