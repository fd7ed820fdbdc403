package net.brilano.funvideo;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * The app as the tests start it: the real application, with its server setting pointed at a fresh
 * stub server on loopback before it starts.
 */
public class ServerApp extends FunVideoApplication {
    public static StubServer server;

    // One test class loader serves every test: the app's singletons are emptied so that each test
    // starts the app as a new process would.
    private static final String[] SINGLETONS = {"events.Bus", "blocking.AppSessionManager",
            "chat.AppConversationManager", "message.MessageCenter", "storage2.AppDatabaseManager",
            "database.DatabaseHelper", "api.ApiUrlsProvider", "blocking.AppEventBusImpl",
            "blocking.UploadQueueImpl", "relationship.ContextFollowManager", "store.PopularizeManager",
            "store.AdCache", "storage.AppStoragePaths"};

    @Override
    public void onCreate() {
        if (server != null) {
            server.stop();
        }
        try {
            for (String name : SINGLETONS) {
                Field instance = Class.forName("net.brilano.funvideo." + name).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server = StubServer.start(0);
        getSharedPreferences("FunVideoPreference", MODE_PRIVATE).edit()
                .putString(getString(R.string.preference_server_address), server.address()).commit();
        super.onCreate();
    }
}
