package com.facebook.c;

/**
 * Image format
 */
public class c {
  /**
   * Sentinel for no match. Its extension is null, so a() returns null for it.
   */
  public static final c a = new c("UNKNOWN", null);

  /**
   * Customized image format checker, in order to support new image formats.
   */
  public interface a_2 {
    /**
     * @return header size
     */
    int a();

    /**
     * Determines image format based on given header bytes.
     * For better performance only first <code>headerSize</code> bytes are passed in.
     *
     * Please note that header of passed in image can contain less bytes when
     * image size is smaller then desired header size.
     *
     * @param headerBytes header bytes
     * @param headerSize number of header bytes that were set
     * @return image format or null
     */
    c a(byte[] headerBytes, int headerSize);
  }

  private final String c;
  private final String b;

  /**
   * The name goes to field c and the extension to b: a() returns the extension, while b() and
   * toString() return the name.
   */
  public c(String name, String fileExtension) {
    this.c = name;
    this.b = fileExtension;
  }

  public String a() {
    return b;
  }

  @Override
  public String toString() {
    return b();
  }

  public String b() {
    return c;
  }
}
