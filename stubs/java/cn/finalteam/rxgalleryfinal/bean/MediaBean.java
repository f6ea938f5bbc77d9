// Stand-in for RxGalleryFinal's MediaBean (cn.finalteam.rxgalleryfinal:library 1.1.3, not served).
package cn.finalteam.rxgalleryfinal.bean;

/**
 * One picked image or video: its file path, size in pixels, file length and thumbnail.
 */
public class MediaBean {
    private String originalPath;
    private int width;
    private int height;
    private long length;
    private String thumbnailBigPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getThumbnailBigPath() {
        return thumbnailBigPath;
    }
}
