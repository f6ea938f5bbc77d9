package com.miroro.zues.toolkit.cache.disk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A size-capped cache of files in one folder. Each entry holds valueCount values, stored as
 * files "key.index". A value is written to a temporary file and shows only once its edit is
 * committed; past maxSize the least recently written files are deleted.
 */
public class DiskCache {
    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private final Set<String> editing = new HashSet<>();
    private boolean closed;

    private DiskCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * @param appVersion kept for callers that version their caches; entries are not tied to it
     */
    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new DiskCache(directory, valueCount, maxSize);
    }

    /** @return the committed values of key, or null when there are none */
    public synchronized Snapshot get(String key) throws IOException {
        checkOpen();
        File[] files = new File[valueCount];
        for (int i = 0; i < valueCount; i++) {
            files[i] = new File(directory, key + "." + i);
            if (!files[i].isFile()) {
                return null;
            }
        }
        return new Snapshot(files);
    }

    /** @return an editor for key, or null while another edit of key is open */
    public synchronized Editor edit(String key) throws IOException {
        checkOpen();
        if (!editing.add(key)) {
            return null;
        }
        return new Editor(key);
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void flush() throws IOException {
        checkOpen();
        trimToSize();
    }

    public synchronized void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private void trimToSize() {
        File[] files = directory.listFiles((dir, name) -> !name.endsWith(".tmp"));
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; size > maxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private synchronized void completeEdit(Editor editor, boolean success) {
        for (int i = 0; i < valueCount; i++) {
            File tmp = new File(directory, editor.key + "." + i + ".tmp");
            if (success && tmp.isFile()) {
                File dst = new File(directory, editor.key + "." + i);
                dst.delete();
                tmp.renameTo(dst);
            } else {
                tmp.delete();
            }
        }
        editing.remove(editor.key);
        if (success) {
            trimToSize();
        }
    }

    public static class Snapshot {
        private final File[] files;

        Snapshot(File[] files) {
            this.files = files;
        }

        public InputStream getInputStream(int index) throws FileNotFoundException {
            return new FileInputStream(files[index]);
        }
    }

    public class Editor {
        private final String key;

        Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws FileNotFoundException {
            return new FileOutputStream(new File(directory, key + "." + index + ".tmp"));
        }

        public void commit() {
            completeEdit(this, true);
        }

        public void abort() {
            completeEdit(this, false);
        }
    }
}
