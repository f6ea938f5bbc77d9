// Stand-in for RxGalleryFinal's ImageLoaderType (cn.finalteam.rxgalleryfinal:library 1.1.3, not served).
package cn.finalteam.rxgalleryfinal.imageloader;

/**
 * The image library the gallery draws its thumbnails with.
 */
public enum ImageLoaderType {
    PICASSO, GLIDE, FRESCO, UNIVERSAL
}
