/*
 * Stream, file, directory and HTTP download helpers built on two primitives: copyStream moves
 * bytes through a 4 KB buffer, and closeQuietly closes resources without throwing. toByteArray and
 * downloadFile go through copyStream. readFile reads through readStream, and writeFile writes
 * through writeString into a temporary file that is then renamed over the target.
 * deleteDirectoryExcept walks one level itself and hands each subdirectory it removes to the
 * recursive deleteDirectory. The file, directory and download methods report failure as false or
 * an empty string, while copyStream, toByteArray, readStream and writeString let IOException
 * propagate.
 */
package com.miroro.zues.utils;

import android.support.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class IoUtils {
    /**
     * Closes objects silently. This is useful to clean up a {@link Closeable} object if an error occurs.
     * An IOException thrown while closing is only logged. The closeables can be NULL safely.
     */
    public static void closeQuietly(@Nullable Closeable... closeables) {
        // A null array is ignored, and so are null entries inside it.
        if (closeables == null) return;
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            LogUtils.warn("IOUtils", "IOException thrown while closing Closeable.");
        }
    }

    /**
     * Reads bytes from an input stream and writes them to an output stream.
     *
     * @param input  the stream to be read.
     * @param output the stream to which the input is to be written.
     * @return the number of bytes read
     * @throws IOException if an error occurs.
     */
    public static long copyStream(InputStream input, OutputStream output)
            throws IOException {
        long count = 0;
        int n = 0;
        // Callers may pass raw streams because they are wrapped here. Neither stream is closed, so
        // the caller keeps ownership of both.
        if (!(input instanceof BufferedInputStream)) {
            input = new BufferedInputStream(input);
        }
        if (!(output instanceof BufferedOutputStream)) {
            output = new BufferedOutputStream(output);
        }
        byte[] buffer = new byte[4096];
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            count += n;
        }
        // The flush pushes out whatever the added BufferedOutputStream still holds; without it the
        // last partial buffer could be lost when the wrapper is dropped. count adds each chunk's
        // size, so it equals the number of bytes written.
        output.flush();
        return count;
    }

    /**
     * Fully reads contents from the given input stream without closing it.
     *
     * @param stream An input bytes stream.
     * @return Byte array, contains fully read stream bytes. Returns null if the stream is null.
     */
    @Nullable
    public static byte[] toByteArray(InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }

        // The stream is read to its end but not closed; the caller still owns it.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copyStream(stream, output);
        return output.toByteArray();
    }

    /**
     * A null stream gives an empty string, and a null or empty encoding falls back to UTF-8. The
     * stream is read to its end but not closed.
     */
    public static String readStream(InputStream in, String encoding) throws IOException {
        if (in == null) return "";
        if (encoding == null || encoding.isEmpty()) {
            encoding = "UTF-8";
        }
        BufferedInputStream bufferedInputStream;
        if (!(in instanceof BufferedInputStream)) {
            bufferedInputStream = new BufferedInputStream(in);
        } else {
            bufferedInputStream = (BufferedInputStream) in;
        }
        // An unknown charset name makes InputStreamReader throw UnsupportedEncodingException,
        // which is an IOException and propagates to the caller.
        InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream, encoding);

        StringBuilder stringBuilder = new StringBuilder();
        char buffer[] = new char[1024];
        int length;
        while ((length = inputStreamReader.read(buffer)) != -1) {
            stringBuilder.append(buffer, 0, length);
        }
        return stringBuilder.toString();
    }

    public static void writeString(OutputStream out, String text, String encoding) throws IOException {
        if (out == null || text == null) {
            return;
        }
        if (encoding == null || encoding.isEmpty()) {
            encoding = "UTF-8";
        }
        // Closing bw in the finally also closes the OutputStreamWriter and therefore out itself,
        // so the caller's stream cannot be used after this call.
        BufferedReader br = null;
        BufferedWriter bw = null;
        try {
            br = new BufferedReader(new StringReader(text));
            bw = new BufferedWriter(new OutputStreamWriter(out, encoding));
            char buffer[] = new char[1024];
            int length;
            while ((length = br.read(buffer)) != -1) {
                bw.write(buffer, 0, length);
            }
            bw.flush();
        } finally {
            closeQuietly(bw, br);
        }

    }

    /**
     * Returns the whole file decoded with encoding (UTF-8 when null or empty). It returns an empty
     * string when the path is empty, the file is missing or a directory, or reading fails. An
     * empty file also gives an empty string, so callers cannot tell these cases apart.
     */
    public static String readFile(String path, String encoding) {
        if (path == null || path.isEmpty()) return "";
        File file = new File(path);
        if (!file.exists() || file.isDirectory()) return "";
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            String content = readStream(fileInputStream, encoding);
            return content;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileInputStream);
        }
        return "";
    }

    /**
     * Works like the path overload but takes a File; a null file gives an empty string.
     */
    public static String readFile(File file, String encoding) {
        if (file == null || !file.exists() || file.isDirectory()) return "";
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            String content = readStream(fileInputStream, encoding);
            return content;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileInputStream);
        }
        return "";
    }

    /**
     * Writes to a sibling file named with a .tmp suffix and then renames it onto file, so the
     * target is replaced only after the whole text has been written. Returns false for null text
     * or file, a directory target, an I/O error or a failed rename.
     */
    public static boolean writeFile(String text, String encoding, File file) {
        if (text == null || file == null || file.isDirectory()) return false;

        File tmpFile = new File(file.getParent(), file.getName() + ".tmp");

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(tmpFile);
            writeString(fileOutputStream, text, encoding);
            // The stream is closed before renameTo so that the temporary file is complete when it
            // is moved.
            closeQuietly(fileOutputStream);
            if (tmpFile.renameTo(file)) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileOutputStream);
        }
        return false;
    }

    /**
     * Deletes a file, or empties and deletes a directory, but keeps any direct child directory
     * whose absolute path contains exceptPath as a substring. The check applies only to direct
     * children: top-level files are always deleted, and a matching directory deeper down is
     * removed along with its parent by deleteDirectory. When something is kept, the final delete
     * of the still non-empty directory returns false.
     */
    public static boolean deleteDirectoryExcept(String dirPath, String exceptPath) {
        if (dirPath == null || dirPath.length() == 0) {
            return false;
        }

        File file = new File(dirPath);
        if (!file.exists()) {
            return false;
        }

        // 不是目录则直接删除该文件
        if (!file.isDirectory()) {
            return file.delete();
        }

        // 删除文件夹下的所有文件(包括子目录)
        String[] fileNames = file.list();
        if (null != fileNames) {
            for (String fileName : fileNames) {
                File temp = new File(dirPath + File.separator + fileName);
                if (temp.exists()) {
                    if (temp.isDirectory()) {
                        if(!AppUtils.isNullOrNullString(exceptPath) && temp.getAbsolutePath().contains(exceptPath)){
                            // 跳过路径中包含 exceptPath 的子目录
                        }
                        else {
                            deleteDirectory(temp.getPath());
                        }
                    } else {
                        temp.delete();
                    }
                }
            }
        }

        // 删除当前文件夹
        return file.delete();
    }

    /**
     * Recursively deletes a file or a directory tree. The results of deleting the children are
     * ignored, and the return value only says whether the top entry itself was deleted, which
     * fails if any child was left behind. Returns false for an empty path or a path that does not
     * exist.
     */
    public static boolean deleteDirectory(String dirPath) {
        if (dirPath == null || dirPath.length() == 0) {
            return false;
        }

        File file = new File(dirPath);
        if (!file.exists()) {
            return false;
        }

        // 不是目录则直接删除该文件
        if (!file.isDirectory()) {
            return file.delete();
        }

        // 删除文件夹下的所有文件(包括子目录)
        String[] fileNames = file.list();
        if (null != fileNames) {
            for (String fileName : fileNames) {
                File temp = new File(dirPath + File.separator + fileName);
                if (temp.exists()) {
                    if (temp.isDirectory()) {
                        deleteDirectory(temp.getPath());
                    } else {
                        temp.delete();
                    }
                }
            }
        }

        // 删除当前文件夹
        return file.delete();
    }

    /**
     * Downloads url with a GET request into targetFile, replacing any existing file. Returns true
     * only for an HTTP 200 response whose body was copied completely. Any other status returns
     * false without creating the file.
     */
    public static boolean downloadFile(String url, File targetFile) {
        if (AppUtils.isNullOrNullString(url) || targetFile == null) {
            return false;
        }
        if (targetFile.exists() && !targetFile.delete()) {
            return false;
        }
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection conn = null;
        try {
            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Connecting and each read are each limited to 10 seconds.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                if (is != null) {
                    os = new FileOutputStream(targetFile);
                    copyStream(is, os);
                    // Returning here still runs the finally block, which closes both streams and
                    // disconnects.
                    return true;
                }
            }
        } catch (Exception e) {
            // 下载失败时返回 false
            if (os != null) {
                // A partly written file is deleted after an exception, but only if the output
                // stream had already been opened.
                closeQuietly(os);
                targetFile.delete();
            }
        } finally {
            closeQuietly(is, os);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }
}
