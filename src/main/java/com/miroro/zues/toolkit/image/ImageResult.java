/*
 * Carries one processing result: the image data, either a Bitmap or a File, along with its width
 * and height. In the shown callers, path receives the detected image format's name rather than a
 * file path.
 */
package com.miroro.zues.toolkit.image;

public class ImageResult<T> {

    private int width;
    private int height;
    private T data;
    private String path;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
