/*
 * Serves a 5000-byte body from a local HTTP server and downloads it twice, once with a
 * Content-Length and once chunked. Each time it checks that success is reported only after the
 * whole file is on disk. A future carries the listener callbacks to the test thread, and the
 * server is stopped whatever the outcome.
 */
package net.brilano.funvideo.utils.download;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.brilano.funvideo.AppTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs in the app as the other tests do: OkHttp takes the Android platform when its classes are there. */
public class FileDownloaderTest extends AppTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void successComesOnceTheFileIsSavedWithOrWithoutALength() throws Exception {
        byte[] body = new byte[5000];
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // length 0 sends the body chunked, without a Content-Length
            ex.sendResponseHeaders(200, ex.getRequestURI().getPath().equals("/chunked") ? 0 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            for (String name : new String[]{"sized", "chunked"}) {
                File saved = new File(dir.getRoot(), name);
                // the saved file's length when success is reported
                CompletableFuture<Long> success = new CompletableFuture<>();
                new FileDownloader() {
                    @Override
                    protected boolean shouldRedownload(File file) {
                        // Forces a download even if a file already exists at the path.
                        return true;
                    }
                }.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name)
                        .setSavePath(saved.getPath())
                        .setListener(new FileDownloader.DownloadListener() {
                            // A failure makes get() throw, naming the case that failed.
                            public void onFailure() { success.completeExceptionally(new AssertionError(name + " failed")); }
                            public void onProgress(int progress) { }
                            // The file's length is read at the moment of the callback, so a result
                            // of 5000 proves the data was fully written before success was
                            // reported.
                            public void onSuccess() { success.complete(saved.length()); }
                            public void onStart() { }
                        }).start();
                // Waits at most 5 seconds, and a missing callback fails with a timeout.
                assertEquals(name, 5000L, (long) success.get(5, TimeUnit.SECONDS));
            }
        } finally {
            server.stop(0);
        }
    }
}
