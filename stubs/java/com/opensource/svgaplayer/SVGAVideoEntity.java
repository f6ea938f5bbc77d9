// Stand-in for SVGAPlayer-Android's SVGAVideoEntity (com.github.yyued:SVGAPlayer-Android 2.x, not served).
package com.opensource.svgaplayer;

/**
 * A parsed SVGA file. The stand-in keeps the raw file bytes; it does not decode the movie.
 */
public class SVGAVideoEntity {
    private final byte[] data;

    public SVGAVideoEntity(byte[] data) {
        this.data = data;
    }
}
