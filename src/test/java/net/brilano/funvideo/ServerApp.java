package net.brilano.funvideo;

import stubserver.StubServer;

/**
 * The app as the tests start it: the real application, with its server setting pointed at a stub
 * server on loopback before it starts. One server serves the whole run: the app's singletons outlive
 * a test and keep the address they first read.
 */
public class ServerApp extends FunVideoApplication {
    public static StubServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            server = StubServer.start(0);
        }
        getSharedPreferences("FunVideoPreference", MODE_PRIVATE).edit()
                .putString(getString(R.string.preference_server_address), server.address()).commit();
        super.onCreate();
    }
}
