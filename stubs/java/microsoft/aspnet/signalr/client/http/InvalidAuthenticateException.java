// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which no registry serves:
// only the members the app calls, over a small HTTP long-polling wire to the stand-in chat hub
// (stubs/server): POST signalr/connect, GET signalr/poll, POST signalr/invoke, POST signalr/disconnect.
package microsoft.aspnet.signalr.client.http;

/** The hub answered 401: the credentials were refused. */
public class InvalidAuthenticateException extends Exception {
    public InvalidAuthenticateException(String message) {
        super(message);
    }
}
