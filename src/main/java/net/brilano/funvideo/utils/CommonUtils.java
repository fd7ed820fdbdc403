/*
 * Gathers static helpers for file and stream I/O, URL path extraction, list filtering,
 * media-library video checks and thumbnails, bitmap saving, file naming and dp conversion.
 * readBytes, writeBytes and copyFile wrap failures in RuntimeException and close their streams
 * through closeQuietly in finally blocks. The filter helpers route from removeMatchingIterable to
 * in-place compaction for random-access lists or to iterator removal otherwise.
 * removeMatchingRange is the fallback when a list rejects set.
 */
package net.brilano.funvideo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.brilano.video.medialib.MediaApi;
import com.brilano.video.medialib.MediaInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.ProcessUtils;
import net.brilano.funvideo.recorder.MediaCallbackAdapter;

public class CommonUtils {
    /**
     * Fixed at class load as the inverse of ProcessUtils.isReleaseBuild().
     */
    public static final boolean DEBUG = !ProcessUtils.isReleaseBuild();

    /**
     * Null is ignored, and anything thrown by close(), even an Error, is printed and swallowed, so
     * cleanup in a finally block does not replace the outcome of the try.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole file into memory in 1 KB chunks; a missing or unreadable file surfaces as a
     * RuntimeException wrapping the cause.
     */
    public static byte[] readBytes(File inputFile) {
        InputStream in = null;
        ByteArrayOutputStream bya = null;
        try {
            in = new FileInputStream(inputFile);
            bya = new ByteArrayOutputStream();
            int read;
            byte[] buffer = new byte[1024];
            while ((read = in.read(buffer)) != -1) {
                bya.write(buffer, 0, read);
            }
            bya.flush();

            return bya.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            closeQuietly(in);
            closeQuietly(bya);
        }
    }

    public static void writeBytes(File outFile, byte[] bs) {
        OutputStream out = null;
        try {
            // Parent directories are created first, so outFile needs a parent in its path; an
            // existing file is truncated and overwritten.
            outFile.getParentFile().mkdirs();
            out = new FileOutputStream(outFile);
            out.write(bs);
            out.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            closeQuietly(out);
        }
    }

    public static void copyFile(File inFile, File outFile) {
        InputStream in = null;
        OutputStream out = null;
        outFile.getParentFile().mkdirs();
        try {
            in = new FileInputStream(inFile);
            out = new FileOutputStream(outFile);
            copyStream(in, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Neither stream is closed here; callers own both, as copyFile does by closing them in its
     * finally block.
     */
    public static void copyStream(InputStream inFile, OutputStream outFile) throws IOException {
        int read;
        byte[] buffer = new byte[1024];
        while ((read = inFile.read(buffer)) != -1) {
            outFile.write(buffer, 0, read);
        }
        outFile.flush();
    }

    /**
     * Does nothing for a null or empty path, a missing file or a directory, and the result of
     * delete() is not reported.
     */
    public static void deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Returns the part of an http or https URL from the first slash after the host onward, query
     * included. A string with no match comes back unchanged, such as a non-http string or a URL
     * whose path is only a single slash.
     */
    public static String extractPath(String originUrl) {
        String path = originUrl;
        Pattern pattern = Pattern.compile("http[s]*://[^/]+(/.+)");
        Matcher matcher = pattern.matcher(originUrl);
        if (matcher.find()) {
            path = matcher.group(1);
        }
        return path;
    }

    /**
     * Decided only by the simple class name of the running application object.
     */
    public static boolean isTestBuild() {
        FunVideoApplication app = FunVideoApplication.getApp();
        return app.getClass().getSimpleName().equals("TestFunVideoApplication");
    }

    /**
     * A null array is a no-op.
     */
    public static <T> void addAllArray(Collection<T> coll1, T[] arr) {
        if (arr == null) {
            return;
        }
        coll1.addAll(Arrays.asList(arr));
    }

    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    /**
     * Removes all items from {@code iterable} that match the filter. Random access lists are compacted in place,
     * any other iterable is processed through its iterator.
     *
     * @param iterable          Iterable to be altered
     * @param pred              Condition to delete to item if satisfied
     * @param <T>               Type of item
     * @return If any items were removed
     */
    public static <T> boolean removeMatchingIterable(Iterable<T> iterable, ItemFilter<? super T> pred) {
        // Random-access lists take the compaction path, which checks pred here; other iterables
        // have it checked inside removeMatchingIterator.
        if (iterable instanceof RandomAccess && iterable instanceof List) {
            return removeMatchingList((List) iterable, requireNonNull(pred));
        } else {
            return removeMatchingIterator(iterable.iterator(), pred);
        }
    }

    /**
     * Removes all items from {@code iterator} that match the filter. This will work for any type of iterator
     *
     * @param iterator          Iterator to be altered
     * @param pred              Condition to delete to item if satisfied
     * @param <T>               Type of item
     * @return If any items were removed
     */
    public static <T> boolean removeMatchingIterator(Iterator<T> iterator, ItemFilter<? super T> pred) {
        requireNonNull(pred);

        boolean removed = false;
        while (iterator.hasNext()) {
            if (pred.matches(iterator.next())) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Same as removeMatchingIterator but compacts the list in place
     */
    public static <T> boolean removeMatchingList(List<T> list, ItemFilter<? super T> pred) {
        // idxTo marks the next slot for a kept item while idxFrom scans ahead, so kept items are
        // copied down over matched ones and the tail is cut afterwards. E.g. removing X from
        // [a,X,b,X,c] copies b to 1 and c to 2, giving [a,b,c,X,c]; clearing from index 3 leaves
        // [a,b,c] and returns true, since 5 != 3.
        int idxTo = 0;
        int idxFrom = 0;
        for (; idxFrom < list.size(); idxFrom++) {
            T item = list.get(idxFrom);
            if (!pred.matches(item)) {
                if (idxFrom > idxTo) {
                    try {
                        list.set(idxTo, item);
                    } catch (UnsupportedOperationException ex) {
                        // Reaching here means idxFrom > idxTo, so at least one match was already
                        // seen and true holds.
                        removeMatchingRange(list, pred, idxTo, idxFrom);
                        return true;
                    }
                }
                idxTo++;
            }
        }
        // Clearing the sublist drops the stale tail in one call, which needs the list to support
        // removal.
        list.subList(idxTo, list.size()).clear();
        return idxFrom != idxTo;
    }

    // Fallback for lists that do not support set(): removes matches after idxFrom, then the range [idxTo, idxFrom)
    private static <T> void removeMatchingRange(List<T> list, ItemFilter<? super T> pred, int idxTo, int idxFrom) {
        // Walking down from the end keeps lower indexes valid as items go; the kept item at
        // idxFrom, which set() could not move, stays.
        for (int idx = list.size() - 1; idx > idxFrom; idx--) {
            if (pred.matches(list.get(idx))) {
                list.remove(idx);
            }
        }
        // Slots idxTo up to idxFrom - 1 hold only matched items or items already copied below
        // idxTo, so all of them are removed.
        for (int idx = idxFrom - 1; idx >= idxTo; idx--) {
            list.remove(idx);
        }
    }

    /**
     * Accepts only an MP4 or 3GP container with AAC audio, H264 video and a duration from 5 to 300
     * inclusive, e.g. 4.9 fails and 300 passes. Null fails first, and each rejection logs its
     * reason only in debug builds.
     */
    public static boolean isSupportedVideo(MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            if (DEBUG) {
                Log.d("NotSupportVideo", "mediaInfo is null");
            }
            return false;
        }

        MediaInfo.VideoFormat videoFormat = mediaInfo.getVideoFormat();
        if (videoFormat == MediaInfo.VideoFormat.MP4 ||
                videoFormat == MediaInfo.VideoFormat.THREEGP) {
        } else {
            if (DEBUG) {
                Log.d("NotSupportVideo", "Not support video format: " + videoFormat);
            }
            return false;
        }

        MediaInfo.AudioFormat audioFormat = mediaInfo.getAudioFormat();
        if (audioFormat == MediaInfo.AudioFormat.AAC) {
        } else {
            if (DEBUG) {
                Log.d("NotSupportVideo", "Not support audio format: " + audioFormat);
            }
            return false;
        }

        MediaInfo.VideoCodec videoCodec = mediaInfo.getVideoCodec();
        if (videoCodec == MediaInfo.VideoCodec.H264) {
        } else {
            if (DEBUG) {
                Log.d("NotSupportVideo", "Not support video codec: " + videoCodec);
            }
            return false;
        }

        double duration = mediaInfo.getDuration();
        if (duration > 300 || duration < 5) {
            if (DEBUG) {
                Log.d("NotSupportVideo", "Not support duration: " + duration);
            }
            return false;
        }

        return true;
    }

    public static boolean generateThumbnail(String videoPath, String outputPath) {
        // A one-element array lets the anonymous callback write the result. It is read as soon as
        // getVideoThumb returns, so true means getVideoThumbSuccess ran before then; otherwise it
        // stays false. The thumb path handed to the callback is not used.
        final boolean[] result = new boolean[1];
        new MediaApi(new MediaCallbackAdapter() {
            @Override
            public void mergeSuccess() {
            }

            @Override
            public void mergeError() {
            }

            @Override
            public void getVideoThumbSuccess(String thumb) {
                result[0] = true;
            }

            @Override
            public void getVideoThumbError() {
                result[0] = false;
            }

            @Override
            public void transcodeSuccess() {
            }

            @Override
            public void transcodeError() {
            }
        }).getVideoThumb(videoPath, outputPath);
        return result[0];
    }

    public static void saveBitmap(Bitmap bitmap, String targetPath) throws IOException {
        saveBitmapAs(bitmap, Bitmap.CompressFormat.PNG, 100, targetPath);
    }

    public static void saveBitmapAs(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String targetPath)
            throws IOException {
        File targetFile = new File(targetPath);
        // Parent directories are created first and the file is written through an 8 KB buffer; the
        // stream is closed even if compress or flush throws, and that IOException still
        // propagates.
        targetFile.getParentFile().mkdirs();
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(targetFile), 1024 * 8);
            bitmap.compress(format, quality, os);
            os.flush();
        } finally {
            closeQuietly(os);
        }
    }

    /**
     * Two calls within the same second return the same name.
     */
    public static String createFileName() {
        // Second precision, an "HH" 24-hour field, and the default time zone.
        return "fideo-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        // The cast truncates toward zero, e.g. 3 dp at a 1.5 density scale is 4.5 px and becomes
        // 4.
        return (int) px;
    }
}
