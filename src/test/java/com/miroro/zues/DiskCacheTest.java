package com.miroro.zues;

import com.miroro.zues.toolkit.cache.disk.DiskCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Values show only once committed, one edit of a key at a time, and the folder stays under its
 * size.
 */
public class DiskCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void write(DiskCache.Editor editor, int size) throws Exception {
        try (OutputStream out = editor.newOutputStream(0)) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void committedValueIsReadBack() throws Exception {
        DiskCache cache = DiskCache.open(folder.getRoot(), 1, 1, 1000);
        DiskCache.Editor editor = cache.edit("a");
        try (OutputStream out = editor.newOutputStream(0)) {
            out.write(new byte[]{7, 8});
        }
        assertNull(cache.get("a"));
        assertNull(cache.edit("a"));
        editor.commit();
        try (InputStream in = cache.get("a").getInputStream(0)) {
            assertEquals(7, in.read());
            assertEquals(8, in.read());
        }
        assertNotNull(cache.edit("a"));
    }

    @Test
    public void abortedValueIsDropped() throws Exception {
        DiskCache cache = DiskCache.open(folder.getRoot(), 1, 1, 1000);
        DiskCache.Editor editor = cache.edit("a");
        write(editor, 10);
        editor.abort();
        assertNull(cache.get("a"));
    }

    @Test
    public void oldestValuesGoPastMaxSize() throws Exception {
        DiskCache cache = DiskCache.open(folder.getRoot(), 1, 1, 150);
        DiskCache.Editor first = cache.edit("old");
        write(first, 100);
        first.commit();
        new java.io.File(folder.getRoot(), "old.0").setLastModified(1000L);
        DiskCache.Editor second = cache.edit("new");
        write(second, 100);
        second.commit();
        assertNull(cache.get("old"));
        assertNotNull(cache.get("new"));
    }
}
