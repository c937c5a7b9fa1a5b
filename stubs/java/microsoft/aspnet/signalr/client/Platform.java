// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which no registry serves:
// only the members the app calls, over a small HTTP long-polling wire to the stand-in chat hub
// (stubs/server): POST signalr/connect, GET signalr/poll, POST signalr/invoke, POST signalr/disconnect.
package microsoft.aspnet.signalr.client;

public class Platform {
    private static PlatformComponent sComponent;

    public static void loadPlatformComponent(PlatformComponent component) {
        sComponent = component;
    }
}
