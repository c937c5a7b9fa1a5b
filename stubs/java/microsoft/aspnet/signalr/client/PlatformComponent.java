// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which no registry serves:
// only the members the app calls, over a small HTTP long-polling wire to the stand-in chat hub
// (stubs/server): POST signalr/connect, GET signalr/poll, POST signalr/invoke, POST signalr/disconnect.
package microsoft.aspnet.signalr.client;

/** What the platform the client runs on provides; nothing is needed beyond the JDK here. */
public interface PlatformComponent {
}
