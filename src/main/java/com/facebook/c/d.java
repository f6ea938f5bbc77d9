/*
 * Picks an image format for a stream by reading its first bytes once into a buffer, then offering
 * them to any custom checkers before the default checker. The buffer length b is recomputed
 * whenever the checker list changes. All static entry points go through one lazily created shared
 * instance.
 */
package com.facebook.c;

import com.facebook.common.internal.g;
import com.facebook.common.internal.k;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * This class allows determining image's format.
 *
 */
public class d {
  private final c.a_2 d;
  private List<c.a_2> c_3;
  private int b;

  private d() {
    d = new a_2();
    b();
  }

  /**
   * Replacing the list recomputes the buffer size, so the largest header any checker asks for can
   * still be read.
   */
  public void a(List<c.a_2> customCheckers) {
    this.c_3 = customCheckers;
    b();
  }

  public c a(InputStream is) throws IOException {
    g.a(is);

    byte[] imageHeaderBytes = new byte[b];
    int headerSize = a(b, is, imageHeaderBytes);

    c format = null;

    // Apply custom checks
    if (c_3 != null) {
      for (c.a_2 checker : c_3) {
        format = checker.a(imageHeaderBytes, headerSize);
        // Checkers run in list order, and a null or UNKNOWN answer passes the header on to the
        // next one.
        if (format != null && format != c.a) {
          return format;
        }
      }
    }

    // Apply default checks
    format = d.a(imageHeaderBytes, headerSize);
    return format == null ? c.a : format;
  }

  private void b() {
    b = d.a();
    if (c_3 != null) {
      for (c.a_2 checker : c_3) {
        b = Math.max(b, checker.a());
      }
    }
  }

  private static int a(int headerSize, InputStream is, byte[] imageHeaderBytes)
      throws IOException {
    g.a(is);
    g.a(imageHeaderBytes);
    g.a(imageHeaderBytes.length >= headerSize);

    // Mark and reset put a markable stream back at its start so the caller can still read the
    // whole image; any other stream loses the header bytes.
    if (is.markSupported()) {
      try {
        is.mark(headerSize);
        return com.facebook.common.internal.a_2.a(is, imageHeaderBytes, 0, headerSize);
      } finally {
        is.reset();
      }
    }
    return com.facebook.common.internal.a_2.a(is, imageHeaderBytes, 0, headerSize);
  }

  private static d a;

  public static synchronized d a() {
    if (a == null) {
      a = new d();
    }
    return a;
  }

  public static c b(InputStream is) throws IOException {
    return a().a(is);
  }

  public static c c(InputStream is) {
    try {
      return b(is);
    } catch (IOException e) {
      throw k.b(e);
    }
  }
}
