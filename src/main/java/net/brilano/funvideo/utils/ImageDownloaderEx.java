/*
 * Fetches images over HTTP for Universal Image Loader, following redirects itself and returning a
 * buffered stream that carries the response's content length.
 */
package net.brilano.funvideo.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ImageDownloaderEx extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {

    public ImageDownloaderEx(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        com.nostra13.universalimageloader.utils.L.i("ImageDownloaderEx getStreamFromNetwork: " + imageUri);

        InputStream imageStream;
        HttpURLConnection conn = createConnection(imageUri, extra);

        int redirectCount = 0;
        // Integer division groups every 3xx code, e.g. 302 / 100 is 3. At most five Location hops
        // are followed, and a redirect after the fifth hop falls through to shouldBeProcessed
        // below.
        while (conn.getResponseCode() / 100 == 3 && redirectCount < 5) {
            imageUri = conn.getHeaderField("Location");

            com.nostra13.universalimageloader.utils.L.i("ImageDownloaderEx getStreamFromNetwork: redirect to:\n" + imageUri);

            conn = createConnection(imageUri, extra);
            redirectCount++;
        }

        try {
            imageStream = conn.getInputStream();
        } catch (IOException e) {
            // The error body is drained and closed before the original IOException is rethrown.
            com.nostra13.universalimageloader.utils.IoUtils.readAndCloseStream(conn.getErrorStream());
            throw e;
        }
        if (!shouldBeProcessed(conn)) {
            com.nostra13.universalimageloader.utils.IoUtils.closeSilently((Closeable) imageStream);
            throw new IOException(
                    "Image request failed with response code " + conn.getResponseCode());
        }

        // A 32 KB buffer wraps the stream, and the content length from the response header is
        // attached so the stream reports it.
        imageStream = new com.nostra13.universalimageloader.core.assist.ContentLengthInputStream(new BufferedInputStream(imageStream, 32768),
                conn.getContentLength());

        return imageStream;
    }
}
