/*
 * Downloads one URL to a local file with an asynchronous OkHttp call and reports start, percent
 * progress, success and failure to a DownloadListener, while subclasses decide through
 * shouldRedownload whether a file already on disk is kept. Callers set url, save path and
 * listener, then call start, and may call cancel while the call runs. A network interceptor wraps
 * the response body in ProgressResponseBody, so every read in the copy loop reports progress. The
 * state field gates the network callbacks: success and failure are reported only while it is in
 * progress, so after cancel neither fires.
 */
package net.brilano.funvideo.utils.download;

import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes to savePath + ".temp" and renames it only after the whole body is copied, so savePath
 * never holds a partial download. shouldRedownload decides whether an existing file can be reused.
 */
public abstract class FileDownloader {
    private DownloadListener listener;
    private String url;
    private String savePath;
    /**
     * Goes from IDLE to IN_PROGRESS in start, then to SUCCESS, FAILED or CANCELED; the network
     * callbacks check it before notifying.
     */
    private int state = STATE_IDLE;
    /**
     * Replaced by each start, so cancel reaches only the calls of the latest start.
     */
    private OkHttpClient client;

    private static final int STATE_IDLE = 0;
    private static final int STATE_IN_PROGRESS = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAILED = 3;
    private static final int STATE_CANCELED = 4;

    public FileDownloader() {

    }

    public FileDownloader setUrl(String url) {
        this.url = url;
        return this;
    }

    public FileDownloader setSavePath(String path) {
        this.savePath = path;
        return this;
    }

    public String getSavePath() {
        return savePath;
    }

    public FileDownloader setListener(DownloadListener callback) {
        this.listener = callback;
        return this;
    }

    /**
     * A listener must be set first, because onStart is called on it without a null check. An
     * existing file for which shouldRedownload is false is reported as success at once.
     */
    public void start() {
        if (url == null || url.length() <= 0 || savePath == null || savePath.length() <= 0) {
            throw new RuntimeException("url or savePath can't be empty");
        }

        final File saved = new File(savePath);
        if (saved.exists()) {
            if (!shouldRedownload(saved)) {
                // The reused file's modification time is set to now, and onStart and onSuccess run
                // synchronously on the caller's thread, leaving state at SUCCESS.
                saved.setLastModified(System.currentTimeMillis());
                listener.onStart();
                notifySuccess();
                return;
            } else {
                // From here the old file is gone, even if the new download later fails.
                saved.delete();
            }
        }

        final File tempFile = new File(savePath + ".temp");
        // Creates any missing directories of the parent shared by the temp and final files.
        tempFile.getParentFile().mkdirs();
        if (tempFile.exists()) {
            // A leftover temp file would make createNewFile below return false and fail the
            // download.
            tempFile.delete();
        }

        // the url also serves as the request tag used by cancel()
        Request request = new Request.Builder().url(url).tag((Object) url).build();
        client = new OkHttpClient();
        // Runs on each network response, so the body the callback reads is the progress-counting
        // wrapper.
        client.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new ProgressResponseBody(response.body(), new ProgressListener() {
                    @Override
                    public void onProgress(long bytesRead, long contentLength, boolean done) {
                        if (listener != null && contentLength > 0) {
                            // Multiplying before dividing keeps integer precision, and long math
                            // avoids overflow: 512 of 2048 bytes gives 25. A length that is not
                            // positive, such as an unknown one, reports no progress.
                            final int progress = (int)((100 * bytesRead) / contentLength);
                            listener.onProgress(progress);
                        }
                    }
                })).build();
            }
        });
        listener.onStart();
        state = STATE_IN_PROGRESS;
        // Both callbacks run on an OkHttp worker thread, not the caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Network errors and cancellation land here; cleanUp reports failure only if the
                // state is still in progress.
                e.printStackTrace();
                cleanUp(tempFile, saved);
            }

            @Override
            public void onResponse(Response response) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    if (response.isSuccessful()) {
                        in = response.body().byteStream();
                        byte[] buffer = new byte[1024];
                        // Returns false when the file already exists, which is treated as a
                        // failure.
                        if (tempFile.createNewFile()) {
                            out = new FileOutputStream(tempFile);

                            int count;
                            while ((count = in.read(buffer, 0, buffer.length)) != -1) {
                                out.write(buffer, 0, count);
                            }
                            out.flush();
                            out.close();
                            in.close();

                            // Renamed only after both streams are closed; any earlier file at
                            // savePath was deleted above.
                            if (!tempFile.renameTo(saved)) {
                                throw new RuntimeException("Rename failed.");
                            }
                            // After cancel the renamed file stays in place, but no success is
                            // reported.
                            if (state == STATE_IN_PROGRESS) {
                                notifySuccess();
                            }
                        } else {
                            throw new RuntimeException("Create file failed");
                        }
                    } else {
                        // Closing the unread body releases the connection before failing.
                        response.body().close();
                        throw new RuntimeException("Response failed:" + response.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Any error removes both the partial temp file and the file at savePath.
                    cleanUp(tempFile, saved);
                }
            }
        });
    }

    protected abstract boolean shouldRedownload(File file);

    private void notifySuccess() {
        state = STATE_SUCCESS;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Files are deleted on every call, but onFailure fires only on the move from IN_PROGRESS, so a
     * repeated failure or one after cancel is silent.
     */
    private void cleanUp(File temp, File saved) {
        temp.delete();
        saved.delete();
        if (state == STATE_IN_PROGRESS) {
            state = STATE_FAILED;
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    /**
     * Does nothing unless a download is in progress. State changes before client.cancel, so the
     * onFailure the cancellation triggers finds it CANCELED and reports nothing.
     */
    public void cancel() {
        if (client != null && state == STATE_IN_PROGRESS) {
            state = STATE_CANCELED;
            client.cancel(url);
        }
    }

    private interface ProgressListener {
        void onProgress(long bytesRead, long contentLength, boolean done);
    }

    public static interface DownloadListener {
        public void onFailure();
        public void onProgress(int progress);
        public void onSuccess();
        public void onStart();
    }

    /**
     * Delegates to the real body; source is built once so every read passes through the same
     * counting source.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private BufferedSource bufferedSource;
        private final ResponseBody body;
        private final ProgressListener listener;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.body = responseBody;
            this.listener = progressListener;
        }

        @Override public MediaType contentType() {
            return body.contentType();
        }

        @Override public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override public BufferedSource source() throws IOException {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(body.source()));
            }
            return bufferedSource;
        }

        private okio.Source wrapSource(okio.Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(okio.Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // The -1 returned at end of stream is not added to the total; that final call
                    // passes done as true.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    listener.onProgress(totalBytesRead, ProgressResponseBody.this.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }
}
