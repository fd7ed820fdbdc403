package net.brilano.funvideo.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ImageDownloaderEx extends com.b.a.b.d.a_2 {

    public ImageDownloaderEx(Context context) {
        super(context);
    }

    @Override
    protected InputStream b(String imageUri, Object extra) throws IOException {
        com.b.a.c.c_2.b("ImageDownloaderEx getStreamFromNetwork: " + imageUri);

        InputStream imageStream;
        HttpURLConnection conn = c(imageUri, extra);

        int redirectCount = 0;
        // Follows at most 5 consecutive 3xx responses via the Location header. A sixth redirect
        // falls through to the reading below.
        while (conn.getResponseCode() / 100 == 3 && redirectCount < 5) {
            imageUri = conn.getHeaderField("Location");

            com.b.a.c.c_2.b("ImageDownloaderEx getStreamFromNetwork: redirect to:\n" + imageUri);

            conn = c(imageUri, extra);
            redirectCount++;
        }

        try {
            imageStream = conn.getInputStream();
        } catch (IOException e) {
            com.b.a.c.b_2.a(conn.getErrorStream());
            // The original IOException is rethrown once the error stream is handed off.
            throw e;
        }
        if (!a(conn)) {
            com.b.a.c.b_2.a((Closeable) imageStream);
            throw new IOException(
                    "Image request failed with response code " + conn.getResponseCode());
        }

        // Uses a 32768-byte buffer. The content length is -1 when the server does not send one.
        imageStream = new com.b.a.b.a.a_2(new BufferedInputStream(imageStream, 32768),
                conn.getContentLength());

        return imageStream;
    }
}
