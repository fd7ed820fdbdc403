package net.brilano.funvideo;

import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.brilano.funvideo.api.ApiRequest;

import stubserver.StubServer;

/**
 * The app as the tests start it: the real application, with its server setting pointed at a fresh
 * stub server on loopback before it starts. Robolectric keeps the classes loaded from one test to
 * the next, so the app's singletons are dropped first, as a new process would have them.
 */
public class ServerApp extends FunVideoApplication {
    public static StubServer server;
    /** The app's requests, counted from their submission: a pool's own counts miss a task until a thread takes it. */
    public static final AtomicInteger requests = new AtomicInteger();
    private static final ThreadPoolExecutor requestPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>()) {
        @Override
        public void execute(Runnable task) {
            requests.incrementAndGet();
            super.execute(task);
        }

        @Override
        protected void afterExecute(Runnable task, Throwable thrown) {
            requests.decrementAndGet();
        }
    };
    private static ServerApp owner;

    private static final String[] SINGLETONS = {
            "net.brilano.funvideo.database.DatabaseHelper", "net.brilano.funvideo.relationship.ContextFollowManager",
            "net.brilano.funvideo.api.ApiUrlsProvider", "net.brilano.funvideo.blocking.HiddenVideoManager",
            "net.brilano.funvideo.blocking.AppSessionManager", "net.brilano.funvideo.blocking.AppEventBusImpl",
            "net.brilano.funvideo.blocking.UploadQueueImpl", "net.brilano.funvideo.chat.AppConversationManager",
            "net.brilano.funvideo.events.Bus", "net.brilano.funvideo.storage2.AppDatabaseManager",
            "net.brilano.funvideo.recorder.CameraRecorder", "net.brilano.funvideo.storage.AppStoragePaths",
            "net.brilano.funvideo.message.MessageCenter", "net.brilano.funvideo.store.AdCache",
            "net.brilano.funvideo.store.PopularizeManager", "net.brilano.funvideo.utils.AppThreadHelper",
            "net.brilano.musicvideo.SingletonMediaStorage", "net.brilano.musicvideo.events.Bus",
            "net.brilano.musicvideo.SingletonFeatureFlags", "com.brilano.video.cameraFilter.recorder.CameraController",
    };

    @Override
    public void onCreate() {
        for (String name : SINGLETONS) {
            try {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == f.getDeclaringClass()) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
        // A test that starts the same app again (a new process) keeps its server.
        if (owner != this) {
            if (server != null) {
                server.stop();
            }
            server = StubServer.start(0);
            owner = this;
        }
        getSharedPreferences("FunVideoPreference", MODE_PRIVATE).edit()
                .putString(getString(R.string.preference_server_address), server.address()).commit();
        super.onCreate();
        // from the first start on, the app's requests run on the counting pool
        OkHttpClient client = ApiRequest.getDefaultClient();
        if (client.getDispatcher().getExecutorService() != requestPool) {
            client.setDispatcher(new Dispatcher(requestPool));
        }
    }
}
