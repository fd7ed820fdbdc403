/*
 * Static I/O helpers. readBytes and copyFile share a 1 KB read-until-minus-one loop (copyFile
 * through copyStream). They wrap any failure in a RuntimeException and close their streams with
 * closeQuietly, which prints errors and then swallows them.
 */
package com.prirovik.zenutilis;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {ignored.printStackTrace();}
        }
    }

    /**
     * The caller keeps ownership of in, since only the internal buffer is closed. A failure
     * mid-read throws, so a partial array is never returned.
     */
    public static byte[] readBytes(InputStream in) {

        byte[] result = null;
        ByteArrayOutputStream buffer = null;
        try {
            buffer = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count;
            while ((count = in.read(data)) != -1) {
                buffer.write(data, 0, count);
            }
            buffer.flush();
            result = buffer.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            closeQuietly(buffer);
        }
        return result;
    }

    public static void copyFile(File src, File dest) {
        // dest must have a parent path, because getParentFile is dereferenced here.
        dest.getParentFile().mkdirs();

        FileInputStream fis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dest);
            bos = new BufferedOutputStream(fos, 1024 * 1024);
            copyStream(fis, bos);

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // bos is closed before fos so its buffered bytes reach the still-open file stream.
            // Closing fos afterwards has no further effect.
            closeQuietly(fis);
            closeQuietly(bos);
            closeQuietly(fos);
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int count;

        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    /**
     * Recurses with deleteParent true so nested folders are removed too. The top folder goes only
     * when deleteParent is set. A missing or unlistable path is ignored, and delete results are
     * not checked.
     */
    public static void deleteDirectory(String path, boolean deleteParent) {
        File folder = new File(path);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        files[i].delete();
                    } else if (files[i].isDirectory()) {
                        deleteDirectory(files[i].getAbsolutePath(), true);
                    }
                }
                if (deleteParent) {
                    folder.delete();
                }
            }
        }
    }
}
