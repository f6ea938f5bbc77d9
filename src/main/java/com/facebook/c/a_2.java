/*
 * Classifies image data from its first bytes. A fixed sequence of signature tests runs in order,
 * the first one that passes picks the format, and the UNKNOWN format from c is returned when none
 * passes. The header size from a() is computed once in the constructor, and d uses it to decide
 * how many bytes to read before calling a(byte[], int).
 */
package com.facebook.c;

import com.facebook.common.internal.g;

/**
 * This header checker detects commonly used image formats like jpeg, png, gif, bmp.
 *
 */
public class a_2 implements c.a_2 {
  private static final byte[] b_3 = new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff};
  private static final int c_3 = b_3.length;

  private static final byte[] d = new byte[]{
      (byte) 0x89, 0x50, 0x4e, 0x47,
      0x0d, 0x0a, 0x1a, 0x0a};

  private static final int e_3 = d.length;

  private static final byte[] f = e.a("GIF87a");
  private static final byte[] g_3 = e.a("GIF89a");

  private static final byte[] h = e.a("BM");
  private static final int i = h.length;

  final int a;

  public a_2() {
    this.a = com.facebook.common.internal.e.a(
        21,
        20,
        c_3,
        e_3,
        6,
        i);
  }

  @Override
  public int a() {
    return a;
  }

  @Override
  public final c a(byte[] headerBytes, int headerSize) {
    g.a(headerBytes);
    // When this first test holds, the later signatures are never tried, so a miss inside b()
    // yields UNKNOWN rather than falling through.
    if (com.facebook.common.g.c.b(headerBytes, 0, headerSize)) {
      return b(headerBytes, headerSize);
    } else if (c(headerBytes, headerSize)) {
      return b.a;
    } else if (d(headerBytes, headerSize)) {
      return b.b;
    } else if (e(headerBytes, headerSize)) {
      return b.c;
    } else if (f(headerBytes, headerSize)) {
      return b.d;
    }
    return c.a;
  }

  private static c b(byte[] headerBytes, int headerSize) {
    g.a(com.facebook.common.g.c.b(headerBytes, 0, headerSize));
    if (com.facebook.common.g.c.b(headerBytes, 0)) {
      return b.e;
    }
    if (com.facebook.common.g.c.c(headerBytes, 0)) {
      return b.f;
    }
    if (com.facebook.common.g.c.a(headerBytes, 0, headerSize)) {
      if (com.facebook.common.g.c.a(headerBytes, 0)) {
        return b.i;
      }
      if (com.facebook.common.g.c.d(headerBytes, 0)) {
        return b.h;
      }
      return b.g;
    }
    return c.a;
  }

  private static boolean c(byte[] headerBytes, int headerSize) {
    // The length guard rejects short data before any comparison: with headerSize 2, both this
    // 3-byte test and the 8-byte test in d() return false.
    return headerSize >= b_3.length && e.a(headerBytes, b_3);
  }

  private static boolean d(byte[] headerBytes, int headerSize) {
    return headerSize >= d.length && e.a(headerBytes, d);
  }

  private static boolean e(byte[] headerBytes, int headerSize) {
    // Both alternatives are six characters long, so data with fewer than six bytes read can match
    // neither.
    if (headerSize < 6) {
      return false;
    }

    return e.a(headerBytes, f) ||
        e.a(headerBytes, g_3);

  }

  private static boolean f(byte[] headerBytes, int headerSize) {
    if (headerSize < h.length) {
      return false;
    }
    return e.a(headerBytes, h);
  }
}
